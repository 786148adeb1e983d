package com.ralnoro.scheduler.schmgr;

import com.ralnoro.filter.model.FilterRule;
import com.ralnoro.filter.model.FilterSelector;
import com.ralnoro.filter.model.FilterUtil;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowColumnSelectorModel;
import com.ralnoro.scheduler.model.JobColumnSelectorModel;
import com.ralnoro.workspace.WorkspaceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the user preferences.
 * These preferences are stored in a specific configuration file,
 * which is opened when an instance is created.
 *
 */
public class UserOptions extends WorkspaceFile
{
 	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(UserOptions.class);
	
	private static final String AutoReschedule = "UserSetting_AutoReschedule";
	private static final String LogfilePrefixed = "UserSetting_LogfilePrefixed";
	private static final String Outputfile = "UserSetting_Outputfile";
	private static final String ImportActive = "UserSetting_ImportActivated";
	private static final String ShowWarnings = "UserSetting_ShowWarnings";
	private static final String ConsoleActive = "UserSetting_ConsoleActivated";
	private static final String ErrorDeleteFromScheduler = "UserSetting_ErrorDeleteFromScheduler";
	private static final String ShowFlowWarnings = "UserSetting_ShowFlowWarnings";
	private static final String OutputDir = "UserSetting_FlowOutputDirectory";
	private static final String CheckFilename = "UserSetting_CheckFilenameForInvalidCharacters";
	private static final String InvalidFilenameOnlyWarn = "UserSetting_CheckFilenameOnlyWarnOnInvalid";
	private static final String TimezoneOrientation = "AppServerResourceTimezoneForInputTime";
	private static final String Tzclient = "client";
	private static final String Tzserver = "server";
	private static final String AppServerResource = "UserSetting_AppServerResource";
	private static final String PortableTimeEvent = "UserSetting_PortableTimeEvent";
	private static final String FlowScoping = "UserSetting_FlowScoping";
	
	private static final String StatusCheckCycle = "UserSetting_SASJFS_StatusCheckCycle";
	private static final String StatusCheckTimeout = "UserSetting_SASJFS_StatusCheckTimeout";

	private static final String MaxHistoryFlows = "UserSetting_OSScheduler_MaxHistory";
	private static final String MaxHistoryForFlow = "UserSetting_OSScheduler_MaxHistoryForFlow";
	
	private static final String MaxPredecessorsPerJob = "UserSetting_MaxPredecessorsPerJob";
	private static final String DefaultStandardOutfile = "UserSetting_DefaultStandardOutfile";
	private static final String DefaultStandardErrfile = "UserSetting_DefaultStandardErrfile";
	
	private static final String LastSchedulingServer = "UserSetting_LastSchedulingServer";
	private static final String LastBatchServer = "UserSetting_LastBatchServer";
	private static final String LastDeploymentDirectory = "UserSetting_LastDeploymentDirectory";
	private static final String LastSourceDirectory = "UserSetting_LastSourceDirectory";
	private static final String LastFlowFolderLocation = "UserSetting_LastFlowFolderLocation";
	private static final String LastFolderLocation = "UserSetting_LastFolderLocation";
	
	private static final String ValidateCmdLineActive = "UserSetting_ValidateCmdlineActivated";
	private static final String DefaultFlowFilterRule = "UserSetting_DefaultFlowFilter";
	private static final String DefaultJobFilterRule = "UserSetting_DefaultJobFilter";
	/**
	 * These names are read from the resource bundle, so they depend on the loaded translation.
	 * They serve as display names, as reserved filter names and as the values stored for the
	 * default flow and job rules. A value stored under one translation is not recognised as
	 * ALLRULE or NONERULE under another.
	 */
	private static final String ALLRULE = m_bundle.getString("UserOptions.Filter.All.txt");
	private static final String NONERULE = m_bundle.getString("UserOptions.Filter.None.txt");
	private static final String m_anyFlowName = ALLRULE;
	private static final String m_noFlowsName = NONERULE;
	private static final String m_anyJobName = ALLRULE;
	private static final String m_noJobsName = NONERULE;
	/**
	 * These two values serve both as the property holding the colon separated list of filter names
	 * and as the key prefix for each filter definition (see buildKey).
	 */
	public static final String FlowFilters = "RootNode";
	public static final String JobFilters = "FlowNode";
	
	private ScheduleManager m_mgr = null;
    
