package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.Job;

/**
 * Default version of the ILoadBalancer interface.  If you have specific
 * logic that you want to implement, you can provide a different implementation
 * when constructing the JMSClientSupport (which uses the loadBalancer).
 * 
 * Note: this class does not synchronize anything.
 */
public class DefaultLoadBalancer implements ILoadBalancer {
	
	/**
	 * Maximum number of jobs that this renderer will allow to run
	 * simultaneously.
	 */
	protected int mMaxJobs;
	
	/**
	 * Base multiple for the job count when computed the delay time
	 * before taking on new work.
	 * Formula used:
	 * <code>Math.min(mMaxWait, mBaseWait*pendingJobs)</code>.  Should be set
	 * higher for longer-running jobs and lower for quick jobs.
	 */
	protected long mBaseWait;
	
	/**
	 * Maximum time to delay before accepting the job
	 */
	protected long mMaxWait;
	
	/**
	 * Number of jobs that the renderer can run at once before it has
	 * to use a delay in accepting work
	 */
	protected int mJobsBeforeBackoff;
	
	/**
	 * The load balancer needs to know how many jobs are running to come up with
	 * its wait time, so we will keep an instance of the client support
	 * so it can query how many jobs are running at the moment.
	 */
	protected JMSClientSupport mClientSupport;
	
	/**
	 * Creates a new load balancer using the provided parameters
	 * @see #mBaseWait
	 * @see #mMaxJobs
	 * @see #mMaxWait
	 */
	public DefaultLoadBalancer(int maxJobs, long baseWaitMS, long maxWait, int jobsBeforeBackoff) {
		
		// Clamped to at least 1, so the mMaxJobs > 0 tests below always hold.
		mMaxJobs = Math.max(1, maxJobs);
		
		//Don't let the renderer wait less than a half second
		mBaseWait = Math.max(500, baseWaitMS);
		
		//Likewise, don't want max wait to be less then a couple
		//iterations of the basewait
		mMaxWait = Math.max(5000, maxWait);
		
		//Keep at least 1
		mJobsBeforeBackoff = Math.max(1, jobsBeforeBackoff);
	}
	
	/**
	 * The default implementation waits according to the values here.  See
	 * {@link ILoadBalancer#getWaitTime(Job)} for more information.
	 */
	public long getWaitTime(Job job) {
		// setClientSupport must be called first; otherwise this throws NullPointerException.
		int jobCount = mClientSupport.getCurrentJobCount();
		
		//This job shouldn't be running, and, in fact, renderer shouldn't have
		//been accepting it at all. -1 will discard it.
		if (mMaxJobs > 0 && jobCount >= mMaxJobs) {
			return -1;
		}
		
				
		//Once a renderer starts to get loaded (i.e., hits a certain number
		//of jobs), it should hold off on picking up more work.
		
		//Up to the threshold, the job can be accepted without waiting.
		if (jobCount <= mJobsBeforeBackoff) {
			// Backoff starts above the threshold. With defaults (threshold 2, base 2000, max
			// 20000, max jobs 10): 0 to 2 jobs wait 0, 3 jobs wait 6000, 9 jobs wait 18000, 10
			// jobs return -1.
			return 0;
		}
		
		//Otherwise, we have to start waiting, with the amount depending on
		//the load level.  
		return Math.min(mMaxWait, mBaseWait*jobCount);
	}
	
	/**
	 * Not synced.  See the class-level notes.
	 */
	public boolean canTakeOnWork(){
		// Same capacity test as the -1 case in getWaitTime.
		int jobCount = mClientSupport.getCurrentJobCount();
		
		if (mMaxJobs > 0 && jobCount >= mMaxJobs) {
			return false;
		}
		
		return true;
	}
	
	public void setClientSupport(JMSClientSupport clientSupport) {
		mClientSupport = clientSupport;
	}

}
