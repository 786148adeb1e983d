package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds a SAS Scheduler Server definition
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SchedulerServerInfo", propOrder = {
    "classidDataBinding",
    "typeDataBinding",
    "hostDataBinding",
    "portDataBinding",
    "usernameDataBinding",
    "passwordDataBinding",
    "configPropertiesDataBinding",
    "outDirDataBinding",
    "restAPIPathDataBinding",
    "jobTrackerDataBinding",
    "webNameNodeDataBinding",
    "nameNodeDataBinding",
    "coordinatorDirDataBinding",
    "workflowDirDataBinding",
    "connectionIdDataBinding",
    "subflowSupportedDataBinding",
    "timeeventSupportedDataBinding",
    "fileeventSupportedDataBinding",
    "fileeventSupportedAsTriggersDataBinding",
    "enterpriseLevelSupportOfFileEventsDataBinding",
    "multiTriggersSupportedDataBinding",
    "advanceFlowCompletionCriteriaSupportedDataBinding",
    "emailNotificationSupportedDataBinding",
    "areQueuesDataBinding",
    "queueListDataBinding",
    "jobDefaultEmailNotificationSupportedDataBinding",
    "jobDefaultPrioritySupportedDataBinding",
    "jobDefaultEnvironmentVariablesSupportedDataBinding",
    "exclusiveExecutionSupportedDataBinding",
    "timezoneSupportedDataBinding",
    "limitedSkipsDataBinding",
    "basicSchedulerDataBinding"
})
public class SchedulerServerInfo extends DisplayInfo implements Serializable {

	// Instances serialized with an earlier serialVersionUID value will not deserialize after a
	// change to it; they fail with InvalidClassException. Every JAXB-mapped field must appear in
	// the propOrder list above, and that list sets the element order in the XML. A mapped field
	// that is left out of it makes JAXB context creation fail. The required = true setting only
	// shapes the generated schema. Unmarshalling without a schema does not reject a document that
	// leaves these elements out, so any of these strings can still be null.
	private static final long serialVersionUID = 1L;

	// Data Binding Properties
	@XmlElement(name = "ClassId", required = true)
	protected String classidDataBinding;
	@XmlElement(name = "Type", required = true)
	protected String typeDataBinding;
	@XmlElement(name = "Host", required = true)
	protected String hostDataBinding;
	@XmlElement(name = "Port", required = true)
	protected String portDataBinding;
	@XmlElement(name = "Username", required = true)
	protected String usernameDataBinding;
	@XmlElement(name = "Password", required = true)
	protected String passwordDataBinding;
	@XmlElement(name = "ConfigProperties", required = true)
	protected String configPropertiesDataBinding;
	@XmlElement(name = "OutputDir", required = true)
	protected String outDirDataBinding;
	@XmlElement(name = "RestAPIPath", required = true)
	protected String restAPIPathDataBinding;
	@XmlElement(name = "JobTracker", required = true)
	protected String jobTrackerDataBinding;
	@XmlElement(name = "WebNameNode", required = true)
	protected String webNameNodeDataBinding;
	@XmlElement(name = "NameNode", required = true)
	protected String nameNodeDataBinding;
	@XmlElement(name = "CoordinatorDir", required = true)
	protected String coordinatorDirDataBinding;
	@XmlElement(name = "WorkflowDir", required = true)
	protected String workflowDirDataBinding;
	@XmlElement(name = "ConnectionId", required = true)
	protected String connectionIdDataBinding;
	// An absent boolean element unmarshals as false. Only the class-ID constructor sets these
	// flags; the no-arg constructor leaves them false.
	@XmlElement(name = "SubflowSupported")
	protected boolean subflowSupportedDataBinding;
	@XmlElement(name = "TimeeventSupported")
	protected boolean timeeventSupportedDataBinding;
	@XmlElement(name = "FileeventSupported")
	protected boolean fileeventSupportedDataBinding;
	@XmlElement(name = "FileeventSupportedAsTriggers")
	protected boolean fileeventSupportedAsTriggersDataBinding;
	@XmlElement(name = "EnterpriseLevelSupportOfFileEvents")
	protected boolean enterpriseLevelSupportOfFileEventsDataBinding;
	@XmlElement(name = "MultiTriggersSupported")
	protected boolean multiTriggersSupportedDataBinding;
	@XmlElement(name = "AdvanceFlowCompletionCriteriaSupported")
	protected boolean advanceFlowCompletionCriteriaSupportedDataBinding;
	@XmlElement(name = "EmailNotificationSupported")
	protected boolean emailNotificationSupportedDataBinding;
	@XmlElement(name = "AreQueues")
	protected boolean areQueuesDataBinding;
	// This is null until getQueueListDataBinding creates it. Each queue is written as its own
	// QueueList element.
	@XmlElement(name = "QueueList")
	protected List<String> queueListDataBinding;
	@XmlElement(name = "JobDefaultEmailNotificationSupported")
	protected boolean jobDefaultEmailNotificationSupportedDataBinding;
	@XmlElement(name = "JobDefaultPrioritySupported")
	protected boolean jobDefaultPrioritySupportedDataBinding;
	@XmlElement(name = "JobDefaultEnvironmentVariablesSupported")
	protected boolean jobDefaultEnvironmentVariablesSupportedDataBinding;
	@XmlElement(name = "ExclusiveExecutionSupported")
	protected boolean exclusiveExecutionSupportedDataBinding;
	@XmlElement(name = "TimezoneSupported")
	protected boolean timezoneSupportedDataBinding;
	@XmlElement(name = "LimitedSkips")
	protected boolean limitedSkipsDataBinding;
	@XmlElement(name = "BasicScheduler")
	protected boolean basicSchedulerDataBinding;

