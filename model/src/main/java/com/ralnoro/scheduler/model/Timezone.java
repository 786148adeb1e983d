package com.ralnoro.scheduler.model;

import java.util.TimeZone;

/**
 * A time zone of the scheduler; a new one is this machine's default zone.
 */
public class Timezone {

	private final String m_id;

	public Timezone() {
		m_id = TimeZone.getDefault().getID();
	}

	public String getID() {
		return m_id;
	}
}
