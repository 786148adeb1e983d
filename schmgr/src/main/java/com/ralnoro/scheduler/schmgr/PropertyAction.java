/*
 * Shows properties for the one node it was built with. For a job node, it uses the manager's
 * job-properties dialog and then refreshes the job. For a flow node, it uses a three-tab property
 * sheet of attributes, default job attributes and definition. Only one of m_jobNode and m_flowNode
 * is set, chosen by the constructor used. A SchedulerException is shown as an error message.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.visuals.FlowDefinitionPanel;
import com.ralnoro.scheduler.schmgr.visuals.FlowPropertiesAttributesTab;
import com.ralnoro.scheduler.schmgr.visuals.FlowPropertiesDefaultJobAttributesTab;
import com.ralnoro.scheduler.schmgr.visuals.PropertySheetDialog;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Shows the properties of a job, or of a flow: its attributes, the defaults of its jobs and its
 * definition. OK stores the changes in the repository.
 */
public class PropertyAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	private JobNode m_jobNode;
	private FlowNode m_flowNode;

	public PropertyAction(JobNode node, ScheduleManager schmgr)
	{
		super(schmgr, "PropertyAction", IconUtil.ACTION_Properties);
		m_jobNode = node;
	}

	public PropertyAction(FlowNode node, ScheduleManager schmgr)
	{
		super(schmgr, "PropertyAction", IconUtil.ACTION_Properties);
		m_flowNode = node;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The job case returns right after its refresh, so the flow sheet below is only built
			// for a flow node.
			if (m_jobNode != null)
			{
				m_schmgr.showJobProperties(m_bundle.messageString("PropertyAction.Title.fmt", m_jobNode.toString()),
					m_jobNode.getJobInfo(), null);
				m_jobNode.refresh();
				return;
			}
			PropertySheetDialog sheet = new PropertySheetDialog(m_schmgr.getMainFrame(),
				m_bundle.messageString("PropertyAction.Title.fmt", m_flowNode.toString()));
			sheet.addTab(m_bundle.getString("PropertyAction.Attributes.txt"),
				new FlowPropertiesAttributesTab(m_schmgr, m_flowNode.getFlowInfo()));
			sheet.addTab(m_bundle.getString("PropertyAction.JobDefaults.txt"),
				new FlowPropertiesDefaultJobAttributesTab(m_schmgr, m_flowNode.getFlowInfo()));
			sheet.addTab(m_bundle.getString("PropertyAction.Definition.txt"),
				new FlowDefinitionPanel(m_flowNode.getFlowInfo().getInfo()));
			sheet.makeVisible();
			// A return value of 1 from the sheet leads to redrawing the flow's icons, so changed
			// properties show in the tree.
			if (sheet.getReturnValue() == 1)
				m_flowNode.refreshIcons();
		}
		catch (SchedulerException ex)
		{
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
