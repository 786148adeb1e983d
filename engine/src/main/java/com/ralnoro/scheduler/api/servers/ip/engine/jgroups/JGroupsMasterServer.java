package com.ralnoro.scheduler.api.servers.ip.engine.jgroups;

import com.ralnoro.entities.GUID;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowInstance;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.MasterServer;
import com.ralnoro.scheduler.api.servers.ip.engine.PredefinedCalendar;
import com.ralnoro.scheduler.api.servers.ip.engine.ScheduleIDInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlowIDInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.blocks.Request;

/**
 *  A <code>MasterServer</code> implementation that forwards each request as a message to the JGroups node
 *  acting as master and waits for the reply.  Hence use of the terminology <i>JGroups Master Server</i> in comments
 *  to distinguish the two uses of <i>Server</i>.
 */
public class JGroupsMasterServer implements MasterServer {
	
    /** The synchronized support infrastructure for JGroups clusters */
	private JGroupsClusterSupport mClusterSupport;
	
	/** The master node to talk to */
	protected Address mMasterNode;
	
	/** The node to post to regarding job status updates */
	protected Address mExecutionMasterNode;

    /** The number of failure retries */
    protected int mFailureRetries = 5;
	
	/**
	 * Constructs a new instance.
	 * @param clusterSupport The clustering infrastructure
	 * @param masterNode The JGroups master server
	 * @param executionMasterNode The master server posting job status updates
	 */
	public JGroupsMasterServer( JGroupsClusterSupport clusterSupport, Address masterNode, Address executionMasterNode ) {
		// Either address may be null here. Only markJobFinished and updateJobStartInfo check the
		// execution master node, and they log and send nothing when it is null.
		mMasterNode = masterNode;
		mExecutionMasterNode = executionMasterNode;
		mClusterSupport = clusterSupport;
	}
	
	/**
	 * Posts a message to the JGroups node that is acting as master.
	 * @param message The message to post
	 */
	private void postMessage( Message message ) {
        // Every request goes to exactly one member, the master node, through the main dispatcher.
        // Status posts use the execution dispatcher instead.
        Vector<Address> targetMasterNode = new Vector<Address>();
        targetMasterNode.add( mMasterNode );
        // Response mode 6: no reply is awaited here; the answer arrives through the registered responder
        mClusterSupport.getDispatcher().castMessage( targetMasterNode, message, Request.GET_NONE, mClusterSupport.getTimeout() );
	}
	
	/**
	 * Adds new flows to the provider.
	 * @param sessionID The session to operate on
	 * @param newFlows The new flow definitions
	 * @return An array of IDs for the newly added flows.
	 */
	public String[] addFlows(String sessionID, TopLevelFlow[] newFlows) {
        // Request layout for the request-reply calls: slot 0 is the op code, the middle slots
        // carry the arguments in order, and the last slot is a fresh GUID that ties the reply to
        // this call. The array length must match that count exactly.
        Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "AddFlows";
        data[1] = sessionID;
        
        // Flows travel as their serialized strings, one per input flow, in input order. An empty
        // input sends an empty array.
        String[] flowDefs = new String[ newFlows.length ];
        // The array is stored before it is filled. The message holds the same reference, so the
        // loop below still fills what is sent.
        data[2] = flowDefs;
        
        for ( int i=0; i<newFlows.length; i++) {
            TopLevelFlow flow = newFlows[ i ];
            flowDefs[ i ] = flow.toSerializedForm();
        }
        
        String guid = GUID.newGUID();
        data[3] = guid;
        message.setObject( data );
        // The responder is registered before the message is posted, so it is already in place when
        // any reply can arrive.
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
        
        Object result = waitForResponse(guid);
        // A reply of any other type, including null after a timeout, falls through to the default.
        if (result instanceof String[]) {
            return (String[]) result;
        } else {
            // Unlike the other array calls, failure here gives one null per input flow rather than
            // an empty array, so positions still line up with newFlows. For example, 3 flows give
            // {null, null, null}.
            return new String[ newFlows.length ];           
        }		
	}

    /**
     * Adds new predefined calendars to the provider.
     * @param sessionID The session ID performing the action
     * @param calendars The calendars to add
     * @return The IDs, in order,  for the calendars added.
     * @throws UnsupportedOperationException
     */
	public String[] addPredefinedCalendars(String sessionID, PredefinedCalendar[] calendars) {
	    throw new UnsupportedOperationException();
	}

