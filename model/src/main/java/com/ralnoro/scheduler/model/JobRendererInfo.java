package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A job renderer (a worker that runs jobs for the engine): its name, the applications it runs
 * jobs for, when it last reported, how many jobs it runs now and has run in all, and how long it
 * has been up (milliseconds). Its text form is used in lists.
 */
public class JobRendererInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String m_name;
	protected List<String> m_applicationIDs;
	protected long m_lastHeartBeatTime;
	protected int m_activeJobCount;
	protected long m_cumulativeJobCount;
	protected long m_uptime;

	public JobRendererInfo(String name, List<String> applicationIDs, long lastHeartBeatTime, int activeJobCount, long cumulativeJobCount, long uptime) {
		m_name = name;
		m_applicationIDs = applicationIDs == null ? new ArrayList<String>() : new ArrayList<String>(applicationIDs);
		m_lastHeartBeatTime = lastHeartBeatTime;
		m_activeJobCount = activeJobCount;
		m_cumulativeJobCount = cumulativeJobCount;
		m_uptime = uptime;
	}

	public String getRendererName() {
		return m_name;
	}

	public List<String> getApplicationIDs() {
		return m_applicationIDs;
	}

	public long getLastHeartBeatTime() {
		return m_lastHeartBeatTime;
	}

	public int getActiveJobCount() {
		return m_activeJobCount;
	}

	public long getCumulativeJobCount() {
		return m_cumulativeJobCount;
	}

	public long getUptime() {
		return m_uptime;
	}

	@Override
	public String toString() {
		return GeneralUtilities.text(Locale.getDefault(), "JobRendererInfo.toString.fmt", m_name, m_activeJobCount, m_cumulativeJobCount,
				String.join(", ", m_applicationIDs));
	}
}
