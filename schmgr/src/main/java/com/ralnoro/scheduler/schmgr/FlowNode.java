/*
 * Wraps one ServerFlowInfo as a tree node. Its JobNode children are built the first time the tree
 * asks for children, a count or a child, and are dropped on refresh, so the next request rebuilds
 * them from the reread flow. Changes are announced through firePluginChange as NODE_CHANGED,
 * NODES_INSERTED or NODES_REMOVED, with index and node pairs for the last two. The menu mixes
 * separate action classes with two inline ones: scheduling, which connects and then submits
 * through ServerUtilities, and setting the scheduling server through a dialog.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.IntObjPair;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.schmgr.visuals.SetSchedulerServerDialog;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * A flow in the flows tree. Its children, one JobNode per job of the flow, are read when first
 * asked for; its view is the flow's diagram. Its menu adds jobs, schedules and unschedules the
 * flow, sets its scheduling server, shows its properties and deletes it.
 */
public class FlowNode extends AbstractNode
{
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(FlowNode.class);

	private ScheduleManager m_schmgr;
	private ServerFlowInfo m_info;
	/**
	 * Null means the job nodes are not read yet; loadJobNodes fills the list and refresh resets it
	 * to null.
	 */
	private Vector<JobNode> m_jobNodes = null;

	public FlowNode(ScheduleManager schmgr, String name, ServerFlowInfo info)
	{
		super(schmgr, name);
		m_schmgr = schmgr;
		m_info = info;
	}

	public ServerFlowInfo getFlowInfo()
	{
		return m_info;
	}

	/** True once the job nodes have been read. */
	public boolean hasInitialized()
	{
		return m_jobNodes != null;
	}

	/** Reads the flow from the repository again and rebuilds its job nodes and view. */
	public void refresh()
	{
		try
		{
			// A failed reread is printed only in debug mode. The nodes and view are still rebuilt
			// from whatever m_info holds.
			m_info.refresh();
		}
		catch (Exception ex)
		{
			if (ScheduleManager.isDebug())
				ex.printStackTrace();
		}
		// Dropping the nodes makes the next child request rebuild them. refreshIcons then fires
		// NODE_CHANGED, so listeners such as the console host reload the subtree.
		m_jobNodes = null;
		// getCustomView creates the diagram when none exists, so this check also builds the view
		// on a first refresh.
		if (getCustomView() instanceof FlowPFDScrollView)
			((FlowPFDScrollView) getCustomView()).updateFlowList();
		refreshIcons();
	}

	/** The flow was changed in the repository by someone else. */
	public void refreshOnUpdate()
	{
		refresh();
	}

	public void refreshIcons()
	{
		m_info.refreshIcon();
		m_schmgr.firePluginChange(PluginNavigationInterface.NODE_CHANGED, this, null);
	}

	public Icon getIcon(int size)
	{
		// Read on each call, so the icon follows the flow's current submitted and error state.
		return IconUtil.getIcon(FlowInfo.getIconName(m_info.isFlowSubmitted(), m_info.hasErrors()));
	}

	public CustomViewInterface getCustomView()
	{
		// The diagram view is created on first request and kept after that.
		if (super.getCustomView() == null)
			setCustomView(new FlowPFDScrollView(this));
		return super.getCustomView();
	}

	/** Adds a node for a job just added to the flow. */
	public void addJobNode(ServerJobInfo job)
	{
		loadJobNodes();
		// Nodes read just now hold the job already.
		for (JobNode shown : m_jobNodes)
			if (shown.getJobInfo().getId().equals(job.getId()))
				return;
		// The node is appended last, and its index is reported. For example, a third job is
		// reported at index 2.
		JobNode node = new JobNode(m_schmgr, job.getName(), job);
		node.setParent(this);
		m_jobNodes.add(node);
		Vector<IntObjPair> children = new Vector<IntObjPair>();
		children.add(new IntObjPair(m_jobNodes.size() - 1, node));
		m_schmgr.firePluginChange(PluginNavigationInterface.NODES_INSERTED, this, children);
	}

