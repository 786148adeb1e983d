package com.ralnoro.scheduler.server;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A flow as the plug-in holds it: the FlowInfo it shows and edits, the DeployedFlow that stands for
 * it in metadata (read on first use), the ServerUtilities that reaches the servers, and the prompt
 * used when a scheduling server asks for a login.
 */
public class ServerFlowInfo extends DisplayInfo implements ServerInfoInterface {
	private FlowInfo m_info;
	private DeployedFlow m_dflow = null;
	private ServerUtilities m_util;
	private PromptCallbackInterface m_prompt;

	/**
	 * True once the flow has been read in full from metadata, not only for display.
	 */
	private boolean m_dataGathered = false;

	public ServerFlowInfo(FlowInfo info, ServerUtilities util, PromptCallbackInterface prompt) {
		m_info = info;
		m_util = util;
		m_prompt = prompt;
	}

	public FlowInfo getInfo() {
		return m_info;
	}

	public PromptCallbackInterface getPrompt() {
		return m_prompt;
	}

	public String getId() {
		return m_info.getId();
	}

	public String getName() {
		return m_info.getName();
	}

	public void setName(String name) {
		m_info.setName(name);
	}

	public String toString() {
		return m_info.getName();
	}

	public JFJob getMetadataObject(ServerUtilities util) throws SchedulerException, RemoteException, MdException {
		return MetaUtilities.getJFJob(getId(), util.getDefaultMdStore(), util.getDefaultMdRepository());
	}

	public boolean isDeployedFlowSet() {
		return m_dflow != null;
	}

	/**
	 * Reads the flow from metadata on first use; null when it cannot be read.
	 */
	public DeployedFlow getDeployedFlow() {
		if (m_dflow == null) {
			try {
				m_dflow = new DeployedFlow(getMetadataObject(m_util), m_util.getDefaultMdStore());
			} catch (Exception ex) {
				if (MetaUtilities.isDebug()) {
					ex.printStackTrace();
				}
			}
		}
		return m_dflow;
	}

	/**
	 * Rereads the flow from metadata. displayOnly reads only what a list shows. Null when the
	 * metadata holds no flow of this id.
	 */
	public DeployedFlow generateAllInformation(boolean displayOnly) throws RemoteException, SchedulerException {
		try {
			JFJob jfjob = getMetadataObject(m_util);
			if (jfjob == null) {
				return null;
			}
			m_dflow = new DeployedFlow(jfjob, m_util.getDefaultMdStore());
			m_info = DeployedFlow.getInfo(jfjob, m_util.getDefaultMdStore(), displayOnly);
			m_dataGathered = !displayOnly;
			return m_dflow;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
			se.initCause(ex);
			throw se;
		}
	}

	public void refresh() throws RemoteException, SchedulerException {
		generateAllInformation(false);
	}

	public boolean isDataGathered() {
		return m_dataGathered;
	}

	/**
	 * Takes an edited FlowInfo; the DeployedFlow is read again on next use.
	 */
	public void resetInfo(FlowInfo info) {
		m_info = info;
		m_dflow = null;
	}

	/**
	 * Writes the FlowInfo to metadata; false when it could not be written.
	 */
	public boolean commitChangesToOMR() {
		m_dflow = null;
		try {
			return m_util.commitFlowToOMR(m_info);
		} catch (Exception ex) {
			if (MetaUtilities.isDebug()) {
				ex.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Takes the trigger stored in metadata, so a submit sends the current one.
	 */
	public void updateTriggers() throws SchedulerException {
		DeployedFlow dflow = getDeployedFlow();
		if (dflow != null) {
			m_info.setTriggerEvent(dflow.getInfo().getTriggerEvent());
		}
	}

	/**
	 * Returns ServerUtilities.OKAY, NOT_REMOVED_FROM_SCHEDULER, or NOT_REMOVED_FROM_METADATA when the
	 * flow left the scheduler but its unsubmitted state could not be written.
	 */
	public int removeFromScheduler() throws SchedulerException {
		int rc = m_util.removeScheduledFlow(this);
		if (rc == ServerUtilities.OKAY) {
			m_info.setFlowSubmitted(false, null);
			if (!commitChangesToOMR()) {
				rc = ServerUtilities.NOT_REMOVED_FROM_METADATA;
			}
		}
		return rc;
	}

	/**
	 * Rereads the submitted state the flow's icon shows.
	 */
	public void refreshIcon() {
		m_dflow = null;
		DeployedFlow dflow = getDeployedFlow();
		if (dflow != null) {
			m_info.setFlowSubmitted(dflow.isFlowSubmitted());
		}
	}

	public boolean isFlowSubmitted() {
		return m_info.isFlowSubmitted();
	}

	public boolean hasErrors() {
		return m_info.hasErrors();
	}

	public List<DisplayInfo> getJobs() {
		return m_info.getJobs();
	}

	public void setScheduler(SchedulerServerInfo scheduler) {
		m_info.setScheduler(scheduler);
	}

	public String getServerName() {
		SchedulerServerInfo sinfo = m_info.getScheduler();
		return (sinfo != null) ? sinfo.getName() : null;
	}

	public List<SchedulerServerInfo> getListOfSchedulers() throws RemoteException {
		return m_util.getSchedulingServers(SchedulerServerInfo.ANY_SCHEDULE_SERVER);
	}

	public List<String> getQueues(SchedulerServerInfo sinfo) throws SchedulerException {
		return m_util.getSchedulingServer(sinfo).getQueues();
	}

	public void setEmailNotification(FlowInfo info) {
		m_info.setEmailNotification(info.emailNotificationLevel() != -1, info.emailNotificationLevel(), info.emailAddress());
	}

	public void setCompletionLevel(FlowInfo info) {
		m_info.setCompletionLevelDataBinding(info.getCompletionLevelDataBinding());
		m_info.setCompletionSelectedJobNamesDataBinding(info.getCompletionSelectedJobNamesDataBinding());
	}

	public void setExclusive(boolean exclusive) {
		m_info.setExclusive(exclusive);
	}

	public void setSaveLayout(boolean save) {
		m_info.setSaveLayout(save);
	}

	public void setJobDefaultEmailNotification(FlowInfo info) {
		m_info.setJobDefaultEmailNotification(info.jobDefaultEmailNotificationLevel() != -1, info.jobDefaultEmailNotificationLevel(), info.jobDefaultEmailAddress());
	}

	public void setJobDefaultEnvironmentVariables(String vars) {
		m_info.setJobDefaultEnvironmentVariables(vars);
	}

	public void setJobDefaultExceptionHandlers(String xml) {
		m_info.setJobDefaultExceptionHandlers(xml);
	}

	public void setJobDefaultPriority(int priority) {
		m_info.setJobDefaultPriority(priority);
	}

	public String getDefaultQueue() {
		return m_info.getDefaultQueue();
	}

	public void setDefaultQueue(String queue) {
		m_info.setDefaultQueue(queue);
	}
}
