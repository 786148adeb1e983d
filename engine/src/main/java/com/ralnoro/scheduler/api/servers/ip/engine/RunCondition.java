package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the base class that represents all possible run conditions for the 
 * system.  Internally within the job scheduler, a RunCondition represents
 * some piece of information that can be tied to a version, or time stamp.  These
 * objects are typically linked together into RunConditions objects that are
 * based off of time, file, and job dependencies.
 * 
 *
 */
public abstract class RunCondition
{
    /**
     * This represents a "greater than" comparison.
     */
    public static final int Comparison_GT = 10;

    /**
     * This represents a "less than" comparison.
     */
    public static final int Comparison_LT = 11;

    /**
     * This represents a condition that occurs if two objects are equal.
     */
    public static final int Comparison_EQ = 12;

    /**
     * This represents a "greater than or equal" comparison.
     */
    public static final int Comparison_GTEQ = 13;

    /**
     * This represents a "less than or equal" comparison.
     */
    public static final int Comparison_LTEQ = 14;

    /**
     * This represents a condition that occurs if two objects are not equal.
     */
    public static final int Comparison_NE = 15;
    
    /**
     * This is the attribute used for the XML tags so that one may place the
     * comparison code in that document.
     */
    final static String XML_ComparisonCode_Tag = "ComparisonCode";

    /**
     * This is the attribute used to store the identifer for the item that
     * this item depends on.  This can be used by methods to show if an
     * active dependency matches a current one.
     */
    final static String XML_ID_Tag = "ID";
    
    /**
     * This return value means that the current dependency can run.
     */
    public static final int CanRunNow_YES = 56;
    
    /**
     * This return value means that the current dependency cannot run.
     */
    public static final int CanRunNow_NO = 57;
    
    /**
     * This return value means that the current dependency will never run given
     * the current preconditions of the system.
     */
    public static final int CanRunNow_NEVER = 58;
    
	/**
	 * This is the ClientLogger which we use to log helpful error messages.
	 */
	protected ClientLogger mLogger;
	
	/**
	 * This is the ID for this specific condition -- two RunCondition objects that
	 * have the same ID mean that they have the same conditions and data and will
	 * have the same results.  This value is created from a unique hash code
	 * of the SERIALIZED form of this condition.
	 */
	protected String mID;
	
    /**
	 * Constructor that links this condition with the given ClientLogger.
	 */
	public RunCondition(ClientLogger logger) {
		super();
		mLogger = logger;
		// The ID stays empty until processAttributes or recalculateID sets it.
		mID = "";
	}
    
    /**
     * This method finds all of the times that are required by the file timers
     * associated with this RunCondition object.
     * 
     * @param timeIsDominant
     * 		True if the file timers that we are going to check should only be
     * 		tested if the current time is 
     * 		less than 1 check interval away from being dominant.
     * 
     * @param results
     * 		This is the collection that we are going to place all of the timers
     * 		we find into.
     */
    void findRequiredFileTimers(boolean timeIsDominant,
    		List<FileStatusListener> results)
	{
	
	}
    
	/**
	 * This method is used to indicate if this RunCondition object is a 
	 * time dependency.  This is used in the can execute section to optimize
	 * processing / allows us to return a quicker result occasionally.
	 * 
	 * @return 
	 * 		True if this is a time dependency that should be considered
	 * 		to be the dominant feature of this filter.  See RunConditions
	 * 		for more details on how dominance can be established.
	 */
	boolean isTimeDominant () {
		// Conditions are not time dominant unless a subclass overrides this.
		return false;
	}
    
    /**
     * This method checks to see if the given RunCondition can run / is ready.  This
     * method is a simpler wrapper around the complete can execute method.
     *
     * @param currentTime the time to check against
     * @param nextExecuteTime receives the next time worth checking; may be null
     * 
     * @return one of the CanRunNow_xxx values that represents
     * 	the current status of the object.
     */
    int canRunNow(FlowManager manager, Calendar currentTime, Calendar nextExecuteTime) {
    	// runNow is true and no trigger maps are passed, so triggers are neither consulted nor
    	// recorded by this check.
    	return canExecute(manager, currentTime, null, null, nextExecuteTime, true);
    }

