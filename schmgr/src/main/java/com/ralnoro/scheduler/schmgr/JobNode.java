package com.ralnoro.scheduler.schmgr;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.server.ServerJobInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A deployed job, in a flow of the tree or in the manage-jobs dialog. Its menu shows its
 * properties, sets its batch server and the job it runs for, redeploys it and, in a flow, removes
 * it from the flow.
 */
public class JobNode extends AbstractNode
{
	private ScheduleManager m_schmgr;
	private ServerJobInfo m_info;

	public JobNode(ScheduleManager schmgr, String name, ServerJobInfo info)
	{
		super(schmgr, name);
		m_schmgr = schmgr;
		m_info = info;
	}

	public ServerJobInfo getJobInfo()
	{
		return m_info;
	}

	/** Checks the job again (reading it anew when its data was dropped) and shows its state. */
	public void refresh()
	{
		try
		{
			m_info.reevaluateErrors();
		}
		catch (SchedulerException ex)
		{
			if (ScheduleManager.isDebug())
				ex.printStackTrace();
		}
		m_info.refreshIcon();
		m_schmgr.firePluginChange(PluginNavigationInterface.NODE_CHANGED, this, null);
	}

	public Icon getIcon(int size)
	{
		return m_info.getIcon();
	}

	public List<AbstractAction> getContextMenuActions()
	{
		List<AbstractAction> actions = new ArrayList<AbstractAction>();
		actions.add(new PropertyAction(this, m_schmgr));
		actions.add(new SetBatchServerAction(m_info, m_schmgr, this));
		actions.add(new SetJobAction(m_info, m_schmgr, this));
		if (m_info.isRedeployable())
			actions.add(new DataStepProgramRedeployerAction(m_info, m_schmgr, this));
		if (getParent() instanceof FlowNode)
			actions.add(new DeleteJobAction(m_info, m_schmgr, this));
		return actions;
	}
}