	// These are static, so neither JAXB nor Java serialization writes them. They are filled once
	// by the static block below.
	private static final ResourceBundle m_bundle;
	public static final String IconName;

	/**
	 * Convenience ID to represent any Scheduler
	 */
	public static final int ANY_SCHEDULE_SERVER = 100;

	/**
	 * Convenience ID to represent the Platform Flow Job Scheduler
	 */
	public static final int PLATFORM_SCHEDULE_SERVER = 101;

	/**
	 * Convenience ID to represent the Platform Process Manager Scheduler
	 */
	public static final int PLATFORM_PM_SCHEDULE_SERVER = 102;

	/**
	 * Convenience ID to represent the Platform Job Scheduler
	 */
	public static final int PLATFORM_JS_SCHEDULE_SERVER = 103;

	/**
	 * Convenience ID to represent the Operating System Scheduler
	 */
	public static final int OS_SCHEDULE_SERVER = 104;

	/**
	 * Convenience ID to represent the Enterprise Scheduler
	 */
	public static final int IP_SCHEDULE_SERVER = 105;

	/**
	 * Convenience ID to represent the PIP (Process Manager) Scheduler
	 */
	public static final int PIP_SCHEDULE_SERVER = 106;
	
	/**
	 * Convenience ID to represent to Oozie Scheduler
	 */
	public static final int OOZIE_SCHEDULE_SERVER = 107;

	/**
	 * Scheduler class ID indicating a Platform Job Scheduler
	 * Compatible with Platform Process Manager
	 */
	public static final String SCH_Platform_JobScheduler_ID  = "d7111ce7-c910-4227-8b3d-af4533660891";

	/**
	 * Scheduler class ID indicating a Platform Process Manager Scheduler
	 * Compatible with Platform Job Scheduler
	 */
	public static final String SCH_Platform_ProcessManager_ID  = "a1661499-5d7d-4fcc-8fc3-c6509853e116";

	/**
	 * Scheduler class ID indicating the Operating System Scheduler
	 */
	public static final String SCH_OS_Scheduler_ID  = "b379c9c1-89e0-4e72-ba43-6a416899b5dd";

	/**
	 * Scheduler class ID indicating an Enterprise Scheduler (IP)
	 */
	public static final String SCH_IP_Scheduler_ID  = "c8b4baf0-5f9f-471e-ba76-1201e1e81aef";

	/**
	 * Scheduler class ID indicating an Enterprise Scheduler (PIP)
	 */
	public static final String SCH_PIP_Scheduler_ID  = "c8b4baf0-5f9f-488e-ba76-1201e1e81aef";

	/**
         * Scheduler class ID indicating an Oozie Scheduler
         */
        public static final String SCH_OOZIE_Scheduler_ID  = "ff3aab60-8926-4e88-8af3-4287787d7d7";

	/**
	 * Property name containing various common configuration options
	 */
	public static final String PROPERTY_CONFIGURATION = "CommonProperties";

	/**
	 * Property name for Scheduler output directory
	 */
	public static final String PROPERTY_OUTDIR = "OutDir";

	/**
	 * Property name for restAPI path
	 */
	public static final String PROPERTY_RESTAPI = "RestAPI";

	/**
	 * Property name for Hadoop config
	 */
	public static final String PROPERTY_HADOOPCONFIG = "HadoopConfig";

	/**
         * Property name for JobTracker 
         */
	public static final String PROPERTY_JOBTRACKER = "JobTracker";

	/**
         * Property name for Web Name Node
         */
	public static final String PROPERTY_WEBNAMENODE = "WebNameNode";

	/**
         * Property name for Name Node 
         */
	public static final String PROPERTY_NAMENODE = "NameNode";

	/**
         * Property name for Coordinator Directory
         */
	public static final String PROPERTY_COORDINATOR = "Coordinator";

	/**
         * Property name for Workflow Directory
         */
	public static final String PROPERTY_WORKFLOW = "Workflow";

	static {
		// Extract the embedded package name.
		String strClassName = SchedulerServerInfo.class.getName();
		// The bundle lives in this class's own package, so the path resolves to
		// com.ralnoro.scheduler.model.PropertyBundle. Moving the class moves the lookup with it.
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";

		// The locale is fixed at class load, so later changes to the default locale do not reach
		// these strings. A missing bundle, or a missing ScheduleServer.image key, throws
		// MissingResourceException. That fails class initialization with
		// ExceptionInInitializerError, and later uses get NoClassDefFoundError.
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
		IconName = m_bundle.getString("ScheduleServer.image");
	}

	/**
	 * Instructs JAXB to create a SchedulerServerInfo object. Will not be used in user code.
	 */
	public SchedulerServerInfo() {
		// Required for JAXB
		//Super is called first by default, so nothing to do here
	}

	/**
	 * Create a new SchedulerServerInfo from a class id.
	 * @param classid The class id of the SchedulerServerInfo.
	 */
	public SchedulerServerInfo(String classid) {
		// A null name makes the two-argument constructor fall back to the type name for display.
		this (null, classid);
	}