    /**
     * This method checks to see if the RunCondition can run / is ready.  Unlike
     * the canRunNow method, this method can return values if the triggered
     * elements are made available when the object is ready for execution.
     * various data can be tested for flow-based dependencies and other types
     * of triggers that can be used to test system state.
     *
     * @param manager - this is the main job scheduling engine that will be 
     * queried to test various data.
     * @param usedTriggers - this is a list of triggered items <b>used</b>
     * by this RunCondition.  A full description of how the trigger list and usedTriggers list work
     * together was listed earlier in FlowManager. A trigger is found to apply to the current
     * object if any of the exclusion conditions/instance/worker/dataset is met.  An
     * RunCondition object is ready if the triggered time for the RunCondition object's
     * dataset is >= (read "after or equal to") to the current calendar time.
     *
     * @param triggerTimes - this is a list of triggered times that will
     * be varried by the RunCondition object.  This is what
     * the output of our canPerform object tells users of this object.  Each entry
     * must have a value that is >= the date of that object's dataset. This
     * variable may be null if the caller does not care about how the trigger was
     * fired.
     *
     * @param nextExecuteTime - this is a Calendar object that represents the next time at which
     * the given method will return an interesting value. This parameter may be null.
     * 
     * @param runNow
     * 		This value is set to true only if we are performing a check to see if we 
     * 		can run this flow NOW.  This value should be set to false if we are computing
     * 		this value at some future point when we do not know the actual run date.  Time
     * 		based conditions cannot be representable to actually run.  Then again, some
     * 		time based conditions (such as AND and OR conditions) can be computed before
     * 		hand and returned.  File time/go/stop conditions use this flag to determine if
     * 		they should return whether they themselves are past the go/stop conditions --
     * 		or if they should simply return whether or not they have been marked as run.
     *
     * @return one of the CanRunNow_xxx values that represents the current
     * status of the object.
     */
    public abstract int canExecute (FlowManager manager,
        Calendar currentTime,
        Map<String, Long> usedTriggers,
        Map<String, Long> triggerTimes,
        Calendar nextExecuteTime,
        boolean runNow);
    
    /**
     * This method is a variant of the "canRunNow" method for RunConditions
     * object that represent a flow that can be presumably triggered at
     * some point in the future.  This method should return false for
     * RunCondition objects where the actual amount of time or an
     * amount of time between dates has elapsed (dependencies on 
     * exact calendar times should return FALSE).<BR>
     * RunCondition objects that are virtual flows should return true if
     * there is a good chance they may be triggered in the future.
     * 
     * @param manager - this is the main job scheduling engine that will be 
     * queried to test various data.
     * 
     * @param usedTriggers - this is a list of triggered items <b>used</b>
     * by this RunCondition.  A full description of how the trigger list and usedTriggers list work
     * together was listed earlier in FlowManager. A trigger is found to apply to the current
     * object if any of the exclusion conditions/instance/worker/dataset is met.  An
     * RunCondition object is ready if the triggered time for the RunCondition object's
     * dataset is >= (read "after or equal to") to the current calendar time.
     *
     * @param triggerTimes - this is a list of triggered times that will
     * be varried by the RunCondition object.  This is what
     * the output of our canPerform object tells users of this object.  Each entry
     * must have a value that is >= the date of that object's dataset. This
     * variable may be null if the caller does not care about how the trigger was
     * fired.
     *
     * @param nextExecuteTime - this is a Calendar object that represents the next time at which
     * the given method will return an interesting value. This parameter may be null.
     * 
     * @return true if canExecute reports CanRunNow_YES when not checking for an
     * immediate run.
     */
    public boolean canTriggerNow(FlowManager manager,
        Calendar currentTime, Map<String, Long> usedTriggers,
            Map<String, Long> triggerTimes, Calendar nextExecuteTime) {
    	// With runNow false this asks whether the condition could fire at some future point. Only
    	// CanRunNow_YES counts, so NO and NEVER both give false.
    	return canExecute(manager, currentTime, usedTriggers, triggerTimes, nextExecuteTime,
    			false) == CanRunNow_YES;
    }
    
