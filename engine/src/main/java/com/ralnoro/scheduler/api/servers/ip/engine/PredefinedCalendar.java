package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A named calendar kept by the engine. The in-process engine keeps none (its calendar calls are
 * unsupported), so only the type is used.
 */
public class PredefinedCalendar {
}
