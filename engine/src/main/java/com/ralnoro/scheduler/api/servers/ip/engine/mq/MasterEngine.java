package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.PIPClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts an engine that may become the cluster's master: a flow manager whose jobs go to the JMS
 * job servers (JMSExecutionProvider) and which joins the engines' JGroups cluster (over the stack in
 * PIP.JGroupsConfigString, else multicast on the PIP.JGroupsPort_* ports). It runs until stopped.
 * <p>
 * Usage: MasterEngine &lt;engine properties file&gt; (the JNDI keys java.naming.factory.initial and
 * java.naming.provider.url, and the PIP.* settings)
 */
public class MasterEngine {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: MasterEngine <engine properties file>");
			return;
		}
		Properties configuration = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			configuration.load(in);
		}
		ClientLogger logger = FlowManager.getDefaultLogger();
		PIPClusterSupport cluster = new PIPClusterSupport(configuration.getProperty(JMSExecutionProvider.Config_JGroupsClusterName, "PIPScheduler"),
				configuration.getProperty(JMSExecutionProvider.Config_JGroupsConfigString),
				PIPClusterSupport.getLongValue(configuration, "PIP.JGroupsTimeout", 60000, logger), true, configuration, logger);
		final FlowManager manager = FlowManager.createFlowManager(
				new JMSExecutionProvider(logger, configuration, cluster, null, null, null, null), logger);
		manager.setServerConfig(configuration);
		Runtime.getRuntime().addShutdownHook(new Thread("PIP-Master shutdown") {
			public void run() {
				manager.shutdown(10000);
			}
		});
		Thread.currentThread().join();
	}
}