	/**
	 * Constructor.
	 */
	public UserOptions()
	{
		// Create file name
		String product = m_bundle.getString("AboutScheduler.ConfigDir.txt");
		String version = m_bundle.getString("AboutScheduler.Version.txt");
		// Only the part before the first underscore is kept, so a version text such as "4.3_01"
		// becomes "4.3". An underscore at position 0 leaves the text unchanged, because the check
		// is i > 0.
		int i = version.indexOf('_');
		if (i > 0)
			version = version.substring(0, i);
		String myfile = "app.schmgr";
		String filePath = FilterUtil.getFilePath(product, version, myfile);   
		
		// Every getter and setter below reads or writes properties of the file opened here. Its
		// path comes from the product directory, the trimmed version and the fixed name
		// "app.schmgr".
		openExisting(filePath);		
	}


	/**
	 * Sets the schedule manager instance. This is used as default for the
	 * AppServer resource setting if no value is set. Also it is notified about
	 * changes.
	 * 
	 * @param mgr
	 *            The reference to the schedule manager, can be null.
	 */
	public void setManager(ScheduleManager mgr)
	{
		m_mgr = mgr;
	}
	
	/**
	 * Checks if a flow should be automatically rescheduled after editing or changing.
	 * @return True, if a flow should be rescheduled.
	 */
	public boolean isAutoRescheduleFlow()
	{
        // Booleans are stored as the text "True" or "False" and compared ignoring case. Any other
        // stored text reads as false. Defaults differ per option: this one and most others default
        // to "False", while logfile prefixing, warnings, flow warnings, the filename check and
        // warn-only default to "True".
        String value = getPropertyString(AutoReschedule,"False");  
        return (value.compareToIgnoreCase("True")==0);				 		
	}
	/**
	 * Set the option for automatic rescheduling of a flow after editing or changing.
	 * @param value True, if a flow should be rescheduled.
	 */
	public void setAutoRescheduleFlow(boolean value)
	{
		if (value)        
			setPropertyString(AutoReschedule,"True"); 
		else 
			setPropertyString(AutoReschedule,"False"); 		
	}
	/**
	 * Checks if a logfile should be prefixed with the flow name
	 * @return True, if a flow logfiles should be prefixed.
	 */
	public boolean isLogfilePrefixedWithFlowname()
	{
		String value = getPropertyString(LogfilePrefixed,"True");  
		return (value.compareToIgnoreCase("True")==0);		
	}
	/**
	 * Set the option for a logfile to be prefixed with the flow name
	 * @param value True, if logfiles should be prefixed.
	 */
	public void setLogfilePrefixedWithFlowname(boolean value)
	{
		if (value)        
			setPropertyString(LogfilePrefixed,"True"); 
		else 
			setPropertyString(LogfilePrefixed,"False");		
	}
	/**
	 * Checks if an outputfile  should be done for this flow. 
	 * @return True, if a flow shoul have an output
	 */
	public boolean isOutputfile()
	{
		  String value = getPropertyString(Outputfile,"False");  
	      return (value.compareToIgnoreCase("True")==0);  		
	}
	/**
	 * Set the option for an outputfile to be created for the flow 
	 * @param value True, if a flow should have an output.
	 */
	public void setOutputfile(boolean value)
	{
		if (value)        
			setPropertyString(Outputfile,"True"); 
		else 
			setPropertyString(Outputfile,"False");		
	}
	/**
	 * Checks if the import option is activated.
	 * @return True, if the import option is activated.
	 */
	public boolean isImportActivated()
	{
		  String value = getPropertyString(ImportActive,"False");  
	      return (value.compareToIgnoreCase("True")==0);  
	}
	/**
	 * Sets the import option.
	 * @param value True, if the imported option is to be activated. 
	 */
	public void setImportActivated(boolean value)
	{
		if (value)        
			setPropertyString(ImportActive,"True"); 
		else 
			setPropertyString(ImportActive,"False"); 		
	}
	/**
	 * Checks if commandline should validated for wrong commandlines
	 * @return True, if the validation is activated.
	 */
	public boolean isValidateCmdlineActivated()
	{
		  String value = getPropertyString(ValidateCmdLineActive,"False");  
	      return (value.compareToIgnoreCase("True")==0);  		
	}
	/**
	 *  Sets the option if the commandline should validated for wrong commandlines
	 * @param value True, if the  option is to be activated. 
	 */
	public void setValidateCmdlineActivated(boolean value)
	{
		if (value)        
			setPropertyString(ValidateCmdLineActive,"True"); 
		else 
			setPropertyString(ValidateCmdLineActive,"False"); 		
	}
	/**
	 * Checks if a console should be opened.
	 * @return True, if a console is opened
	 */
	public boolean isConsoleActivated()
	{
		String value = getPropertyString(ConsoleActive,"False");  
        return (value.compareToIgnoreCase("True")==0);  		
	}
	/**
	 * Set the option if a console should always opened
	 * @param value True, if the  option is to be activated. 
	 */
	public void setConsoleActivated(boolean value)
	{
		if (value)        
			setPropertyString(ConsoleActive,"True"); 
		else 
			setPropertyString(ConsoleActive,"False"); 		
	}
	/**
	 * Returns true, if warnings should be shown.
	 * @return True, if warning should be shown, otherwise false.
	 */
	public boolean showWarnings()
	{
		String value = getPropertyString(ShowWarnings,"True");  
        return (value.compareToIgnoreCase("True")==0);  		
	}
	/**
	 * Switches the dialog warnings on or off.
	 * @param value The true, if warning should be enabled, otherwise false.
	 */
	public void setShowWarnings(boolean value)
	{
		if (value)        
			setPropertyString(ShowWarnings,"True"); 
		else 
			setPropertyString(ShowWarnings,"False"); 		
	}
	/**
	 * Returns true, if errors should be reported if a delete from the scheduler has failed.
	 * @return True, if errors should be reported (false per default), otherwise false.
	 */
	public boolean errorOnDeletionFromScheduler()
	{
		String value = getPropertyString(ErrorDeleteFromScheduler,"False");  
		return (value.compareToIgnoreCase("True")==0);  		
	}
	/**
	 * Switches on the error reporting for a flow deletion of the scheduler failed.
	 * @param value The true, if warning should be enabled, otherwise false.
	 */
	public void setErrorOnDeletionFromScheduler(boolean value)
	{
		if (value)        
			setPropertyString(ErrorDeleteFromScheduler,"True"); 
		else 
			setPropertyString(ErrorDeleteFromScheduler,"False"); 		
	}
	/**
	 * Returns true, if warnings should be shown when a flow is changed.
	 * @return True, if an additional dialogs should be shown, otherwise false.
	 */
	public boolean showFlowWarnings()
	{
		String value = getPropertyString(ShowFlowWarnings,"True");  
        return (value.compareToIgnoreCase("True")==0);  		
	}
	/**
	 * Switches the additional flow change warnings on or off.
	 * @param value The true, if flow warnings should be enabled, otherwise false.
	 */
	public void setShowFlowWarnings(boolean value)
	{
		if (value)        
			setPropertyString(ShowFlowWarnings,"True"); 
		else 
			setPropertyString(ShowFlowWarnings,"False"); 		
	}
	/**
	 * Return the maximum number of predecessors per job
	 */
	public int getMaximumPredecessorsPerJob()
	{
		return getPropertyInt(MaxPredecessorsPerJob,50);
	}
	/**
	 * Sets the number of predecessors per job
	 */
	public void setMaximumPredecessorsPerJob(int num)
	{
		setPropertyInt(MaxPredecessorsPerJob,num);
	}
	