	/**
	 * This method returns true if this condition is guaranteed to never
	 * evaluate to true. An example of this occurs is with resource dependencies
	 * that are configured to run only on certain workers. If none of the 
	 * workers are available, then a job that requires these workers will never
	 * run.
	 * 
	 * @param startTime
	 * 		This start time of the Run Conditions object we are looking through.
	 * 
	 * @param deadlineTime
	 * 		This is the latest time at which we are willing to have this flow run.
	 * 		Any Run Condition that fails after this time is charecterized as a NEVER
	 * 		run condition.
	 * @return true if the worker object will never run
	 */
	public boolean willNotRun(FlowManager manager, Calendar startTime, Calendar deadlineTime) {
		// By default a condition is never reported as impossible; subclasses that can prove this
		// override it.
		return false;
	}
	
    
    /**
     * Sends the serialized form of this RunCondition object to the given
     * BufferedWriter object.  Most higher level methods will depend on
     * this method.
     *
     * @param writer Stores the serialized form of this Run Condition object.
     *
     * @exception IOException This is thrown if there is a problem writing to the given stream.
     */
    public abstract void serialize(BufferedWriter writer)
        throws IOException;
    
    /**
     * Appends the basic attributes for this object to the given writer.  This
     * sets up values such as the ID that any sub-classes will need to do
     * the actual serialization.
     * 
     * @param writer		The writer used to write values 
     */
    protected void serializeAttrs(BufferedWriter writer) throws IOException {
    	// Writes ID="value" followed by a space, so a subclass can append its own attributes
    	// directly after it.
    	writer.write(XML_ID_Tag);
        writer.write("=\"");
        writer.write(mID);
        writer.write("\" ");
    }
    
    /**
     * Returns a non-null RunCondition object that is a copy
     * of the current RunCondition object.
     */
    public abstract RunCondition copy();

    /**
     * The subclass must call this method to finish creating a RunCondition 
     * object. This method copies any data from the given RunCondition
     * object to this one.
     * 
     * @param cond The conditional operator to copy data from
     */
    protected void copyFrom(RunCondition cond) {
    	// The logger reference is taken from the source, replacing the one given to the copy's
    	// constructor.
    	mID = cond.mID;
    	mLogger = cond.mLogger;
    }
    
    /**
     * This method will be called exactly once for this RunCondition
     * during each run of the current job server engine.  The method
     * is called whenever the current JobServerEngine version has this value
     * used.  For many of the Flow dependency items, for and conditions
     * this results in an empty implementation.
     */
    public void triggerHasBeenUsed() {
    	// do nothing normally
    }
    
    /**
     * Retrieves a string representing this RunCondition.  Subclasses should
     * override this method.
     * 
     * @return An internal representation of this object
     */
    public String toString() {
    	// The text is the full XML form, so every call performs a complete serialization.
    	return toSerializedForm();	
    }

    /**
     * Creates a RunCondition from the given Node.  If the Node does not
     * correspond to the given type, null is returned.
     * 
     * @param conditionNode
     *            The node to convert
     * 
     * @return A RunCondition representing the Node's data
     */
    public static RunCondition processConditionDirectly(Node conditionNode, ClientLogger logger) {
        String tagName = conditionNode.getNodeName();
        RunCondition returnValue = null;
        // The lookup uses the exact element name. Text nodes, comments and unregistered names find
        // no entry and yield null.
        XMLRunConditionMapVector vector = mXMLParseVector.get(tagName);
        if (vector != null) {
            returnValue = vector.getCondition(conditionNode, logger);
        }
        if (returnValue != null) {
            return returnValue;
        } else {
            return null;
        }
    }

    /**
     * Creates a RunCondition from the given Node.  The first valid object 
     * that can be created from a Node of the given name is selected 
     * and returned.  Null is returned if no object was found which conforms 
     * to this criteria.
     * 
     * @param conditionNode
     *      The root node to use as a starting point
     *  @param logger
     *            The ClientLogger this uses
     * 
     * @return A RunCondition for the given conditionNode, or null 
     * if no condition was found
     */
    public static RunCondition processCondition(Node conditionNode, ClientLogger logger) {
        NodeList children = conditionNode.getChildNodes();
        // Children are tried in document order, and the first one that yields a condition wins.
        // Any later sibling conditions under the same node are ignored.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            RunCondition returnValue = processConditionDirectly(child, logger);
            if (returnValue != null) {
                return returnValue;
            }
        }

