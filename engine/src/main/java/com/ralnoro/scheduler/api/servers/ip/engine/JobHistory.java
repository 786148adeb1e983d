package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.logging.Level;

/**
 * This class represents a history record for a job instance.  This is 
 * used as part of a larger flow tree containing flow or time dependencies.
 * 
 *
 */
public class JobHistory extends RunHistory
{
	/**
	 * This is the return code associated with this history
	 */
	private int mReturnCode;

	/**
	 * This is the tag used to serialize Type objects
	 */
	private final static String Type_Tag = HistorySeparator+"Type=";

	/**
	 * This is the tag used to write out the return object
	 */
	private final static String ReturnCode_Tag = HistorySeparator+"RC=";

	/**
	 * This is the tag used to show what server this job ended up running on
	 */
	private final static String JobServer_Tag = HistorySeparator+"JobServer=";

	/**
	 * This is the tag used to serialize the rendevous ID of the job
	 */
	private final static String RendevousID_Tag = HistorySeparator+"RendevousID=";

    /**
     * This is the tag used to serialize the job type used by the history.
     */
    private final static String JobType_Tag = HistorySeparator+"JobType=";
	 
	/**
	 * This is the ID that was used to track the job after it had been handed
	 * off to the queue manager.  This value may be modified while the job is on the
	 * incoming queue (as part of the recovery process for the server).  
	 */
	private String mJobServerID; 
	
	/**
	 * This parameter matches a RunningJob to a history record
	 */
	private String mRendevousID;

    /**
     * This is the job type that was used by this history record with
     * respect to the scheduling specifications.
     */
    private String mJobType;
     
	/**
	 * This is the constructor used to create a JobHistory record.
	 */
	public JobHistory (ClientLogger logging)
	{
		super (logging);
		mReturnCode = 0;
		mCompletionCode = RunningItem.Code_Waiting;
		mJobServerID = "";
		mRendevousID = "";
        mJobType = "";
	}

	/**
	 * This is the constructor used to create a JobHistory record from a running job.
	 */
	public JobHistory (RunningJob job, ClientLogger logging)
	{
		super (job, logging);
		mReturnCode = job.getReturnCode();
		mUniqueItemID = job.getJob().getUniqueID();
		mJobServerID = job.getRendererID();
		mRendevousID = job.getUniqueInstanceID();
		// getRendererID() must not be null here. When it is empty, the worker node of the
		// execution context, if there is one, names the server instead.
		if (mJobServerID.length() == 0 && job.getExecutionContext() != null)
		{
			mJobServerID = job.getExecutionContext().getWorkerNodePrintString();
		}

        // The job type recorded is the job's execution queue at the moment the history is made.
        // Later queue changes do not alter this record.
        mJobType = job.getJob().getExecutionQueue();
    }

	/**
	 * This method writes the object into its saved form
	 */
	protected void toSerializedForm(StringBuffer buffer)
	{
		// Own fields come before the base-class fields, and a separator closes the record.
		// Example, where <sep> is HistorySeparator:
		// "<sep>Type=Job<sep>RC=0<sep>JobServer=...<sep>RendevousID=...<sep>JobType=..." followed
		// by the base fields and <sep>.
		buffer.append(Type_Tag);
		buffer.append("Job");
		buffer.append(ReturnCode_Tag);
		buffer.append(mReturnCode);
		buffer.append(JobServer_Tag);
		buffer.append(mJobServerID);
		buffer.append(RendevousID_Tag);
		buffer.append(mRendevousID);
        buffer.append(JobType_Tag);
        buffer.append(mJobType);
		
		super.toSerializedForm(buffer);
		buffer.append(HistorySeparator);
	}
	
	/**
	 * This method creates the object from save form
	 */
	public void createFromData(String flowLine)
	{
		String returnCodeString = GetParameterFromHistoryLine(flowLine, ReturnCode_Tag);
		try
		{
			// Integer.parseInt throws NumberFormatException both for null and for non-numeric
			// text.
			mReturnCode = Integer.parseInt(returnCodeString);
		}
		catch (NumberFormatException e)
		{
        	// An unparsable return code is logged, and mReturnCode keeps its previous value (0 for
        	// a record built with the first constructor).
        	mLogger.logMessage(Level.WARNING, e);
		}
		mJobServerID = GetParameterFromHistoryLine(flowLine, JobServer_Tag);
        mJobType = GetParameterFromHistoryLine(flowLine, JobType_Tag);
		mRendevousID = GetParameterFromHistoryLine(flowLine, RendevousID_Tag);
		super.createFromData (flowLine);
	}
	
	/**
	 * This method retrieves the returnCode for this history
	 */
	public int getReturnCode()
	{
		return mReturnCode;
	}
	
	/**
	 * This method sets the return code for this history
	 */
	void setReturnCode(int returnCode)
	{
		mReturnCode = returnCode;
	}

    /**
     * Retrieves the ID of the job server which ran this job in the current
     * history instance.
     *
     * @return The ID of the server that ran this job
     */
    public String getJobServerID()
    {
      return mJobServerID;
    }

    /**
     * Sets the job server ID for this object.  This method should not be called
     * from other algorithms.
     * @param jobServerID       The ID of the job server
     */
    public void setJobServerID(String jobServerID)
    {
        mJobServerID = jobServerID;
    }

    /**
     * Retrieves the RendevousID -- use this to match a job that just finished to
     * an instance of a RunningJob.
     *
     * @return the ID of the rendevous object
     */
    public String getRendevousID()
	{
		return mRendevousID;
	}

    /**
     * This method retrieves the job type as captured by the history object.
     * The job that had this type may no longer be the type of the current
     * job.
     * 
     * @return the job type for this history.
     */
	public String getJobType() {
		return mJobType;
	}
 
}
