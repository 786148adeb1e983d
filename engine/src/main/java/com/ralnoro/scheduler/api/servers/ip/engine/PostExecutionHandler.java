package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * This interface represents an object that handles an action that is run if a process fails
 * within a scheduler. This interface is never used directly -- specific types of items such as
 * an email message or job handle the actual work of processing.
 * 
 * NOTE: you should never pass both a PostExecutionHandler and a TaskEventInterface to
 * create a new instance (AbstractTask, ProcessTask, EMailMessage, Job) -- the 
 * targetType variable should be used to figure out which one needs to be placed into
 * which variable.
 * 
 *
 */
public interface PostExecutionHandler extends TaskEventInterface
{ 
    /**
     * Copies the definition of this handler.
     * 
     * @return an object that is a copy of the given PostExecutionHandler
     */
    PostExecutionHandler copy();

    /**
     * Serializes this PostExecutionHandler object to XML form.
     * 
     * @param writer is the Writer to output this object to
     * 
     * @throws IOException if there is a problem writing data
     */
    void serialize(BufferedWriter writer) throws IOException;
 }
