package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A flow: its jobs and subflows, the event each of them waits for, the trigger that starts the
 * flow, the scheduling server it is scheduled on and the state of that scheduling, its folder,
 * and the settings it gives its jobs (priority 0 highest to 4 lowest, environment variables,
 * exception handlers, e-mail notification). An e-mail notification level of -1 means none.
 * The completion level says when the flow is done: 1 when all jobs are, 2 when the selected jobs
 * are, 3 when any of the selected jobs is.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FlowInfo", propOrder = { "locationDataBinding", "locationIdDataBinding", "schedulerDataBinding", "triggerEventDataBinding",
		"jobsDataBinding", "dependenciesDataBinding", "scheduledUserIdDataBinding", "scheduleDefinitionIdDataBinding", "scheduleIDDataBinding",
		"flowSubmittedDataBinding", "exclusiveDataBinding", "saveLayoutDataBinding", "defaultQueueDataBinding", "completionLevelDataBinding",
		"completionSelectedJobNamesDataBinding", "emailNotificationLevelDataBinding", "emailAddressDataBinding", "jobDefaultPriorityDataBinding",
		"jobDefaultEnvironmentVariablesDataBinding", "jobDefaultExceptionHandlersDataBinding", "jobDefaultEmailNotificationLevelDataBinding",
		"jobDefaultEmailAddressDataBinding" })
