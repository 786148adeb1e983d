/*
 * Represents an OS scheduler job event, built from a command string and type, or from a step
 * precedence over either a deployed job or a named command. getEvent returns the instance itself,
 * and getAllEvents lists every job event code the scheduler reports as a plain JobEvent.
 */
package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.JobEvent;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class OSJobEvent extends JobEvent {
    public OSJobEvent(String command, int type, String operator, int value) {
        super(type);

        // operator and value are not used by the OS scheduler
        m_command = command;
    }

    public OSJobEvent(JFJob job, StepPrecedence sp)
            throws MdException, RemoteException {
        // The metadata job is wrapped in a DeployedJob before it is passed to the base constructor
        // with the precedence.
        super(new DeployedJob(job), sp);
    }

    public OSJobEvent(String name, String command, StepPrecedence sp)
            throws MdException, RemoteException {
        super(name, command, sp);
    }

    public Object getEvent() {
        return this;
    }

    public String getCommand() {
        return m_command;
    }

    public static List<JobEvent> getAllEvents() {
        List<JobEvent> oJobEvents = new ArrayList<JobEvent>();

        int[] events = SchedulerServerInfo.getAllJobEvents("b379c9c1-89e0-4e72-ba43-6a416899b5dd");

        for (int x = 0; x < events.length; x++) {
            // Each code becomes a base JobEvent rather than an OSJobEvent, so these entries hold
            // no command.
            oJobEvents.add(new JobEvent(events[x]));
        }
        return oJobEvents;
    }
}
