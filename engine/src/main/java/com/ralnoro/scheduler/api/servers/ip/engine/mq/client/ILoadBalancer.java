package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.Job;

/**
 * The loadbalancer's job is to control how much work we accept when
 * running a job proxy.
 *  
 * Implementations can throttle the amount of work received.
 */
public interface ILoadBalancer {
	
	/**
	 * Given a job that we are ready to render, figures out how long we
	 * should wait (in MS) before it's valid to take on the work. Also handles
	 * situations where we cannot take on more work either at all or until 
	 * some jobs finish.  If the renderer does not have capacity at all, the
	 * implementing method should return a -1.
	 * 
	 * This method can return the following:
	 * 	- Time, in MS, for the renderer to wait before accepting the job
	 *  - 0 to indicate that the renderer can immediately accept the job
	 *  - -1 to indicate that the renderer should discard the job entirely (without waiting)
	 * 
	 * 
	 * @param job job that is to be processed (may be NULL)
	 * @see ILoadBalancer#canTakeOnWork()
	 */
	public long getWaitTime(Job job);
	
	
	/**
	 * Returns true if we can take on work at all at the moment based
	 * on internal configuration and status (ex: number of jobs running).
	 * @see ILoadBalancer#getWaitTime(Job)
	 */
	public boolean canTakeOnWork();
	
	/**
	 * Used to allow the loadbalancer to query the current status of the jobs
	 */
	public void setClientSupport(JMSClientSupport clientSupport);
}
