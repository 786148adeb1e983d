package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * What starts a flow: an event (time, file, or a grouping of them), or nothing but a run request.
 * Its type names the kind: "TimeEvent", "FileEvent", "GroupingEvent", "JobEvent", or "RunNow"
 * when there is no event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TriggerEventInfo", propOrder = { "typeDataBinding", "eventDataBinding", "schedulerIdDataBinding" })
public class TriggerEventInfo extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String RUN_NOW = "RunNow";

	@XmlElement(name = "Type")
	protected String typeDataBinding = RUN_NOW;
	@XmlElement(name = "Event")
	protected DisplayInfo eventDataBinding;
	// The id of the scheduling server the trigger was made for.
	@XmlElement(name = "SchedulerId")
	protected String schedulerIdDataBinding;

	public TriggerEventInfo() {
	}

	public TriggerEventInfo(DisplayInfo event, SchedulerServerInfo scheduler) {
		setEvent(event);
		schedulerIdDataBinding = scheduler == null ? null : scheduler.getId();
	}

	public String getType() {
		return typeDataBinding;
	}

	public DisplayInfo getEvent() {
		return eventDataBinding;
	}

	/** Sets the event and the type that names its kind. */
	public void setEvent(DisplayInfo event) {
		eventDataBinding = event;
		typeDataBinding = event == null ? RUN_NOW : event.getClass().getSimpleName().replace("Info", "");
	}

	public String getSchedulerId() {
		return schedulerIdDataBinding;
	}
}
