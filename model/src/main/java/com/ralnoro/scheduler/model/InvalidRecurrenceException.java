package com.ralnoro.scheduler.model;

/**
 * Thrown when a recurrence's settings cannot describe any day (for example a weekly recurrence
 * without week days, or a day of month outside 1 to 31).
 */
public class InvalidRecurrenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidRecurrenceException(String message) {
		super(message);
	}
}