	/**
	 * Create a new SchedulerServerInfo from a name and class id.
	 * @param name The name of the SchedulerServerInfo.
	 * @param classid The class id of the SchedulerServerInfo.
	 */
	public SchedulerServerInfo(String name, String classid) {
		// IconName is already loaded here, because static initialization finishes before any
		// constructor runs.
		super(name, null, IconName);
		// A null classid throws NullPointerException at the first compareTo below. Matching is
		// exact and case-sensitive, so an ID that differs only in letter case falls through to the
		// final else.
		classidDataBinding = classid;

		// Set the type name and supported features for the scheduler type
		if (classid.compareTo(SCH_Platform_ProcessManager_ID) == 0) {
			typeDataBinding = m_bundle.getString("SchedulerServerInfo.PlatformPMServerTypeName.txt");
			subflowSupportedDataBinding = true;
			timeeventSupportedDataBinding = true;
			fileeventSupportedDataBinding = true;
			fileeventSupportedAsTriggersDataBinding = true;
			advanceFlowCompletionCriteriaSupportedDataBinding = true;
			emailNotificationSupportedDataBinding = true;
			areQueuesDataBinding = true;
			exclusiveExecutionSupportedDataBinding = true;
			jobDefaultEmailNotificationSupportedDataBinding = true;
			jobDefaultPrioritySupportedDataBinding = true;
			jobDefaultEnvironmentVariablesSupportedDataBinding = true;
			timezoneSupportedDataBinding = true;
			limitedSkipsDataBinding = false;
			basicSchedulerDataBinding = false;
			multiTriggersSupportedDataBinding = true;
		}
		else if (classid.compareTo(SCH_OS_Scheduler_ID) == 0) {
			typeDataBinding = m_bundle.getString("SchedulerServerInfo.OSServerTypeName.txt");
			subflowSupportedDataBinding = false;
			timeeventSupportedDataBinding = false;
			fileeventSupportedDataBinding = false;
			fileeventSupportedAsTriggersDataBinding = false;
			advanceFlowCompletionCriteriaSupportedDataBinding = false;
			emailNotificationSupportedDataBinding = false;
			areQueuesDataBinding = false;
			exclusiveExecutionSupportedDataBinding = false;
			jobDefaultEmailNotificationSupportedDataBinding = false;
			jobDefaultPrioritySupportedDataBinding = true;
			jobDefaultEnvironmentVariablesSupportedDataBinding = false;
			timezoneSupportedDataBinding = false;
			limitedSkipsDataBinding = false;
			basicSchedulerDataBinding = true;
			multiTriggersSupportedDataBinding = false;
		}
		else if (classid.compareTo(SCH_IP_Scheduler_ID) == 0) {
			typeDataBinding = m_bundle.getString("SchedulerServerInfo.IPServerTypeName.txt");
			subflowSupportedDataBinding = false;
			timeeventSupportedDataBinding = true;
			fileeventSupportedDataBinding = true;
			fileeventSupportedAsTriggersDataBinding = false;
			advanceFlowCompletionCriteriaSupportedDataBinding = false;
			emailNotificationSupportedDataBinding = false;
			areQueuesDataBinding = false;
			exclusiveExecutionSupportedDataBinding = false;
			jobDefaultEmailNotificationSupportedDataBinding = false;
			jobDefaultPrioritySupportedDataBinding = false;
			jobDefaultEnvironmentVariablesSupportedDataBinding = false;
			timezoneSupportedDataBinding = false;
			limitedSkipsDataBinding = false;
			basicSchedulerDataBinding = true;
			multiTriggersSupportedDataBinding = false;
		}
		else if (classid.compareTo(SCH_PIP_Scheduler_ID) == 0) {
			typeDataBinding = m_bundle.getString("SchedulerServerInfo.PIPServerTypeName.txt");
			subflowSupportedDataBinding = true;
			timeeventSupportedDataBinding = true;
			fileeventSupportedDataBinding = true;
			fileeventSupportedAsTriggersDataBinding = true;
			advanceFlowCompletionCriteriaSupportedDataBinding = true;
			emailNotificationSupportedDataBinding = true;
			areQueuesDataBinding = false;
			exclusiveExecutionSupportedDataBinding = true;
			jobDefaultEmailNotificationSupportedDataBinding = true;
			jobDefaultPrioritySupportedDataBinding = true;
			jobDefaultEnvironmentVariablesSupportedDataBinding = false;
			timezoneSupportedDataBinding = true;
			limitedSkipsDataBinding = false;
			basicSchedulerDataBinding = false;
			multiTriggersSupportedDataBinding = false;
		}
		else if (classid.compareTo(SCH_OOZIE_Scheduler_ID) == 0) {
                        // Oozie gets no type name. If the name is also null, the display name
                        // stays null and generateXML returns an empty string. This is the only
                        // branch that sets limitedSkips to true.
                        typeDataBinding = null;
                        subflowSupportedDataBinding = false;
                        timeeventSupportedDataBinding = false;
                        fileeventSupportedDataBinding = false;
                        fileeventSupportedAsTriggersDataBinding = false;
                        advanceFlowCompletionCriteriaSupportedDataBinding = false;
                        emailNotificationSupportedDataBinding = false;
                        areQueuesDataBinding = false;
                        exclusiveExecutionSupportedDataBinding = false;
                        jobDefaultEmailNotificationSupportedDataBinding = false;
                        jobDefaultPrioritySupportedDataBinding = false;
                        jobDefaultEnvironmentVariablesSupportedDataBinding = false;
                        timezoneSupportedDataBinding = false;
                        limitedSkipsDataBinding = true;
                        basicSchedulerDataBinding = true;
                        multiTriggersSupportedDataBinding = false;
                }
		else {
			// Any other ID lands here, including SCH_Platform_JobScheduler_ID, which has no branch
			// of its own. It gets a null type, every feature flag false, and basicScheduler true.
			typeDataBinding = null;
			subflowSupportedDataBinding = false;
			timeeventSupportedDataBinding = false;
			fileeventSupportedDataBinding = false;
			fileeventSupportedAsTriggersDataBinding = false;
			advanceFlowCompletionCriteriaSupportedDataBinding = false;
			emailNotificationSupportedDataBinding = false;
			areQueuesDataBinding = false;
			exclusiveExecutionSupportedDataBinding = false;
			jobDefaultEmailNotificationSupportedDataBinding = false;
			jobDefaultPrioritySupportedDataBinding = false;
			jobDefaultEnvironmentVariablesSupportedDataBinding = false;
			timezoneSupportedDataBinding = false;
			limitedSkipsDataBinding = false;
			basicSchedulerDataBinding = true;
			multiTriggersSupportedDataBinding = false;
		}

		// If the name was not set, then
		//  we'll use the type name as the display name
		if (name == null) {
			// nameDataBinding is inherited. It stays null whenever the branch above left the type
			// null.
			nameDataBinding = typeDataBinding;
		}
	}

