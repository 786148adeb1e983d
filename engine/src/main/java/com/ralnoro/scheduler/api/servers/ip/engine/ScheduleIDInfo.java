package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * ID information of a predefined calendar; like PredefinedCalendar only the type is used.
 */
public class ScheduleIDInfo {
}
