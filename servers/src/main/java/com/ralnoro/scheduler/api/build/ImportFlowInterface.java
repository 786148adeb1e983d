package com.ralnoro.scheduler.api.build;

import com.ralnoro.scheduler.model.FlowInfo;

import java.io.IOException;

/**
 * Builds a flow from a file on the workspace server that a report class of the same format wrote.
 */
public interface ImportFlowInterface {
    /**
     * Reads the file and builds the flow; true when the flow is built. A job that waits on more
     * than maxPredecessors jobs fails the parse.
     */
    public boolean parse(int maxPredecessors) throws IOException;

    /** The flow built by parse, or null. */
    public FlowInfo getFlowInfo();
}
