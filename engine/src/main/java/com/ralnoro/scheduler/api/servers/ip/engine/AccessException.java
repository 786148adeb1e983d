package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * Thrown when a session ID is not (or no longer) valid.
 */
public class AccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AccessException(String message) {
		super(message);
	}
}
