/*
 * Root tree node of the scheduling plugin, with one FlowNode child per flow read from the
 * repository. Flows load lazily, on the first expand or the first table-view request. Either path
 * reaches repopulateFlows, which starts a fetch of all jobs and flows (unless a system property
 * turns it off), clears the children and reloads them through a progress indicator. Console change
 * events drive initialize and cleanup. Server notifications of created, deleted or modified flows
 * add, remove or refresh single nodes. Each add or remove is reported to the plugin through
 * firePluginChange with an (index, node) pair.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.console.ConsoleChangeEvent;
import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.filter.visuals.FilterTableView;
import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.IntObjPair;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.filter.model.FilterSelector;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowColumnSelectorModel;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.model.FlowsTableModel;
import com.ralnoro.scheduler.schmgr.visuals.NewFlowDialog;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerUtilities;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.OperationThread;
import com.ralnoro.scheduler.visuals.swing.ProgressIndicator;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * Listens both to the console (registered in the constructor) and to the server utilities
 * (registered in initialize); dispose removes both.
 */
public class RootNode extends AbstractNode implements
		com.ralnoro.scheduler.server.ServerUtilitiesListener
{
	private static final PluginResourceBundle m_bundle = 
		new PluginResourceBundle(RootNode.class);
	private ScheduleManager m_schmgr;
	private ConsoleInterface m_console;
	/**
	 * Kept parallel with m_infoList: entry i of one belongs with entry i of the other, and
	 * addFlowNode and remove always change both at the same index.
	 */
	private Vector<FlowNode> m_flowNodeList;
	private Vector<ServerFlowInfo> m_infoList;
	/**
	 * Passed to getFlowsFromRepository; nothing in this class changes it from 0.
	 */
	private int m_flowGrouping = 0;
	private FlowsTableModel m_tableModel;
	/**
	 * Becomes true once children have been loaded or an empty expand was vetoed; getAllowsChildren
	 * reads it to offer an expand handle before the first load.
	 */
	private boolean m_hasinitialized = false;
	/**
	 * Built on the first getCustomView call; setFilter dereferences it, so it needs that call
	 * first.
	 */
	private FilterTableView m_pane = null;
	private FilterSelector m_filter = null;
	/**
	 * Cached menu actions; initialize and cleanup reset it to null so it is rebuilt with the
	 * current user context.
	 */
	private ArrayList<AbstractAction> m_actionList = null;
	/**
	 * Taken from the session in initialize; console event 1 only initializes while this is still
	 * null.
	 */
	private UserContextInterface m_userContext = null;
	private boolean m_noCircularDependencyCheck = false;

	public RootNode(PluginNavigationInterface pInterface, String name)
	{
		super(pInterface, name);

		// The system property that turns the circular-dependency check off
		String noCheck = System.getProperty("sas.schedule.nocirculardependencycheck");
		if (noCheck != null && noCheck.equals("true"))
			m_noCircularDependencyCheck = true;
		
		// pInterface must be a ScheduleManager or this cast throws ClassCastException.
		m_schmgr = (ScheduleManager)pInterface;
		m_console = m_schmgr.getConsole();
		m_console.addConsoleListener(this);
		m_flowNodeList = new Vector<FlowNode>();
		m_infoList = new Vector<ServerFlowInfo>();
		// Starts with the plugin's default flows rule; setFilter can replace it later.
		m_filter = m_schmgr.getDefaultFlowsRule();
	}

	public boolean setFilter(FilterSelector filter)
	{
		// A null filter is ignored: the view keeps its old filter and false is returned.
		if (filter != null)
		{
			m_filter = filter;
			m_pane.setFilter(m_filter);
			return true;
		}
		return false;
	}

	public List<AbstractAction> getContextMenuActions()
	{
		// Built once and cached, so the optional entries reflect the plugin flags at build time.
		// With all three flags set, the list holds 10 actions (6 fixed, 3 optional, Options),
		// growing past its initial capacity of 6.
		if (m_actionList == null)
		{
			m_actionList = new ArrayList<AbstractAction>(6);
			m_actionList.add(new NewFlowAction(m_schmgr, m_userContext));
			m_actionList.add(new DeploymentDirectoriesAction(m_schmgr));
			m_actionList.add(new RescheduleAllFlowsAction(m_schmgr));
			m_actionList.add(new DataStepProgramDeployerAction(m_schmgr));
			m_actionList.add(new ManageJobsAction(m_schmgr));
			m_actionList.add(new ClearSchedulerCacheAction(m_schmgr));
			if (m_schmgr.isImportActivated())
				m_actionList.add(new ImportFlowAction(this, m_schmgr));		
			if (m_schmgr.isValidateCmdlineActivated())
				m_actionList.add(new ValidateCmdLineAction(m_schmgr));		
			if (m_schmgr.isConsoleActivated())
				m_actionList.add(new SchedulerConsoleAction(m_schmgr, m_userContext));		
			m_actionList.add(new OptionsAction(m_schmgr));
		}
		return m_actionList;
	}

	public CustomViewInterface getCustomView()
	{
		// getListViewData may trigger the first load of flows here.
		if (m_pane == null)
			m_pane = new FilterTableView(m_schmgr.getWorkspaceFile()
				, this, (FlowsTableModel)getListViewData(), m_filter);
		return m_pane;
	}

	public Vector<FlowNode> getListofFlows()
	{
		return m_flowNodeList;
	}

	public void willExpand(javax.swing.event.TreeExpansionEvent event)
		throws javax.swing.tree.ExpandVetoException
	{
		// The first expansion loads the flows.
		if (m_flowNodeList.size() == 0)
		{
			repopulateFlows();
		}
		// Still empty after loading: mark as initialized so getAllowsChildren then answers false,
		// and veto the expansion with a message.
		if (m_flowNodeList.size() == 0)
		{
			m_hasinitialized = true;
			throw (new javax.swing.tree.ExpandVetoException(event,
				m_bundle.getString("RootNode.NoFlows.txt")));
		}
	}

	public void expanded(javax.swing.event.TreeExpansionEvent event)
	{
		m_hasinitialized = true;
	}

	public void collapsed(javax.swing.event.TreeExpansionEvent event)
	{
	}

	public TableModelInterface getListViewData()
	{
		// The model is built once. If refresh throws, the error is shown and m_tableModel stays
		// null, so the next call tries again.
		if (m_tableModel == null)
		{
			try
			{
				if (!m_hasinitialized)
				{
					refresh();
					m_hasinitialized = true;
				}
				m_tableModel = new FlowsTableModel(this, m_infoList, m_filter
					, new FlowColumnSelectorModel(0));
			}
			catch (RuntimeException ex)
			{
				String message = ex.toString();
				String lmessage = ex.getLocalizedMessage();
				// Prefer the localized message and fall back to toString when it is null or empty.
				if (lmessage != null && lmessage.length() > 0)
				{
					MessageUtil.displayMessage(m_schmgr.getMainFrame()
						, lmessage, m_bundle.getString("RootNode.ErrorMsg.Title.txt")
						, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
				}
				else
				{
					MessageUtil.displayMessage(m_schmgr.getMainFrame()
						, message, m_bundle.getString("RootNode.ErrorMsg.Title.txt")
						, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
				}
			}
		}
		return m_tableModel;
	}
	
	public List<AbstractAction> getToolBarActions()
	{
		// Clears the challenge callback handler, then returns the same cached list as the context
		// menu.
		m_schmgr.clearChallengeCallbackHandler();
		return getContextMenuActions();
	}

	public void refresh()
	{
		// Does nothing while disconnected or without a default repository. Otherwise it empties
		// the plugin, server and dialog caches first, so the reload reads fresh data.
		if (!m_console.isConnected() || m_console.getDefaultRepository() == null)
			return;

		m_schmgr.clearJobsAndFlows();
		m_schmgr.clearServerCaches();
		NewFlowDialog.clearCache();
		repopulateFlows();
	}

	private void repopulateFlows()
	{
		// A failure here is printed only in debug mode and does not stop the reload below.
		if (!m_noCircularDependencyCheck)
		{
			try
			{
				getAllFlowsAndJobs();
			}
			catch (Exception ex)
			{
				if (ScheduleManager.isDebug())
					ex.printStackTrace();
			}
		}
		// Old children are removed one by one, each firing a removal event, so the reload does not
		// append duplicates.
		if (getChildCount() > 0)
			removeAll();
		populateFlowNodes();
	}

	public void refreshFlows()
	{
		for (Iterator<FlowNode> i = m_flowNodeList.iterator(); i.hasNext();)
		{
			FlowNode node = i.next();
			// Only flows that have loaded their own content are refreshed; the others are left
			// alone.
			if (node.hasInitialized())
				node.refresh();
		}
	}

	public void removeAll()
	{
		// Walks from the last index down so each remove(i) index stays valid; with 3 nodes it
		// removes 2, then 1, then 0.
		for (int count = m_flowNodeList.size(), i = count - 1; i >= 0; i--)
			remove(i);
	}

	public void remove(int index)
	{
		// The node is read before it is removed from both lists; the same index and node then go
		// out with change code 0.
		FlowNode node = m_flowNodeList.get(index);

		m_flowNodeList.remove(index);
		m_infoList.remove(index);
		IntObjPair ioPair = new IntObjPair(index, node);
		Vector<IntObjPair> childList = new Vector<IntObjPair>();
		childList.add(ioPair);
		m_schmgr.firePluginChange(0, this,
			childList);
	}

	public boolean isLeaf()
	{
		if (m_flowNodeList.size() > 0)
			return false;
		return true;
	}

	public boolean getAllowsChildren()
	{
		// Before the first load this answers true so the tree offers an expand handle; afterwards
		// it depends on whether any flows exist.
		if (!m_hasinitialized)
			return true;
		return m_flowNodeList.size() > 0;
	}

	public Icon getIcon(int size)
	{
		return m_schmgr.getIcon(size);
	}

	public FlowNode addFlowNode(com.ralnoro.scheduler.server.ServerFlowInfo flow)
	{
		// Appends at index getChildCount(), which equals the list size while a default repository
		// exists.
		int index = getChildCount();
		FlowNode node = new FlowNode(m_schmgr, flow.getName(), flow);

		node.setParent(this);
		m_flowNodeList.add(index, node);
		m_infoList.add(index, flow);
		// Also inserts into the inherited child structure, then fires change code 1 with the index
		// and node.
		insert(node, index);
		Vector<IntObjPair> childList = new Vector<IntObjPair>(0);
		IntObjPair ioPair = new IntObjPair(index, (TreeNode) node);
		childList.add(ioPair);
		m_schmgr.firePluginChange(1, this,
			childList);
		return node;
	}

	public void consoleChange(ConsoleChangeEvent event)
	{
        switch (event.getEventType())
        {
            case 1: 
				// Event 1 initializes only when there is no user context yet; event 3 below always
				// initializes again.
				if (m_userContext == null)
					initialize();
                break;
            case 2: {
            		SessionContextInterface sessionContext = m_console.getSessionContext();
					// Event 2 drops the user context when the session or default repository is
					// gone, then falls through to the event 12 cleanup.
					if (sessionContext == null || m_console.getDefaultRepository() == null)
					{
						m_userContext = null;
					}
			}
            	// falls through to the cleanup below
            case 12: 
				// Removes the children only if they were loaded, and clears the flag so the next
				// expand loads again.
				if (m_hasinitialized)
				{
					if (m_flowNodeList.size() > 0)
						removeAll();
					m_hasinitialized = false;
				}
				cleanup();
				// Stops server notifications; the next initialize registers again.
				m_schmgr.getServerUtilities().removeFactoryListener(this);
	            break;
            case 3: 
					initialize();
                break;
            case 4: 
				m_schmgr.getServerUtilities().setDefaultSessionContext(null);
	            break;
            case 9: 
				m_schmgr.getServerUtilities().removeFactoryListener(this);
                break;
        }
	}

	private void initialize()
	{
		// Reset so the actions are rebuilt with the new user context.
		m_actionList = null;
		try
		{
			SessionContextInterface sessionContext = m_console.getSessionContext();
			if (sessionContext != null)
			{
				UserContextInterface userContext = sessionContext.getUserContext();
				m_userContext = userContext;
				// A new ServerUtilities for this session is installed on the plugin; later
				// getServerUtilities calls return it.
				ServerUtilities serverUtil = new ServerUtilities(sessionContext, userContext);
				m_schmgr.setServerUtilities(serverUtil);
			}
			else
				m_userContext = null;
		}
		catch (RemoteException re)
		{
			// A remote or scheduler failure leaves the user context null.
			m_userContext = null;
		}
		catch (SchedulerException re)
		{
			m_userContext = null;
		}

		if (m_console.isConnected())
		{
			try
			{
				m_schmgr.secondaryInitialization(true);
				if (!m_noCircularDependencyCheck)
					getAllFlowsAndJobs();
			}
			catch (Exception e)
			{
				if (ScheduleManager.isDebug())
					e.printStackTrace();
			}
		}
		// When registering as factory listener returns true, the action list is rebuilt right
		// away.
		if (m_schmgr.getServerUtilities().setFactoryListener(this))
			getContextMenuActions();
	}

	private void cleanup()
	{
		// The table model is asked to release its resources but is kept, then caches and the user
		// context and action list are cleared.
		if (m_tableModel != null)
			m_tableModel.cleanup();
		m_schmgr.clearJobsAndFlows();
		m_schmgr.clearServerCaches();
		NewFlowDialog.clearCache();
		m_userContext = null;
		m_actionList = null;
	}

	@SuppressWarnings("unchecked")
	public Enumeration<FlowNode> children()
	{
		return (Enumeration)m_flowNodeList.elements();
	}

	public int getChildCount()
	{
		// Reports 0 without a default repository even if the list still holds nodes, so the tree
		// shows no flows then.
		if (getPlugin().getConsole().getDefaultRepository() == null)
			return 0;
		return m_flowNodeList.size();
	}

	public TreeNode getChildAt(int index)
	{
		return m_flowNodeList.get(index);
	}

	private void populateFlowNodes()
	{
		// While disconnected nothing is loaded, but the status line below still shows the current
		// count.
		if (m_console.isConnected())
		{
			try
			{
				String progressMessage =
					m_bundle.getString("Common.BuildMetadataProgressIndicator.Message.txt");
				String progressTitle =
					m_bundle.getString("Common.BuildMetadataProgressIndicator.Title.txt");

				ProgressIndicator request =
					new ProgressIndicator(m_schmgr.getMainFrame(),
						progressMessage, progressTitle);
				request.setDelayBeforeProgressCancelDialog(1200);
				// The actual loading runs in cRunnable under the progress indicator.
				request.execute(new cRunnable());
			}
			catch (RuntimeException ex)
			{
				String message = ex.toString();
				String lmessage = ex.getLocalizedMessage();
				if (lmessage != null && lmessage.length() > 0)
				{
					MessageUtil.displayMessage(m_schmgr.getMainFrame()
						, lmessage, m_bundle.getString("RootNode.ErrorMsg.Title.txt")
						, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
				}
				else
				{
					MessageUtil.displayMessage(m_schmgr.getMainFrame()
						, message, m_bundle.getString("RootNode.ErrorMsg.Title.txt")
						, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
				}
			}
		}
		// Status line gets the flow count after loading, for example "3" when three flows were
		// added.
		m_console.setStatusLineText(m_bundle.messageString(
			"RootNode.StatusLine.fmt", String.valueOf(m_flowNodeList.size())));
	}

	private class cRunnable implements Runnable
	{
		cRunnable()
		{
		}

		public void run()
		{
			SortedSet<?> list =
				m_schmgr.getServerUtilities().getFlowsFromRepository(
					m_flowGrouping, true);
			// A null set means the fetch failed: an error is shown and no nodes are added.
			if (list == null)
			{
				MessageUtil.displayMessage(m_schmgr.getMainFrame(), m_bundle
					.messageString("RootNode.PopulateFlowNodeException.fmt")
					, m_bundle.getString("RootNode.ErrorMsg.Title.txt")
					, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
				return;
			}
			for (Iterator<?> i = list.iterator(); i.hasNext();)
			{
				com.ralnoro.scheduler.model.FlowInfo flow =
					(com.ralnoro.scheduler.model.FlowInfo) i.next();
				// Each FlowInfo is wrapped and appended in the set's sorted order through
				// addFlowNode, which keeps both lists and the tree in step.
				addFlowNode(new com.ralnoro.scheduler.server.ServerFlowInfo(flow,
					m_schmgr.getServerUtilities(), m_schmgr));
			}
			return;
		}
	}

	public void ObjectsCreated(java.util.EventObject obj)
		throws java.rmi.RemoteException
	{
		// The event source must be the new FlowInfo.
		com.ralnoro.scheduler.model.FlowInfo info =
			(com.ralnoro.scheduler.model.FlowInfo) obj.getSource();

		addFlowNode(new com.ralnoro.scheduler.server.ServerFlowInfo(info, m_schmgr
			.getServerUtilities(), m_schmgr));

		// The new flow is also added to the plugin's list as a display-only subflow entry.
		JobInfo subflow = new JobInfo(info.getName(), info.getId(), null);
		subflow.setDisplayOnly(true);
		subflow.setAsSubflow();
		m_schmgr.addFlowToList(subflow);
	}

	public void ObjectsDeleted(java.util.EventObject obj)
		throws java.rmi.RemoteException
	{
		// The event source is the flow id. It is matched ignoring case, only the first match is
		// removed, and no match changes nothing.
		String strID = (String) obj.getSource();

		for (int j = 0; j < m_flowNodeList.size(); j++)
		{
			FlowNode node = m_flowNodeList.get(j);
			if (node.getFlowInfo().getId().equalsIgnoreCase(strID))
			{
				// The flow leaves the plugin's job list before its node is removed.
				m_schmgr.removeJobFromList(node.getFlowInfo().getId());
				remove(j);
				break;
			}
		}
	}

	public void ObjectsModified(java.util.EventObject obj)
		throws java.rmi.RemoteException
	{
		String strID = (String) obj.getSource();

		// get flow node from ID and refresh
		for (int j = 0; j < m_flowNodeList.size(); j++)
		{
			FlowNode node = m_flowNodeList.get(j);
			// Only nodes whose flow data has already been gathered are refreshed; others are
			// skipped.
			if (node.getFlowInfo().isDataGathered() && node.getFlowInfo().getId().equalsIgnoreCase(strID))
			{
				node.refreshOnUpdate();
				break;
			}
		}
	}

	public void dispose()
	{
		// Unregisters both listeners added by the constructor and initialize.
		m_schmgr.getServerUtilities().removeFactoryListener(this);
		m_console.removeConsoleListener(this);
	}

	private void getAllFlowsAndJobs()
	{
		// Creation and start of the operation thread happen while holding this node's monitor.
		synchronized (this)
		{
			OperationThread threadOperation = new OperationThread(
				"ALLFLOWSANDJOBS", new cRunnableGenerateInfo(), new cRunnableComplete());
			threadOperation.startThread();
		}
	}

	private class cRunnableGenerateInfo implements Runnable
	{
		cRunnableGenerateInfo()
		{
		}

		public void run()
		{
			try
			{
				m_schmgr.getAllJobsAndFlows();
			}
			catch (Exception ex)
			{
				// Failures are always printed here, not only in debug mode.
				ex.printStackTrace();
			}
		}
	};

	private class cRunnableComplete implements Runnable
	{
		cRunnableComplete()
		{
		}

		public void run()
		{
			synchronized (this)
			{
			}
		}
	};
}