	/**
	 * Get the hostname of this Scheduler Server
	 * @return the hostname of this Scheduler Server
	 */
	public String getHost() {
		return hostDataBinding;
	}

	/**
	 * Set the hostname for this Scheduler Server
	 * @param host the hostname to set
	 * @return <code>true</code> if the change was made
	 */
	public boolean setHost(String host) {
		// This always returns true and stores any value, null included; the other
		// boolean-returning setters below behave the same way. The port is kept as text with no
		// numeric check.
		hostDataBinding = host;
		return true;
	}

	/**
	 * Get the port number of this Scheduler Server
	 * @return the port number of this Scheduler Server
	 */
	public String getPort() {
		return portDataBinding;
	}

	/**
	 * Set the port number for this Scheduler Server
	 * @param port the port number to set
	 * @return <code>true</code> if the change was made
	 */
	public boolean setPort(String port) {
		portDataBinding = port;
		return true;
	}

	/**
	 * Get the username of this Scheduler Server
	 * @return the username of this Scheduler Server
	 */
	public String getUsername() {
		return usernameDataBinding;
	}

	/**
	 * Set the username for this Scheduler Server
	 * @param user the username to set
	 * @return <code>true</code> if the change was made
	 */
	public boolean setUsername(String user) {
		usernameDataBinding = user;
		return true;
	}

	/**
	 * Get the password of this Scheduler Server
	 * @return the password of this Scheduler Server
	 */
	public String getPassword() {
		return passwordDataBinding;
	}

	/**
	 * Set the password for this Scheduler Server
	 * @param passwd the password to set
	 * @return <code>true</code> if the change was made
	 */
	public boolean setPassword(String passwd) {
		passwordDataBinding = passwd;
		return true;
	}

	/**
	 * Get the output directory of this Scheduler Server
	 * @return the output directory of this Scheduler Server
	 */
	public String getOutDir() {
		return outDirDataBinding;
	}

	/**
	 * Set the output directory for this Scheduler Server
	 * @param outdir the output directory to set
	 * @return <code>true</code> if the change was made
	 */
	public boolean setOutDir(String outdir) {
		outDirDataBinding = outdir;
		return true;
	}

	/**
	 * Get the restApi path of this Scheduler Server
	 * @return the restApi path of this Scheduler Server
	 */
	public String getRestAPIPath() {
		return restAPIPathDataBinding;
	}

	/**
	 * Set the restApi path for this Scheduler Server
	 * @param path the restApi path to set
	 * @return <code>true</code> if the change was made
	 */
	public boolean setRestApiPath(String path) {
		restAPIPathDataBinding = path;
		return true;
	}
	/**
	 * Get the Job Tracker configuration
	 * @return the Job Tracker configuration for this Scheduler
	 */
	 
	public String getJobTracker() {
		return jobTrackerDataBinding;
	}
	
	/**
	 * Set the Job Tracker configuration for this Scheduler
	 * @param path the Job Tracker configuration to set
	 * @return <code>true</code> if the change was made
	 */
	public boolean setJobTracker(String path) {
		jobTrackerDataBinding = path;
		return true;
	}
	
	/**
	 * Get the Web NameNode  configuration
	 * @return the Web NameNode configuration for this Scheduler
	 */
	 
	public String getWebNameNode() {
		return webNameNodeDataBinding;
	}
	
	/**
	 * Set the Web NameNode configuration for this Scheduler
	 * @param path the Web NameNode configuration to set
	 * @return <code>true</code> if the change was made
	 */
	public boolean setWebNameNode(String path) {
		webNameNodeDataBinding = path;
		return true;
	}
	
	/**
         * Get the Name Node  configuration
         * @return the Name Node configuration for this Scheduler
         */
	 
	public String getNameNode() {
		return nameNodeDataBinding;
	}
	
	/**
         * Set the Name Node configuration for this Scheduler
         * @param path the Name Node configuration to set
         * @return <code>true</code> if the change was made
         */
	public boolean setNameNode(String path) {
		nameNodeDataBinding = path;
		return true;
	}
	
	/**
         * Get the Coordinator directory configuration
         * @return the Coordinator directory  configuration for this Scheduler
         */
	 
	public String getCoordinatorPath() {
		return coordinatorDirDataBinding;
	}
	
