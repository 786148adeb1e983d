package com.ralnoro.scheduler.api.report;

/**
 * Writes a flow of the metadata to a file on the workspace server, in one format.
 */
public interface ReportFlowInterface {
    /** Writes the report; true when it is written. */
    public boolean writeFlow();
}
