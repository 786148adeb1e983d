package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This is the superclass that represents all possible types of job-related dependencies
 * that may be configured for the scheduling system.  Dependencies of this
 * type depend on the results produced by a job (or part of a job) that is
 * configured within a workflow of the scheduling system.
 * 
 * 
 */
public abstract class JobDependency extends RunCondition {

    /**
     * This is the ID of the job that we are going to map this job to.
     */
    private String mJobID = "";
    
    /**
     * This value represents a type cast to the RunningItem object that
     * was obtained from the mJobID string.  This is to speed up processing
     * of the Job looking for changes to jobs.
     * -- do not serialize this value ...
     */
    private transient RunningItem mDependentItem = null;
    

    /**
     * This is the XML tag that represents the XML job identifer.
     */
    public static final String XML_JobID_Tag = "JobID";
    
    /**
     * Constructor that links this dependency with the given ClientLogger.
     */
    public JobDependency(ClientLogger logger) {
    	super (logger);
    }
    

	/**
	 * Sets the job that this dependency depends upon.
	 * 
	 * @param item
	 *            This is the job that will depended upon.
	 */
	public void setExecutionItem(ExecutionItem item) {
		if (item != null) {
			setDependentJobID(item.getUniqueID());
		}
	}
 
    /**
     * Reads the common attributes and the dependent job's ID of a serialized run-item dependency.
     */
    protected void processJobAttributes(NamedNodeMap attributes) {
        processAttributes(attributes);
        Node jobID = attributes.getNamedItem(XML_JobID_Tag);
        if (jobID != null) {
            setDependentJobID(jobID.getNodeValue());
        }
    }

    /**
     * Writes a run-item dependency's element: the common attributes, the dependent job's ID and
     * the attributes given, which end in a space.
     */
    protected void serializeJobDependency(BufferedWriter writer, String tag, String attributes) throws IOException {
        writer.write("<" + tag + " ");
        serializeAttrs(writer);
        writer.write(XML_JobID_Tag + "=\"" + getJobID() + "\" " + attributes);
        writer.write("/>");
        writer.newLine();
    }

    /**
     * A dependent item that is not known, or will not run, never lets this condition hold; any
     * other decides it through checkItem, and the next check is due an hour on.
     */
    @Override
    public int canExecute(FlowManager manager, Calendar currentTime, Map<String, Long> usedTriggers,
            Map<String, Long> triggerTimes, Calendar nextExecuteTime, boolean runNow) {
        RunningItem item = getDependentItem();
        if (item == null || item.willNotRun()) {
            return CanRunNow_NEVER;
        }
        Calendar now = currentTime == null ? Calendar.getInstance() : currentTime;
        setTimeForFutureCheck(now, nextExecuteTime);
        return checkItem(item, now);
    }

    /**
     * @return whether the dependent item, which may still run, lets this condition hold at the time
     *         given: CanRunNow_YES, CanRunNow_NO or CanRunNow_NEVER
     */
    protected abstract int checkItem(RunningItem item, Calendar now);

    /**
     * Sets the dependendent job's unique ID.
     * 
     * @param jobID
     * 		new value of the jobID to set
     */
    protected void setDependentJobID(String jobID)
    {
    	// Null or empty IDs are ignored, and the previous ID (initially empty) is kept.
    	if (jobID != null && jobID.length() > 0) {
    		mJobID = jobID;
    	}
    }
    
    
    /**
     * Performs a copy operation by copying all of the data from the provided
     * JobDependency to this one. This method should only be called by subclasses
     * that need to perform a copy operation.
     * 
     * @param source
     * 		source of the object to copy data from
     */
    void copyFrom (JobDependency source) {
    	// The resolved mDependentItem is not copied, so the copy must be resolved again by its
    	// containing flow.
    	mJobID = source.mJobID;
    	super.copyFrom(source);
    }
    
    /**
     * Retrieves the dependent RunningItem that corresponds to this job.  This
     * may be null if the actual RunningItem has not been found by the 
     * containing Flow.  If this dependency is resolved by some other part of
     * the processing architecture, then null may also be returned.
     * 
     * @return the dependent RunningItem
     */
    RunningItem getDependentItem() {
    	return mDependentItem;
    }
    
    /**
     * This sets the RunningItem that corresponds to the job configured
     * by this dependency.
     * @param dependentItem
     * 		new value to set
     */
    protected void setDependentItem(RunningItem dependentItem)
    {
    	// Null is ignored, so once an item is resolved it cannot be cleared through this method.
    	if (dependentItem != null) {
    		mDependentItem = dependentItem;
    	}
    }
    
    /**
     * Retrieves a time value that represents the next time this job should
     * be checked.  This is used by this class to do optimized time checking
     * on every flow/job relationship.
     * 
     * @param currentTime
     * 		This is the curernt system time that we want to base of the 
     * 		check time off of.
     * 
     * @param nextCheckTime
     * 		This value is set to the next time that we want our objects
     * 		to check this job relationship.
     */
    protected void setTimeForFutureCheck(Calendar currentTime, Calendar nextCheckTime) {
    	if (nextCheckTime != null) {
    		// The next check is one hour (3,600,000 ms) after currentTime, truncated to the whole
    		// minute. For example, 10:15:42.500 becomes 11:15:00.000. currentTime must not be
    		// null.
    		nextCheckTime.setTimeInMillis (currentTime.getTimeInMillis()+3600000);
    		nextCheckTime.set(Calendar.SECOND, 0);
    		nextCheckTime.set(Calendar.MILLISECOND, 0);
    		// Re-setting the millisecond value makes the Calendar recompute all its fields after
    		// the set() calls above.
    		nextCheckTime.setTimeInMillis(nextCheckTime.getTimeInMillis());
    	}
    }
    
    /**
     * Retrieves the ID of the job that we depend upon.
     * 
     * @return the jobID value of the job this one is dependent on.
     */
    public String getJobID() {
    	return mJobID;
    }
    
    /**
     * This method searches a tree of RunConditions objects for
     * JobDependency objects.  These objects are placed into the object
     * list that is returned by this method.
     * 
     * @param condition
     * 		This is the Run conditions object we want to search
     * 
     * @param output
     * 		This is the list that is filled in with all of the job
     * 		dependencies we find in the tree.
     */
    public static void findJobDependencies(RunCondition condition,
    		List<JobDependency> output){
    	// The search is depth-first in sub-condition order, and a null condition adds nothing. A
    	// dependency that appears twice in the tree is added twice. The list is appended to, not
    	// cleared.
    	if (condition instanceof JobDependency) {
    		output.add((JobDependency) condition);
    	}
    	else if (condition instanceof RunConditions) {
    		Iterator<RunCondition> iter = ((RunConditions)condition).getSubConditions().iterator();
    		while (iter.hasNext()) {
    			RunCondition subCondition = iter.next();
    			findJobDependencies (subCondition, output);
    			
    		}
    	}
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
     * 
     * @return true if this dependency will never evaluate to true
	 */
    public boolean willNotRun(FlowManager manager, Calendar startTime, Calendar deadlineTime) {
    	// startTime and deadlineTime are not used. The answer comes from a single canRunNow call
    	// with no current time and no next-time output.
    	return canRunNow (manager, null, null) == CanRunNow_NEVER;
    }
    
}
