/*
 * Holds a type and a list of events that are joined together. FlowInfo walks this list
 * recursively, through any nested groups, when it looks for jobs that wait on each other.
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
 * Events joined by AND (type 0: all must be met) or OR (type 1: any of them).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupingEventInfo", propOrder = { "eventTypeDataBinding", "dependenciesDataBinding" })
public class GroupingEventInfo extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	// These are the two type values.
	public static final int AND = 0;
	public static final int OR = 1;

	@XmlElement(name = "EventType")
	protected int eventTypeDataBinding;
	@XmlElement(name = "Dependency")
	protected List<DisplayInfo> dependenciesDataBinding = new ArrayList<DisplayInfo>();

	public GroupingEventInfo() {
	}

	// The list is copied, so later changes to the caller's list do not reach this event. The type
	// is stored without a check.
	public GroupingEventInfo(int type, List<DisplayInfo> dependencies) {
		eventTypeDataBinding = type;
		dependenciesDataBinding = new ArrayList<DisplayInfo>(dependencies);
	}

	public int getEventType() {
		return eventTypeDataBinding;
	}

	// Returns the stored list itself, so changes made through it change this event.
	public List<DisplayInfo> getDependencies() {
		return dependenciesDataBinding;
	}
}
