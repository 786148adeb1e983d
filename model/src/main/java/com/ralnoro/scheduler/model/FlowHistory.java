/*
 * Holds one flow run as plain bound fields that callers fill through setters. Most getters and
 * setters are named after their fields, and getFlowName is a second getter for the same flow name.
 * toString formats the start, finish, state and status through the model's message bundle in the
 * default locale. A missing start or finish time is replaced by an empty string.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One run of a flow as a scheduling server reports it: the instance id and name, the flow's name
 * here and at the server, its state, status and error code, and when it started and finished
 * (the finish is null while it runs).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FlowHistory", propOrder = { "idDataBinding", "flowNameDataBinding", "instanceNameDataBinding", "schedulerFlowNameDataBinding",
		"stateDataBinding", "statusDataBinding", "errorCodeDataBinding", "startTimeDataBinding", "finishTimeDataBinding" })
public class FlowHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	// The instance id is kept as a long, apart from any string ids of the model.
	@XmlElement(name = "Id")
	protected long idDataBinding;
	@XmlElement(name = "FlowName")
	protected String flowNameDataBinding;
	@XmlElement(name = "InstanceName")
	protected String instanceNameDataBinding;
	@XmlElement(name = "SchedulerFlowName")
	protected String schedulerFlowNameDataBinding;
	// State, status and error code are raw integers, stored without any range check.
	@XmlElement(name = "State")
	protected int stateDataBinding;
	@XmlElement(name = "Status")
	protected int statusDataBinding;
	@XmlElement(name = "ErrorCode")
	protected int errorCodeDataBinding;
	@XmlElement(name = "StartTime")
	protected Calendar startTimeDataBinding;
	@XmlElement(name = "FinishTime")
	protected Calendar finishTimeDataBinding;

	// Like the other accessors below, this getter keeps the field's DataBinding suffix, unlike
	// getFlowName.
	public long getIdDataBinding() {
		return idDataBinding;
	}

	public void setIdDataBinding(long id) {
		idDataBinding = id;
	}

	// Returns the same field as getFlowNameDataBinding.
	public String getFlowName() {
		return flowNameDataBinding;
	}

	public String getFlowNameDataBinding() {
		return flowNameDataBinding;
	}

	public void setFlowNameDataBinding(String name) {
		flowNameDataBinding = name;
	}

	public String getInstanceNameDataBinding() {
		return instanceNameDataBinding;
	}

	public void setInstanceNameDataBinding(String name) {
		instanceNameDataBinding = name;
	}

	public String getSchedulerFlowNameDataBinding() {
		return schedulerFlowNameDataBinding;
	}

	public void setSchedulerFlowNameDataBinding(String name) {
		schedulerFlowNameDataBinding = name;
	}

	public int getStateDataBinding() {
		return stateDataBinding;
	}

	public void setStateDataBinding(int state) {
		stateDataBinding = state;
	}

	public int getStatusDataBinding() {
		return statusDataBinding;
	}

	public void setStatusDataBinding(int status) {
		statusDataBinding = status;
	}

	public int getErrorCodeDataBinding() {
		return errorCodeDataBinding;
	}

	public void setErrorCodeDataBinding(int code) {
		errorCodeDataBinding = code;
	}

	// Returns the stored Calendar itself, so changing it changes this record.
	public Calendar getStartTimeDataBinding() {
		return startTimeDataBinding;
	}

	public void setStartTimeDataBinding(Calendar time) {
		startTimeDataBinding = time;
	}

	// Null while the run has not finished.
	public Calendar getFinishTimeDataBinding() {
		return finishTimeDataBinding;
	}

	public void setFinishTimeDataBinding(Calendar time) {
		finishTimeDataBinding = time;
	}

	/** Its text in lists: when it started and finished, and how it completed. */
	@Override
	public String toString() {
		// Calendar.getTime hands the format a Date. A null time puts "" in that argument instead,
		// so the text gets an empty slot rather than a failure. The default locale is read on
		// every call, so the text follows any later change to it.
		return GeneralUtilities.text(Locale.getDefault(), "FlowHistory.toString.fmt", startTimeDataBinding == null ? "" : startTimeDataBinding.getTime(),
				finishTimeDataBinding == null ? "" : finishTimeDataBinding.getTime(), stateDataBinding, statusDataBinding);
	}
}
