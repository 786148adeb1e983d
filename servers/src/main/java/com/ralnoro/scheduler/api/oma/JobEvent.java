package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobEventInfo;

import java.rmi.RemoteException;

/**
 * An event on a job of a flow (see JobEventInfo for the types), as a scheduler turns it into its
 * own form: the subclasses for each scheduler override getEvent. Exit code operators are 21 =,
 * 22 !=, 23 &gt;, 24 &gt;=, 25 &lt;, 26 &lt;=.
 */
public class JobEvent extends JobEventInfo {
    private static final long serialVersionUID = 1L;
    private static final String[] OPERATORS = { "==", "!=", ">", ">=", "<", "<=" };

    protected int m_type;
    protected int m_operator;
    /** The operator as the platform scheduler writes it, such as "&gt;=". */
    protected String m_sOperator;
    protected int m_value;
    /** The command the job runs. */
    protected String m_command;
    private DisplayInfo m_jobInfo = null;

    public JobEvent(int type) {
        this(null, type, 21, 0);
    }

    /** An event of the type on the job (which may be null for a type alone). */
    public JobEvent(Object job, int type, int operator, int value) {
        m_type = type;
        m_operator = operator;
        m_sOperator = (operator >= 21 && operator <= 26) ? OPERATORS[operator - 21] : OPERATORS[0];
        m_value = value;
        setName(String.valueOf(type));
    }

    /** The event of a step precedence of a flow, on the predecessor, which is the deployed job. */
    public JobEvent(DeployedJob job, StepPrecedence sp) throws MdException, RemoteException {
        this(job, intProperty(sp, "EventType"), intProperty(sp, "Operator"), intProperty(sp, "Value"));
        m_jobInfo = new DisplayInfo(job.getName(), job.getId(), null);
        m_command = DeployedJob.getCommandLine(job.getDeployedJobObject());
    }

    /** The event of a step precedence on a job known by name and command. */
    public JobEvent(String name, String command, StepPrecedence sp) throws MdException, RemoteException {
        this(name, intProperty(sp, "EventType"), intProperty(sp, "Operator"), intProperty(sp, "Value"));
        m_jobInfo = new DisplayInfo(name, null, null);
        m_command = command;
    }

    private static int intProperty(StepPrecedence sp, String name) throws MdException, RemoteException {
        String value = MetaUtilities.getProperty(sp, name);
        return (value == null) ? 0 : Integer.parseInt(value);
    }

    /** The event in the scheduler's form; this base class is its own. */
    public Object getEvent() {
        return this;
    }

    public int getEventType() {
        return m_type;
    }

    public int getOperator() {
        return m_operator;
    }

    public int getValue() {
        return m_value;
    }

    public DisplayInfo getJobInfo() {
        return m_jobInfo;
    }

    /** The name a job's step takes in a flow: the job's name. */
    public static String getName(JFJob job) throws RemoteException {
        return job.getName();
    }
}
