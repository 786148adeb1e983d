package com.ralnoro.scheduler.api.servers.ip.engine.jgroups;

import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionContext;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.UserInfo;

import org.jgroups.Address;

/**
 * Context for finding a worker node.  This is filled in by the master server, to link to a JGroups Address, and
 * passed back to the master server to execute the job on the worker. 
 */
public class JGroupsExecutionContext implements ExecutionContext {
    /** The worker */
    private Address mWorker;
    
    /** Support infrastructure */
    private JGroupsClusterSupport mSupport;
    
    /**
     * Constructs an instance.
     * @param clusterSupport The support infrastructure
     * @param workerNode The worker node
     */
    public JGroupsExecutionContext( JGroupsClusterSupport clusterSupport, Address workerNode ) {
        // No null check: a null worker is stored as is, and only fails later in
        // getWorkerNodePrintString.
        mWorker = workerNode;
        mSupport = clusterSupport;
    }
    
    /** 
     * Delegates to the JGroups implementation.
     */
    public boolean execute(Job j, String flowID, String flowInstanceID,
            String rendevousID, UserInfo userInfo) {
        // Passes this context along, so the support code can reach the chosen worker through
        // getWorker.
        return this.mSupport.executeJob(j, flowID, flowInstanceID, rendevousID, this, userInfo );
    }
    
    /**
     * Gets the worker node.
     * @return The worker JGroups address.
     */
    public Address getWorker() {
        return this.mWorker;
    }
    
    /**
     * Gets the string to print for the worker node.
     * @return The result
     */
    public String getWorkerNodePrintString() {
        // Throws NullPointerException when the context was built with a null worker.
        return mWorker.toString();
    }
}
