package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The XML type of every recurrence, so that lists and fields of recurrences can hold any kind.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractRecurrence")
public abstract class AbstractRecurrence implements IRecurrenceInfo, Serializable {
	private static final long serialVersionUID = 1L;
}