	/**
	 * Set the directory for retrieving flow definition files. 
	 * @param outdir The directory name. An empty name signals that this option has
	 * no result.
     */
    public void setFlowDefinitionDirectory(String outdir)
    {
    	// Null is stored as the empty string, and the getter returns that empty string to mean
    	// "not set".
    	setPropertyString(OutputDir, (outdir != null) ? outdir : "");
    }
	/**
	 * Get the file input directory for the flow definition file. 
	 * @return The directory name. An empty name signals that this option has
	 * no result.
	 */
    public String getFlowDefinitionDirectory()
    {
    	// Get the flow properties file name.
    	String outdir = getPropertyString(OutputDir,"");
    	return outdir;
    }
    
    /**
	 * Set a filename check for invalid characters.
	 * @param value True, if you want to check for illegal characters.
     */
    public void setSourceFilenameCheckCharacters(boolean value)
    {
		if (value)        
			setPropertyString(CheckFilename,"True");
		else 
			setPropertyString(CheckFilename,"False");		
    }
	/**
	 * Check for filenames for invalid characters
	 * @return True, if filenames should be checked for invalid characters.
     */
    public boolean sourceFilenameCheckCharacters()
    {
    	String flag = getPropertyString(CheckFilename,"True");
    	return (flag.compareToIgnoreCase("True")==0);
    }
    /**
	 * Set a filename check for invalid characters. If this flag is 
	 * on, then only a warning is given on invalid filenames. If the flag is off,
	 * filenames with invalid characters are not allowed.
	 * @param value True, if only a warning should be the result.
     */
    public void setSourceFilenameCheckWarning(boolean value)
    {
		if (value)        
			setPropertyString(InvalidFilenameOnlyWarn,"True");
		else 
			setPropertyString(InvalidFilenameOnlyWarn,"False");		
    }
	/**
	 * If this flag is on, then only a warning is given on invalid filenames. 
	 * @return True, if only a warning should be the result.
     */
    public boolean sourceFilenameCheckWarning()
    {
    	String flag = getPropertyString(InvalidFilenameOnlyWarn,"True");
    	return (flag.compareToIgnoreCase("True")==0);
    }
	/**
	 * Sets the time orientation of the appserver resource 
     * to client or server.
	 * @param client True, if time zone should be based on client time zone.
     */
    public void setTimezoneOrientationToClient(boolean client)
    {
		if (client)        
			setPropertyString(TimezoneOrientation,Tzclient);
		else 
			setPropertyString(TimezoneOrientation,Tzserver);		
    }
    /**
	 * Returns true if the appserver resource time zone orientation refers
	 * to the client timezone.
     */
    public boolean isTimezoneOrientationToClient()
    {
    	// With nothing stored the orientation is client. Any stored text other than "client",
    	// ignoring case, counts as server.
    	String value = getPropertyString(TimezoneOrientation,Tzclient);
    	return (value.compareToIgnoreCase(Tzclient)==0);
    }
    /**
	 * Returns the current time orientation for the server resource. Either
	 * "server" or "client".
     */
    public String getTimezoneOrientation()
    {
    	// The result is normalised to one of the two constants, so callers can compare with exact
    	// case even if the stored text differs in case.
    	String value = getPropertyString(TimezoneOrientation,Tzclient);
    	if (value.compareToIgnoreCase(Tzclient)==0) 
    		return Tzclient;
    	else 
    		return Tzserver;
    }
    
