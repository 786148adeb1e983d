package com.ralnoro.scheduler.model;

/**
 * An event that waits on something outside the flow: a time (TimeEventInfo) or a file
 * (FileEventInfo), as opposed to events on jobs of the flow.
 */
public interface AbstractEventInterface {
}
