package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A batch server that runs deployed jobs. Its type comes from its class id: DATA_STEP (1) runs a
 * program from a source file that is deployed to one of its directories; COMMAND_LINE (2) runs
 * the job's command line, and its subtype names the application that runs it. The operating
 * system code is the target system of the server; on code 2 a job also needs a JCL file.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchServerInfo", propOrder = { "classIdDataBinding", "typeDataBinding", "subTypeDataBinding",
		"operatingSystemDataBinding", "connectionIdDataBinding", "directoriesDataBinding" })
public class BatchServerInfo extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int DATA_STEP = 1;
	public static final int COMMAND_LINE = 2;
	// The class id of batch servers of type DATA_STEP; every other class id is a COMMAND_LINE one.
	public static final String DATA_STEP_CLASS_ID = "DataStepBatchServer";
	// The operating system code whose jobs need a JCL file.
	public static final int JCL_OPERATING_SYSTEM = 2;

	@XmlElement(name = "ClassId")
	protected String classIdDataBinding;
	@XmlElement(name = "Type")
	protected int typeDataBinding;
	@XmlElement(name = "SubType")
	protected int subTypeDataBinding;
	@XmlElement(name = "OperatingSystem")
	protected int operatingSystemDataBinding;
	@XmlElement(name = "ConnectionId")
	protected String connectionIdDataBinding;
	@XmlElement(name = "Directory")
	protected List<DirectoryInfo> directoriesDataBinding = new ArrayList<DirectoryInfo>();

	public BatchServerInfo() {
	}

	public BatchServerInfo(String name, String classId, int targetOS) {
		super(name, null, null);
		classIdDataBinding = classId;
		typeDataBinding = requiresSourceFile(classId) ? DATA_STEP : COMMAND_LINE;
		operatingSystemDataBinding = targetOS;
	}

	/** Whether servers of the class id run a deployed source file. */
	public static boolean requiresSourceFile(String classId) {
		return DATA_STEP_CLASS_ID.equals(classId);
	}

	public static boolean requiresSourceFile(BatchServerInfo server) {
		return server.typeDataBinding == DATA_STEP;
	}

	public static boolean requiresJCLFile(BatchServerInfo server) {
		return requiresSourceFile(server) && server.operatingSystemDataBinding == JCL_OPERATING_SYSTEM;
	}

	/** The id of the application (the engine's job queue) that runs jobs of a type and subtype. */
	public static String getSubTypeId(int type, int subType) {
		return "DIP." + type + "." + subType;
	}

	public String getClassId() {
		return classIdDataBinding;
	}

	public int getType() {
		return typeDataBinding;
	}

	public int getSubType() {
		return subTypeDataBinding;
	}

	public void setSubType(int subType) {
		subTypeDataBinding = subType;
	}

	public int getOperatingSystem() {
		return operatingSystemDataBinding;
	}

	public int getOperatingSystemDataBinding() {
		return operatingSystemDataBinding;
	}

	public String getConnectionId() {
		return connectionIdDataBinding;
	}

	public void setConnectionId(String connectionId) {
		connectionIdDataBinding = connectionId;
	}

	/** The deployment directories; the list itself, to be filled by the caller. */
	public List<DirectoryInfo> getDirectories() {
		return directoriesDataBinding;
	}
}
