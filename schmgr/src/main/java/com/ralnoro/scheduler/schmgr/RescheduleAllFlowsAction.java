/*
 * Walks the root's flows under a progress indicator, resubmitting each flow that is already
 * submitted. Each such flow's name is sorted into a done list or a failed list, and both lists are
 * then shown in one result. An empty failed list gives that result a return value of 1, otherwise
 * 0, which showResults displays as information or as an error.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.visuals.swing.ProgressIndicator;

import java.awt.event.ActionEvent;

/**
 * Schedules every scheduled flow of the root again, with its current jobs and triggers, and
 * shows which flows were rescheduled and which failed.
 */
public class RescheduleAllFlowsAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	public RescheduleAllFlowsAction(ScheduleManager schmgr)
	{
		super(schmgr, "RescheduleAllFlowsAction", null);
	}

	public void actionPerformed(ActionEvent e)
	{
		StringBuilder done = new StringBuilder();
		StringBuilder failed = new StringBuilder();
		ProgressIndicator progress = new ProgressIndicator(m_schmgr.getMainFrame(),
			m_bundle.getString("RescheduleAllFlowsAction.Progress.txt"), getTitle());
		progress.execute(() -> {
			for (FlowNode node : m_schmgr.getRootNode().getListofFlows())
			{
				ServerFlowInfo flow = node.getFlowInfo();
				if (!flow.isFlowSubmitted())
					continue;
				boolean ok = false;
				try
				{
					if (m_schmgr.connectToSchedulingServer(flow))
					{
						SchedulerResultSet results = m_schmgr.getServerUtilities().batchResubmit(flow,
							m_schmgr.getUserOptions().errorOnDeletionFromScheduler());
						// A flow counts as done only when the connection succeeds and the resubmit
						// returns nonzero. A failed connection or any exception leaves ok false,
						// so the flow lands in the failed list.
						ok = results.getReturnValue() != 0;
					}
				}
				catch (Exception ex)
				{
					if (ScheduleManager.isDebug())
						ex.printStackTrace();
				}
				(ok ? done : failed).append("\n   ").append(flow.getName());
				node.refreshIcons();
			}
		});
		m_schmgr.showResults(getTitle(), new SchedulerResultSet(failed.length() == 0 ? 1 : 0,
			m_bundle.messageString("RescheduleAllFlowsAction.Result.fmt", done.toString(), failed.toString())));
	}
}