	/**
         * Set the Coordinator directory configuration for this Scheduler
         * @param path the Coordinator directory configuration to set
         * @return <code>true</code> if the change was made
         */
	public boolean setCoordinatorPath(String path) {
		coordinatorDirDataBinding = path;
		return true;
	}
	
	/**
         * Get the Workflow directory configuration
         * @return the Workflow directory configuration for this Scheduler
         */
	 
	public String getWorkflowPath() {
		return workflowDirDataBinding;
	}
	
	/**
         * Set the Workflow directory configuration for this Scheduler
         * @param path the Workflow directory configuration to set
         * @return <code>true</code> if the change was made
         */
	public boolean setWorkflowPath(String path) {
		workflowDirDataBinding = path;
		return true;
	}

	/**
	 * Checks if the oldClassID is compatible with the newClassID
	 * @param oldClassID Original class ID to be check against
	 * @param newClassID New class ID to be checked for compatibility
	 * @return <code>true</code> if the oldClassID is compatible with the newClassID
	 */
	public static boolean checkCompatible(String oldClassID, String newClassID) {
		// A null argument throws NullPointerException once it is compared. Equal IDs are
		// compatible. Job Scheduler and Process Manager accept each other in both directions. An
		// old OS ID accepts any new ID. The check is not symmetric: an old IP ID with a new OS ID
		// gives false, while an old OS ID with a new IP ID gives true.
		boolean compatible = false;
		if (oldClassID.compareTo(newClassID) == 0) {
			compatible = true;
		}
		else if (oldClassID.compareTo(SCH_Platform_JobScheduler_ID) == 0) {
			if (newClassID.compareTo(SCH_Platform_ProcessManager_ID) == 0) {
				compatible = true;
			}
		}
		else if (oldClassID.compareTo(SCH_Platform_ProcessManager_ID) == 0) {
			if (newClassID.compareTo(SCH_Platform_JobScheduler_ID) == 0) {
				compatible = true;
			}
		}
		else if (oldClassID.compareTo(SCH_OS_Scheduler_ID) == 0) {
			compatible = true;
		}

		return compatible;
	}

