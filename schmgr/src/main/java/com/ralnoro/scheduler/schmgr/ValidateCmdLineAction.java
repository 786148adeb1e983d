package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.server.ServerUtilities;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.ProgressIndicator;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Checks the command line of every deployed job: a job whose command line cannot be made, or
 * whose source file is missing or badly named, is listed with the reason.
 */
public class ValidateCmdLineAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	public ValidateCmdLineAction(ScheduleManager schmgr)
	{
		super(schmgr, "ValidateCmdLineAction", null);
	}

	public void actionPerformed(ActionEvent e)
	{
		ServerUtilities util = m_schmgr.getServerUtilities();
		List<DisplayInfo> invalid = new ArrayList<DisplayInfo>();
		StringBuilder reasons = new StringBuilder();
		int[] count = { 0 };
		ProgressIndicator progress = new ProgressIndicator(m_schmgr.getMainFrame(),
			m_bundle.getString("ValidateCmdLineAction.Progress.txt"), getTitle());
		try
		{
			// Every deployed job the repository holds now is checked, not the list read earlier.
			m_schmgr.clearJobsAndFlows();
			m_schmgr.getAllJobsAndFlows();
			List<JobInfo> jobs = util.getDeployedJobs(null);
			progress.execute(() -> {
				for (JobInfo job : jobs)
				{
					if (job.isSubflow())
						continue;
					count[0]++;
					String cmd = util.getJobCommandline(job);
					String reason = cmd == null || cmd.trim().length() == 0 ? "NoCommandLine"
						: util.isJobSourceFile(job) && !util.isValidJobSourceFile(job) ? "InvalidSourceFile" : null;
					if (reason != null)
					{
						invalid.add(job);
						reasons.append(m_bundle.messageString("ValidateCmdLineAction." + reason + ".fmt", job.getName())).append('\n');
					}
				}
			});
			m_schmgr.showResults(getTitle(), new SchedulerResultSet(invalid.isEmpty() ? 1 : 0,
				m_bundle.messageString("ValidateCmdLineAction.Result.fmt", String.valueOf(count[0]),
					String.valueOf(invalid.size()), reasons.toString())));
		}
		catch (Exception ex)
		{
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
