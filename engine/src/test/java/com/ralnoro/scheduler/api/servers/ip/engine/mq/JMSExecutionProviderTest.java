/*
 * Runs jobs through the JMS execution path against an in-memory ActiveMQ broker on a free loopback
 * port. The test writes an engine properties file and a worker properties file, starts a
 * FlowManager on a JMSExecutionProvider and a CommandLineJobServer from those files, then runs a
 * flow of an echo job and a failing job. It checks the flow and job exit codes in the history and
 * polls the engine until the echo job's captured output, sent back from the worker, contains its
 * text.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.JobHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.CommandLineJobServer;

import java.io.FileWriter;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JMSExecutionProviderTest {

	static final ClientLogger LOG = FlowManager.getDefaultLogger();

	@TempDir
	Path mRoot;

	static Job job(TopLevelFlow flow, String command) {
		Job job = new Job(LOG);
		job.setCommand(command);
		// The command is set both as the job command and as the OS command line the worker runs.
		job.setOSCommand(command);
		// Without capturing, the echo output would not come back to the engine to be checked.
		job.setCaptureOutputStream(true);
		flow.addSubItem(job);
		return job;
	}

	@Test
	void jobsRunOnAWorkerAndTheirOutputAndExitCodesComeBack() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the broker choose a free port; the published connect string below carries
		// the chosen one.
		broker.addConnector("tcp://127.0.0.1:0");
		broker.start();
		Properties engine = new Properties();
		engine.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		engine.setProperty("java.naming.provider.url", broker.getTransportConnectors().get(0).getPublishableConnectString());
		engine.setProperty("PIP.PersistenceAreaRoot", mRoot.resolve("engine").toString());
		// Short poll and receive times keep the test from waiting long on the queues.
		engine.setProperty("PIP.JobPollFrequency", "200");
		engine.setProperty("PIP.JMSReceiveTimeout", "1000");
		engine.store(new FileWriter(mRoot.resolve("engine.properties").toFile()), null);
		Properties worker = new Properties();
		worker.setProperty("JobServerID", "worker");
		worker.setProperty("BaseWaitTimeMS", "100");
		worker.store(new FileWriter(mRoot.resolve("worker.properties").toFile()), null);
		try {
			FlowManager manager = FlowManager.createFlowManager(new JMSExecutionProvider(LOG, engine, null, null, null, null, null), LOG);
			// The worker's file comes first and the engine's second, and the worker connects to
			// the broker the engine file names.
			CommandLineJobServer.main(new String[] { mRoot.resolve("worker.properties").toString(), mRoot.resolve("engine.properties").toString() });
			AbstractUserSession session = manager.createSession("user", "pw");
			TopLevelFlow flow = new TopLevelFlow(LOG);
			Job echo = job(flow, "echo hello");
			job(flow, "false");
			String flowID = session.addFlows(new TopLevelFlow[] { flow })[0];
			String instanceID = session.runFlows(new String[] { flowID })[0];

			FlowHistory[] histories = new FlowHistory[0];
			// Up to 300 tries 100 ms apart, about thirty seconds, for the remote run to be
			// recorded.
			for (int i = 0; i < 300 && histories.length == 0; i++) {
				Thread.sleep(100);
				histories = session.getFlowHistory(new String[] { flowID }, 1);
			}
			assertEquals(2, histories[0].getCompletionCode());
			assertEquals(0, ((JobHistory) histories[0].getSubHistories().get(0)).getReturnCode());
			assertEquals(1, ((JobHistory) histories[0].getSubHistories().get(1)).getReturnCode());
			StringBuffer output = new StringBuffer();
			// Output may arrive after the history, so it is polled as well; the buffer is emptied
			// before each read so every try starts from a clean result.
			for (int i = 0; i < 50 && output.indexOf("hello") < 0; i++) {
				Thread.sleep(100);
				output.setLength(0);
				manager.getOutputStreamData(session.getSessionID(), flowID, instanceID, echo.getUniqueID(), 0, 1000, output);
			}
			assertTrue(output.indexOf("hello") >= 0, output.toString());
		} finally {
			// Stopped in finally so a failed assertion does not leave the broker running.
			broker.stop();
		}
	}
}
