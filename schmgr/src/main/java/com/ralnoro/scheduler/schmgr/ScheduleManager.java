package com.ralnoro.scheduler.schmgr;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractPlugin;
import com.ralnoro.filter.model.FilterSelector;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.visuals.DeployJobsDialog;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.server.ServerUtilities;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.JobPropertiesPanel;
import com.ralnoro.scheduler.visuals.swing.LoginDialog;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.WorkspaceFile;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * The scheduling plug-in the console loads. It owns the root node of the flows tree, the user
 * options and the ServerUtilities of the signed-on session, and does the plug-in's work for its
 * nodes, actions and dialogs through them. It is also the prompt the back end asks the user
 * through.
 */
public class ScheduleManager extends AbstractPlugin implements PromptCallbackInterface
{
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(ScheduleManager.class);

	private UserOptions m_options;
	private ServerUtilities m_serverUtil;
	private RootNode m_root;
	private boolean m_reloadJobsAndFlows = true;

	public ScheduleManager(ConsoleInterface console)
	{
		super(console);
		m_serverUtil = new ServerUtilities(this);
		m_options = new UserOptions();
		m_options.setManager(this);
		m_root = new RootNode(this, m_bundle.getString("ScheduleManager.RootNode.txt"));
	}

	/** True when the system property "schmgr.debug" is "true": failures print their stack traces. */
	public static boolean isDebug()
	{
		return Boolean.getBoolean("schmgr.debug");
	}

	/** The metadata folder flows go to when none was used before. */
	public static String getDefaultFolder()
	{
		return ServerUtilities.OMR_FOLDER_DEFAULT;
	}

	// The host and its window

	public Frame getMainFrame()
	{
		return getConsole().getMainFrame();
	}

	public Icon getIcon(int size)
	{
		return IconUtil.getIcon(IconUtil.NODE_Schmgr);
	}

	public RootNode getRootNode()
	{
		return m_root;
	}

	/** The user options file, which also keeps the named list filters. */
	public WorkspaceFile getWorkspaceFile()
	{
		return m_options;
	}

	public UserOptions getUserOptions()
	{
		return m_options;
	}

	public void saveUserOptions()
	{
		m_options.saveExisting();
	}

	public void clearChallengeCallbackHandler()
	{
		m_serverUtil.clearChallengeCallbackHandler();
	}

	// The session

	public ServerUtilities getServerUtilities()
	{
		return m_serverUtil;
	}

	public void setServerUtilities(ServerUtilities serverUtil)
	{
		m_serverUtil = serverUtil;
	}

	/**
	 * Prepares the session's ServerUtilities once the console is connected: takes the user of the
	 * session, applies the user options it works by and, when asked, makes sure the default flow
	 * folder exists.
	 */
	public void secondaryInitialization(boolean createDefaultFolder)
	{
		m_serverUtil.setDefaultUserContext();
		ServerUtilities.setAppServerResource(m_options.isAppServerResource());
		ServerUtilities.setPortableTimeEvent(m_options.usePortableTimeEvent());
		ServerUtilities.setAllowFlowPrefixForLogfile(m_options.isLogfilePrefixedWithFlowname());
		if (createDefaultFolder)
			m_serverUtil.setDefaultFolder(getDefaultFolder());
	}

	/** Loads the list of all jobs and flows of the repository, anew after clearJobsAndFlows. */
	public void getAllJobsAndFlows() throws RemoteException
	{
		boolean reload = m_reloadJobsAndFlows;
		m_reloadJobsAndFlows = false;
		m_serverUtil.getAllJobsAndFlows(reload);
	}

	public void clearJobsAndFlows()
	{
		m_reloadJobsAndFlows = true;
	}

	public void clearServerCaches()
	{
		m_serverUtil.clearServerCaches();
	}

	public void addFlowToList(JobInfo subflow)
	{
		m_serverUtil.addToListForAllJobsAndFlows(subflow);
	}

	public void removeJobFromList(String id)
	{
		try
		{
			for (Object o : m_serverUtil.getAllJobsAndFlows(false))
			{
				DisplayInfo info = (DisplayInfo) o;
				if (id.equals(info.getId()))
				{
					m_serverUtil.deleteFromListForAllJobsAndFlows(new JobInfo(info.getName(), info.getId(), null));
					return;
				}
			}
		}
		catch (RemoteException ex)
		{
			m_reloadJobsAndFlows = true;
		}
	}

	// User options

