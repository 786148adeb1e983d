/*
 * A modal confirmation dialog that lists the selected elements under a message naming the parent's
 * flow. OK works only when the parent is a FlowNode. For each element it removes the model item
 * from the flow's info and drops the matching child nodes, then stores the flow and sets the flag
 * that isRemoved returns.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.FlowNode;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Asks to remove jobs or subflows from the flow of the parent node. OK removes them from the flow
 * and stores it; isRemoved then tells that the flow changed.
 */
public class DeleteJobDialog extends StandardDialog
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(DeleteJobDialog.class);

	private Object[] m_elements;
	private NodeInterface m_parent;
	private boolean m_removed = false;

	public DeleteJobDialog(ScheduleManager schmgr, Object[] elements, NodeInterface parent)
	{
		super(schmgr.getMainFrame(), m_bundle.getString("DeleteJobDialog.Title.txt"), true);
		m_elements = elements;
		m_parent = parent;
		StandardPanel panel = new StandardPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Any other parent gets an empty flow name here, and onOK then refuses it with the NoFlow
		// message.
		String flow = parent instanceof FlowNode ? ((FlowNode) parent).getFlowInfo().getName() : "";
		panel.add(new JLabel(m_bundle.messageString("DeleteJobDialog.Message.fmt", flow)), BorderLayout.NORTH);
		panel.add(new JScrollPane(new JList<Object>(elements)), BorderLayout.CENTER);
		setMainPanel(panel);
		setHelpProduct("scheduler");
		setHelpTopic("window_delete_job");
	}

	protected boolean onOK() throws SchedulerException
	{
		if (!(m_parent instanceof FlowNode))
			throw new SchedulerException(m_bundle.getString("DeleteJobDialog.NoFlow.txt"));
		FlowNode node = (FlowNode) m_parent;
		ServerFlowInfo flow = node.getFlowInfo();
		for (Object element : m_elements)
		{
			// Each element must be a ServerJobInfo or a ServerFlowInfo, because any other type
			// fails the cast.
			DisplayInfo item = element instanceof ServerJobInfo ? ((ServerJobInfo) element).getJobInfo()
				: ((ServerFlowInfo) element).getInfo();
			flow.getInfo().removeJob(item);
			// Walks the children from last to first so that removing index i never shifts a child
			// still to be checked. Every child whose text equals the item's name is removed.
			for (int i = node.getChildCount() - 1; i >= 0; i--)
				if (node.getChildAt(i).toString().equals(item.getName()))
					node.remove(i);
		}
		// The tree nodes are already gone when the store fails, yet m_removed stays false because
		// the exception skips the next line.
		if (!flow.commitChangesToOMR())
			throw new SchedulerException(m_bundle.messageString("DeleteJobDialog.CannotSave.fmt", flow.getName()));
		m_removed = true;
		return true;
	}

	public boolean isRemoved()
	{
		return m_removed;
	}
}