    /**
     * Creates a session
     * @param userID The user ID
     * @param password The password
     * @return The session
     */
	public AbstractUserSession createSession(String userID, String password) {
	    Message message = new Message();
	    // This request is a String array, so every slot, including the GUID, must be a string.
	    String[] data = new String[4];
	    data[0] = "CreateSession";
	    data[1] = userID;
	    data[2] = password;
	    String guid = GUID.newGUID();
	    data[3] = guid;
	    message.setObject(data);
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
        
        Object response = waitForResponse(guid);
        // Only a string reply is taken as the session ID. Anything else, including no reply within
        // the wait, returns null.
        if (response instanceof String) {
            AbstractUserSession session = mClusterSupport.getManager().getExecutionProvider().constructSession((String) response);
            // The session is bound to the local flow manager taken from the cluster support.
            session.setFlowManager(mClusterSupport.getManager());
            return session;
        }
        return null;
	}

    /**
     * Deletes flows from the provider.
     * @param sessionID The session ID performing the action.
     * @param flowIDs The flows to delete
     * @return The IDs deleted
     */
	public String[] deleteFlows(String sessionID, String[] flowIDs) {
        Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "DeleteFlows";
        data[1] = sessionID;
        data[2] = flowIDs;
        String guid = GUID.newGUID();
        data[3] = guid;
        message.setObject(data);
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {
            return (String[]) result;
        } else {
            // Failure and timeout both give an empty array, so callers cannot tell them from a
            // reply that deleted nothing.
            return new String[0];
        }       
	}

    /**
     * Gets all the flow IDs in the provider
     * @param sessionID The session ID performing the action.
     * @return The flow IDs
     */
	public TopLevelFlowIDInfo[] getAllFlowIDs(String sessionID) {
	    Message message = new Message();
	    Object[] data = new Object[3];
	    data[0] = "GetAllFlowIDs";
	    data[1] = sessionID;
	    String guid = GUID.newGUID();
	    data[2] = guid;
	    message.setObject(data);
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
        Object result = waitForResponse(guid);     
        if (result instanceof String[]) {
            String[] idInfoStrings = (String[]) result;
            List<TopLevelFlowIDInfo> idInfos = new ArrayList<TopLevelFlowIDInfo>();
            // Entries that throw while parsing are logged and skipped, and null results are
            // skipped silently. The result can be shorter than the reply, and positions need not
            // match flow IDs.
            for (int i=0; i<idInfoStrings.length; i++) {
                String defString = idInfoStrings[ i ];
                try {
                    TopLevelFlowIDInfo newFlowInfo = TopLevelFlowIDInfo.createFromSeralizedForm( defString, mClusterSupport.getManager().getLogger() );
                    if (newFlowInfo != null) {
                        idInfos.add( newFlowInfo );
                    }
                } catch (Exception e) {
                    mClusterSupport.mLogger.logMessage(Level.WARNING, e);
                }              
            }
            return idInfos.toArray( new TopLevelFlowIDInfo[0] );
        } else {
            return new TopLevelFlowIDInfo[0];
        }       
	}

    /**
     * Gets a predefined calendar by ID
     * @param calendarID The ID
     * @return The calendar
     * @throws UnsupportedOperationException
     */
	public PredefinedCalendar getCalendarForID(String calendarID) {
	    throw new UnsupportedOperationException();
	}

    /**
     * Gets defined flows from the provider
     * @param sessionID The session ID performing the action
     * @param flowIDs The flows to read in
     * @return The flows
     */
	public TopLevelFlow[] getFlowDefinitions(String sessionID, String[] flowIDs) {
	    Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "GetFlowDefinitions";
        data[1] = sessionID;
        data[2] = flowIDs;
        String guid = GUID.newGUID();
        data[3] = guid;
        message.setObject(data);
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {    
            String[] flowDefs = (String[]) result;
            List<TopLevelFlow> defs = new ArrayList<TopLevelFlow>();
            for (int i=0; i<flowDefs.length; i++) {
                String defString = flowDefs[ i ];
                try {
                    TopLevelFlow newFlow = TopLevelFlow.createFromXML( new BufferedReader( new StringReader( defString ) ), mClusterSupport.getManager().getLogger() );
                    if (newFlow != null) {
                        defs.add( newFlow );
                    }
                } catch (Exception e) {
                    mClusterSupport.getManager().getLogger().logMessage(Level.WARNING, e);
                }
            }
            return defs.toArray( new TopLevelFlow[0] );
        } else {
            return new TopLevelFlow[0];
        }       
	}

