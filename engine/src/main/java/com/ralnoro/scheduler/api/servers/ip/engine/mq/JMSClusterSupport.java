package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.PIPClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.jgroups.JGroupsClusterSupport;

import java.util.Properties;

/**
 * The cluster of engines whose jobs run on JMS job servers: a JGroups cluster over the protocol
 * stack in PIP.JGroupsConfigString (e.g. TCP on this machine's loopback), with PIP.JGroupsTimeout
 * (ms, default 60000) as the cast timeout.
 */
public class JMSClusterSupport extends JGroupsClusterSupport {

	/**
	 * @param eligibleMaster whether this engine may become the master (false for a client that
	 *            only forwards its calls)
	 */
	public JMSClusterSupport(Properties configuration, String clusterName, boolean eligibleMaster) {
		super(clusterName, configuration.getProperty("PIP.JGroupsConfigString"), timeout(configuration), true, eligibleMaster,
				configuration, -1, -1, FlowManager.getDefaultLogger());
	}

	private static long timeout(Properties configuration) {
		return PIPClusterSupport.getLongValue(configuration, "PIP.JGroupsTimeout", 60000, FlowManager.getDefaultLogger());
	}
}