    /**
     * Returns true or false if the AppServer resource is selected. Falls back
     * to the schedule manager setting if no value is stored.
     * @return true if the AppServer resource is selected for AppServer connecting.
     */
    public boolean isAppServerResource()
    {
    	// The schedule manager value is used only while nothing is stored under this key, and
    	// false is used when no manager is set. Once a value has been stored, the manager's value
    	// no longer affects the result.
    	boolean flag = getPropertyBoolean(AppServerResource,
    			(m_mgr != null) ? m_mgr.isAppServerResource() : false);
    	return flag;
    }
    /**
     * Set the value for the AppServer resource switch. Sets this value in the
     * schedule manager directly.
     * 
     * @param flag The value will be set in the user options and schedule
     * manager.
     */
    public void setAppServerResource(boolean flag)
    {
        // The value is stored first and then pushed into the manager, so both agree afterwards.
        // Without a manager the value is only stored.
        setPropertyBoolean(AppServerResource, flag);
        if (m_mgr != null)
        	m_mgr.setAppServerResource(flag);
    }
    
    /**
	 * Returns the use of a portable time event.
	 */
	public boolean usePortableTimeEvent()
	{
        boolean flag = getPropertyBoolean(PortableTimeEvent,false);
        return flag;		
	}
	/**
	 * Sets the use of a portable time event.
	 */
	public void setPortableTimeEvent(boolean flag)
	{
		setPropertyBoolean(PortableTimeEvent, flag);
	}
	/**
	 * Returns the use of flow scoping.
	 */
	public boolean useFlowScoping()
	{
        boolean flag = getPropertyBoolean(FlowScoping,false);
        return flag;		
	}
	/**
	 * Sets the use of flow scoping.
	 */
	public void setFlowScoping(boolean flag)
	{
		setPropertyBoolean(FlowScoping, flag);
	}
	/**
	 * Sets the maximum timeout for status checks in the Job Flow Service.
	 * @param num The timeout for the status check. 
	 */
	public void setStatusCheckTimeout(int num)
	{
       setPropertyInt(StatusCheckTimeout, num);
	}
	/**
	 * Gets the maximum timeout for status checks in the Job Flow Service.
	 * @return The timeout for the status check, 0 by default. 
	 */
	public int getStatusCheckTimeout()
	{
       int num = getPropertyInt(StatusCheckTimeout,0);
	   return num;
	}
	/**
	 * Sets the refresh cycle for checking the status of Job Flow Service calls.
	 * @param num The status check cycle.
	 */
	public void setStatusCheckCycle(int num)
	{
       setPropertyInt(StatusCheckCycle, num);
	}
	/**
	 * Get the refresh cycle for checking the status of Job Flow Service calls.
	 * @return The status check cycle.
	 */
	public int getStatusCheckCycle()
	{
       int num = getPropertyInt(StatusCheckCycle,10);
	   return num;
	}
	/**
	 * Get the maximum number of entries for the flow history.
	 * @return The maximum number of flow history entries.
	 */
	public int getMaxFlowHistory()
	{
       int num = getPropertyInt(MaxHistoryFlows,9999);
	   return num;
	}
	/**
	 * Sets the maximum number of entries for the flow history.
	 * @param num The maximum number of flow history entries.
	 */
	public void setMaxFlowHistory(int num)
	{
       setPropertyInt(MaxHistoryFlows, num);
	}
	/**
	 * Get the maximum number of history entries per flow.
	 * @return The maximum number of history entries per flow.
	 */
	public int getMaxHistoryForFlow()
	{
	   int num = getPropertyInt(MaxHistoryForFlow,25);
	   return num;
	}
	/**
	 * Sets the maximum number of history entries per flow.
	 * @param num The maximum number of history entries per flow.
	 */
	public void setMaxHistoryForFlow(int num)
	{
       setPropertyInt(MaxHistoryForFlow, num);
	}
	/**
	 * Gets the default standard output filename for new jobs.
	 * @return The default name or null.
	 */
	public String getDefaultStandardOutfile()
	{
	   String filename = getPropertyString(DefaultStandardOutfile,"");
	   // An empty stored value is turned into null, so callers see null both for an unset key and
	   // for a key stored as empty.
	   if (filename != null && filename.length() > 0)
	   	return filename; 
	   	else return null;
	}
	