    /**
     * Gets the histories for flows
     * @param sessionID The session the action is performed under
     * @param flowIDs The flows to lookup
     * @param countPerFlow How many items to try and fetch.  This may be smaller depending on available number of entries.
     * @return The entries
     */
	public FlowHistory[] getFlowHistories(
			String sessionID, String[] flowIDs, int countPerFlow ) {
        Message message = new Message();
        Object[] data = new Object[5];
        data[0] = "GetFlowHistories";
        data[1] = sessionID;
        data[2] = flowIDs;
        data[3] = new Integer( countPerFlow );
        String guid = GUID.newGUID();
        data[4] = guid;
        message.setObject( data );
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {
            String[] historiesAsString = (String[]) result;
            List<FlowHistory> histories = new ArrayList<FlowHistory>();
            for (int i=0; i<historiesAsString.length; i++) {
                String historyString = historiesAsString[ i ]; 
                try {
                    // Same rule as the other list calls: entries that throw are logged and
                    // dropped, null results are dropped, and no nulls are ever returned in the
                    // array.
                    FlowHistory history = FlowHistory.GetHistoryFromString(historyString, mClusterSupport.mLogger);
                    if (history != null) {
                        histories.add( history );
                    }
                } catch (Exception e) {
                    mClusterSupport.mLogger.logMessage(Level.WARNING, e);
                }
            }
            return histories.toArray( new FlowHistory[0] );
        } else {
            return new FlowHistory[0];
        }       	   
	}

    /**
     * Gets the flow history matching the search criteria
     * @param sessionID The session ID performing the operation.
     * @param options The history search criteria
     * @return The histories
     */
	public FlowHistory[] getFlowHistory(String sessionID,
			HistorySearchOptions options) {
	    Message message = new Message();
	    Object[] data = new Object[4];
	    data[0] = "SearchHistory";
	    data[1] = sessionID;
	    // The search options travel as their serialized form, so options must not be null.
	    data[2] = options.toSerializedForm();
	    String guid = GUID.newGUID();
	    data[3] = guid;
	    message.setObject( data );
	    mClusterSupport.addResponder(Thread.currentThread(), guid);
	    postMessage(message);
	    Object result = waitForResponse( guid );
	    if (result instanceof String[]) {
	        String[] historiesAsString = (String[]) result;
	        List<FlowHistory> histories = new ArrayList<FlowHistory>();
	        for (int i=0; i<historiesAsString.length; i++) {
	            String historyString = historiesAsString[ i ];
	            try {
	                FlowHistory history = FlowHistory.GetHistoryFromString(historyString, mClusterSupport.mLogger);
	                if (history != null) {
	                    histories.add( history );
	                }
	            } catch (Exception e) {
	                mClusterSupport.mLogger.logMessage(Level.WARNING, e);
	            }
	        }
	        return histories.toArray( new FlowHistory[0] );
	    } else {
	        return new FlowHistory[0];
	    }
	}

    /**
     * Gets the flow ID for a name
     * @param sessionID The session ID performing the action
     * @param flowName The TLF to lookup
     * @return The ID
     */
	public String getFlowID(String sessionID, String flowName) {
	    Message message = new Message();
	    Object[] data = new Object[4];
	    data[0] = "GetFlowByName";
	    data[1] = sessionID;
	    data[2] = flowName;
	    String guid = GUID.newGUID();
	    data[3] = guid;
	    message.setObject( data );
	    mClusterSupport.addResponder(Thread.currentThread(), guid);
	    postMessage(message);
	    
	    Object result = waitForResponse( guid );
        if (result instanceof String) {
            return (String) result;
        } else {
            // Null covers both a failed lookup and no reply within the wait.
            return null;
        }		
	}