	public FilterSelector getDefaultFlowsRule()
	{
		return m_options.getDefaultFlowsRule();
	}

	public boolean isImportActivated()
	{
		return m_options.isImportActivated();
	}

	public boolean isValidateCmdlineActivated()
	{
		return m_options.isValidateCmdlineActivated();
	}

	public boolean isConsoleActivated()
	{
		return m_options.isConsoleActivated();
	}

	public boolean isAutoReschedule()
	{
		return m_options.isAutoRescheduleFlow();
	}

	public String getLastSchedulingServer()
	{
		return m_options.getLastSchedulingServer();
	}

	public void setLastSchedulingServer(String name)
	{
		m_options.setLastSchedulingServer(name);
	}

	public String getLastFlowFolderLocation()
	{
		return m_options.getLastFlowFolderLocation();
	}

	public boolean isAppServerResource()
	{
		return ServerUtilities.isAppServerResource();
	}

	public void setAppServerResource(boolean flag)
	{
		ServerUtilities.setAppServerResource(flag);
	}

	/** True when the system property "schmgr.allowPasswordCache" is "true". */
	public boolean isAllowPasswordCache()
	{
		return Boolean.getBoolean("schmgr.allowPasswordCache");
	}

	// Scheduling servers

	public List<SchedulerServerInfo> getSchedulerServers(int type)
	{
		return m_serverUtil.getSchedulingServers(type);
	}

	/** Connects to the flow's scheduling server with the defaults of the user options. */
	public boolean connectToSchedulingServer(ServerFlowInfo info)
	{
		return m_serverUtil.connectToSchedulingServer(info, m_options.getTimezoneOrientation(),
			m_options.getDefaultStandardOutfile(), m_options.getDefaultStandardErrfile(),
			m_options.getFlowDefinitionDirectory(), m_options.getMaxFlowHistory(), m_options.getMaxHistoryForFlow());
	}

	public boolean connectToSchedulingServer(SchedulerServerInfo sinfo, String user, SealedString password)
	{
		try
		{
			return m_serverUtil.makeSchedulerConnection(sinfo, user,
				password == null ? null : password.getString(), m_options.getTimezoneOrientation(),
				m_options.getDefaultStandardOutfile(), m_options.getDefaultStandardErrfile(),
				m_options.getFlowDefinitionDirectory(), m_options.getMaxFlowHistory(),
				m_options.getMaxHistoryForFlow()) == ServerUtilities.SERVER_CONNECTED;
		}
		catch (SchedulerException ex)
		{
			return false;
		}
	}

	public boolean isValidScheduler(SchedulerServerInfo sinfo) throws SchedulerException
	{
		return m_serverUtil.isValidScheduler(sinfo);
	}

	/** The highest job priority the server takes, or -1 when it takes none. */
	public int getMaxJobPriority(SchedulerServerInfo sinfo)
	{
		return m_serverUtil.getMaxJobPriorityFromScheduler(sinfo);
	}

	/** Connects to the flow's server when its events need a connection; false when that fails. */
	public boolean checkSchedulerConnectionForFlowEvents(ServerFlowInfo info)
	{
		try
		{
			return m_serverUtil.checkSchedulerConnection(info, m_options.getTimezoneOrientation(),
				m_options.getDefaultStandardOutfile(), m_options.getDefaultStandardErrfile(),
				m_options.getFlowDefinitionDirectory(), m_options.getMaxFlowHistory(), m_options.getMaxHistoryForFlow());
		}
		catch (SchedulerException ex)
		{
			return false;
		}
	}

	// Flows

	/** Creates the flow in the folder and remembers the folder for the next new flow. */
	public FlowInfo createFlow(String name, SchedulerServerInfo sinfo, SASFolder folder, ArrayList<?> jobs)
		throws SchedulerException
	{
		FlowInfo flow = m_serverUtil.createFlow(name, sinfo, folder, jobs);
		m_options.setLastFlowFolderLocation(folder.getLocation());
		m_options.saveExisting();
		return flow;
	}

	public boolean isValidFlowName(String name, SchedulerServerInfo sinfo)
	{
		return m_serverUtil.isValidFlowName(name, sinfo);
	}

	public boolean isUniqueFlow(String name, String id) throws RemoteException
	{
		return m_serverUtil.isUniqueFlow(name, id);
	}

	/** The flow of that name among the root's flows, or null. */
	public FlowInfo getFlowByName(String name)
	{
		for (FlowNode node : m_root.getListofFlows())
			if (node.getFlowInfo().getName().equals(name))
				return node.getFlowInfo().getInfo();
		return null;
	}

