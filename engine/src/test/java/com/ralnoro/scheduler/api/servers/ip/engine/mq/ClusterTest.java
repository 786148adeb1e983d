/*
 * Forms a cluster of three FlowManagers in one JVM, each with its own persistence directory under
 * the temporary root and all joined through PIPClusterSupport on a loopback protocol stack. The
 * test waits until the first member becomes master, checks that the other two do not, then adds
 * and runs a flow through the second member. It expects the run's history to come back to that
 * member while only the master holds the flow.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.scheduler.api.servers.ip.PIPClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.SimpleProcessProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClusterTest {

	static final ClientLogger LOG = FlowManager.getDefaultLogger();

	@TempDir
	Path mRoot;

	FlowManager member(String stack, String name) throws Exception {
		PIPClusterSupport cluster = new PIPClusterSupport("test", stack, 5000, true, new Properties(), LOG);
		return FlowManager.createFlowManager(new SimpleProcessProvider(LOG, mRoot.resolve(name).toFile(), 0, cluster), LOG);
	}

	@Test
	void membersElectOneMasterAndAFlowAddedThroughAnotherRunsOnItOnce() throws Exception {
		int port;
		// Binding to port 0 and closing the socket yields a free port for the first member.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Members bind from the chosen port upward and find each other there; port_range=3 covers
		// the three members on consecutive ports.
		String stack = "TCP(bind_addr=127.0.0.1;bind_port=" + port + ";port_range=3;enable_diagnostics=false):TCPPING(initial_hosts=127.0.0.1[" + port
				+ "];port_range=3;timeout=1000;num_initial_members=3):MERGE2:FD_SOCK:VERIFY_SUSPECT:pbcast.NAKACK(use_mcast_xmit=false)"
				+ ":UNICAST:pbcast.STABLE:pbcast.GMS(join_timeout=2000;print_local_addr=false)";
		FlowManager first = member(stack, "first");
		FlowManager second = member(stack, "second");
		// the requests reach this member too; only the master may answer them
		FlowManager third = member(stack, "third");
		// The first member to join is expected to win the election; up to ten seconds are allowed
		// for it.
		for (int i = 0; i < 100 && !first.getExecutionProvider().isMaster(); i++) {
			Thread.sleep(100);
		}
		assertTrue(first.getExecutionProvider().isMaster());
		assertFalse(second.getExecutionProvider().isMaster());
		assertFalse(third.getExecutionProvider().isMaster());

		AbstractUserSession session = second.createSession("user", "pw");
		TopLevelFlow flow = new TopLevelFlow(LOG);
		Job job = new Job(LOG);
		job.setCommand("true");
		flow.addSubItem(job);
		String flowID = session.addFlows(new TopLevelFlow[] { flow })[0];
		session.runFlows(new String[] { flowID });
		FlowHistory[] histories = new FlowHistory[0];
		for (int i = 0; i < 100 && histories.length == 0; i++) {
			Thread.sleep(100);
			histories = session.getFlowHistory(new String[] { flowID }, 1);
		}
		assertEquals(4, histories[0].getCompletionCode());
		// getAllFlows returns an Iterable, so the master's flows are counted by iterating them.
		int held = 0;
		for (TopLevelFlow f : first.getAllFlows()) {
			held++;
		}
		assertEquals(1, held);
		// The flow added through the second member must be held only by the master.
		assertFalse(second.getAllFlows().iterator().hasNext());
		assertFalse(third.getAllFlows().iterator().hasNext());
	}
}