    /**
     * Gets instance definitions from the provider
     * @param sessionID The session ID performing the action
     * @param instanceIDs The instances to fetch
     * @return The instances
     */
	public FlowInstance[] getInstanceDefinitions(String sessionID,
			String[] instanceIDs) {
        Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "GetInstanceDefinitions";
        data[1] = sessionID;
        data[2] = instanceIDs;
        String guid = GUID.newGUID();
        data[3] = guid;
        message.setObject( data );
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
	    
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {
            String[] instanceDefs = (String[]) result;
            List<FlowInstance> defs = new ArrayList<FlowInstance>();
            for (int i=0; i<instanceDefs.length; i++) {
                String defString = instanceDefs[ i ];
                try {
                    FlowInstance newInstance = FlowInstance.createFromXML( new BufferedReader( new StringReader( defString ) ), mClusterSupport.getManager().getLogger() );
                    if (newInstance != null) {
                        defs.add( newInstance );
                    }
                } catch (SchedulerException e) {
                    mClusterSupport.getManager().getLogger().logMessage(Level.WARNING, e);
                }
            }
            return defs.toArray( new FlowInstance[0] );
        } else {
            return new FlowInstance[0];
        }      
	}

    /**
     * Gets the schedule ID info for predefined calendars
     * @param sessionID The session ID performing the action
     * @return The calendars
     * @throws UnsupportedOperationException
     */
	public ScheduleIDInfo[] getPredefinedCalendarIDInfos(String sessionID) {
	    throw new UnsupportedOperationException();
	}

    /**
     * Gets the calendars from the provider
     * @param sessionID The session ID performing the action
     * @param calendarIDs The calendars to fetch.
     * @return The calendars
     * @throws UnsupportedOperationException
     */
	public PredefinedCalendar[] getPredefinedCalendars(String sessionID, String[] calendarIDs) {
	    throw new UnsupportedOperationException();
	}

    /**
     * Updates the held states for a set of flows
     * @param sessionID The session ID performing the action.
     * @param flowIDs The flows to update.
     * @return The flows updated
     */
    public String[] holdFlows(String sessionID, String[] flowIDs) {
        Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "HoldFlows";
        data[1] = sessionID;
        data[2] = flowIDs;
        String guid = GUID.newGUID();
        data[3] = guid;
        message.setObject( data );
        mClusterSupport.addResponder( Thread.currentThread(), guid );
        postMessage( message );
        
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {
            return (String[]) result;
        } else {
            return new String[ 0 ];
        }
    }