	private void loadJobNodes()
	{
		if (m_jobNodes != null)
			return;
		m_jobNodes = new Vector<JobNode>();
		for (DisplayInfo job : m_info.getJobs())
		{
			// Each job is wrapped in a new ServerJobInfo tied to this flow and to the manager's
			// server utilities.
			JobNode node = new JobNode(m_schmgr, job.getName(),
				new ServerJobInfo(job, m_info, m_schmgr.getServerUtilities()));
			node.setParent(this);
			m_jobNodes.add(node);
		}
	}

	public Enumeration<? extends TreeNode> children()
	{
		loadJobNodes();
		return m_jobNodes.elements();
	}

	public int getChildCount()
	{
		loadJobNodes();
		return m_jobNodes.size();
	}

	public TreeNode getChildAt(int index)
	{
		loadJobNodes();
		return m_jobNodes.get(index);
	}

	public void remove(int index)
	{
		// Only the tree node is removed. It loses its parent, and listeners get its old index.
		JobNode node = m_jobNodes.remove(index);
		node.setParent(null);
		Vector<IntObjPair> children = new Vector<IntObjPair>();
		children.add(new IntObjPair(index, node));
		m_schmgr.firePluginChange(PluginNavigationInterface.NODES_REMOVED, this, children);
	}

	public boolean getAllowsChildren()
	{
		// Always true, so a flow with no jobs still shows as expandable in a tree that asks
		// getAllowsChildren.
		return true;
	}

	public List<AbstractAction> getContextMenuActions()
	{
		List<AbstractAction> actions = new ArrayList<AbstractAction>();
		// A new list with new action objects is built on each call, and the menu shows them in
		// this order.
		actions.add(new AddJobAction(m_info, m_schmgr, this));
		actions.add(new AbstractAction(m_bundle.getString("FlowNode.Schedule.txt"),
			IconUtil.getIcon(IconUtil.ACTION_ScheduleFlow))
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				schedule();
			}
		});
		actions.add(new UnScheduleFlowAction(m_info, m_schmgr, this));
		actions.add(new AbstractAction(m_bundle.getString("FlowNode.SetServer.txt"))
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The dialog gets a one-element array holding this flow. A RemoteException is
					// shown as an error under the same title.
					new SetSchedulerServerDialog(m_schmgr, new Object[] { m_info }).makeVisible();
				}
				catch (RemoteException ex)
				{
					MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(),
						m_bundle.getString("FlowNode.SetServer.txt"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		actions.add(new DeleteFlowAction(m_info, m_schmgr, this));
		actions.add(new PropertyAction(this, m_schmgr));
		return actions;
	}

	/** Schedules the flow on its scheduling server and shows the outcome. */
	public void schedule()
	{
		String title = m_bundle.getString("FlowNode.Schedule.txt");
		try
		{
			// connectToSchedulingServer is called only when a scheduler is set. A missing
			// scheduler or a failed connection shows an error naming the flow and submits nothing.
			if (m_info.getInfo().getScheduler() == null || !m_schmgr.connectToSchedulingServer(m_info))
			{
				MessageUtil.displayMessage(m_schmgr.getMainFrame(),
					m_bundle.messageString("FlowNode.CannotConnect.fmt", m_info.getName()), title, JOptionPane.ERROR_MESSAGE);
				return;
			}
			SchedulerResultSet results = m_schmgr.getServerUtilities().batchSubmit(m_info, true);
			m_schmgr.showResults(title, results);
		}
		catch (SchedulerException ex)
		{
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), title, JOptionPane.ERROR_MESSAGE);
		}
		// Icons are refreshed after a submit or a SchedulerException, but not after the early
		// return for a missing connection.
		refreshIcons();
	}
}
