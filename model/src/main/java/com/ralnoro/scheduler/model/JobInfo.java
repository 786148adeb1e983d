/*
 * Holds one deployed job's settings as a JAXB-bound bean: each field maps to one XML element, and
 * the accessors read and write those fields directly with no checks or conversion. Because binding
 * uses field access, the XML form follows the fields and the propOrder list, not the getters and
 * setters, so the accessor names have no effect on the XML.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A deployed job: the batch server that runs it, its command line (and, where the server needs
 * one, the path of its JCL file), the source it was deployed from, the user it runs as, its folder
 * and the job it was deployed for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JobInfo", propOrder = { "batchServerDataBinding", "rawCommandLineDataBinding", "JCLDataBinding", "userIdDataBinding",
		"runAsDataBinding", "locationDataBinding", "locationIdDataBinding", "sourceDirDataBinding", "originalSourceFileDataBinding",
		"jobDataBinding", "schedulerResourcesDataBinding", "displayOnlyDataBinding", "subflowDataBinding" })
public class JobInfo extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	// Every name in propOrder must match a field of this class, so renaming or removing a field
	// without changing that list breaks the JAXB binding of the whole class.
	@XmlElement(name = "BatchServer")
	protected BatchServerInfo batchServerDataBinding;
	@XmlElement(name = "RawCommandLine")
	protected String rawCommandLineDataBinding;
	// The field name starts with capitals and propOrder spells it the same way, so the two must
	// change together.
	@XmlElement(name = "JCL")
	protected String JCLDataBinding;
	@XmlElement(name = "UserId")
	protected String userIdDataBinding;
	@XmlElement(name = "RunAs")
	protected String runAsDataBinding;
	@XmlElement(name = "Location")
	protected String locationDataBinding;
	@XmlElement(name = "LocationId")
	protected String locationIdDataBinding;
	@XmlElement(name = "SourceDir")
	protected DirectoryInfo sourceDirDataBinding;
	@XmlElement(name = "OriginalSourceFile")
	protected FileInfo originalSourceFileDataBinding;
	// The job this deployed job was made for.
	@XmlElement(name = "Job")
	protected DisplayInfo jobDataBinding;
	// The scheduler resource definition string of the job.
	@XmlElement(name = "SchedulerResources")
	protected String schedulerResourcesDataBinding;
	// Shown in a list only, not to be edited.
	@XmlElement(name = "DisplayOnly")
	protected boolean displayOnlyDataBinding;
	// Stands for a subflow in a flow's job list.
	@XmlElement(name = "Subflow")
	protected boolean subflowDataBinding;

	// JAXB uses this no-argument constructor to create the object while unmarshalling; every field
	// stays null, false or zero until set.
	public JobInfo() {
	}

	// Sets only name, id and batch server, passing null as the third DisplayInfo value; command
	// line, JCL, user, folder, source and job all stay null, and both flags stay false.
	public JobInfo(String name, String id, BatchServerInfo batchServer) {
		super(name, id, null);
		batchServerDataBinding = batchServer;
	}

	// Returns the stored server object itself, not a copy, so changes made to it also show in this
	// job.
	public BatchServerInfo getBatchServer() {
		return batchServerDataBinding;
	}

	public void setBatchServer(BatchServerInfo batchServer) {
		batchServerDataBinding = batchServer;
	}

	public String getRawCommandLine() {
		return rawCommandLineDataBinding;
	}

	public void setRawCommandLine(String commandLine) {
		rawCommandLineDataBinding = commandLine;
	}

	public String getJCL() {
		return JCLDataBinding;
	}

	public void setJCL(String jcl) {
		JCLDataBinding = jcl;
	}

	public String getUserId() {
		return userIdDataBinding;
	}

	public void setUserId(String userId) {
		userIdDataBinding = userId;
	}

	public String getRunAsDataBinding() {
		return runAsDataBinding;
	}

	public void setRunAsDataBinding(String runAs) {
		runAsDataBinding = runAs;
	}

	public String getLocation() {
		return locationDataBinding;
	}

	public void setLocation(String location) {
		locationDataBinding = location;
	}

	public String getLocationId() {
		return locationIdDataBinding;
	}

	public void setLocationId(String locationId) {
		locationIdDataBinding = locationId;
	}

	public DirectoryInfo getSourceDir() {
		return sourceDirDataBinding;
	}

	public void setSourceDir(DirectoryInfo sourceDir) {
		sourceDirDataBinding = sourceDir;
	}

	public FileInfo getOriginalSourceFileDataBinding() {
		return originalSourceFileDataBinding;
	}

	public void setOriginalSourceFileDataBinding(FileInfo file) {
		originalSourceFileDataBinding = file;
	}

	// The job this one was deployed for; on an object built by either constructor here it is null
	// until setJob is called.
	public DisplayInfo getJob() {
		return jobDataBinding;
	}

	public void setJob(DisplayInfo job) {
		jobDataBinding = job;
	}

	public String getSchedulerResources() {
		return schedulerResourcesDataBinding;
	}

	public void setSchedulerResources(String resources) {
		schedulerResourcesDataBinding = resources;
	}

	// False unless set, so a newly built job counts as editable.
	public boolean isDisplayOnly() {
		return displayOnlyDataBinding;
	}

	public void setDisplayOnly(boolean displayOnly) {
		displayOnlyDataBinding = displayOnly;
	}

	public boolean isSubflow() {
		return subflowDataBinding;
	}

	// No method of this class clears the flag, so once set it stays true for this object; only a
	// new object or XML with Subflow false has it unset.
	public void setAsSubflow() {
		subflowDataBinding = true;
	}
}