	/**
	 * Sets the default standard output filename for new jobs.
	 * @param filename The default name. 
	 */
	public void setDefaultStandardOutfile(String filename)
	{
       setPropertyString(DefaultStandardOutfile, filename);
	}
	/**
	 * Gets the default standard error filename for new jobs.
	 * @return The default name or null.
	 */
	public String getDefaultStandardErrfile()
	{
	   String filename = getPropertyString(DefaultStandardErrfile,"");
	   if (filename != null && filename.length() > 0)
	   	return filename; 
	   	else return null;
	}
	
	/**
	 * Sets the default standard error filename for new jobs.
	 * @param filename The default name. 
	 */
	public void setDefaultStandardErrfile(String filename)
	{
       setPropertyString(DefaultStandardErrfile, filename);
	}
	
	/**
	 * Gets the last scheduling server.
	 * @return The name or null.
	 */
	public String getLastSchedulingServer()
	{
	   String schedulingserver = getPropertyString(LastSchedulingServer,"");
	   if (schedulingserver != null && schedulingserver.length() > 0)
	   	return schedulingserver; 
	   	else return null;
	}
	
	/**
	 * Sets the last scheduling server.
	 * @param schedulingserver The server name. 
	 */
	public void setLastSchedulingServer(String schedulingserver)
	{
       setPropertyString(LastSchedulingServer, schedulingserver);
	}
	
	/**
	 * Gets the last batch server.
	 * @return The name or null.
	 */
	public String getLastBatchServer()
	{
	   String batchserver = getPropertyString(LastBatchServer,"");
	   if (batchserver != null && batchserver.length() > 0)
	   	return batchserver; 
	   	else return null;
	}
	
	/**
	 * Sets the last batch server.
	 * @param batchserver The server name. 
	 */
	public void setLastBatchServer(String batchserver)
	{
       setPropertyString(LastBatchServer, batchserver);
	}
	/**
	 * Gets the last deployment directory.
	 * @return The name or null.
	 */
	public String getLastDeploymentDirectory()
	{
	   String directory = getPropertyString(LastDeploymentDirectory,"");
	   if (directory != null && directory.length() > 0)
	   	return directory; 
	   	else return null;
	}
	
	/**
	 * Sets the last deployment directory.
	 * @param directory The directory name. 
	 */
	public void setLastDeploymentDirectory(String directory)
	{
       setPropertyString(LastDeploymentDirectory, directory);
	}
	/**
	 * Gets the last source directory.
	 * @return The name or null.
	 */
	public String getLastSourceDirectory()
	{
	   String directory = getPropertyString(LastSourceDirectory,"");
	   if (directory != null && directory.length() > 0)
	   	return directory; 
	   	else return null;
	}
	
