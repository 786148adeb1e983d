package com.ralnoro.scheduler.server;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.SortedSet;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A deployed job as the plug-in holds it, optionally inside a flow. Id and name are kept apart from
 * the job's DisplayInfo, so clearing m_info makes the next use read the job again by id.
 */
public class ServerJobInfo extends DisplayInfo implements ServerInfoInterface {
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(ServerJobInfo.class);

	public DisplayInfo m_info;
	private ServerFlowInfo m_flow;
	private ServerUtilities m_util;
	private DeployedJob m_djob = null;
	private String m_errors = "";
	private Icon m_icon = null;

	public ServerJobInfo(DisplayInfo job, ServerFlowInfo flow, ServerUtilities util) {
		m_info = job;
		m_flow = flow;
		m_util = util;
		setId(job.getId());
		setName(job.getName());
	}

	public JFJob getMetadataObject(ServerUtilities util) throws SchedulerException, RemoteException, MdException {
		return MetaUtilities.getJFJob(getId(), util.getDefaultMdStore(), util.getDefaultMdRepository());
	}

	/**
	 * Reads the job again from metadata by id and keeps its full JobInfo.
	 */
	public DeployedJob generateAllInformation(boolean displayOnly) throws SchedulerException {
		try {
			m_djob = new DeployedJob(getMetadataObject(m_util));
			JobInfo info = m_djob.getInfo();
			info.setDisplayOnly(displayOnly);
			m_info = info;
			setName(info.getName());
			return m_djob;
		} catch (RemoteException ex) {
			SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
			se.initCause(ex);
			throw se;
		} catch (MdException ex) {
			SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
			se.initCause(ex);
			throw se;
		}
	}

	public DisplayInfo getJobInfo() throws SchedulerException {
		if (m_info == null) {
			generateAllInformation(false);
		}
		return m_info;
	}

	private DeployedJob getDeployedJob() throws SchedulerException {
		return (m_djob != null) ? m_djob : generateAllInformation(false);
	}

	/**
	 * Only a deployed job on a batch server of type 1 or 2 can be redeployed.
	 */
	public boolean isRedeployable() {
		try {
			BatchServerInfo bsinfo = (getJobInfo() instanceof JobInfo) ? ((JobInfo) m_info).getBatchServer() : null;
			return (bsinfo != null) && ((bsinfo.getType() == BatchServerInfo.DATA_STEP) || (bsinfo.getType() == BatchServerInfo.COMMAND_LINE));
		} catch (SchedulerException ex) {
			return false;
		}
	}

	public String getBatchServerName() {
		BatchServerInfo bsinfo = (m_info instanceof JobInfo) ? ((JobInfo) m_info).getBatchServer() : null;
		return (bsinfo != null) ? bsinfo.getName() : null;
	}

	/**
	 * Associates another job with this deployed job; the change is written by commitChangesToOMR.
	 */
	public boolean setJob(DisplayInfo job) throws SchedulerException {
		try {
			Job jobObject = MetaUtilities.getAssociatedJob(job.getId(), m_util.getDefaultMdStore(), m_util.getDefaultMdRepository());
			if (jobObject == null) {
				return false;
			}
			getDeployedJob().setJobObject(jobObject);
			return true;
		} catch (RemoteException ex) {
			return false;
		} catch (MdException ex) {
			return false;
		}
	}

	/**
	 * Writes pending changes of the deployed job, if it has been read.
	 */
	public boolean commitChangesToOMR() {
		return (m_djob == null) || m_djob.commitChanges();
	}

	public void delete() throws SchedulerException {
		if (!m_util.deleteDeployedJob(getId())) {
			throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("ServerJobInfo.ErrorMsg.UnableToDelete.fmt"), getName()));
		}
		m_djob = null;
	}

	/**
	 * Reads the job again and lists what keeps it from running: no associated job, a batch server
	 * the repository does not know, a source file with an invalid name.
	 */
	public void reevaluateErrors() throws SchedulerException {
		generateAllInformation(false);
		StringBuffer errors = new StringBuffer();
		JobInfo job = (JobInfo) m_info;
		if (job.getJob() == null) {
			errors.append(m_bundle.getString("ServerJobInfo.Error.NoAssociatedJob.txt")).append("\n");
		}
		try {
			if ((job.getBatchServer() == null) || !m_util.isValidBatchServer(job.getBatchServer())) {
				errors.append(m_bundle.getString("ServerJobInfo.Error.InvalidBatchServer.txt")).append("\n");
			}
		} catch (RemoteException ex) {
			throw new SchedulerException(ex.getLocalizedMessage());
		}
		if (!m_util.isValidJobSourceFile(job)) {
			errors.append(m_bundle.getString("ServerJobInfo.Error.InvalidSourceFile.txt")).append("\n");
		}
		m_errors = errors.toString();
		refreshIcon();
	}

	public String errorConditions() {
		return m_errors;
	}

	/**
	 * A job with error conditions shows the error icon of the look and feel.
	 */
	public void refreshIcon() {
		m_icon = UIManager.getIcon((m_errors.length() > 0) ? "OptionPane.errorIcon" : "FileView.fileIcon");
	}

	public Icon getIcon() {
		if (m_icon == null) {
			refreshIcon();
		}
		return m_icon;
	}

	/**
	 * The flows whose job list holds this job.
	 */
	public List<ServerFlowInfo> getListOfFlows() throws SchedulerException {
		List<ServerFlowInfo> list = new ArrayList<ServerFlowInfo>();
		SortedSet<?> flows = m_util.getFlowsFromRepository(0, true);
		if (flows == null) {
			throw new SchedulerException(m_bundle.getString("ServerJobInfo.ErrorMsg.UnableToReadFlows.txt"));
		}
		Iterator<?> i = flows.iterator();
		while (i.hasNext()) {
			FlowInfo flow = (FlowInfo) i.next();
			m_util.setJobListInFlow(flow);
			for (DisplayInfo job : flow.getJobs()) {
				if (getId().equals(job.getId())) {
					list.add(new ServerFlowInfo(flow, m_util, (m_flow != null) ? m_flow.getPrompt() : null));
					break;
				}
			}
		}
		return list;
	}
}