	/**
	 * Is subflow supported.  Note: the IP Scheduler will always return false.
	 *
	 * @return true or false
	 */
	public boolean isSubflowSupported() {
		// These capability checks decide by class ID alone and never read the stored flags, so the
		// flag setters and unmarshalled flag values do not change their answers. Here the Job
		// Scheduler returns true, although the constructor leaves its subflow flag false. A null
		// class ID, possible after the no-arg constructor, throws NullPointerException.
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is time event supported
	 *
	 * @return true or false
	 */
	public boolean isTimeEventSupported() {
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is file event supported
	 *
	 * @return true or false
	 */
	public boolean isFileEventSupported() {
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is file event supported as triggers
	 *
	 * @return true or false
	 */
	public boolean isFileEventSupportedAsTriggers() {
		// Unlike the file event check above, this also includes the IP Scheduler, whose
		// constructor flag for this feature is false.
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_IP_Scheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Does the Scheduler Server have enterprise level support of file events like ignore and case sensitivity features.
	 *
	 * @return true or false
	 */
	public boolean isEnterpriseLevelSupportOfFileEvents() {
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is Advance Flow completion criteria supported
	 *
	 * @return true or false
	 */
	public boolean isAdvanceFlowCompletionCriteriaSupported() {
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is Email Notification supported
	 *
	 * @return true or false
	 */
	public boolean isEmailNotificationSupported() {
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is Exclusive Scheduling supported
	 *
	 * @return true or false
	 */
	public boolean isExclusiveSupported() {
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is Default job email alert supported
	 *
	 * @return true or false
	 */
	public boolean isJobDefaultEmailNotificationSupported() {
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is Default job priority supported
	 * Supported on the Process Manager, PIP and OS schedulers
	 *
	 * @return true or false
	 */
	public boolean isJobDefaultPrioritySupported() {
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_OS_Scheduler_ID) == 0)) {
			return true;
		}
		return false;
	}
	/**
	 * Is Default job environment variables supported
	 *
	 * @return true or false
	 */
	public boolean isJobDefaultEnvironmentVariablesSupported() {
		// This includes Oozie and the Job Scheduler but not PIP. The constructor sets this flag
		// false for both Oozie and the Job Scheduler.
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_OOZIE_Scheduler_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is custom calendar allowed in Schedule Manager
	 *
	 * @return true or false
	 */
	public boolean hasCustomCalendarSupport() {
		// No stored flag backs this check; only Process Manager and Job Scheduler qualify.
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is Timezone support
	 *
	 * @return true or false
	 */
	public boolean isTimezoneSupported() {
		// This reads the stored flag, unlike the class-ID checks around it. setTimezoneSupported
		// and the TimezoneSupported XML element therefore do change the answer.
		return timezoneSupportedDataBinding;
	}

	/**
	 * Set Timezone support
	 *
	 * @return <code>true</code> if the setting was changed
	 */
	public boolean setTimezoneSupported(boolean value) {
		timezoneSupportedDataBinding = value;
		return true;
	}

	/**
	 * Is multiple triggers run type supported
	 *
	 * Note: Only the Process Manager and PIP Schedulers support the feature
	 *
	 */
	public boolean isMultiTriggersSupported() {
		// PIP returns true here, although its constructor flag is false.
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Are queues supported by the Scheduler
	 *
	 * Note: List of queues can be obtained from queueListDataBinding
	 */
	public boolean areQueues() {
		// The Job Scheduler returns true here, while its constructor flag is false.
		if ((classidDataBinding.compareTo(SCH_Platform_ProcessManager_ID) == 0) ||
			(classidDataBinding.compareTo(SCH_Platform_JobScheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Is the scheduler console (scheduled flows, running jobs, histories) supported: the
	 * persistent engine scheduler, whose client implements IConsole, offers it.
	 */
	public boolean isConsoleSupported() {
		return classidDataBinding.compareTo(SCH_PIP_Scheduler_ID) == 0;
	}

	/**
	 * Does the scheduler report job renderers (the workers that run its jobs): the persistent
	 * engine scheduler does.
	 */
	public boolean hasJobRenderers() {
		return isConsoleSupported();
	}

	/* Is an OR gate supported by the scheduler server
	 */
	public boolean isORGateSupported() {
		// This is true for every class ID except Oozie, unknown IDs included.
		if (classidDataBinding.compareTo(SCH_OOZIE_Scheduler_ID) == 0) {
		    return false;
		}
		return true;
	}

	/**
	 * Generates an XML String that can be used when outputing the SAS Flow XML
	 * @return an XML String that can be used when outputing the SAS Flow XML
	 */
	public String generateXML() {
		String xml = "";

		// A missing name or class ID yields an empty string, not null, so a caller that appends
		// the result adds nothing.
		if (nameDataBinding == null) {
			// We should not allow this
			return xml;
		}

		if (classidDataBinding == null) {
			// We should not allow this
			return xml;
		}

		// For a name of Nightly & Weekly, this yields <Scheduler Name="Nightly &amp; Weekly"
		// ClassID="..." Id="..."/> followed by a newline. The Id value is written without
		// escaping.
		xml = "<Scheduler Name=\"" + escapeXmlAttribute(nameDataBinding) + "\" ClassID=\"" + escapeXmlAttribute(classidDataBinding) + "\" Id=\"" + getId() + "\"/>\n";

		return xml;
	}

	// Escapes characters that are not allowed inside a double-quoted XML attribute value
	private static String escapeXmlAttribute(String value) {
		// The & must be replaced first; replacing it later would turn the &lt; produced by the
		// next step into &amp;lt;. For example, a"b<c becomes a&quot;b&lt;c. Single quotes are
		// left as they are, which a double-quoted attribute allows.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Get the classid of this Scheduler Server
	 * @return the classid of this Scheduler Server
	 */
	public String getClassId() {
		return classidDataBinding;
	}

	/**
	 * Get the type of this Scheduler Server
	 * @return the type of this Scheduler Server
	 */
	public String getType() {
		return typeDataBinding;
	}

	/**
	 * Is this a basic Scheduler
	 * @return <code>true</code> if it is a basic Scheduler
	 */
	public boolean isBasicScheduler() {
		// Oozie and unknown IDs return false here, although the constructor sets their
		// basicScheduler flag to true.
		if ((classidDataBinding.compareTo(SCH_OS_Scheduler_ID) == 0) ||
		    (classidDataBinding.compareTo(SCH_IP_Scheduler_ID) == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Get an array of the events supported by the SAS Flow Scheduler Servers
	 * @return an array of the events supported by the SAS Flow Scheduler Servers
	 */
	public int[] getAllSupportedEvents() {
		// A null class ID throws NullPointerException here. Process Manager yields 9 job codes
		// plus 7 subflow codes, 16 in all. OS yields only its 4 job codes, because the subflow
		// array is null.
		int[] jevents = getAllJobEvents(classidDataBinding);
		int[] sevents = getAllSubFlowEvents(classidDataBinding);
		int j = jevents.length;
		// Schedulers without subflow events get no subflow entries
		int count = j + (sevents == null ? 0 : sevents.length);
		int[] list = new int[count];

		// Job codes come first, then subflow codes, each group in the order its source array holds
		// them.
		for (int x=0; x<count; x++) {
			if (x < j) {
				list[x] = jevents[x];
			} else {
				list[x] = sevents[x - j];
			}
		}

		return list;
	}

	/**
	 * Get an array of the job event codes supported by a SAS Flow Scheduler Server
	 * @return an array of the job event codes supported by a SAS Flow Scheduler Server
	 */
	public static int[] getAllJobEvents(String classid) {
		int[] oJobEvents = null;

		// Every ID other than OS and Oozie gets nine codes, unknown IDs included. Codes 6, 7 and 8
		// come before 4 and 5, and callers see that order unchanged.
		if ((classid.compareTo(SCH_OS_Scheduler_ID) != 0) && (classid.compareTo(SCH_OOZIE_Scheduler_ID) != 0)) {
			oJobEvents = new int[9];
			oJobEvents[0] = 0;
			oJobEvents[1] = 1;
			oJobEvents[2] = 2;
			oJobEvents[3] = 3;
			oJobEvents[4] = 6;
			oJobEvents[5] = 7;
			oJobEvents[6] = 8;
			oJobEvents[7] = 4;
			oJobEvents[8] = 5;
		} else {
			oJobEvents = new int[4];
			oJobEvents[0] = 0;
			oJobEvents[1] = 1;
			oJobEvents[2] = 2;
			oJobEvents[3] = 3;
		}

		return oJobEvents;
	}

	/**
	 * Get an array of the subflow event codes supported by a SAS Flow Scheduler Server
	 * @return an array of the subflow event codes supported by a SAS Flow Scheduler Server,
	 *         or <code>null</code> if subflow events are not supported
	 */
	public static int[] getAllSubFlowEvents(String classid) {
		int[] oJobEvents = null;

		// This returns null for OS, PIP, Oozie and IP. Process Manager, Job Scheduler and any
		// unrecognised ID get seven codes. Callers must handle null, as getAllSupportedEvents
		// does.
		if ((classid.compareTo(SCH_OS_Scheduler_ID) != 0) && (classid.compareTo(SCH_PIP_Scheduler_ID) != 0) &&
		    (classid.compareTo(SCH_OOZIE_Scheduler_ID) != 0) && (classid.compareTo(SCH_IP_Scheduler_ID) != 0)) {
			oJobEvents = new int[7];
			oJobEvents[0] = 10;
			oJobEvents[1] = 11;
			oJobEvents[2] = 13;
			oJobEvents[3] = 16;
			oJobEvents[4] = 18;
			oJobEvents[5] = 14;
			oJobEvents[6] = 15;
		}

		return oJobEvents;
	}

	public String getConnectionId() {
		return connectionIdDataBinding;
	}

	public void setConnectionId(String connectionId) {
		this.connectionIdDataBinding = connectionId;
	}

	public String getClassidDataBinding() {
		return classidDataBinding;
	}

	// The class ID is stored as given, without recomputing the type or the feature flags. The
	// class-ID checks switch at once, while the flags and the type keep their old values.
	public void setClassidDataBinding(String classidDataBinding) {
		this.classidDataBinding = classidDataBinding;
	}

	public String getTypeDataBinding() {
		return typeDataBinding;
	}

	public void setTypeDataBinding(String typeDataBinding) {
		this.typeDataBinding = typeDataBinding;
	}

	public String getHostDataBinding() {
		return hostDataBinding;
	}

	public void setHostDataBinding(String hostDataBinding) {
		this.hostDataBinding = hostDataBinding;
	}

	public String getPortDataBinding() {
		return portDataBinding;
	}

	public void setPortDataBinding(String portDataBinding) {
		this.portDataBinding = portDataBinding;
	}

	public String getUsernameDataBinding() {
		return usernameDataBinding;
	}

	public void setUsernameDataBinding(String usernameDataBinding) {
		this.usernameDataBinding = usernameDataBinding;
	}

	public String getPasswordDataBinding() {
		return passwordDataBinding;
	}

	public void setPasswordDataBinding(String passwordDataBinding) {
		this.passwordDataBinding = passwordDataBinding;
	}

	public String getConfigPropertiesDataBinding() {
		return configPropertiesDataBinding;
	}

	public void setConfigPropertiesDataBinding(String configPropertiesDataBinding) {
		this.configPropertiesDataBinding = configPropertiesDataBinding;
	}

	public String getOutDirDataBinding() {
		return outDirDataBinding;
	}

	public void setOutDirDataBinding(String outDirDataBinding) {
		this.outDirDataBinding = outDirDataBinding;
	}

	public String getRestAPIPathDataBinding() {
		return restAPIPathDataBinding;
	}

	public void setRestAPIPathDataBinding(String restAPIPathDataBinding) {
		this.restAPIPathDataBinding = restAPIPathDataBinding;
	}

	public String getJobTrackerDataBinding() {
		return jobTrackerDataBinding;
	}

	public void setJobTrackerDataBinding(String jobTrackerDataBinding) {
		this.jobTrackerDataBinding = jobTrackerDataBinding;
	}

	public String getWebNameNodeDataBinding() {
		return webNameNodeDataBinding;
	}

	public void setWebNameNodeDataBinding(String webNameNodeDataBinding) {
		this.webNameNodeDataBinding = webNameNodeDataBinding;
	}

	public String getNameNodeDataBinding() {
		return nameNodeDataBinding;
	}

	public void setNameNodeDataBinding(String nameNodeDataBinding) {
		this.nameNodeDataBinding = nameNodeDataBinding;
	}

	public String getCoordinatorDirDataBinding() {
		return coordinatorDirDataBinding;
	}

	public void setCoordinatorDirDataBinding(String coordinatorDirDataBinding) {
		this.coordinatorDirDataBinding = coordinatorDirDataBinding;
	}

	public String getWorkflowDirDataBinding() {
		return workflowDirDataBinding;
	}

	public void setWorkflowDirDataBinding(String workflowDirDataBinding) {
		this.workflowDirDataBinding = workflowDirDataBinding;
	}

	public String getConnectionIdDataBinding() {
		return connectionIdDataBinding;
	}

	public void setConnectionIdDataBinding(String connectionIdDataBinding) {
		this.connectionIdDataBinding = connectionIdDataBinding;
	}

	/**
	 * Get Boolean check for whether the scheduler server supports subflows
	 *
	 */
	public boolean isSubflowSupportedDataBinding() {
		return subflowSupportedDataBinding;
	}

	/**
	 * Set Boolean check for whether the scheduler server supports subflows
	 *
	 */
	public void setSubflowSupportedDataBinding(boolean subflowSupportedDataBinding) {
		this.subflowSupportedDataBinding = subflowSupportedDataBinding;
	}

	/**
	 * Get Boolean for whether the type of scheduler server supports time events.
	 *
	 */
	public boolean isTimeeventSupportedDataBinding() {
		return timeeventSupportedDataBinding;
	}

	/**
	 * Set Boolean check for whether the scheduler server supports time events
	 *
	 */
	public void setTimeeventSupportedDataBinding(boolean timeeventSupportedDataBinding) {
		this.timeeventSupportedDataBinding = timeeventSupportedDataBinding;
	}

	
	public boolean isFileeventSupportedDataBinding() {
		return fileeventSupportedDataBinding;
	}

	public void setFileeventSupportedDataBinding(boolean fileeventSupportedDataBinding) {
		this.fileeventSupportedDataBinding = fileeventSupportedDataBinding;
	}

	public boolean isFileeventSupportedAsTriggersDataBinding() {
		return fileeventSupportedAsTriggersDataBinding;
	}

	public void setFileeventSupportedAsTriggersDataBinding(
			boolean fileeventSupportedAsTriggersDataBinding) {
		this.fileeventSupportedAsTriggersDataBinding = fileeventSupportedAsTriggersDataBinding;
	}

	public boolean isEnterpriseLevelSupportOfFileEventsDataBinding() {
		return enterpriseLevelSupportOfFileEventsDataBinding;
	}

	public void setEnterpriseLevelSupportOfFileEventsDataBinding(
			boolean enterpriseLevelSupportOfFileEventsDataBinding) {
		this.enterpriseLevelSupportOfFileEventsDataBinding = enterpriseLevelSupportOfFileEventsDataBinding;
	}

	public boolean isMultiTriggersSupportedDataBinding() {
		return multiTriggersSupportedDataBinding;
	}

	public void setMultiTriggersSupportedDataBinding(
			boolean multiTriggersSupportedDataBinding) {
		this.multiTriggersSupportedDataBinding = multiTriggersSupportedDataBinding;
	}

	public boolean isAdvanceFlowCompletionCriteriaSupportedDataBinding() {
		return advanceFlowCompletionCriteriaSupportedDataBinding;
	}

	public void setAdvanceFlowCompletionCriteriaSupportedDataBinding(
			boolean advanceFlowCompletionCriteriaSupportedDataBinding) {
		this.advanceFlowCompletionCriteriaSupportedDataBinding = advanceFlowCompletionCriteriaSupportedDataBinding;
	}

	public boolean isEmailNotificationSupportedDataBinding() {
		return emailNotificationSupportedDataBinding;
	}

	public void setEmailNotificationSupportedDataBinding(
			boolean emailNotificationSupportedDataBinding) {
		this.emailNotificationSupportedDataBinding = emailNotificationSupportedDataBinding;
	}

	public boolean isAreQueuesDataBinding() {
		return areQueuesDataBinding;
	}

	public void setAreQueuesDataBinding(boolean areQueuesDataBinding) {
		this.areQueuesDataBinding = areQueuesDataBinding;
	}

	/**
	 * The list of queues to be used in Schedule Manager
	 *
	 */
	public List<String> getQueueListDataBinding() {
		// This never returns null. It returns the live field list, so changes the caller makes to
		// it persist in this object.
		if (queueListDataBinding == null) {
			queueListDataBinding = new ArrayList<String>();
		}
		return this.queueListDataBinding;
	}

	// The caller's list is stored as is. Passing null makes the next get create a fresh empty
	// list.
	public void setQueueListDataBinding(List<String> queueListDataBinding) {
		this.queueListDataBinding = queueListDataBinding;
	}

	public boolean isJobDefaultEmailNotificationSupportedDataBinding() {
		return jobDefaultEmailNotificationSupportedDataBinding;
	}

	public void setJobDefaultEmailNotificationSupportedDataBinding(
			boolean jobDefaultEmailNotificationSupportedDataBinding) {
		this.jobDefaultEmailNotificationSupportedDataBinding = jobDefaultEmailNotificationSupportedDataBinding;
	}

	public boolean isJobDefaultPrioritySupportedDataBinding() {
		return jobDefaultPrioritySupportedDataBinding;
	}

	public void setJobDefaultPrioritySupportedDataBinding(
			boolean jobDefaultPrioritySupportedDataBinding) {
		this.jobDefaultPrioritySupportedDataBinding = jobDefaultPrioritySupportedDataBinding;
	}

	public boolean isJobDefaultEnvironmentVariablesSupportedDataBinding() {
		return jobDefaultEnvironmentVariablesSupportedDataBinding;
	}

	public void setJobDefaultEnvironmentVariablesSupportedDataBinding(
			boolean jobDefaultEnvironmentVariablesSupportedDataBinding) {
		this.jobDefaultEnvironmentVariablesSupportedDataBinding = jobDefaultEnvironmentVariablesSupportedDataBinding;
	}

	public boolean isExclusiveExecutionSupportedDataBinding() {
		return exclusiveExecutionSupportedDataBinding;
	}

	public void setExclusiveExecutionSupportedDataBinding(
			boolean exclusiveExecutionSupportedDataBinding) {
		this.exclusiveExecutionSupportedDataBinding = exclusiveExecutionSupportedDataBinding;
	}

	public boolean isTimezoneSupportedDataBinding() {
		return timezoneSupportedDataBinding;
	}

	public void setTimezoneSupportedDataBinding(boolean timezoneSupportedDataBinding) {
		this.timezoneSupportedDataBinding = timezoneSupportedDataBinding;
	}

	public boolean isLimitedSkipsDataBinding() {
		return limitedSkipsDataBinding;
	}

	public void setLimitedSkipsDataBinding(boolean limitedSkipsDataBinding) {
		this.limitedSkipsDataBinding = limitedSkipsDataBinding;
	}

	public boolean isBasicSchedulerDataBinding() {
		return basicSchedulerDataBinding;
	}

	public void setBasicSchedulerDataBinding(boolean basicSchedulerDataBinding) {
		this.basicSchedulerDataBinding = basicSchedulerDataBinding;
	}
}
