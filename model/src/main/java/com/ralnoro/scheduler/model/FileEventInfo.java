package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A file event. Types: 0 the file exists (value 1) or does not (value 0), 1 its size, 2 it
 * exists, as a trigger, 3 its age. Size and age are compared with the value by the operator:
 * 21 equal, 22 not equal, 23 greater, 24 not greater, 25 less, 26 not less.
 * Its definition string is "type:operator:value:file name".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileEventInfo", propOrder = { "fileNameDataBinding", "eventTypeDataBinding", "operatorDataBinding", "valueDataBinding", "schedulerIdDataBinding" })
public class FileEventInfo extends DisplayInfo implements AbstractEventInterface, Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "FileName")
	protected String fileNameDataBinding;
	@XmlElement(name = "EventType")
	protected int eventTypeDataBinding;
	@XmlElement(name = "Operator")
	protected int operatorDataBinding;
	@XmlElement(name = "Value")
	protected long valueDataBinding;
	// The id of the scheduling server the event was made for.
	@XmlElement(name = "SchedulerId")
	protected String schedulerIdDataBinding;

	public FileEventInfo() {
	}

	public FileEventInfo(SchedulerServerInfo scheduler, String fileName, int type, int operator, long value) {
		schedulerIdDataBinding = scheduler == null ? null : scheduler.getId();
		fileNameDataBinding = fileName;
		eventTypeDataBinding = type;
		operatorDataBinding = operator;
		valueDataBinding = value;
	}

	public String generateDefinition() {
		return eventTypeDataBinding + ":" + operatorDataBinding + ":" + valueDataBinding + ":" + fileNameDataBinding;
	}

	/** Reads a string made by generateDefinition; the file name may itself hold ':'. */
	public void initFromDefinition(String definition) {
		String[] parts = definition.split(":", 4);
		eventTypeDataBinding = Integer.parseInt(parts[0]);
		operatorDataBinding = Integer.parseInt(parts[1]);
		valueDataBinding = Long.parseLong(parts[2]);
		fileNameDataBinding = parts[3];
	}

	public String getFileName() {
		return fileNameDataBinding;
	}

	public int getEventType() {
		return eventTypeDataBinding;
	}

	public int getOperator() {
		return operatorDataBinding;
	}

	public long getValue() {
		return valueDataBinding;
	}

	public String getSchedulerId() {
		return schedulerIdDataBinding;
	}
}