	/**
	 * Schedules a changed flow again on its scheduling server and shows the outcome. False when
	 * the server cannot be reached or the scheduling fails.
	 */
	public boolean interactiveAutoSubmit(ServerFlowInfo flow)
	{
		try
		{
			if (!connectToSchedulingServer(flow))
				return false;
			SchedulerResultSet results = m_serverUtil.batchResubmit(flow, m_options.errorOnDeletionFromScheduler());
			showResults(m_bundle.getString("ScheduleManager.Resubmit.Title.txt"), results);
			refreshNodeFromInfo(flow);
			return results.getReturnValue() != 0;
		}
		catch (SchedulerException ex)
		{
			return false;
		}
	}

	/** Returns ServerUtilities.OKAY, NOT_REMOVED_FROM_SCHEDULER or NOT_REMOVED_FROM_METADATA. */
	public int deleteUnscheduledFlow(ServerFlowInfo flow)
	{
		return m_serverUtil.deleteUnscheduledFlow(flow);
	}

	public int deleteScheduledFlow(ServerFlowInfo flow)
	{
		return m_serverUtil.deleteScheduledFlow(flow);
	}

	public boolean deleteFlowFromMetadata(ServerFlowInfo flow)
	{
		return m_serverUtil.deleteFlowFromMetadata(flow);
	}

	/** After a failed deletion, reads the flow back so its node shows what is left of it. */
	public void fixUnableToDelete(ServerFlowInfo flow)
	{
		try
		{
			flow.refresh();
		}
		catch (Exception ex)
		{
			if (isDebug())
				ex.printStackTrace();
		}
		refreshNodeFromInfo(flow);
	}

	/** Shows the flow's current state on its node. */
	public void refreshNodeFromInfo(ServerFlowInfo flow)
	{
		for (FlowNode node : m_root.getListofFlows())
		{
			if (node.getFlowInfo().getId().equals(flow.getId()))
			{
				node.refreshIcons();
				firePluginChange(NODE_CHANGED, node, null);
			}
		}
	}

	// Jobs and their deployment

	/** Asks for program files and deploys them as jobs; 1 when jobs were deployed. */
	public int deploy(Object serverProgramInfo)
	{
		DeployJobsDialog dialog = new DeployJobsDialog(this);
		dialog.makeVisible();
		return dialog.getReturnValue() == StandardDialog.OK && dialog.isDeployed() ? 1 : 0;
	}

	/** Deploys the job's program again from its source file; 1 when done. */
	public int redeploy(ServerJobInfo job, DisplayInfo info, Object serverProgramInfo) throws SchedulerException
	{
		m_serverUtil.updateDeployedJob(m_serverUtil.getJobInfoFromId(info.getId()), null);
		job.reevaluateErrors();
		return 1;
	}

	public int redeploy(List<DisplayInfo> jobs, Object serverProgramInfo) throws SchedulerException
	{
		for (DisplayInfo info : jobs)
			m_serverUtil.updateDeployedJob(m_serverUtil.getJobInfoFromId(info.getId()), null);
		return 1;
	}

	public SortedSet<?> getNonAssociatedJobsFromRepository() throws RemoteException, SchedulerException
	{
		return m_serverUtil.getNonAssociatedJobsFromRepository();
	}

	public SortedSet<?> getJobObjectsFromRepository() throws RemoteException, SchedulerException
	{
		return m_serverUtil.getJobObjectsFromRepository();
	}

	public boolean isJobSourceFile(JobInfo job)
	{
		return m_serverUtil.isJobSourceFile(job);
	}

	public boolean isValidJobSourceFile(JobInfo job)
	{
		return m_serverUtil.isValidJobSourceFile(job);
	}

	public String getInvalidCharsFile()
	{
		return ServerUtilities.INVALIDFILENAMECHARACTERS;
	}

	public boolean isValidJobName(JobInfo job, SchedulerServerInfo sinfo)
	{
		return m_serverUtil.isValidJobName(job.getName(), sinfo);
	}

	public String getInvalidCharsJob(SchedulerServerInfo sinfo)
	{
		return m_serverUtil.getInvalidCharsJob(sinfo);
	}

