/*
 * Holds the scheduler's preference settings in one mutable bean that JAXB reads and writes and
 * that Java serialization can carry, since every instance field is a String, Boolean or Integer
 * and the resource bundle is static. The implicit no-argument constructor leaves every setting
 * null. Each setting has an XML element name, a get or is accessor pair that adds no checks, and a
 * public key constant linked to it by naming alone; nothing in the class connects a key to its
 * field at run time. The first instance created, by new or by JAXB unmarshalling, triggers the
 * static block that loads the resource bundle. Accessors are independent and may be called in any
 * order, and with no equals or hashCode override, two instances holding the same settings compare
 * unequal.
 */
package com.ralnoro.scheduler.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Settings Class
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PreferenceInfo", propOrder = { "flowAutoRescheduleDataBinding",
		"flowCheckFilenameForInvalidCharsDataBinding", "flowCheckFilenameOnlyWarnOnInvalidDataBinding",
		"flowErrorDeleteFromSchedulerDataBinding", "flowShowWarningsOnSaveDataBinding",
		"flowShowWarningsOnScheduleDataBinding", "jobLogfilePrefixedDataBinding", "jobOutputfileDataBinding",
		"schedulerPMFlowOutputDirectoryDataBinding", "schedulerPMPortableTimeEventDataBinding",
		"schedulerPMTimezoneForInputTimeDataBinding", "schedulerPMDefaultStandardErrfileDataBinding",
		"schedulerPMDefaultStandardOutfileDataBinding", "schedulerPMAppServerResourceDataBinding",
		"schedulerPMFlowScopingDataBinding", "schedulerOSMaxHistoryDataBinding", "schedulerOSMaxHistoryForFlowDataBinding", 
		"clientLastSchedulingServerDataBinding", "clientLastBatchServerDataBinding", "clientLastDeploymentDirectoryDataBinding", 
		"clientLastSourceDirectoryDataBinding", "clientLastFlowFolderLocationDataBinding", "clientLastJobFolderLocationDataBinding",
		"adminMaxPredecessorsPerJobDataBinding", "adminImportActiveDataBinding", "adminValidateCmdLineDataBinding" })
	public class PreferenceInfo implements Serializable {

		// The propOrder list above fixes the XML element order and must name every field JAXB
		// maps. A field added here but left out of it makes JAXB context creation fail. Changing
		// serialVersionUID makes earlier serialized instances fail to deserialize.
		private static final long serialVersionUID = 1L;

		// Flow Preference Settings
		@XmlElement(name = "FlowAutoReschedule")
		protected Boolean flowAutoRescheduleDataBinding;
		// Each element name is the field name without DataBinding and with a capital first letter,
		// so this field appears as <FlowCheckFilenameForInvalidChars>. Changing a name attribute
		// changes the XML format, and documents written with the old tag are then no longer read
		// into the field.
		@XmlElement(name = "FlowCheckFilenameForInvalidChars")
		protected Boolean flowCheckFilenameForInvalidCharsDataBinding;
		// Held apart from the previous flag; the bean stores either one without regard to the
		// other's value.
		@XmlElement(name = "FlowCheckFilenameOnlyWarnOnInvalid")
		protected Boolean flowCheckFilenameOnlyWarnOnInvalidDataBinding;
		@XmlElement(name = "FlowErrorDeleteFromScheduler")
		protected Boolean flowErrorDeleteFromSchedulerDataBinding;
		@XmlElement(name = "FlowShowWarningsOnSave")
		protected Boolean flowShowWarningsOnSaveDataBinding;
		@XmlElement(name = "FlowShowWarningsOnSchedule")
		protected Boolean flowShowWarningsOnScheduleDataBinding;
		// Job Preference Settings
		@XmlElement(name = "JobLogfilePrefixed")
		protected Boolean jobLogfilePrefixedDataBinding;
		@XmlElement(name = "JobOutputfile")
		protected Boolean jobOutputfileDataBinding;
		
		// Process Manager Preference Settings
		@XmlElement(name = "SchedulerPMFlowOutputDirectory")
		protected String schedulerPMFlowOutputDirectoryDataBinding;
		@XmlElement(name = "SchedulerPMPortableTimeEvent")
		protected Boolean schedulerPMPortableTimeEventDataBinding;
		// Kept as plain text. Nothing here checks that it names a valid time zone.
		@XmlElement(name = "SchedulerPMTimezoneForInputTime")
		protected String schedulerPMTimezoneForInputTimeDataBinding;
		@XmlElement(name = "SchedulerPMDefaultStandardErrfile")
		protected String schedulerPMDefaultStandardErrfileDataBinding;
		@XmlElement(name = "SchedulerPMDefaultStandardOutfile")
		protected String schedulerPMDefaultStandardOutfileDataBinding;
		@XmlElement(name = "SchedulerPMAppServerResource")
		protected Boolean schedulerPMAppServerResourceDataBinding;
		@XmlElement(name = "SchedulerPMFlowScoping")
		protected Boolean schedulerPMFlowScopingDataBinding;
		
		// Scheduler Options
		@XmlElement(name = "SchedulerOSMaxHistory")
		protected Integer schedulerOSMaxHistoryDataBinding;
		// Integer values are marshalled as decimal text, so setting 25 here yields
		// <SchedulerOSMaxHistoryForFlow>25</SchedulerOSMaxHistoryForFlow>.
		@XmlElement(name = "SchedulerOSMaxHistoryForFlow")
		protected Integer schedulerOSMaxHistoryForFlowDataBinding;
		
		// Client Preferences
		@XmlElement(name = "ClientLastSchedulingServer")
		protected String clientLastSchedulingServerDataBinding;
		@XmlElement(name = "ClientLastBatchServer")
		protected String clientLastBatchServerDataBinding;
		@XmlElement(name = "ClientLastDeploymentDirectory")
		protected String clientLastDeploymentDirectoryDataBinding;
		@XmlElement(name = "ClientLastSourceDirectory")
		protected String clientLastSourceDirectoryDataBinding;
		@XmlElement(name = "ClientLastFlowFolderLocation")
		protected String clientLastFlowFolderLocationDataBinding;
		// The client server and folder fields hold whatever text was last stored; an empty string
		// is kept and marshalled as an empty element, whereas null leaves the element out.
		@XmlElement(name = "ClientLastJobFolderLocation")
		protected String clientLastJobFolderLocationDataBinding;

		// Administrator Preferences
		@XmlElement(name = "AdminMaxPredecessorsPerJob")
		protected Integer adminMaxPredecessorsPerJobDataBinding;
		// The XML order comes from propOrder, not from the order of the field declarations, though
		// here the two match.
		@XmlElement(name = "AdminImportActive")
		protected Boolean adminImportActiveDataBinding;
		@XmlElement(name = "AdminValidateCmdLine")
		protected Boolean adminValidateCmdLineDataBinding;
		
		// Loaded once, when the class is initialized, in the default locale of that moment. A
		// later Locale.setDefault does not change it.
		private final static ResourceBundle m_bundle;

		static {
			// FlowInfo is used without an import, so it lies in this package and the path resolves
			// to com.ralnoro.scheduler.model.PropertyBundle. If that bundle cannot be found, getBundle
			// throws MissingResourceException and class initialization fails, leaving the whole
			// class unusable.
			String strClassName = FlowInfo.class.getName();
			// For com.ralnoro.scheduler.model.FlowInfo, lastIndexOf finds the final dot and
			// substring keeps everything before it, giving com.ralnoro.scheduler.model.
			String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
			// The dotted base name makes getBundle look first for a class with this name and then
			// for com/ralnoro/scheduler/model/PropertyBundle.properties on the class path.
			String strBundlePath = strPackageName + ".PropertyBundle";

			// With a default locale such as fr_FR, getBundle tries PropertyBundle_fr_FR, then
			// PropertyBundle_fr, then the base PropertyBundle, and links each bundle it finds to
			// its parent, so a key missing from a specific file is looked up in the base file.
			m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
		}
		
		// Setting keys, all prefixed with sas.svcs.SchedulingService. The rest mostly repeats the
		// field name without DataBinding, as flowAutoRescheduleDataBinding pairs with
		// sas.svcs.SchedulingService.flowAutoReschedule. These keys are separate from the XML
		// element names given in the @XmlElement annotations.
		public final static String FlowAutoReschedule = "sas.svcs.SchedulingService.flowAutoReschedule";
		// These are compile-time constants, so other classes get the text copied in when they are
		// compiled; reading one neither runs the static block nor picks up an edited value until
		// those classes are recompiled.
		public final static String FlowCheckFilenameForInvalidChars = "sas.svcs.SchedulingService.flowCheckFilenameForInvalidChars";
		// The constant name ends in WarnOn, but its key ends in OnlyWarnOnInvalid, matching the
		// field flowCheckFilenameOnlyWarnOnInvalidDataBinding rather than the constant name.
		public final static String FlowCheckFilenameOnlyWarnOn = "sas.svcs.SchedulingService.flowCheckFilenameOnlyWarnOnInvalid";
		public final static String FlowErrorDeleteFromScheduler = "sas.svcs.SchedulingService.flowErrorDeleteFromScheduler";
		public final static String FlowShowWarningsOnSave = "sas.svcs.SchedulingService.flowShowWarningsOnSave";
		public final static String FlowShowWarningsOnSchedule = "sas.svcs.SchedulingService.flowShowWarningsOnSchedule";
		public final static String JobLogfilePrefixed = "sas.svcs.SchedulingService.jobLogfilePrefixed";
		public final static String JobOutputfile = "sas.svcs.SchedulingService.jobOutputfile";
		public final static String SchedulerPMFlowOutputDirectory = "sas.svcs.SchedulingService.schedulerPMFlowOutputDirectory";
		public final static String SchedulerPMPortableTimeEvent = "sas.svcs.SchedulingService.schedulerPMPortableTimeEvent";
		public final static String SchedulerPMTimezoneForInputTime = "sas.svcs.SchedulingService.schedulerPMTimezoneForInputTime";
		public final static String SchedulerPMDefaultStandardErrfile = "sas.svcs.SchedulingService.schedulerPMDefaultStandardErrfile";
		public final static String SchedulerPMDefaultStandardOutfile = "sas.svcs.SchedulingService.schedulerPMDefaultStandardOutfile";
		public final static String SchedulerPMAppServerResource = "sas.svcs.SchedulingService.schedulerPMAppServerResource";
		public final static String SchedulerPMFlowScoping = "sas.svcs.SchedulingService.schedulerPMFlowScoping";
		public final static String SchedulerOSMaxHistory = "sas.svcs.SchedulingService.schedulerOSMaxHistory";
		public final static String SchedulerOSMaxHistoryForFlow = "sas.svcs.SchedulingService.schedulerOSMaxHistoryForFlow";
		public final static String ClientLastSchedulingServer = "sas.svcs.SchedulingService.clientLastSchedulingServer";
		public final static String ClientLastBatchServer = "sas.svcs.SchedulingService.clientLastBatchServer";
		public final static String ClientLastDeploymentDirectory = "sas.svcs.SchedulingService.clientLastDeploymentDirectory";
		public final static String ClientLastSourceDirectory = "sas.svcs.SchedulingService.clientLastSourceDirectory";
		public final static String ClientLastFlowFolderLocation = "sas.svcs.SchedulingService.clientLastFlowFolderLocation";
		public final static String ClientLastJobFolderLocation = "sas.svcs.SchedulingService.clientLastJobFolderLocation";
		public final static String AdminMaxPredecessorsPerJob = "sas.svcs.SchedulingService.adminMaxPredecessorsPerJob";
		public final static String AdminImportActive = "sas.svcs.SchedulingService.adminImportActive";
		// This key ends in adminValidateCmdLineActive, which adds Active to the field's base name
		// adminValidateCmdLine, so building a key from the field name will not produce this one.
		public final static String AdminValidateCmdLineActive = "sas.svcs.SchedulingService.adminValidateCmdLineActive";
		
		
		// Every setting is a wrapper type, so null means unset, and a null field is left out of
		// the XML when marshalled. These Boolean getters then return null, and unboxing the result
		// straight into a boolean throws NullPointerException. JavaBeans introspection honors the
		// "is" prefix only for primitive boolean, so it does not see these as properties. JAXB
		// reads the fields directly (XmlAccessType.FIELD), so the accessors play no part in the
		// XML mapping.
		public Boolean isFlowAutoRescheduleDataBinding() {
			// Callers that want an unset value to read as false can test
			// Boolean.TRUE.equals(isFlowAutoRescheduleDataBinding()), which gives false for both
			// null and FALSE.
			return flowAutoRescheduleDataBinding;
		}

		// Setters store the value as given, null included, and a null clears the setting.
		public void setFlowAutoRescheduleDataBinding(Boolean value) {
			this.flowAutoRescheduleDataBinding = value;
		}

		public Boolean isFlowCheckFilenameForInvalidCharsDataBinding() {
			return flowCheckFilenameForInvalidCharsDataBinding;
		}

		public void setFlowCheckFilenameForInvalidCharsDataBinding(Boolean value) {
			this.flowCheckFilenameForInvalidCharsDataBinding = value;
		}

		public Boolean isFlowCheckFilenameOnlyWarnOnInvalidDataBinding() {
			return flowCheckFilenameOnlyWarnOnInvalidDataBinding;
		}

		public void setFlowCheckFilenameOnlyWarnOnInvalidDataBinding(Boolean value) {
			this.flowCheckFilenameOnlyWarnOnInvalidDataBinding = value;
		}

		public Boolean isFlowErrorDeleteFromSchedulerDataBinding() {
			return flowErrorDeleteFromSchedulerDataBinding;
		}

		public void setFlowErrorDeleteFromSchedulerDataBinding(Boolean value) {
			this.flowErrorDeleteFromSchedulerDataBinding = value;
		}

		public Boolean isFlowShowWarningsOnSaveDataBinding() {
			return flowShowWarningsOnSaveDataBinding;
		}

		public void setFlowShowWarningsOnSaveDataBinding(Boolean value) {
			this.flowShowWarningsOnSaveDataBinding = value;
		}

		public Boolean isFlowShowWarningsOnScheduleDataBinding() {
			return flowShowWarningsOnScheduleDataBinding;
		}

		public void setFlowShowWarningsOnScheduleDataBinding(Boolean value) {
			this.flowShowWarningsOnScheduleDataBinding = value;
		}

		public Boolean isJobLogfilePrefixedDataBinding() {
			return jobLogfilePrefixedDataBinding;
		}

		public void setJobLogfilePrefixedDataBinding(Boolean value) {
			this.jobLogfilePrefixedDataBinding = value;
		}

		public Boolean isJobOutputfileDataBinding() {
			return jobOutputfileDataBinding;
		}

		public void setJobOutputfileDataBinding(Boolean value) {
			this.jobOutputfileDataBinding = value;
		}

		// String settings are returned as stored, or null when never set. No trimming or path
		// checks happen here.
		public String getSchedulerPMFlowOutputDirectoryDataBinding() {
			// Strings are immutable, so the stored path cannot be altered through the returned
			// value; changing it takes the setter.
			return schedulerPMFlowOutputDirectoryDataBinding;
		}

		public void setSchedulerPMFlowOutputDirectoryDataBinding(String value) {
			this.schedulerPMFlowOutputDirectoryDataBinding = value;
		}

		public Boolean isSchedulerPMPortableTimeEventDataBinding() {
			return schedulerPMPortableTimeEventDataBinding;
		}

		public void setSchedulerPMPortableTimeEventDataBinding(Boolean value) {
			this.schedulerPMPortableTimeEventDataBinding = value;
		}

		public String getSchedulerPMTimezoneForInputTimeDataBinding() {
			return schedulerPMTimezoneForInputTimeDataBinding;
		}

		public void setSchedulerPMTimezoneForInputTimeDataBinding(String value) {
			this.schedulerPMTimezoneForInputTimeDataBinding = value;
		}

		public String getSchedulerPMDefaultStandardErrfileDataBinding() {
			return schedulerPMDefaultStandardErrfileDataBinding;
		}

		public void setSchedulerPMDefaultStandardErrfileDataBinding(String value) {
			this.schedulerPMDefaultStandardErrfileDataBinding = value;
		}

		public String getSchedulerPMDefaultStandardOutfileDataBinding() {
			return schedulerPMDefaultStandardOutfileDataBinding;
		}

		public void setSchedulerPMDefaultStandardOutfileDataBinding(String value) {
			this.schedulerPMDefaultStandardOutfileDataBinding = value;
		}

		public Boolean isSchedulerPMAppServerResourceDataBinding() {
			return schedulerPMAppServerResourceDataBinding;
		}

		public void setSchedulerPMAppServerResourceDataBinding(Boolean value) {
			this.schedulerPMAppServerResourceDataBinding = value;
		}

		public Boolean isSchedulerPMFlowScopingDataBinding() {
			return schedulerPMFlowScopingDataBinding;
		}

		public void setSchedulerPMFlowScopingDataBinding(Boolean value) {
			this.schedulerPMFlowScopingDataBinding = value;
		}
		
		public Integer getSchedulerOSMaxHistoryDataBinding() {
			return schedulerOSMaxHistoryDataBinding;
		}

		// Any Integer is accepted, zero and negatives included, and null means unset. Nothing in
		// this class enforces a range on the history or predecessor limits.
		public void setSchedulerOSMaxHistoryDataBinding(Integer value) {
			// Zero and null differ here: storing 0 marshals as
			// <SchedulerOSMaxHistory>0</SchedulerOSMaxHistory>, while null leaves the element out
			// entirely.
			this.schedulerOSMaxHistoryDataBinding = value;
		}

		public Integer getSchedulerOSMaxHistoryForFlowDataBinding() {
			return schedulerOSMaxHistoryForFlowDataBinding;
		}

		public void setSchedulerOSMaxHistoryForFlowDataBinding(Integer value) {
			this.schedulerOSMaxHistoryForFlowDataBinding = value;
		}
		
		// Each setter overwrites the single stored value, so the bean keeps only the latest server
		// name and no earlier ones.
		public String getClientLastSchedulingServerDataBinding() {
			return clientLastSchedulingServerDataBinding;
		}

		public void setClientLastSchedulingServerDataBinding(String value) {
			this.clientLastSchedulingServerDataBinding = value;
		}

		public String getClientLastBatchServerDataBinding() {
			return clientLastBatchServerDataBinding;
		}

		public void setClientLastBatchServerDataBinding(String value) {
			this.clientLastBatchServerDataBinding = value;
		}

		public String getClientLastDeploymentDirectoryDataBinding() {
			return clientLastDeploymentDirectoryDataBinding;
		}

		public void setClientLastDeploymentDirectoryDataBinding(String value) {
			this.clientLastDeploymentDirectoryDataBinding = value;
		}
		
		public String getClientLastSourceDirectoryDataBinding() {
			return clientLastSourceDirectoryDataBinding;
		}

		public void setClientLastSourceDirectoryDataBinding(String value) {
			this.clientLastSourceDirectoryDataBinding = value;
		}
		
		public String getClientLastFlowFolderLocationDataBinding() {
			return clientLastFlowFolderLocationDataBinding;
		}

		public void setClientLastFlowFolderLocationDataBinding(String value) {
			this.clientLastFlowFolderLocationDataBinding = value;
		}
		
		public String getClientLastJobFolderLocationDataBinding() {
			return clientLastJobFolderLocationDataBinding;
		}

		public void setClientLastJobFolderLocationDataBinding(String value) {
			this.clientLastJobFolderLocationDataBinding = value;
		}
		
		// Integer.valueOf caches only -128 to 127, so == between two separately boxed results is
		// guaranteed to hold only in that range; two separately boxed values of 200 may differ
		// under ==, so compare them with equals.
		public Integer getAdminMaxPredecessorsPerJobDataBinding() {
			return adminMaxPredecessorsPerJobDataBinding;
		}

		public void setAdminMaxPredecessorsPerJobDataBinding(Integer value) {
			this.adminMaxPredecessorsPerJobDataBinding = value;
		}

		// Returns null until set, or until an unmarshalled document supplies an AdminImportActive
		// element, whose xs:boolean text may be true, false, 1 or 0.
		public Boolean isAdminImportActiveDataBinding() {
			return adminImportActiveDataBinding;
		}

		public void setAdminImportActiveDataBinding(Boolean value) {
			this.adminImportActiveDataBinding = value;
		}
		
		// Paired with the AdminValidateCmdLine element, while the key constant for this setting is
		// AdminValidateCmdLineActive, whose text differs from the field's base name.
		public Boolean isAdminValidateCmdLineDataBinding() {
			return adminValidateCmdLineDataBinding;
		}

		public void setAdminValidateCmdLineDataBinding(Boolean value) {
			this.adminValidateCmdLineDataBinding = value;
		}

}
