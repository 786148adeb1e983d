package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An event on another job (or subflow) of the flow. Job types: 0 fails, 1 completes, 2 starts,
 * 3 exit code compared by the operator with the value, 4 runs longer than value minutes, 5 uses
 * more than value CPU minutes, 6 failure ignored, 7 ends with warnings, 8 ends without warnings.
 * The same for a subflow is the job type plus 10.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobEventInfo", propOrder = { "jobInfoDataBinding", "eventTypeDataBinding", "operatorDataBinding", "valueDataBinding" })
public class JobEventInfo extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Job")
	protected DisplayInfo jobInfoDataBinding;
	@XmlElement(name = "EventType")
	protected int eventTypeDataBinding;
	@XmlElement(name = "Operator")
	protected int operatorDataBinding;
	@XmlElement(name = "Value")
	protected int valueDataBinding;

	public JobEventInfo() {
	}

	public JobEventInfo(DisplayInfo job, int type, int operator, int value) {
		jobInfoDataBinding = job;
		eventTypeDataBinding = type;
		operatorDataBinding = operator;
		valueDataBinding = value;
	}

	/** The job or subflow the event waits on. */
	public DisplayInfo getJobInfo() {
		return jobInfoDataBinding;
	}

	public int getEventType() {
		return eventTypeDataBinding;
	}

	public int getOperator() {
		return operatorDataBinding;
	}

	public int getValue() {
		return valueDataBinding;
	}
}
