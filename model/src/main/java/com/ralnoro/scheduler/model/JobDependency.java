package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The event a job (or subflow) of a flow waits for before it runs. The job is named by its id,
 * or by its name while it has no id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobDependency", propOrder = { "jobIdDataBinding", "jobNameDataBinding", "eventDataBinding" })
public class JobDependency implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "JobId")
	protected String jobIdDataBinding;
	@XmlElement(name = "JobName")
	protected String jobNameDataBinding;
	@XmlElement(name = "Event")
	protected DisplayInfo eventDataBinding;

	public JobDependency() {
	}

	public JobDependency(DisplayInfo job, DisplayInfo event) {
		jobIdDataBinding = job.getId();
		jobNameDataBinding = job.getName();
		eventDataBinding = event;
	}

	public boolean isFor(DisplayInfo job) {
		return DisplayInfo.isSameItem(new DisplayInfo(jobNameDataBinding, jobIdDataBinding, null), job);
	}

	public DisplayInfo getEvent() {
		return eventDataBinding;
	}

	public void setEvent(DisplayInfo event) {
		eventDataBinding = event;
	}
}
