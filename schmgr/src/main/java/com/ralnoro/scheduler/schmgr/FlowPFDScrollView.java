package com.ralnoro.scheduler.schmgr;

import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.server.ServerFlowInfo;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The view of a flow node: the flow's process diagram, its jobs as boxes in the order of the flow,
 * with the flow's scheduling server above them.
 */
public class FlowPFDScrollView extends JScrollPane implements CustomViewInterface
{
	private static final long serialVersionUID = 1L;

	private FlowNode m_node;
	private JPanel m_diagram = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 15));
	private JLabel m_server = new JLabel();

	public FlowPFDScrollView(FlowNode node)
	{
		m_node = node;
		JPanel panel = new JPanel(new java.awt.BorderLayout());
		panel.add(m_server, java.awt.BorderLayout.NORTH);
		panel.add(m_diagram, java.awt.BorderLayout.CENTER);
		setViewportView(panel);
		updateFlowList();
	}

	/** Draws the flow's current jobs. */
	public void updateFlowList()
	{
		ServerFlowInfo info = m_node.getFlowInfo();
		FlowInfo flow = info.getInfo();
		m_server.setText(flow.getScheduler() == null ? " " : flow.getScheduler().getName());
		m_diagram.removeAll();
		for (DisplayInfo job : info.getJobs())
		{
			JLabel box = new JLabel(job.getName());
			box.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.DARK_GRAY),
				BorderFactory.createEmptyBorder(8, 12, 8, 12)));
			m_diagram.add(box);
		}
		m_diagram.revalidate();
		m_diagram.repaint();
	}

	/** Reads the flow anew, rebuilding the node's jobs, and draws it. */
	public void resetView()
	{
		m_node.refresh();
	}

}
