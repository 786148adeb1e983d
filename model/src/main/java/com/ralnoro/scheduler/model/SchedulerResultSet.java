/*
 * Carries an operation's return value, message and affected objects in a form JAXB can bind. The
 * count is kept apart from the list: the one-object constructors derive it from the list, while
 * the four-argument constructor takes it as given.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The outcome of an operation: a return value (0 failed, otherwise done), a message for the user,
 * and the objects it was about with their count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SchedulerResultSet", propOrder = { "returnValueDataBinding", "messageDataBinding", "countDataBinding", "objectsDataBinding" })
public class SchedulerResultSet implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "ReturnValue")
	protected int returnValueDataBinding;
	@XmlElement(name = "Message")
	protected String messageDataBinding;
	@XmlElement(name = "Count")
	protected int countDataBinding;
	// Starts empty, so getObjects never returns null on an object built by these constructors.
	@XmlElement(name = "Object")
	protected List<DisplayInfo> objectsDataBinding = new ArrayList<DisplayInfo>();

	public SchedulerResultSet() {
	}

	public SchedulerResultSet(int returnValue, String message) {
		this(returnValue, message, null);
	}

	/** The result for one object (none when it is null). */
	public SchedulerResultSet(int returnValue, String message, DisplayInfo object) {
		returnValueDataBinding = returnValue;
		messageDataBinding = message;
		if (object != null)
			objectsDataBinding.add(object);
		// 1 when an object was given, 0 when it was null.
		countDataBinding = objectsDataBinding.size();
	}

	public SchedulerResultSet(int returnValue, String message, int count, List<DisplayInfo> objects) {
		returnValueDataBinding = returnValue;
		messageDataBinding = message;
		// Not checked against the list: a count of 5 with 2 objects stays 5, and null objects
		// leaves the list empty.
		countDataBinding = count;
		if (objects != null)
			objectsDataBinding.addAll(objects);
	}

	public int getReturnValue() {
		return returnValueDataBinding;
	}

	public String getMessage() {
		return messageDataBinding;
	}

	public int getCount() {
		return countDataBinding;
	}

	// Returns the live list, so additions show here but do not update the count.
	public List<DisplayInfo> getObjects() {
		return objectsDataBinding;
	}
}