    /**
     * Returns whether the session is an administrator.
     * @param sessionID The session to check
     * @return Whether it is the admin or not
     */
	public boolean isAdministrator(String sessionID) {
        Message message = new Message();
        Object[] data = new Object[3];
        data[0] = "IsAdministrator";
        data[1] = sessionID;
        String guid = GUID.newGUID();
        data[2] = guid;
        message.setObject( data );
        mClusterSupport.addResponder( Thread.currentThread(), guid );
        postMessage(message);

        Object result = waitForResponse( guid );
        // No reply, or a reply that is not a Boolean, counts as not an administrator.
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        } else {
            return false;
        }
	}

    /**
     * Asks whether a calendar is in use.
     * @param sessionID The session ID performing the action.
     * @param scheduleID The schedule to check
     * @return The calendar in use
     * @throws UnsupportedOperationException
     */
	public String[][] isPredefinedCalendarInUse(String sessionID,
			String scheduleID) {
	    throw new UnsupportedOperationException();
	}

    /**
     * Kills a subitem
     * @param sessionID The session ID performing the action
     * @param flowInstanceID The instance the subitem belongs to
     * @param subItemID The subitem to kill
     * @param force Whether to forcibly kill it
     * @return whether the action was successful
     */
	public boolean killExecutionItem(String sessionID, String flowInstanceID,
			String subItemID, boolean force) {
        Message message = new Message();
        Object[] data = new Object[6];
        data[0] = "KillExecutionItem";
        data[1] = sessionID;
        data[2] = flowInstanceID;
        data[3] = subItemID;
        // Autoboxed to Boolean so it fits the Object array.
        data[4] = force; 
        String guid = GUID.newGUID();
        data[5] = guid;
        message.setObject( data );
        mClusterSupport.addResponder( Thread.currentThread(), guid );
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        } else {
            return false;
        }       
	}

    /**
     * Kills a set of flows.
     * @param sessionID The Session ID performing the action
     * @param instanceIDs The flows to kill
     * @param force Whether to forcibly kill it
     * @return The flow instance IDs killed
     */
	public String[] killFlowInstances(String sessionID, String[] instanceIDs,
			boolean force) {
        Message message = new Message();
        Object[] data = new Object[5];
        data[0] = "KillFlows";
        data[1] = sessionID;
        data[2] = instanceIDs;
        data[3] = force;
        String guid = GUID.newGUID();
        data[4] = guid;
        message.setObject( data );      
        mClusterSupport.addResponder( Thread.currentThread(), guid);
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {
            return (String[]) result;
        } else {
            return new String[ 0 ];
        }       
	}

    /**
     * Releases flows from the system.
     * @param sessionID The session ID performing the action.
     * @param flowIDs The flows to release
     * @return The released flows
     */
	public String[] releaseFlows(String sessionID, String[] flowIDs) {
		Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "ReleaseFlows";
        data[1] = sessionID;
        data[2] = flowIDs;
        String guid = GUID.newGUID();
        data[3] = guid;
        message.setObject( data );
        mClusterSupport.addResponder( Thread.currentThread(), guid );
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {
            return (String[]) result;
        } else {
            return new String[ 0 ];
        }	
	}

    /**
     * Launches flow instances.
     * @param sessionID The session ID performing the action
     * @param flowIDs The flow IDs to launch
     * @return The launched flow instance IDS
     */
	public String[] runFlows(String sessionID, String[] flowIDs) {
        Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "RunFlows";
        data[1] = sessionID;
        data[2] = flowIDs;
        String guid = GUID.newGUID();
        data[3] = guid;
        message.setObject( data );
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
    
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {
            return (String[]) result;
        } else {
            return new String[ 0 ];
        }       
	}

    /**
     * Ends a session
     * @param sessionID The session to terminate
     * @return Whether the action was successful.
     */
	public boolean terminateSession(String sessionID) {
        Message message = new Message();
        Object[] data = new Object[3];
        data[0] = "TerminateSession";
        data[1] = sessionID;
        String guid = GUID.newGUID();
        data[2] = guid;
        message.setObject( data );
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        } else {
            return false;
        }		
	}
	
	
	/**
	 * Wait for a message from another node, polling for up to a minute.
	 * @param guid The response
	 * @return The result
	 */
	protected Object waitForResponse( String guid ) {
		try {
			long startTime = System.currentTimeMillis();
			// Polls every 250 ms until the reply appears or 60000 ms pass. The check runs before
			// each sleep, so the worst case is about 60.25 s: a check at 59999 ms passes and one
			// more sleep follows.
			while (mClusterSupport.hasResponse(guid) == false && (System.currentTimeMillis() - startTime) <= 60000L) {
				Thread.sleep( 250L );
			}
			// Read even after a timeout, so whatever getResponse gives for a missing reply is what
			// callers get.
			Object result = mClusterSupport.getResponse( guid );
			return result;
		} catch (Exception e) {
            mClusterSupport.getManager().getLogger().logMessage(Level.WARNING, e);
			return null;
		}
	}

    /**
     * Triggers a subitem in the job on the server
     * @param sessionID The session ID to run the action under
     * @param flowInstanceID The flow instance
     * @param subItemID The sub item
     * @return Whether the triggering is successful.
     */
	public boolean triggerExecutionItem(String sessionID, String flowInstanceID,
			String subItemID) {
        Message message = new Message();
        Object[] data = new Object[5];
        // Five slots: there is no force flag here, so the GUID sits at index 4.
        data[0] = "TriggerExecutionItem";
        data[1] = sessionID;
        data[2] = flowInstanceID;
        data[3] = subItemID;
        String guid = GUID.newGUID();
        data[4] = guid;
        message.setObject( data );
        mClusterSupport.addResponder( Thread.currentThread(), guid );
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        } else {
            return false;
        }       
	}

    /**
     * Updates an existing flow
     * @param sessionID The session Id performing the action.
     * @param flow The flow to update
     * @return Whether the update is successful.
     */
	public boolean updateFlow(String sessionID, TopLevelFlow flow) {
        Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "UpdateFlow";
        data[1] = sessionID;
        // flow must not be null. It is serialized before anything is registered or sent.
        data[2] = flow.toSerializedForm();
        String guid = GUID.newGUID();
        data[3] = guid;
        message.setObject( data );
        mClusterSupport.addResponder( Thread.currentThread(), guid );
        postMessage(message);
        
        Object result = waitForResponse( guid );
        if (result instanceof Boolean) {
            return ((Boolean) result).booleanValue();
        } else {
            return false;
        }       
	}
	
    /**
     * Calendar operations are not available through this server. Like the others, this always
     * throws.
     */
    public boolean updatePredefinedCalendar(String sessionID,
            PredefinedCalendar newCalendarDef) {
        throw new UnsupportedOperationException();
    }
	
    /**
     * Marks a job as finished.  Unlike other calls, this one goes direct to the execution master node.
     * @param rendevousID The job to mark
     * @param statusCode The status code
     * @param exitCode The exit code
     */
    public void markJobFinished(String rendevousID, int statusCode,
            int exitCode) {
        
        // With no execution master node, the status is logged and dropped, with no retry.
        if (mExecutionMasterNode == null) {
            this.mClusterSupport.getManager().getLogger().logMessage(Level.WARNING, "Null execution channel in markJobFinished");
            return;
        }
        
        Message message = new Message();
        // Fire-and-forget: there is no GUID slot and no responder, so nothing waits for or matches
        // a reply.
        Object[] data = new Object[4];
        data[0] = "MarkJobFinished";
        data[1] = rendevousID;
        data[2] = new Integer( statusCode );
        data[3] = new Integer( exitCode );

        message.setObject( data );
        
        Vector<Address> targetMasterNode = new Vector<Address>();
        targetMasterNode.add( mExecutionMasterNode );
        // Status posts go through the execution dispatcher, not the main one used by postMessage.
        mClusterSupport.getExecutionDispatcher().castMessage( targetMasterNode, message, Request.GET_NONE, mClusterSupport.getTimeout() );       
    }
	
    /**
     * Posts the start info for a job to the execution master node
     * @param rendevousID The ID for the job
     * @param startTime The time it was started
     * @param rendererName The job renderer supporting it
     */
    public void updateJobStartInfo(String rendevousID, long startTime,
            String rendererName) {

        if (mExecutionMasterNode == null) {
            this.mClusterSupport.getManager().getLogger().logMessage(Level.WARNING, "Null execution channel in updateJobStartInfo");
            return;
        }
        
        Message message = new Message();
        Object[] data = new Object[4];
        data[0] = "UpdateJobStart";
        data[1] = rendevousID;
        // The start time is sent boxed as a Long, in whatever units the caller passed.
        data[2] = new Long( startTime );
        data[3] = rendererName;

        message.setObject( data );
        
        Vector<Address> targetMasterNode = new Vector<Address>();
        targetMasterNode.add( mExecutionMasterNode );
        mClusterSupport.getExecutionDispatcher().castMessage( targetMasterNode, message, Request.GET_NONE, mClusterSupport.getTimeout() );		
    }
    
    
    @Override
    public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append( "JGroups Master Server: " + mMasterNode );
		return buffer.toString();
    }
    
	/**
	 * Same call as getOutputStreamData except for the op code.
	 */
	public int getErrorStreamData( String sessionID, String flowID, String instanceID, String uniqueSubitemID, long startPos, int maxCharacters, StringBuffer buffer ) {
        int result = getStreamData( "GetErrorData", sessionID, flowID, instanceID, uniqueSubitemID, startPos, maxCharacters, buffer );
        return result;
	}

	public int getOutputStreamData( String sessionID, String flowID, String instanceID, String uniqueSubitemID, long startPos, int maxCharacters, StringBuffer buffer ) {
		return getStreamData( "GetOutputData", sessionID, flowID, instanceID, uniqueSubitemID, startPos, maxCharacters, buffer );
	}
	
	/**
     * Gets a specified data chunk from a stream - common code
	 * @param opCode Whether reading from Error or Output stream.
	 * @param sessionID The session ID the provider uses to look up the session.
	 * @param flowID The TopLevelFlow to use.
	 * @param instanceID The flowInstance to find the subFlow in, or null.
	 * @param uniqueSubitemID The unique identifier of the subFlow/job to get.
	 * @param startPos The absolute char position to start the chunk returned at in the stream.  Base is "0".
	 * @param maxCharacters The maximum number of characters to retrieve for this read operation.
	 * @param buffer A StringBuffer the requested data is appended to.
	 * @return The number of actual characters read, or -1 on any failure.
	 */
	public int getStreamData( String opCode, String sessionID, String flowID, String instanceID, String uniqueSubitemID, long startPos, int maxCharacters, StringBuffer buffer ) {
        Message message = new Message();
        Object[] data = new Object[8];     
        data[0] = opCode;
        data[1] = sessionID;
        data[2] = flowID;
        data[3] = instanceID;
        data[4] = uniqueSubitemID;
        // startPos boxes to Long and maxCharacters to Integer. For example, startPos 1000 with
        // maxCharacters 500 asks for up to 500 characters from position 1000.
        data[5] = startPos;
        data[6] = maxCharacters;
        
        String guid = GUID.newGUID();
        data[7] = guid;
        message.setObject( data );
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        this.postMessage(message);
       
        Object result = waitForResponse( guid );
        try {
            // A null reply passes the cast and then fails on getData, and a reply of another type
            // fails the cast. Either way the buffer is left untouched and -1 is returned.
            JGroupsClusterSupport.OutputHolder holder = (JGroupsClusterSupport.OutputHolder) result;
            buffer.append( holder.getData() );
            return holder.getCharsRead();

        } catch (Exception e) {
            mClusterSupport.mLogger.logMessage(Level.WARNING, e);
            return -1;
        } 
		
	}

    /**
     * Gets the running jobs
     * @return The jobs
     */
	public Collection<JobRendererInfo> getJobRendererSnapshots() {	
        Message message = new Message();
        // No session ID is sent. This request carries only the op code and the GUID.
        Object[] data = new Object[2];
        data[0] = "GetRendererSnapshots";
        String guid = GUID.newGUID();
        data[1] = guid;
        message.setObject( data );
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        this.postMessage(message);
        
        List<JobRendererInfo> results = new ArrayList<JobRendererInfo>();
        Object result = waitForResponse( guid );
        if (result instanceof String[]) {
            String[] infos = (String[]) result;
            for (String serializedData: infos) {
                try {
                    JobRendererInfo object = JobRendererInfo.createFromData( serializedData );
                    if (object != null) {
                        results.add( object );
                    }
                } catch (Exception e) {
                    mClusterSupport.mLogger.logMessage(Level.WARNING, e);
                }               
            }
            // Both branches return the same fresh mutable list, which is empty when no usable
            // reply arrived.
            return results;
        } else {
            return results;
        }
	}

    /**
     * Gets the config for the master server
     * @return The config
     */
	public Properties getMasterServerConfig() {
        Message message = new Message();
        Object[] data = new Object[2];
        data[0] = "GetMasterServerConfig";
        String guid = GUID.newGUID();
        data[1] = guid;
        message.setObject( data );
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage( message );
        
        Object result= waitForResponse( guid );
        if (result instanceof String) {
            Properties props = new Properties();
            try {
                // The reply is parsed as properties text. Keys read before an IOException are
                // still returned.
                props.load( new ByteArrayInputStream( ((String) result).getBytes() ) );
            } catch (IOException e) {
                mClusterSupport.getManager().getLogger().logMessage(Level.WARNING, e);
            }
            return props;
        } else {
            return new Properties();
        }
	}

    /**
     * Gets next trigger times for supplied IDs
     * @param flowIDs The flow IDs to trigger
     * @return The trigger times
     */
    public List<Long> getNextTriggerTimes(List<String> flowIDs) {
        Message message = new Message();
        Object[] data = new Object[3];
        data[0] = "GetNextTriggerTimes";
        // Sent as a String array in the caller's order.
        data[1] = flowIDs.toArray(  new String[0] );
        String guid = GUID.newGUID();
        data[2] = guid;
        message.setObject( data );
        mClusterSupport.addResponder(Thread.currentThread(), guid);
        postMessage( message );
        
        Object result= waitForResponse( guid );
        // Only a Long[] reply is accepted. Any other array type, such as long[], counts as no
        // reply.
        if (result instanceof Long[]) {
            List<Long> results  = new ArrayList<Long>();
            results.addAll( Arrays.asList( (Long[]) result ) );
            // Pads with 0 so the list is never shorter than flowIDs, while a longer reply is kept
            // as is. For example, 3 IDs and a reply of {t1, t2} give [t1, t2, 0].
            for (int i=results.size(); i < flowIDs.size(); i++) {
                results.add( Long.valueOf( 0 ) );
            }
            return results;
        } else {
            List<Long> results = new ArrayList<Long>();
            // Without a usable reply, every flow gets 0, one entry per requested ID.
            for (int i=0; i<flowIDs.size(); i++) {
                results.add( Long.valueOf( 0 ) );
            }
            return results;
        }
    }
	
	
}
