package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A job renderer (a worker that runs jobs for the engine): its name, the applications it runs
 * jobs for, and how many jobs it runs now and has run in all. Its text form is used in lists.
 */
public class JobRendererInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String m_name;
	protected List<String> m_applicationIDs;
	protected int m_activeJobCount;
	protected long m_cumulativeJobCount;

	public JobRendererInfo(String name, List<String> applicationIDs, long lastHeartBeatTime, int activeJobCount, long cumulativeJobCount, long uptime) {
		m_name = name;
		m_applicationIDs = applicationIDs == null ? new ArrayList<String>() : new ArrayList<String>(applicationIDs);
		m_activeJobCount = activeJobCount;
		m_cumulativeJobCount = cumulativeJobCount;
	}

	@Override
	public String toString() {
		return GeneralUtilities.text(Locale.getDefault(), "JobRendererInfo.toString.fmt", m_name, m_activeJobCount, m_cumulativeJobCount,
				String.join(", ", m_applicationIDs));
	}
}
