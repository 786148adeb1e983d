package com.ralnoro.scheduler.api.servers;

import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.ip.IPScheduler;
import com.ralnoro.scheduler.api.servers.ip.PIPScheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GeneralUtilities;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.net.PasswordAuthentication;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This file provides some boiler plate code that a full implemenation
 * of the Scheduler interface will want to use.
 *
 */
public abstract class SchedulerIMPL implements Scheduler {
    /**
     * Static initializers run in textual order, so the block that reads the name constants must
     * stay below this one; placed above it, m_bundle would still be null there. A missing key
     * throws MissingResourceException while the class loads, so every key read in the static
     * blocks must exist in the bundle.
     */
    private static final ResourceBundle m_bundle;
    
    static {
        // The bundle is looked up beside this class, e.g.
        // "com.ralnoro.scheduler.api.servers.PropertyBundle", for the default locale when the class
        // loads.
        String strClassName = SchedulerIMPL.class.getName();
        String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
        String strBundlePath = strPackageName + ".PropertyBundle";
        m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());                
    }
    // This object provides a link to the meta-data on server-component
    // which owns this implentation-scheduler
    protected SchedulerServerInfo m_schedulingServer;
    protected String m_subType = null;
    protected String m_productName = null;
    protected String m_softwareVersion = null;
    protected int m_majorVersion = 0;
    protected int m_minorVersion = 0;
    protected boolean m_appServerResource = false;
    protected boolean m_connected = false;    
    protected boolean m_defaultsSet = false;

    /**
     * The default size of a line for allocating resources.
     */
	public static final int DefaultLineBufferSize = 1024;
	
    /** contains String of characters that are invalid in general names */
    public static final String INVALIDCHARACTERS;
    
    /** contains String of characters that are invalid in file names */
    public static final String INVALIDFILENAMECHARACTERS;
    
    /** contains String of characters that are invalid in flow names */
    public static final String INVALIDFLOWNAMECHARACTERS;
    
    /** contains String of characters that are invalid in job names */
    public static final String INVALIDJOBNAMECHARACTERS;
    
    /** contains the character to use to substitute invalid characters */
    public static final char SUBCHAR;
    
    static {
        INVALIDCHARACTERS = m_bundle.getString("SchedulerIMPL.invalidCharacters.lcl");
        INVALIDFILENAMECHARACTERS = m_bundle.getString("SchedulerIMPL.invalidFileNameCharacters.lcl");
        INVALIDFLOWNAMECHARACTERS = m_bundle.getString("SchedulerIMPL.invalidFlowNameCharacters.lcl");
        INVALIDJOBNAMECHARACTERS = m_bundle.getString("SchedulerIMPL.invalidJobNameCharacters.lcl");
        // Only the first character of the substitution entry is kept here, so the entry must be
        // non-empty; the replaceInvalidCharacters methods use the whole entry instead.
        SUBCHAR = m_bundle.getString("SchedulerIMPL.substitutionCharacter.txt").charAt(0);        
    }
    
    /**
     * This is the constructor.  The meta-data on the scheduling server
     * is packaged into this instance.
     *
     * @param info A SchedulerServerInfo which is extracted from the scheduling server definition
     */
    public SchedulerIMPL(final SchedulerServerInfo info) {
        // The reference is kept, so credentials set through this class change the caller's object.
        m_schedulingServer = info;
    }
    public boolean areDefaultsSet() {
        return m_defaultsSet;
    }
    public void setDefaultsSet(final boolean value) {
        m_defaultsSet = value;
    }
    /**
     * This method defines the condition-string for a file-event.
     *
     * @param  filename  the name of the file to monitor
     * @param  type  the monitored attribute
     * @param  operator  the comparison operator
     * @param  value  the value against which the operator compares
     * @return  the definition string
     * @exception  SchedulerException if the filename is missing
     * @see FileEventInfo
     */
    public String createFileConditionString(final String filename, final int type, final int operator, final long value) throws SchedulerException {
        // Only the filename is checked; the other arguments go to FileEventInfo as given.
        if (filename != null) {
            final FileEventInfo fei = new FileEventInfo(m_schedulingServer, filename,type,operator,value);
            return fei.generateDefinition();
        }
        throw new SchedulerException("MISSING FILENAME IN createFileConditionString()");
    }
    /**
     * This method extracts the filename from an externalized file-event definition string.
     *
     * @param  conditionString  the input dependency string
     * @return the filename portion
     */
    public String getFileNameFromConditionString(final String conditionString) {
        // Each of these getters parses the string anew, so reading all four parts parses it four
        // times.
        final FileEventInfo fei = new FileEventInfo();
        fei.initFromDefinition(conditionString);
        return fei.getFileName();
    }
    /**
     * This methods returns the type of file-test from an externalized file-event definition string.
     * @param conditionString
     * @return The type for the FileEvent
     */
    public int getFileTypeFromConditionString(final String conditionString) {
        final FileEventInfo fei = new FileEventInfo();
        fei.initFromDefinition(conditionString);
        return fei.getEventType();
    }
    /**
     * This methods returns the FileEventInfo operator code from an externalized file-event definition string.
     * @param conditionString
     * @return the operator code
     */
    public int getFileOperatorFromConditionString(final String conditionString) {
        final FileEventInfo fei = new FileEventInfo();
        fei.initFromDefinition(conditionString);
        return fei.getOperator();
    }
    /**
     * This methods returns the value from an externalized file-event definition string.
     * @param conditionString
     * @return the THRESHOLD value
     */
    public long getFileValueFromConditionString(final String conditionString) {
        final FileEventInfo fei = new FileEventInfo();
        fei.initFromDefinition(conditionString);
        return fei.getValue();
    }
    /**
     * This method builds a time condition string.
     * @param  calname  the custom calender name
     * @param  username  the holder of the run-calendar
     * @param  hour  a comma-delimited list of hours
     * @param  minutes a comma-delimited list of minutes
     * @param  duration the duration
     * @return the condition string --- format is "calname@username:hour:minutes:duration"
     */
    public String createConditionString(final String calname, final String username, final String hour, final String minutes, final String duration) {
        return createConditionString(calname,username,hour,minutes,duration,null,null);
    }
    /**
     * This method builds a time condition string.
     * @param  calname  the custom calender name
     * @param  username  the holder of the run-calendar
     * @param  hour  a comma-delimited list of hours
     * @param  minutes a comma-delimited list of minutes
     * @param  duration the duration
     * @param  timezone the timezone (ignored by this implementation)
     * @return the condition string --- format is "calname@username:hour:minutes:duration"
     */
    public String createConditionString(final String calname, final String username, final String hour, final String minutes, final String duration, final String timezone) {
        return createConditionString(calname,username,hour,minutes,duration,null,timezone);
    }
    /**
     * This method builds a time condition string.
     * @param  calname  the custom calender name
     * @param  username  the holder of the run-calendar
     * @param  hour  a comma-delimited list of hours
     * @param  minutes a comma-delimited list of minutes
     * @param  duration the duration
     * @param  occur  the occurrence (ignored by this implementation)
     * @param  timezone the timezone (ignored by this implementation)
     * @return the condition string --- format is "calname@username:hour:minutes:duration"
     */
    public String createConditionString(final String calname, final String username,
        final String hour, final String minutes, final String duration, final String occur, final String timezone) {
        // E.g. "cal@bob:8:30:60"; occur and timezone are not written, and null arguments appear as
        // "null". The getters below split on the first '@' and the following ':' characters, so
        // names must hold neither for the parts to be read back.
        final Object[] args = {calname,username,hour,minutes,duration};
        return java.text.MessageFormat.format("{0}@{1}:{2}:{3}:{4}",args);
    }
    /**
     * This method parses the callender-name from its definition
     * @param  conditionString
     * @return the calender-name
     */
    public String getCalNameFromConditionString(final String conditionString) {
        // No '@', or '@' first (an empty calendar name), gives null. Only the calendar name is
        // trimmed.
        final int endindex = conditionString.indexOf("@");
        if (endindex <= 0) {
            return null;
        }
        final String calname = conditionString.substring(0,endindex).trim();
        return calname;
    }
    /**
     * This method parses the user (or group) portion from the conditionString
     * @param  conditionString
     * @return the user or group
     */
    public String getUserNameFromConditionString(final String conditionString) {
        final int startindex = conditionString.indexOf("@");
        if (startindex <= 0) {
            return null;
        }
        // The substring still starts with '@', which index 1 skips; "cal@bob:8:30:60" gives "bob".
        String user = conditionString.substring(startindex);
        final int endindex = user.indexOf(":");
        if (endindex < 0) {
            return null;
        }
        user = user.substring(1,endindex);
        return user;
    }
    /**
     * This method parses the "hour" portion from the conditionString
     * @param  conditionString
     * @return the hour-list; items are comma-delimited
     */
    public String getHourFromConditionString(final String conditionString) {
        int startindex = conditionString.indexOf("@");
        if (startindex <= 0) {
            return null;
        }
        String temp = conditionString.substring(startindex);
        startindex = temp.indexOf(":");
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        final int endindex = temp.indexOf(":");
        if (endindex < 0) {
            return null;
        }
        // Semicolons in the stored list come back as commas, e.g. "8;12" gives "8,12"; minutes are
        // handled the same way.
        final String hour = GeneralUtilities.replaceString(temp.substring(0,endindex),";",","); //changes semicolons to commas
        return hour;
    }
    /**
     * This method converts an hour/minute specification ("*", a comma-delimited
     * list, an inclusive "A-B" range or a single value) into an array of numbers
     * @param  str the specification
     * @return the list of numbers
     */
    public int[] getListFromHourMinuteStr(String str) {
        // A '*' anywhere wins over any other syntax and always gives the 24 values 0 to 23.
        if (str.indexOf('*') >= 0) {
            return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 };
        }
        // Commas are tested before dashes, and only past the first character. Items are not
        // trimmed, so "8, 9" throws NumberFormatException, as does a list holding a range such as
        // "1-3,5"; "1,5,9" gives {1,5,9}.
        if (str.indexOf(",") > 0) {
        	String[] strlist = str.split(",");
        	int list[] = new int[strlist.length];
        	for (int x = 0; x < strlist.length; x++) {
        		list[x] = Integer.valueOf(strlist[x]).intValue();
        	}
        	return list;
        }
        // Ranges are inclusive: "8-11" gives {8,9,10,11}, and "11-8" gives an empty array. A dash
        // at index 0 is no range, so "-5" is read as the single value -5.
        if (str.indexOf("-") > 0) {
        	int dash = str.indexOf("-");
        	Integer firstNum = Integer.valueOf(str.substring(0, dash));
        	Integer lastNum = Integer.valueOf(str.substring(dash+1));
        	int list[] = new int[Math.max(0, lastNum.intValue() - firstNum.intValue() + 1)];
        	for (int x = firstNum.intValue(); x <= lastNum.intValue(); x++) {
        		list[x - firstNum.intValue()] = x;
        	}
        	return list;
        }
        // Anything else must be a single integer, otherwise NumberFormatException is thrown.
        return (new int[] { Integer.valueOf(str).intValue() });
    }
    /**
     * This method parses the minute(s) portion from the conditionString
     * @param  conditionString
     * @return the minute-list; items are comma-delimited
     */
    public String getMinuteFromConditionString(final String conditionString) {
        int startindex = conditionString.indexOf("@");
        if (startindex <= 0) {
            return null;
        }
        String temp = conditionString.substring(startindex);
        startindex = temp.indexOf(":");
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        startindex = temp.indexOf(":");
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        final int endindex = temp.indexOf(":");
        if (endindex < 0) {
            return null;
        }
        final String minute = GeneralUtilities.replaceString(temp.substring(0,endindex),";",",");
        return minute;
    }
    /**
     * This method parses the duration(s) portion from the conditionString
     * @param  conditionString
     * @return the duration
     */
    public String getDurationFromConditionString(final String conditionString) {
        int startindex = conditionString.indexOf("@");
        if (startindex <= 0) {
            return null;
        }
        String duration = null;
        String temp = conditionString;
        // Here colons are counted from the start of the whole string rather than from '@'; the
        // duration is the text after the third ':' up to a fourth one or the end, e.g. "60" from
        // "cal@bob:8:30:60".
        startindex = temp.indexOf(":");
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        startindex = temp.indexOf(":");
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        startindex = temp.indexOf(":");
        if (startindex < 0) {
            return null;
        }
        temp = temp.substring(startindex+1);
        final int endindex = temp.indexOf(":");
        if (endindex < 0) {
            duration = temp;
        }
        else {
            duration = temp.substring(0,endindex);
        }
        return duration;
    }
    /**
     * The base string format holds no occurrence or timezone, so both getters always return null.
     */
    public String getOccurrenceFromConditionString(final String conditionString) {
        return null;
    }
    public String getTimezoneFromConditionString(final String conditionString) {
        return null;
    }
    /**
     * This method removes a flow from the scheduler.
     * 
     * @param flow the deployed flow to remove
     * @return true if successfully removed
     */
    public boolean removeFlow(final DeployedFlow flow) throws SchedulerException
    {
        return removeFlow(flow.getInfo(),null);
    }
    /**
     * This method removes a flow from the scheduler.
     * 
     * @return true if successfully removed
     */
    public boolean removeFlow(final FlowInfo flow) throws SchedulerException
    {
        return removeFlow(flow,null);
    }
    /**
     * This method removes a flow from the scheduler.  The default
     * implementation ignores the trigger type and removes the flow
     * by its generated flow name.
     *
     * @param flow
     * @param triggerType the trigger type (ignored by default)
     * @return true if successfully removed
     */
    public boolean removeFlow(final FlowInfo flow, final String triggerType)  throws SchedulerException {
        // Removal goes by the generated name, so it must match the name the flow was scheduled
        // under, e.g. "bob:Nightly".
        return removeFlow(genFlowName(flow,this));
    }
    /**
     * With a domain for the server, that domain's identity is used and a missing identity gives
     * null; without a domain, the resolved user and the credentials held by the auth server are
     * used. The stored password is decoded to plain text. Every failure, including a missing
     * session context, gives null rather than an exception.
     */
    protected static PasswordAuthentication getUserConnection(final SchedulerServerInfo schedulingServer) {
        try {
            final SessionContextInterface sessionContext = MetaUtilities.getSessionContext();
            if (sessionContext == null) {
                return null;
            }
            final UserContextInterface userContext = sessionContext.getUserContext();
            
            final String domain = MetaUtilities.getDomain(schedulingServer);
            if (domain != null) {
                final UserIdentityInterface uId = userContext.getIdentityByDomain(domain);
                if (uId != null) {
                    final String user = (String)uId.getPrincipal();
                    final String pass = SasPasswordString.decode((String)uId.getCredential());
                    return new PasswordAuthentication(user.toString(), pass.toCharArray());
                }
                return null;
            }
            try {
                final String user = userContext.getResolvedUserId();
                final OMIServer server = (OMIServer)userContext.getAuthServer();
                final String pass = SasPasswordString.decode(server.getCredentials(user));
                return new PasswordAuthentication(user, pass.toCharArray());
            }
            catch (com.ralnoro.services.ServiceException e) {
                e.toString();
                return null;  // suppress the exception and return null
            }
        } catch (SecurityException e) {
            e.toString();
        } catch (SasPasswordEncodingException e) {
            e.toString();
        } catch (Exception ex) {
            ex.toString();
        }
        return null;
    }

    public void setAlternativeUserContext(final UserContextInterface user, final String domain) {
        // do nothing -- may be overridden
    }

    public boolean connectToSchedulingServer() throws SchedulerException {
        return maketheConnection();
    }
    public boolean connectToSchedulingServer(final PromptCallbackInterface prompt) {
        int rc = 0;
        // Each result of 0 leads to another attempt and, after a SchedulerException, another
        // message; only a connection, a cancel or another return code ends the loop.
        while (rc == 0) {
            try {
                rc = makeConnection(prompt);
            }
            catch (java.security.InvalidParameterException ex) {
                prompt.showResults(m_bundle.getString("SchedulerIMPL.CannotConnectToSchedulerTitle.txt"), new SchedulerResultSet(0,ex.getLocalizedMessage(),m_schedulingServer));
                return false;
            } catch (SchedulerException ex) {
                final Object[] options = {m_bundle.getString("SchedulerIMPL.Option.Okay.txt"),m_bundle.getString("SchedulerIMPL.Option.Cancel.txt")};
                final int response = prompt.promptMessage(ex.getLocalizedMessage(),m_bundle.getString("SchedulerIMPL.CannotConnectToSchedulerTitle.txt"), options);
                // Index 1 of the options is Cancel; any other response tries again.
                if (response == 1) {
                    return false; //user chose to cancel login...
                }
            }
        }
        if (rc == 1) {
            return true;
        }
        // Code 4 is reported as an unsupported operation naming the server; codes 2 and 3 return
        // false without a message.
        if (rc == 4) {
            String name = null;
            name = m_schedulingServer.getName();
            prompt.showResults(m_bundle.getString("SchedulerIMPL.CannotConnectToSchedulerTitle.txt"), new SchedulerResultSet(0,java.text.MessageFormat.format(m_bundle.getString("SchedulerIMPL.UnsupportedSchedulerOperation.fmt"),name),m_schedulingServer));
            return false;
        }
        return false;
    }
    /**
     * Return codes are 1 for connected, 0 for retry (blank user name entered or second login
     * failed), 2 when the user cancels the login, 3 for PIPScheduler, and 4 for IPScheduler or
     * when no prompt is given. connectToSchedulingServer loops while this returns 0.
     */
    public int makeConnection(final PromptCallbackInterface prompt) throws SchedulerException {
        int rc = 0;
        if (isConnected()) {
            rc = 1;            
        }
        else {
            rc = 0;
            if (maketheConnection()) {
                m_connected = true;
                rc = 1;
            }
            else {
                if (prompt == null) {
                    m_connected = false;
                    rc = 4;
                }
                else {
                    // PIPScheduler and IPScheduler are never asked for credentials; after the
                    // first attempt fails they get 3 or 4 straight away. PIPScheduler is tested
                    // first, so a class that is both gets 3.
                    if ((this instanceof PIPScheduler) == false && (this instanceof IPScheduler) == false) {
                        final String loginTitle =java.text.MessageFormat.format(m_bundle.getString("SchedulerIMPL.Logon.title.fmt"), m_schedulingServer.getName());
                        final String[] cred = prompt.promptLogin(loginTitle, m_schedulingServer.getUsername(), m_schedulingServer.getPassword());
                        // cred[0] is the prompt result, "1" meaning accepted, followed by user and
                        // password. A non-numeric cred[0] throws NumberFormatException. The
                        // entered credentials are stored even if the next attempt fails, so the
                        // following prompt shows them again.
                        final int promptrc = Integer.valueOf(cred[0]).intValue();                
                        if (promptrc == 1) {
                            m_schedulingServer.setUsername(cred[1]);
                            m_schedulingServer.setPassword(cred[2]);
                            // A blank user name leaves rc at 0, so the caller prompts again
                            // without trying to connect.
                            if  (cred[1].trim().length() == 0) {
                                m_connected = false;
                                rc = 0;
                            }
                            else {                        
                                if (maketheConnection()) {
                                    m_connected = true;
                                    rc = 1;
                                }
                            }
                        }
                        else {
                            m_connected = false;
                            rc = 2;
                        }
                    }
                    else {
                        if (this instanceof PIPScheduler) {
                            rc = 3;
                        }
                        else if (this instanceof IPScheduler) {
                            rc = 4;
                        }
                    }
                }
            }
        }
        return rc;
    }
    
    public boolean makeConnection(final ServerComponent sc, final String user, final String pass) throws SchedulerException {
        try {
            // A different server id gives false without touching the connection; a RemoteException
            // while reading the ids also gives false.
            if (sc.getId().compareTo(m_schedulingServer.getId()) != 0) {
                return false;
            }
            return (makeConnection(user, pass) == 1);
        }
        catch (java.rmi.RemoteException ex) {
            return false;
        }
    }
    public int makeConnection(final String user, final String pass) throws SchedulerException {
        boolean tryConnection = false;
        
        final String oldUser = m_schedulingServer.getUsername();
        
        // Reconnects only when no user is stored, the user differs, or there is no connection; the
        // same user already connected gets 1 without the password being checked. user and pass
        // must be non-null.
        if (oldUser == null || oldUser.compareTo(user) != 0 || m_connected == false) {
            tryConnection = true;
        }
        if (tryConnection) {
            // An empty password returns 3 before any existing connection is closed, so that
            // connection stays.
            if (pass.length() == 0) {
                return 3;
            }
            if (m_connected) {
                closeConnection();
            }
            m_connected = maketheConnection(user, pass);
        }
        return (m_connected)?1:0;
    }

    /**
     * The base version only clears the flag; makeConnection(user, pass) calls it before switching
     * users.
     */
    public boolean closeConnection() {
        m_connected = false;
        return true;
    }
    public boolean isConnected() {
        return m_connected;
    }
    public String getCurrentUserID() {
        return m_schedulingServer.getUsername();
    }
    public String getName() throws SchedulerException {
    	return m_schedulingServer.getName();
    }
    public String getHost() {
    	return m_schedulingServer.getHost();
    }
    /**
     * A utility method for generating output-spooling file for a batch job.
     * The "path" variant is also provided.
     *
     * @param bs     the BatchServer 
     * @param infile -i infile.sas
     * @return outfile
     */
    public static String getOutfile(final BatchServerInfo bs, final String infile) {
        String outfile = null;		
        // A trailing double quote is moved behind the suffix so the name stays quoted: "\"a.sas\""
        // gives "\"a.sas.out\"", and "a.sas" gives "a.sas.out".
        if (infile.endsWith("\"")) {
            outfile = infile.substring(0,infile.length()-1) + ".out\"";
        }
        else {
            outfile = infile + ".out";
        }
        return outfile;
    }
	
    /**
     * A utility method for generating output-spooling file for a batch job.
     *
     * @param path of the output spooling files
     * @param infile -i infile.sas
     * @return outfile
     */
    public static String getOutfile(final String path, final String infile){
        // Only the last '/'-separated part of the normalized input is kept and placed under path,
        // with no separator added when path already ends in '/'. E.g. path "/logs" and a
        // normalized "/jobs/a.sas" give "/logs/a.sas.out".
        String outfile = null;
        String sep = "/";
        if (path.endsWith("/")) {
            sep = "";
        }
        final String normFilename = CommandUtilities.normalizePath(infile,-1);
        int index = normFilename.lastIndexOf('/');
        index++;
        final String fileName = normFilename.substring(index);
        final String baseName = fileName;

        if (baseName.endsWith("\"")) {
            outfile = path + sep + baseName.substring(0,baseName.length()-1) + ".out\"";
        }
        else {
            outfile = path + sep + baseName + ".out";
        }
        return outfile;
    }
    /**
     * The credentials go onto the scheduler found through MetaUtilities, not onto
     * schedulingServer. Product name and versions are written back and the metadata updated only
     * when checkVersion returns true, yet true is returned either way; any exception is printed
     * and gives false.
     */
    public static boolean validateVersion(final ServerComponent schedulingServer, final String user, final String password) throws SchedulerException{
        if (schedulingServer == null) {
            return false;
        }
        try {
            final Scheduler scheduler = MetaUtilities.getSchedulingServer(schedulingServer);
            final SchedulerServerInfo info = scheduler.getServerComponent();
            info.setUsername(user);
            info.setPassword(password);
            
            if (scheduler.checkVersion((SchedulerIMPL)scheduler)) {
                schedulingServer.setProductName(scheduler.getProductName());
                schedulingServer.setSoftwareVersion(scheduler.getSoftwareVersion());
                schedulingServer.setMajor(scheduler.getMajorVersion());
                schedulingServer.setMinor(scheduler.getMinorVersion());
                schedulingServer.updateMetadataAll();                
            }
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public String getSubtype() {
        return m_subType;
    }
    public boolean setSubtype(final String type) {
        m_subType = type;
        return true;
    }
    public int getMajorVersion() {
        return m_majorVersion;
    }
    public boolean setMajorVersion(final int version) {
        m_majorVersion = version;
        return true;
    }
    public int getMinorVersion() {
        return m_minorVersion;
    }
    public boolean setMinorVersion(final int version) {
        m_minorVersion = version;
        return true;
    }    
    public String getProductName() {
        return m_productName;
    }
    public boolean setProductName(final String name) {
        m_productName = name;
        return true;
    }
    
    public String getSoftwareVersion() {
        return m_softwareVersion;
    }
    public boolean setSoftwareVersion(final String version) {
        m_softwareVersion = version;
        return true;
    }
    
    public boolean getAppServerResource() {
        return m_appServerResource;
    }
    public boolean setAppServerResource(final boolean flag) {
        m_appServerResource = flag;
        return true;
    }
    public abstract boolean checkVersion(SchedulerIMPL scheduler) throws SchedulerException;
    
    public void checkCircularDependencies(final FlowInfo flow, final String id) throws SchedulerException,java.security.InvalidParameterException    {
        MetaUtilities.checkCircularDependencies(flow,id);
    }
    public boolean isDebug() {
        return MetaUtilities.isDebug();
    }
    public static String createCircularDependencyMessage(final String firstSentence, final String successorObjects, final FlowInfo flow) throws SchedulerException {
        return FlowInfo.createCircularDependencyMessage(firstSentence,successorObjects,flow);
    }
    public void writeJCLFile(final JobInfo job,final String physicalName,
        final PasswordAuthentication pa) throws SchedulerException {
        // job is an instance of JobInfo, whereas the physicalName is the full path to the file
        // which receives the generated JCL
        String user = null;
        String password = null;
        IWorkspaceServer workspaceServer = null;
        
        // Every failure, including a null pa and a job with no connection found, ends as the same
        // SchedulerException naming the job. The connection opened here is closed at the end.
        try {
            ServerComponent sc = null;
            IWorkspace workspace = null;
            user = pa.getUserName();
            password = String.copyValueOf(pa.getPassword());
            try {
                final JFJob jfjob = MetaUtilities.getJFJob(job.getId());
                
                sc = CommandUtilities.getServerComponentForJob(jfjob) ;
                
                // The same identifier is used to look up the connection and to open the server, so
                // the two must stay in step.
                final TCPIPConnection connection = IWorkspaceServer.getTCPIPConnection(sc, "440196D4-90F0-11D0-9F41-00A024BB830C");
                
                if (connection == null) {
                    throw new
                        SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                            ));
                }
                
                final String host = connection.getHostName();
                final int port = connection.getPort();
                workspaceServer = new IWorkspaceServer(null, "440196D4-90F0-11D0-9F41-00A024BB830C", host, port);
                // The passed credentials are used here, not the ones stored for the scheduler.
                if (workspaceServer.makeConnection(user, password) == false) {
                    throw new
                        SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                      ,job.getName()
                        ));
                }
                workspace = workspaceServer.getWorkspace();
            } catch (final com.ralnoro.services.connection.InvalidCredentialsException e) {
                throw new
                    SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                ,job.getName()
                    ));
            } catch (final com.ralnoro.services.connection.FatalConnectionFactoryException e) {
                throw new
                    SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
            } catch (final com.ralnoro.metadata.remote.MdException e) {
                throw new
                    SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
                
            } catch (final java.rmi.RemoteException e) {
                throw new
                    SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
            }
            
            final com.ralnoro.iom.SAS.IFileService rio = workspace.FileService();
            
            // The JCL is generated on the workspace just opened and written to physicalName
            // through a fileref on that server, not through local file access.
            String jcl = DataStepProgramDeployer.GenerateJCLFromBatchServer(physicalName,user,sc,workspace);
            
            /* assign a fileref to the target file */
            final String filerefName = "LSFTMP0";
            final String accessMethodOrDevice = "DISK";
            final String hostOptions = "";
            final org.omg.CORBA.StringHolder assignedName = new org.omg.CORBA.StringHolder(filerefName);
            final IFileref fileref = rio.AssignFileref(filerefName,accessMethodOrDevice,physicalName,hostOptions,assignedName);
            /* open writer on filref */
            final com.ralnoro.iom.SAS.ITextStream file = fileref.OpenTextStream(com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForWriting,32767);
            file.Write(jcl);
            file.Close();
        }
        catch (final NullPointerException npe) {
            throw new
                SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                ,job.getName()    
                    ));
            
        }
        catch (final com.ralnoro.iom.SASIOMDefs.GenericError ge) {
            throw new
                SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
            
        }
        catch (final MdException mde) {
            throw new
                SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
        }
        catch (final java.rmi.RemoteException rme) {
            throw new
                SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                       ,job.getName()
                        ));
            
        }
        finally {
            if (workspaceServer != null && workspaceServer.isConnected()) {
                workspaceServer.closeConnection();
            }
        }
    }
    public void writeJCLFile(final JobInfo job, final String physicalName,
        final IWorkspace workspace) throws SchedulerException {
        try {
            // This variant uses the caller's workspace and the job's own user id and opens no
            // connection; failures are mapped the same way.
            final String user = job.getUserId();
            final JFJob jfjob = MetaUtilities.getJFJob(job.getId());
            final ServerComponent sc = CommandUtilities.getServerComponentForJob(jfjob);
            final String jcl = DataStepProgramDeployer.GenerateJCLFromBatchServer(physicalName,user,sc,workspace);
            /* assign a fileref to the target file */
            
            final String filerefName = "LSFTMP0";
            final String accessMethodOrDevice = "DISK";
            final String hostOptions = "";
            final org.omg.CORBA.StringHolder assignedName = new org.omg.CORBA.StringHolder(filerefName);
            
            final com.ralnoro.iom.SAS.IFileService rio = workspace.FileService();
            final IFileref fileref = rio.AssignFileref(filerefName,accessMethodOrDevice,physicalName,hostOptions,assignedName);
            
            /* open writer on filref */
            final com.ralnoro.iom.SAS.ITextStream file = fileref.OpenTextStream(com.ralnoro.iom.SAS.StreamOpenMode.StreamOpenModeForWriting,32767);
            file.Write(jcl);
            file.Close();
        }
        catch (final NullPointerException npe) {
            throw new
                SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
            
        }
        catch (final com.ralnoro.iom.SASIOMDefs.GenericError ge) {
            throw new
                SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
        }
        catch (final com.ralnoro.metadata.remote.MdException mde) {
            throw new
                SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
        }
        catch (final java.rmi.RemoteException rme) {
            throw new
                SchedulerException(MetaUtilities.messageString(m_bundle.getString("SchedulerIMPL.SchedulingDetailsError.fmt")
                        ,job.getName()
                        ));
        }
    }
    public static String replaceInvalidCharacters(final String s) {
        // The bundle entries are used as regular expressions and the substitution entry as a
        // replaceAll replacement, so '$' and '\' in it are special.
        final String exp = m_bundle.getString("SchedulerIMPL.invalidCharactersExpression.lcl");
        return s.replaceAll(exp,m_bundle.getString("SchedulerIMPL.substitutionCharacter.txt"));
    }
    public static String replaceInvalidCharactersInFileName(final String s) {
        final String exp = m_bundle.getString("SchedulerIMPL.invalidFileNameCharactersExpression.lcl");
        return s.replaceAll(exp,m_bundle.getString("SchedulerIMPL.substitutionCharacter.txt"));
    }
    public static String replaceInvalidCharactersInFlowName(final String s) {
        final String subchar = m_bundle.getString("SchedulerIMPL.substitutionCharacter.txt");
        final String exp = m_bundle.getString("SchedulerIMPL.invalidFlowNameCharactersExpression.lcl");
        
        String nameStr = s;
        // A name that does not start with a Unicode identifier-start character gets the
        // substitution entry put in front before the expression is applied. s must be non-empty,
        // or charAt(0) throws StringIndexOutOfBoundsException.
        if (!Character.isUnicodeIdentifierStart(s.charAt(0))) {
            nameStr = subchar+nameStr;
        }
        return nameStr.replaceAll(exp,subchar);
        
    }
    public static String replaceInvalidCharactersInJobName(final String s) {
        final String exp = m_bundle.getString("SchedulerIMPL.invalidJobNameCharactersExpression.lcl");
        return s.replaceAll(exp,m_bundle.getString("SchedulerIMPL.substitutionCharacter.txt"));        
    }

    public abstract boolean isValidFlowName(String nameStr);
    public String makeValidFlowname(final String nameStr) {
        return MetaUtilities.makeValidFlowName(nameStr);
    }

    public SchedulerServerInfo getServerComponent() {
        return m_schedulingServer;
    }
    public boolean isConnectionNeededForTimeEvents() {
        return false;
    }
    public boolean isConnectionNeededForAdvanceProperties() {
        return false;
    }
    public boolean areQueues() {
        return false;
    }
    
    public List<String> getQueues() {
        return null;
    }
    
    public abstract Object getCalendarManager();

    public Calendar getCalendar(final String schedulerCalenderName) throws SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public String getCalendarName(final com.ralnoro.scheduler.model.IRecurrenceInfo info) {
        // The recurrence's short unique string is followed by "@SYS", matching the
        // calname@username form.
        return info.toShortUniqueString()+"@SYS";
    }
    public Calendar getCalendar(final com.ralnoro.scheduler.model.IRecurrenceInfo info) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }    
    public Calendar createCalendar(final String calname, final String expression) throws SchedulerException {
        // Unlike the other calendar defaults, this one returns null instead of throwing.
        return null;
    }
    public Calendar createCalendar(final com.ralnoro.scheduler.model.IRecurrenceInfo info) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public List<Calendar> getCalendars() throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public boolean removeCalendar(final Calendar cal) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public boolean addCalendar(final Calendar cal) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    
    public abstract String getCalAdminID();
    
    public abstract String getClassId();
    
    /**
     * This methods calls removeFlow on the flow and then
     * schedules it again.
     * 
     * @param flow
     * @return 0 on success, 1 if the removal failed, 2 if scheduling failed
     */
    public int rescheduleFlow(final FlowInfo flow) throws SchedulerException, UnsupportedOperationException {
        return rescheduleFlow(flow, false);
    }
    /**
     * The method variant allows the caller to selectively control
     * the error-policy of the rescheduleFlow ... when
     * errorOnDelete=false, then the "removeFlow()" method will fail >>silently<<.
     * This being the case, it is possible to invoke rescheduleFlow()
     * on a flow which is yet undeployed in the scheduler
     * (just re-deploy it).
     *
     * @param flow
     * @param errorOnDelete
     * @return the same contract as the unparametrized method
     */
    public int rescheduleFlow(final FlowInfo flow, final boolean errorOnDelete) throws SchedulerException, UnsupportedOperationException {
        // Return codes are 0 for removed and rescheduled, 1 for a failed removal and 2 for failed
        // scheduling. With errorOnDelete false a failed removal still leads to scheduling, and 1
        // is kept only when scheduling then succeeds.
        int rc = 0;
        // remove the existing definition
        try {
            if (removeFlow(flow) == false) {
                rc = 1;
            }
        } catch (final UnsupportedOperationException ex) {
            // When removal is unsupported the flow is still scheduled; on success the
            // UnsupportedOperationException is rethrown so the caller learns the old definition
            // was not removed, and on failure 2 is returned instead.
            if (this.scheduleFlow(flow) == true) {
                throw ex;
            }
            return 2;
        } catch (final SchedulerException ex) {
            if (errorOnDelete) {
                throw ex;
            }
            rc = 1;
        }
        // With errorOnDelete true, a removal that returns false stops here and the flow is not
        // scheduled again.
        if (errorOnDelete == true && rc == 1) {
            return rc;
        }
        // The flow is rescheduled under the server's current user name, which may differ from the
        // user it was first scheduled under.
        flow.setScheduledUserIdDataBinding(m_schedulingServer.getUsername());
        if (scheduleFlow(flow) == false) {
            rc = 2;
        }
        return rc;
    }
    public boolean scheduleFlow(final FlowInfo flow) throws com.ralnoro.scheduler.model.SchedulerException {
        // rescheduleFlow calls this, so until a subclass overrides it, rescheduling ends in this
        // exception.
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public boolean scheduleFlowNow(final FlowInfo flow) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    /**
     * This method should return the "disposable" flowname when the
     * flow is run Now. By default the return value equals the input.
     */
    public String runNowName(final String flowname) {
        return flowname;
    }
    public boolean removeFlow(final String flowName) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public long getFlowInstance(final FlowInfo flow) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public boolean killFlowInstance(final FlowHistory flowInstance) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public int getMaxFlowHistoryCount() throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }    
    public FlowHistory getFlowHistory(final DeployedFlow flow) throws SchedulerException {
        return getFlowHistory(flow.getInfo());
    }
    
    public FlowHistory getFlowHistory(final FlowInfo flow) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public List<FlowHistory> getAllFlowHistory() throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public List<FlowHistory> getFlowHistoryList(final String userid, final int count) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public List<FlowHistory> getFlowHistoryList(final FlowInfo flow, final int count) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public List<FlowHistory> getFlowHistoryList(final String userid, final List<FlowInfo> flowList, final int count) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public List<FlowHistory> getFlowHistoryList(final FlowInfo flow) throws SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public Date getFinishTime(final long id) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public Date getStartTime(final long id) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public int getState(final long id) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public int getStatus(final long id) throws com.ralnoro.scheduler.model.SchedulerException {
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");
    }
    public abstract boolean isFlowScheduled(final String flowName);
    public abstract boolean isFlowScheduled(final FlowInfo flow);
    public abstract boolean verifyFlowScheduled(final FlowInfo flow) throws SchedulerException;
    public abstract boolean isValidJobName(final String nameStr);    
    public String makeValidJobName(final String nameStr) {
        return MetaUtilities.makeValidJobName(nameStr);
    }
    public abstract String getInvalidChars(final boolean isFilename);
    public char getSubstitutionChar() {
        return MetaUtilities.SUBCHAR;
    }
    public int getMaxJobPriority() {
        return 0;
    }
    public String genResourceSyntax(final String resource) {
        return null;
    }
    public boolean doesRunNowLeaveDefinition() throws java.security.InvalidParameterException {
        return false;
    }    
    public abstract boolean isHistorySupported() throws java.security.InvalidParameterException;
    public boolean isDependenciesEnabled() throws java.security.InvalidParameterException {
	    // Evaluation stops at the first true result in the order time, file, job, so later checks
	    // are not called once one succeeds.
	    return isTimeDependenciesEnabled() || isFileDependenciesEnabled() || isJobDependenciesEnabled();
    }
    public abstract boolean isJobDependenciesEnabled() throws java.security.InvalidParameterException;    
    public abstract boolean isTimeDependenciesEnabled() throws java.security.InvalidParameterException;    
    public abstract boolean isFileDependenciesEnabled() throws java.security.InvalidParameterException;    
    public abstract List<JobEventInfo> getAllSupportedEventTypes();

    public List<FlowInfo> getDeployedFlowsForServerComponent(final com.ralnoro.metadata.remote.MdObjectStore store) throws SchedulerException {
	     return MetaUtilities.getDeployedFlowsForServerComponent(m_schedulingServer, store);
    }
    /*
     * Connects with the stored credentials, or with the login identity
     * for this server when no credentials are stored.
     */
    protected boolean maketheConnection() throws SchedulerException {
	try {
       	String userid = m_schedulingServer.getUsername();
	    String password = m_schedulingServer.getPassword();
	    // The login identity is used only when either stored value is null; its password is
	    // encoded to match the stored form, and kept plain if encoding fails. In this branch
	    // SchedulerException and IllegalArgumentException give false, while the stored-credential
	    // path lets them propagate. With no login identity the null values are passed on.
	    if (userid == null || password == null) {
		try {
		    PasswordAuthentication l = getLoginIdentity(this.getServerComponent());
		    if (l != null) {
			userid = l.getUserName();
			try {
			    password = SasPasswordString.encode(new String(l.getPassword()));
			} catch (SasPasswordEncodingException e) {
			    password = new String(l.getPassword());
			}
		    }
		    return maketheConnection(userid, password);
		} catch (SchedulerException ex) {
		    return false;
		} catch (IllegalArgumentException ex) {
		    return false;
		}
	    }
	    return maketheConnection(userid, password);
	}
	catch(IllegalArgumentException ex) {
	    throw ex;
	}
    }
    public static PasswordAuthentication getLoginIdentity(final SchedulerServerInfo server) throws SchedulerException {
        return MetaUtilities.getLoginIdentity(server);
    }
    
    /**
     * This method creates the appropriate flow-name for the referenced
     * flow
     *
     */
    public String genFlowName(final FlowInfo info) {
        // If building the prefix fails, the bare flow name is returned, while removeFlow(FlowInfo,
        // String) lets the same exception propagate.
        try {
            return genFlowName(info, this);
        }
        catch (final SchedulerException se) {        
            return info.getName();
        }
    }


    /**
     * A name that already holds ':' after its first character is taken as prefixed and returned
     * unchanged. Otherwise the prefix is the flow's scheduled user, then the stored server user
     * name, e.g. "bob" and "Nightly" give "bob:Nightly".
     */
    protected String genFlowName(final FlowInfo info, final Scheduler scheduler) throws SchedulerException {
        // prefix the flow name with the scheduled user id, or with the login identity if there is none
        String flowname = info.getName();
        if (flowname.indexOf(":") <= 0) {
            String userid = info.getScheduledUser();
	    if (userid == null) {
	        userid = m_schedulingServer.getUsername();
	    }
            
            if (userid != null && userid.length() > 0) {
	            flowname = userid + ":" + flowname;
            }
            else {
        	    // Falling back to the login identity stores its user and encoded password on the
        	    // server info, so later maketheConnection() calls use them. With no login identity
        	    // the name is returned bare.
        	    PasswordAuthentication l = null;
        	    l = getLoginIdentity(m_schedulingServer);
        	    if (l != null) {
        	        userid = l.getUserName();
        		    m_schedulingServer.setUsername(userid);
        	        try {
        		        m_schedulingServer.setPassword(SasPasswordString.encode(new String(l.getPassword())));
        	        } catch (SasPasswordEncodingException e) {
        	             m_schedulingServer.setPassword(new String(l.getPassword()));
        	        }
                    if (userid != null && userid.length() > 0) {
                        flowname = userid + ":" + flowname;
                    }
        	    }
            }
        }
        return flowname;
    }
    
    protected boolean maketheConnection(final String user, final String pass) throws SchedulerException {
        try {
            // The credentials are stored before the attempt because __maketheconnection reads them
            // from the server info. They stay stored when the attempt returns false, and are
            // cleared only on InvalidParameterException, which is rethrown as a SchedulerException
            // with the original as its cause.
            m_schedulingServer.setUsername(user);
            m_schedulingServer.setPassword(pass);
            
            return __maketheconnection();
        } 
        catch (final java.security.InvalidParameterException ipe) {
            m_schedulingServer.setUsername(null);
            m_schedulingServer.setPassword(null);        
            final com.ralnoro.scheduler.model.SchedulerException ex = new com.ralnoro.scheduler.model.SchedulerException(m_bundle.getString("SchedulerIMPL.UnableToConnectToScheduler.txt"));
            ex.initCause(ipe);
            throw ex;
        }
    }
    protected boolean __maketheconnection() throws SchedulerException
    {
        // Subclasses must override this, since every connection path ends here.
        throw new com.ralnoro.scheduler.model.SchedulerException("NOT IMPLEMENTED");            
    }
    
}