        return null;
    }

    /**
     * Sets this RunCondition's ID using the value from the given 
     * NamedNodeMap. If no ID is found, then the RunCondition is not changed.
     * 
     * @param attributes
     *            The attributes to process.
     */
    protected void processAttributes(NamedNodeMap attributes) {
    	Node idNode = attributes.getNamedItem(XML_ID_Tag);
    	// A missing ID attribute leaves mID unchanged. A present but empty attribute sets it to
    	// the empty string.
    	if (idNode != null) {
    		String id = idNode.getNodeValue();
    		mID = id;
    	}
    }
    
    /** Retrieves the XML form of this object.
     * 
     * @return the serialzied for this RunCondition, or an empty string if
     * serialization fails
     */
    public String toSerializedForm() {
    	final StringWriter writer = new StringWriter();
        BufferedWriter bWriter = new BufferedWriter(writer);

        try {
            serialize(bWriter);
            // Closing flushes the BufferedWriter into the StringWriter; reading the buffer before
            // this would miss text still held in the BufferedWriter.
            bWriter.close();
        } catch (IOException e) {
            // Any write failure returns an empty string rather than partial XML.
            return "";
        }
        return writer.getBuffer().toString();
    }
    
    
    /**
     * Retrieves this RunCondition's ID. This method returns an empty string if 
     * no ID has been set or recalculated using the recalculateID method.
     * 
     * @return the unique ID associated with this object
     */
    public String getID() {
    	return mID;
    }
    
    
    /**
     * This method forces a recalculation of this condition's ID value from
     * the hash code of its serialized form.
     *
     * @param parentConditionID
     * 		This is the parent condition ID used as a prefix; may be null
     */
    public void recalculateID(String parentConditionID) {
		StringBuffer buffer = new StringBuffer ();
    	if (parentConditionID != null) {
    		buffer.append (parentConditionID);
    		buffer.append ('_');
    	}
    	// The ID is cleared before serializing because serializeAttrs writes mID into the XML.
    	// Otherwise the old ID would feed into its own hash, and the result would depend on
    	// earlier calls instead of only on the condition's data.
    	mID = "";
    	buffer.append(Integer.toString(toSerializedForm().hashCode()));
    	 	
    	// Example: a parent ID of "7" and a hash of -1234 give "7_-1234". Without a parent the ID
    	// is just "-1234". The hash may be negative. Equal serialized forms under the same parent
    	// always give equal IDs. Conditions whose serialization fails all hash the same empty text
    	// and so share one ID.
    	mID = buffer.toString();
    }

    /**
     * Internal object used to insert RunCondition objects into map
     */
    private static interface XMLRunConditionMapVector {
        /**
         * One parser per element name; returns null when the node cannot be turned into that
         * condition type.
         */
        RunCondition getCondition(Node conditionNode, ClientLogger logger);
    }

    private static Map<String, XMLRunConditionMapVector> mXMLParseVector;

    static {
        // Maps each XML element name to the parser for that condition type. A new RunCondition
        // subclass can only be read from XML once its element name is registered here. The map is
        // filled once during class initialisation and is only read afterwards.
        mXMLParseVector = new HashMap<String, XMLRunConditionMapVector>();
        mXMLParseVector.put("RunConditions",
            new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    return RunConditions.processConditions(conditionNode, logger);
                }
            });

        mXMLParseVector.put("TimeDependency",
            new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    try {
						// A TimeDependency that fails to parse is treated like an unknown element
						// and yields null, so processCondition moves on to the next sibling.
						return TimeDependency.processTimeCondition(conditionNode, logger);
					} catch (SchedulerException e) {
						return null;
					}
                }
            });

        mXMLParseVector.put("FileExistsDependency", 
        	new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    return FileExistsDependency.processExistsCondition(conditionNode, logger);
                }
            });

        mXMLParseVector.put("FileSizeDependency", 
        	new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    return FileSizeDependency.processSizeCondition(conditionNode, logger);
                }
            });

        mXMLParseVector.put("FileAgeDependency", 
        	new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    return FileAgeDependency.processAgeCondition(conditionNode, logger);
                }
            });

        mXMLParseVector.put("RunItemCodeDependency", 
        	new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    return RunItemExitCodeDependency.processExitCodeCondition(conditionNode, logger);
                }
            });

        mXMLParseVector.put("RunItemFinishedDependency", 
            new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    return RunItemFinishedDependency.processFinishedCondition(conditionNode, logger);
                }
            });

        mXMLParseVector.put("RunItemStartedDependency", 
        	new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    return RunItemStartedDependency.processStartedCondition(conditionNode, logger);
                }
            });

        mXMLParseVector.put("RunItemStatusDependency", 
        	new XMLRunConditionMapVector() {
                public RunCondition getCondition(Node conditionNode, ClientLogger logger) {
                    return RunItemStatusDependency.processStatusCondition(conditionNode, logger);
                }
            });
    }

}