	/** Shows the job's properties; OK stores the changes in the repository. */
	public void showJobProperties(String title, ServerJobInfo job, Object serverProgramInfo) throws SchedulerException
	{
		DisplayInfo info = job.getJobInfo();
		if (!(info instanceof JobInfo))
			return;
		StandardDialog dialog = new StandardDialog(getMainFrame(), title, true);
		dialog.setMainPanel(new JobPropertiesPanel((JobInfo) info));
		dialog.setHelpProduct("scheduler");
		dialog.setHelpTopic("window_job_properties");
		dialog.makeVisible();
		if (dialog.getReturnValue() == StandardDialog.OK && !job.commitChangesToOMR())
			MessageUtil.displayMessage(getMainFrame(), job.errorConditions(), title, JOptionPane.ERROR_MESSAGE);
	}

	/** The jobs and subflows in the folder that the list does not hold yet. */
	public List<JobInfo> getAvailableJobsSubflowsByLocation(String folder, List<?> jobs)
	{
		List<String> ids = new ArrayList<String>();
		for (Object o : jobs)
			ids.add(((DisplayInfo) o).getId());
		List<JobInfo> list = new ArrayList<JobInfo>();
		ListOfJobs jobsAndSubflows = new ListOfJobs(this, null, m_reloadJobsAndFlows, true);
		m_reloadJobsAndFlows = false;
		jobsAndSubflows.run();
		for (JobInfo job : jobsAndSubflows.getList())
		{
			if (folder.equals(job.getLocation()) && !ids.contains(job.getId()))
				list.add(job);
		}
		return list;
	}

	// Folders

	/** Asks for a folder path, starting from the current folder; null when cancelled. */
	public SASFolder selectFolders(String initFolder, SASFolder current, String title) throws RemoteException
	{
		String path = current != null ? current.getLocation() : initFolder;
		while (true)
		{
			path = (String) JOptionPane.showInputDialog(getMainFrame(), m_bundle.getString("ScheduleManager.Folder.txt"),
				title, JOptionPane.QUESTION_MESSAGE, null, null, path);
			if (path == null)
				return null;
			SASFolder folder = getFolder(path.trim());
			if (folder != null)
				return folder;
			MessageUtil.displayMessage(getMainFrame(), m_bundle.messageString("ScheduleManager.NoFolder.fmt", path),
				title, JOptionPane.ERROR_MESSAGE);
		}
	}

	public SASFolder browseSASFolders(String initFolder)
	{
		try
		{
			return selectFolders(initFolder, null, m_bundle.getString("ScheduleManager.Folder.Title.txt"));
		}
		catch (RemoteException ex)
		{
			MessageUtil.displayMessage(getMainFrame(), ex.getLocalizedMessage(),
				m_bundle.getString("ScheduleManager.Folder.Title.txt"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	/** The signed-on user's own folder. */
	public SASFolder getMyFolder()
	{
		UserContextInterface user = m_serverUtil.getDefaultUserContext();
		return user == null ? null : m_serverUtil.getFolder("/Users/" + user.getName() + "/My Folder");
	}

	public SASFolder getFolder(String path)
	{
		return m_serverUtil.getFolder(path);
	}

	// PromptCallbackInterface

	public String[] promptLogin(String title, String user, String password)
	{
		LoginDialog dialog = new LoginDialog(getMainFrame(), title);
		dialog.setUserName(user);
		dialog.setPasswordSealedString(password == null ? null : new SealedString(password));
		dialog.makeVisible();
		return new String[] { dialog.getReturnValue() == StandardDialog.OK ? "1" : "0", dialog.getUserName(),
			dialog.getPasswordSealedString().getString() };
	}

	public int promptMessage(String message, String title, Object[] options)
	{
		return JOptionPane.showOptionDialog(getMainFrame(), message, title, JOptionPane.DEFAULT_OPTION,
			JOptionPane.QUESTION_MESSAGE, null, options, options == null ? null : options[0]);
	}

	/** Returns 2 when the user accepts the warning with OK, 1 when cancelled. */
	public int warningMessageOKCancel(String message, String title)
	{
		return MessageUtil.displayMessage(getMainFrame(), message, title, JOptionPane.WARNING_MESSAGE,
			JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION ? 2 : 1;
	}

	public void showResults(String title, SchedulerResultSet results)
	{
		if (results == null)
			return;
		StringBuilder text = new StringBuilder(results.getMessage() == null ? "" : results.getMessage());
		for (DisplayInfo o : results.getObjects())
			if (o != null && o.getName() != null)
				text.append('\n').append(o.getName());
		MessageUtil.displayMessage(getMainFrame(), text.toString(), title,
			results.getReturnValue() == 0 ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}
}