	/**
	 * Sets the last source directory.
	 * @param directory The directory name. 
	 */
	public void setLastSourceDirectory(String directory)
	{
       setPropertyString(LastSourceDirectory, directory);
	}
	/**
	 * Gets the last flow folder location.
	 * @return The name or null.
	 */
	public String getLastFlowFolderLocation()
	{
	   // With nothing stored, the schedule manager's default folder is returned. A value
	   // explicitly stored as empty still yields null.
	   String folder = getPropertyString(LastFlowFolderLocation, ScheduleManager.getDefaultFolder());
	   if (folder != null && folder.length() > 0)
	   	return folder; 
	   	else return null;
	}
	
	/**
	 * Sets the last flow folder location.
	 * @param folder The name. 
	 */
	public void setLastFlowFolderLocation(String folder)
	{
       setPropertyString(LastFlowFolderLocation, folder);
	}
	/**
	 * Gets the last folder location.
	 * @return The name or null.
	 */
	public String getLastFolderLocation()
	{
	   String folder = getPropertyString(LastFolderLocation,"");
	   if (folder != null && folder.length() > 0)
	   	return folder; 
	   	else return null;
	}
	
	/**
	 * Sets the last folder location.
	 * @param folder The name. 
	 */
	public void setLastFolderLocation(String folder)
	{
       setPropertyString(LastFolderLocation, folder);
	}
	/**
	 * Returns the default flow rule to activate.
	 * @return FilterSelector with all or no flow rule activated.
	 */
	public FilterSelector getDefaultFlowsRule()
	{
	    // Flows default to the none rule. Any stored text other than NONERULE, ignoring case,
	    // selects the all rule, whereas isDefaultFlowsAll reports true only for ALLRULE. A stored
	    // value matching neither therefore gives the all selector while isDefaultFlowsAll returns
	    // false.
	    String value = getPropertyString(DefaultFlowFilterRule,NONERULE);  
        if (value.compareToIgnoreCase(NONERULE)==0) 
			return getNoFlowsRule();
        else return getAllFlowsRule();
	}
	/**
	 * Checks if the any flow rule is activated as default filter with all flow visible.
	 * @return True, for default is all filter.
	 */
	public boolean isDefaultFlowsAll()
	{
	    String value = getPropertyString(DefaultFlowFilterRule,NONERULE);      
        if (value.compareToIgnoreCase(ALLRULE)==0) 
			return true;
        else return false;
	}
	/**
	 * Sets the default flow rule to activate.
	 * @param all True, for the any FilterSelector rule to be activated.
	 */
	public void setDefaultFlowsRule(boolean all)
	{
		if (all) 
			setPropertyString(DefaultFlowFilterRule,ALLRULE); 
		else setPropertyString(DefaultFlowFilterRule,NONERULE);		
	}
	/**
	 * Returns the default job rule to activate.
	 * @return FilterSelector with all or no job rule activated.
	 */
	public FilterSelector getDefaultJobsRule()
	{
	    // Jobs default to the all rule, the opposite of flows. Any stored text other than ALLRULE,
	    // ignoring case, selects the none rule.
	    String value = getPropertyString(DefaultJobFilterRule,ALLRULE);  
        if (value.compareToIgnoreCase(ALLRULE)==0) 
			return getAllJobsRule();
        else return getNoJobsRule();
	}
	/**
	 * Checks if the any job rule is activated as default filter with all jobs visible.
	 * @return True, for default is all filter.
	 */
	public boolean isDefaultJobsAll()
	{
	    String value = getPropertyString(DefaultJobFilterRule,ALLRULE);      
        if (value.compareToIgnoreCase(ALLRULE)==0) 
			return true;
        else return false;
	}
	/**
	 * Sets the default job rule to activate.
	 * @param all True, for the any FilterSelector rule to be activated.
	 */
	public void setDefaultJobsRule(boolean all)
	{
		if (all) 
			setPropertyString(DefaultJobFilterRule,ALLRULE); 
		else setPropertyString(DefaultJobFilterRule,NONERULE);		
	}
	/**
	 * Returns the available flow selector filters.
	 * @return ArrayList with available filters
	 */
	public List<FilterSelector> getFlowFilters()
	{
		return getFilters(FlowFilters);
	}
	/**
	 * Returns the flow selector filter for a specified name
	 */
	public FilterSelector getFlowFilter(String filterName)
	{
		// The reserved names are compared with exact case and are answered with newly built
		// selectors, not stored ones. Any other name is looked up under its definition key.
		if (filterName.compareTo(m_anyFlowName) == 0)
			return getAllFlowsRule();
		if (filterName.compareTo(m_noFlowsName) == 0)
			return getNoFlowsRule();
		return getFilter(FlowFilters,filterName);
	}		
	/**
	 * Returns the available job selector filters.
	 * @return The list with available filters
	 */
	public List<FilterSelector> getJobFilters()
	{
		return getFilters(JobFilters);
	}
	/**
	 * Returns the job selector filter for a specified name
	 */
	public FilterSelector getJobFilter(String filterName)
	{
		if (filterName.compareTo(m_anyJobName) == 0)
			return getAllJobsRule();
		if (filterName.compareTo(m_noJobsName) == 0)
			return getNoJobsRule();
		return getFilter(JobFilters,filterName);
	}
	/** Directly fetch one filter definition */
	private FilterSelector getFilter(String propName, String filterName)
	{
		// A name without a stored definition yields an empty definition text, and the selector is
		// still returned, never null.
		String content = getPropertyString(buildKey(propName,filterName),"");
		FilterSelector filter = new FilterSelector(filterName);
		filter.initFromDefinition(content,true);
		return filter;
	}
	/** Fetches all filters for a specific entity */
	private List<FilterSelector> getFilters(String propName)
	{
		// The list always starts with the entity's all and none selectors, followed by the stored
		// names in their stored order.
		ArrayList<FilterSelector> filters = new ArrayList<FilterSelector>(2);
		FilterSelector filterAll = propName.equals(JobFilters) ? getAllJobsRule() : getAllFlowsRule();
		filters.add(filterAll);
		FilterSelector filterNone = propName.equals(JobFilters) ? getNoJobsRule() : getNoFlowsRule();
		filters.add(filterNone);
		// Filter names are stored as a colon separated list
		String filterNames = getPropertyString(propName,"");
		int start = 0;
		while (start != -1)
		{
			// Splitting on ':' means a stored name can never contain a colon. For "A::B:" the loop
			// yields "A", "", "B" and "", and the empty entries are skipped by the length check
			// below.
			int index = filterNames.indexOf(':', start);
			String name = "";
			if (index == -1)
			{
				name = filterNames.substring(start);
				// Setting start to -1 ends the loop after the last segment. An empty list property
				// yields one empty name, which is skipped.
				start = -1;
			}
			else
			{
				name = filterNames.substring(start, index);
				start = index + 1;
			}
			if (name.length() > 0)
			{
				String content = getPropertyString(buildKey(propName,name),"");
				FilterSelector filter = new FilterSelector(name);
				filter.initFromDefinition(content,true);
				filters.add(filter);
			}
		}
		return filters;
	}
	/** Calculate specific key for storage */
	private String buildKey(String prefix, String name)
	{
		// For example, buildKey("RootNode", "Daily") gives "RootNode_Daily".
		return prefix+"_"+name;
	}
	/** Calculate filter name based on filter key */
	private String parsePropName(String prefix, String key)
	{
		// This is the inverse of buildKey: it drops the prefix and the underscore, so
		// "RootNode_Daily" with prefix "RootNode" gives "Daily".
		return key.substring(prefix.length()+1);
	}
	/**
	 * Updates the selector filters for changes. The built-in all and none
	 * filters cannot be changed and a false is returned for them.
	 * @param filter The filter instance.
	 * It will only be stored if needed.
	 * @return True, if the filter was saved successfully or unchanged.
	 */
	public boolean updateFilter(FilterSelector filter, String propName)
	{
		// Only the two list properties are accepted. Any other propName returns false without
		// writing anything.
		if (propName.compareTo(FlowFilters)!= 0 &&
			propName.compareTo(JobFilters)!= 0)
			return false;
		String newcontent = filter.generateDefinition();
		String filterName = filter.toString();
		String filterKey = buildKey(propName,filterName);
		String oldcontent = getPropertyString(filterKey,"");
		// The file is written only when the definition text changed. The reserved-name check comes
		// after the comparison, so an unchanged built-in filter still returns true. Only the
		// definition key is written; the name list is left as it is, so a name that is not already
		// listed does not appear in getFilters.
		if (oldcontent.compareTo(newcontent)!=0)
		{
			if (filterName.compareTo(ALLRULE) == 0 ||
				filterName.compareTo(NONERULE) == 0)
				return false;
			setPropertyString(filterKey,newcontent);
			saveExisting();
		}
		return true;
	}
	/**
	 * Stores the selector filter at the configuration file. If the filter
	 * already exists, it is overwritten. If the filter succeeds, the result is true.
	 * @param filter The filter instance.
	 * @return True, if the filter was saved successfully.
	 */
	public boolean writeFilter(FilterSelector filter, String propName)
	{
		if (propName.compareTo(FlowFilters)!= 0 &&
			propName.compareTo(JobFilters)!= 0)
			return false;
		String filterName = filter.toString();
		if (filterName.compareTo(ALLRULE) == 0 ||
			filterName.compareTo(NONERULE) == 0)
			return false;
		String content = filter.generateDefinition();
		String filterKey = buildKey(propName,filterName);
		// The definition is written before the name list is touched. The single saveExisting at
		// the end persists both changes together.
		setPropertyString(filterKey,content);
		String mainProp = getPropertyString(propName,""); 
		if (mainProp.length() > 0)
		{
			// Only add name if not already present
			if ((":" + mainProp + ":").indexOf(":" + filterName + ":") == -1)
			{
				// Names are joined with ':'. The first name is stored without a separator, so an
				// empty list becomes "Daily" and then "Daily:Weekly".
				mainProp = mainProp + ":" + filterName;
				setPropertyString(propName,mainProp);
			}
		}
		else setPropertyString(propName,filterName);
		saveExisting();
		return true;
	}
	/**
	 * Removes the entity from the permanent configuration file.
	 * @param filter The selected filter, which contains a name.
	 *               If it is null, it will be ignored.
	 * @return True, if all went well.
	 */
	public boolean removeFilter(FilterSelector filter, String propName)
	{
		if (propName.compareTo(FlowFilters)!= 0 &&
			propName.compareTo(JobFilters)!= 0)
			return false;
		// A null filter returns true before saveExisting, so nothing is written to the file.
		if (filter == null)
			return true;
		String filterKey = buildKey(propName,filter.toString());
		removeProperty(filterKey);
		// This recovers the same name as filter.toString() by stripping the prefix from the key
		// just built.
		String filterName = parsePropName(propName,filterKey);
		String mainProp = getPropertyString(propName,""); 
		// Removing the last name cuts off the preceding colon: "A:B" becomes "A". Removing the
		// only name leaves "". Removing a middle name keeps both neighbouring colons: "A:B:C"
		// becomes "A::C", and getFilters skips the empty entry.
		int start = (":" + mainProp + ":").indexOf(":" + filterName + ":");
		if (start != -1)
		{
			int end = mainProp.indexOf(':', start);
			if (end == -1)
			{
				mainProp = (start > 0) ? mainProp.substring(0,start-1) : "";
			}
			else
			{
				String temp = mainProp.substring(0,start)+mainProp.substring(end);
				mainProp = temp;
			}
			// Removing the first name leaves a leading colon (":B" from "A:B"), which is stripped
			// here.
			if (mainProp.length()>0 && mainProp.charAt(0)==':')
			 mainProp = mainProp.substring(1);
			// Save modified filter list
			setPropertyString(propName,mainProp);			
		}
		// The file is saved even when the name was not in the list, so the removal of the
		// definition key is still persisted.
		saveExisting();
		return true;
	}
	/**
	 * Returns the internal filter selector rule for no flows.
	 * (static usage in filternames)
	 */	
	static public FilterSelector getNoFlowsRule()
	{
		// The four built-in selectors are newly built on every call. They differ only in the
		// column model, their name and the second FilterRule argument (0 for the none rules, 1 for
		// the all rules).
		FilterRule noFlows = new FilterRule(FlowColumnSelectorModel.getColumnNameForKey(0), 0, "");
		return new FilterSelector(m_noFlowsName, noFlows);		
	}
	/**
	 * Returns the internal filter selector rule for all flows.
	 * (static usage in filternames)
	 */	
	static public FilterSelector getAllFlowsRule()
	{
		FilterRule anyFlow = new FilterRule(FlowColumnSelectorModel.getColumnNameForKey(0), 1, "");
		return new FilterSelector(m_anyFlowName, anyFlow);		
	}
	/**
	 * Returns the internal filter selector rule for no jobs.
	 * (static usage in filternames)
	 */	
	static public FilterSelector getNoJobsRule()
	{
		FilterRule noJobs = new FilterRule(JobColumnSelectorModel.getColumnNameForKey(0), 0, "");
		return new FilterSelector(m_noJobsName, noJobs);		
	}
	/**
	 * Returns the internal filter selector rule for all jobs.
	 * (static usage in filternames)
	 */	
	static public FilterSelector getAllJobsRule()
	{
		FilterRule anyJob = new FilterRule(JobColumnSelectorModel.getColumnNameForKey(0), 1, "");
		return new FilterSelector(m_anyJobName, anyJob);		
	}
}
