package com.ralnoro.scheduler.model;

/**
 * How the back end asks its user (a window, a console) for input.
 */
public interface PromptCallbackInterface {

	/**
	 * Asks for a user name and password under the title, offering the given ones. Returns
	 * { "1" when accepted (otherwise cancelled), user, password }.
	 */
	public String[] promptLogin(String title, String user, String password);

	/** Shows a message with the options to choose from; returns the index of the chosen one. */
	public int promptMessage(String message, String title, Object[] options);

	/**
	 * Shows a warning that the user may accept or cancel; returns 2 when accepted (OK), 1 when
	 * cancelled.
	 */
	public int warningMessageOKCancel(String message, String title);

	/** Shows the outcome of an operation. */
	public void showResults(String title, SchedulerResultSet results);
}