public class FlowInfo extends DisplayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Location")
	protected String locationDataBinding;
	@XmlElement(name = "LocationId")
	protected String locationIdDataBinding;
	@XmlElement(name = "Scheduler")
	protected SchedulerServerInfo schedulerDataBinding;
	@XmlElement(name = "TriggerEvent")
	protected TriggerEventInfo triggerEventDataBinding;
	@XmlElement(name = "Job")
	protected List<DisplayInfo> jobsDataBinding = new ArrayList<DisplayInfo>();
	@XmlElement(name = "Dependency")
	protected List<JobDependency> dependenciesDataBinding = new ArrayList<JobDependency>();
	@XmlElement(name = "ScheduledUserId")
	protected String scheduledUserIdDataBinding;
	@XmlElement(name = "ScheduleDefinitionId")
	protected String scheduleDefinitionIdDataBinding;
	@XmlElement(name = "ScheduleID")
	protected long scheduleIDDataBinding;
	@XmlElement(name = "FlowSubmitted")
	protected boolean flowSubmittedDataBinding;
	@XmlElement(name = "Exclusive")
	protected boolean exclusiveDataBinding;
	@XmlElement(name = "SaveLayout")
	protected boolean saveLayoutDataBinding;
	@XmlElement(name = "DefaultQueue")
	protected String defaultQueueDataBinding;
	@XmlElement(name = "CompletionLevel")
	protected Integer completionLevelDataBinding = 1;
	@XmlElement(name = "CompletionSelectedJobName")
	protected List<String> completionSelectedJobNamesDataBinding = new ArrayList<String>();
	@XmlElement(name = "EmailNotificationLevel")
	protected int emailNotificationLevelDataBinding = -1;
	@XmlElement(name = "EmailAddress")
	protected String emailAddressDataBinding;
	@XmlElement(name = "JobDefaultPriority")
	protected int jobDefaultPriorityDataBinding = 2;
	@XmlElement(name = "JobDefaultEnvironmentVariables")
	protected String jobDefaultEnvironmentVariablesDataBinding;
	@XmlElement(name = "JobDefaultExceptionHandlers")
	protected String jobDefaultExceptionHandlersDataBinding;
	@XmlElement(name = "JobDefaultEmailNotificationLevel")
	protected int jobDefaultEmailNotificationLevelDataBinding = -1;
	@XmlElement(name = "JobDefaultEmailAddress")
	protected String jobDefaultEmailAddressDataBinding;

	public FlowInfo() {
	}

	public FlowInfo(String name, TriggerEventInfo trigger, SchedulerServerInfo scheduler) {
		super(name, null, null);
		triggerEventDataBinding = trigger;
		schedulerDataBinding = scheduler;
	}

	/** The icon name for a flow that is scheduled or not, with or without errors. */
	public static String getIconName(boolean submitted, boolean errors) {
		String key = errors ? "FlowInfo.Error.image" : submitted ? "FlowInfo.Submitted.image" : "FlowInfo.image";
		return GeneralUtilities.text(Locale.getDefault(), key);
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

	public SchedulerServerInfo getScheduler() {
		return schedulerDataBinding;
	}

	public void setScheduler(SchedulerServerInfo scheduler) {
		schedulerDataBinding = scheduler;
	}

	public TriggerEventInfo getTriggerEvent() {
		return triggerEventDataBinding;
	}

	public void setTriggerEvent(TriggerEventInfo trigger) {
		triggerEventDataBinding = trigger;
	}

	public String getTriggerType() {
		return triggerEventDataBinding == null ? null : triggerEventDataBinding.getType();
	}

	public String getTriggerId() {
		return triggerEventDataBinding == null ? null : triggerEventDataBinding.getId();
	}

	/** The jobs (JobInfo) and subflows (FlowInfo) of the flow; the list itself. */
	public List<DisplayInfo> getJobs() {
		return jobsDataBinding;
	}

	/** Removes a job or subflow and the event it waited for. */
	public void removeJob(DisplayInfo job) {
		for (Iterator<DisplayInfo> it = jobsDataBinding.iterator(); it.hasNext();)
			if (isSameItem(it.next(), job))
				it.remove();
		setEvent(job, null);
	}

	/** The event the job or subflow waits for, or null when it runs as soon as the flow starts. */
	public DisplayInfo getEvent(DisplayInfo job) {
		for (JobDependency dependency : dependenciesDataBinding)
			if (dependency.isFor(job))
				return dependency.getEvent();
		return null;
	}

	/** Sets the event the job or subflow waits for; null removes it. */
	public void setEvent(DisplayInfo job, DisplayInfo event) {
		for (Iterator<JobDependency> it = dependenciesDataBinding.iterator(); it.hasNext();)
			if (it.next().isFor(job))
				it.remove();
		if (event != null)
			dependenciesDataBinding.add(new JobDependency(job, event));
	}

	/**
	 * Throws when jobs of the flow wait on each other in a circle; the message names the jobs of
	 * the circle, each followed by the one it waits for.
	 */
	public void checkCircularDependencies() throws InvalidParameterException {
		int[] state = new int[jobsDataBinding.size()];
		for (int i = 0; i < jobsDataBinding.size(); i++) {
			List<String> cycle = findCycle(i, state, new ArrayList<Integer>());
			if (cycle != null)
				throw new InvalidParameterException(String.join(", ", cycle));
		}
	}

	// Depth-first search over the jobs each job waits on. State 1 marks a job whose search is
	// open, so meeting it again closes a circle; state 2 a job known to be outside any circle.
	private List<String> findCycle(int job, int[] state, List<Integer> path) {
		if (state[job] == 2)
			return null;
		if (state[job] == 1) {
			List<String> names = new ArrayList<String>();
			for (int k = path.indexOf(job); k < path.size(); k++)
				names.add(jobsDataBinding.get(path.get(k)).getName());
			return names;
		}
		state[job] = 1;
		path.add(job);
		List<Integer> predecessors = new ArrayList<Integer>();
		collectPredecessors(getEvent(jobsDataBinding.get(job)), predecessors);
		for (int predecessor : predecessors) {
			List<String> cycle = findCycle(predecessor, state, path);
			if (cycle != null)
				return cycle;
		}
		path.remove(path.size() - 1);
		state[job] = 2;
		return null;
	}

	private void collectPredecessors(DisplayInfo event, List<Integer> predecessors) {
		if (event instanceof JobEventInfo) {
			for (int k = 0; k < jobsDataBinding.size(); k++)
				if (isSameItem(jobsDataBinding.get(k), ((JobEventInfo) event).getJobInfo()))
					predecessors.add(k);
		} else if (event instanceof GroupingEventInfo) {
			for (DisplayInfo dependency : ((GroupingEventInfo) event).getDependencies())
				collectPredecessors(dependency, predecessors);
		}
	}

	/**
	 * The message for a circular dependency: the first sentence (by default one naming the flow)
	 * and the jobs of the circle.
	 */
	public static String createCircularDependencyMessage(String firstSentence, String successorObjects, FlowInfo flow) throws SchedulerException {
		String first = firstSentence != null ? firstSentence : GeneralUtilities.text(Locale.getDefault(), "FlowInfo.CircularDependency.fmt", flow.getName());
		return first + " " + GeneralUtilities.text(Locale.getDefault(), "FlowInfo.CircularDependencyJobs.fmt", successorObjects);
	}

	/** A flow has errors when it has no scheduling server, no jobs, or jobs that wait in a circle. */
	public boolean hasErrors() {
		if (schedulerDataBinding == null || jobsDataBinding.isEmpty())
			return true;
		try {
			checkCircularDependencies();
			return false;
		} catch (InvalidParameterException e) {
			return true;
		}
	}

	public String getScheduledUser() {
		return scheduledUserIdDataBinding;
	}

	public String getScheduledUserIdDataBinding() {
		return scheduledUserIdDataBinding;
	}

	public void setScheduledUserIdDataBinding(String user) {
		scheduledUserIdDataBinding = user;
	}

	public String getScheduleDefinitionId() {
		return scheduleDefinitionIdDataBinding;
	}

	public void setScheduleDefinitionId(String id) {
		scheduleDefinitionIdDataBinding = id;
	}

	public long getScheduleID() {
		return scheduleIDDataBinding;
	}

	public void setScheduleID(long id) {
		scheduleIDDataBinding = id;
	}

	public boolean isFlowSubmitted() {
		return flowSubmittedDataBinding;
	}

	public void setFlowSubmitted(boolean submitted) {
		flowSubmittedDataBinding = submitted;
	}

	/** Sets whether the flow is scheduled and the user it is scheduled as. */
	public void setFlowSubmitted(boolean submitted, String user) {
		flowSubmittedDataBinding = submitted;
		scheduledUserIdDataBinding = user;
	}

	public boolean hasExclusive() {
		return exclusiveDataBinding;
	}

	public void setExclusive(boolean exclusive) {
		exclusiveDataBinding = exclusive;
	}

	public boolean saveLayout() {
		return saveLayoutDataBinding;
	}

	public void setSaveLayout(boolean save) {
		saveLayoutDataBinding = save;
	}

	public String getDefaultQueue() {
		return defaultQueueDataBinding;
	}

	public void setDefaultQueue(String queue) {
		defaultQueueDataBinding = queue;
	}

	public Integer getCompletionLevelDataBinding() {
		return completionLevelDataBinding;
	}

	public void setCompletionLevelDataBinding(Integer level) {
		completionLevelDataBinding = level;
	}

	public List<String> getCompletionSelectedJobNamesDataBinding() {
		return completionSelectedJobNamesDataBinding;
	}

	public void setCompletionSelectedJobNamesDataBinding(List<String> names) {
		completionSelectedJobNamesDataBinding = names;
	}

	public int emailNotificationLevel() {
		return emailNotificationLevelDataBinding;
	}

	public String emailAddress() {
		return emailAddressDataBinding;
	}

	/** Sets the flow's e-mail notification; when off the level is kept as -1. */
	public void setEmailNotification(boolean notify, int level, String address) {
		emailNotificationLevelDataBinding = notify ? level : -1;
		emailAddressDataBinding = address;
	}

	public int getJobDefaultPriority() {
		return jobDefaultPriorityDataBinding;
	}

	public void setJobDefaultPriority(int priority) {
		jobDefaultPriorityDataBinding = priority;
	}

	public String getJobDefaultEnvironmentVariables() {
		return jobDefaultEnvironmentVariablesDataBinding;
	}

	public void setJobDefaultEnvironmentVariables(String variables) {
		jobDefaultEnvironmentVariablesDataBinding = variables;
	}

	public String getJobDefaultExceptionHandlers() {
		return jobDefaultExceptionHandlersDataBinding;
	}

	public void setJobDefaultExceptionHandlers(String xml) {
		jobDefaultExceptionHandlersDataBinding = xml;
	}

	public int jobDefaultEmailNotificationLevel() {
		return jobDefaultEmailNotificationLevelDataBinding;
	}

	public String jobDefaultEmailAddress() {
		return jobDefaultEmailAddressDataBinding;
	}

	/** Sets the e-mail notification the jobs get by default; when off the level is kept as -1. */
	public void setJobDefaultEmailNotification(boolean notify, int level, String address) {
		jobDefaultEmailNotificationLevelDataBinding = notify ? level : -1;
		jobDefaultEmailAddressDataBinding = address;
	}
}
