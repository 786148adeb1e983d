/*
 * Deploys one job and runs it as a flow of its own on a scheduling server. The job comes from the
 * file constructor or from createJob. The scheduling server and credentials come from the
 * constructor or setSchedulerInfo. runRecurring also needs setTimeEventFromXML first. Each run
 * commits the job and wraps its info in a one-job flow named after it. It then gives the flow a
 * trigger, submits it, and commits the flow. The run methods return 0 only when both the submit
 * and the flow commit succeed. Any exception gives 1.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/**
 * One deployed job run as a flow of its own: the job is deployed, put in a flow of the same name
 * on the scheduling server, and the flow scheduled now, for manual start, or on a time event.
 * The run methods return 0 when the flow is scheduled and 1 when not.
 */
public class BatchJob {
    /**
     * Null until the file constructor or createJob sets it, and setFolder needs it by then.
     */
    private DeployedJob m_job = null;
    private MdObjectStore m_store = null;
    private ServerComponent m_scheduler = null;
    private String m_user = null;
    private SealedString m_password = null;
    private Tree m_folder = null;
    private String m_timeEventXML = null;

    public BatchJob() {
    }

    /** A deployed job that runs the program file (a path on the batch server) where it lies. */
    public BatchJob(String filename, MdFactory factory, String repos, ServerComponent batchserver, ServerComponent scheduler, String user, SealedString password)
            throws MdException, RemoteException {
        // The object store comes fresh from the factory, and all the new objects below go into it.
        m_store = factory.createObjectStore();
        int os = CommandUtilities.getTargetOSForBatchServer(batchserver);
        String name = CommandUtilities.getFilenameForBatchServer(filename, batchserver);
        String path = CommandUtilities.normalizeFullPath(filename, os);
        // Finds where the directory part ends. For example, on UNIX "/u/prog/a.sas" has the name
        // "a.sas", so end = 13 - 5 - 1 = 7 and the directory is "/u/prog". On z/OS "LIB(A)" ends
        // with ")", so end is the index of "A" minus 1, which is 3, and the directory is "LIB".
        int end = path.endsWith(name) ? path.length() - name.length() - 1 : path.lastIndexOf(name) - 1;
        Directory dir = null;
        // A bare name, or a file directly under "/" where end is 0, gets no directory record.
        if (end > 0) {
            dir = MetaUtilities.getDirectoryFromPath(path.substring(0, end), m_store, repos);
            if (dir == null) {
                dir = MetaUtilities.createDirectoryObject(path.substring(0, end), m_store, repos);
            }
        }
        File file = MetaUtilities.createSourceCodeObject(name, dir, m_store, repos);
        // The job name is the file name without its last extension. For example, "a.sas" gives
        // "a", while ".profile" keeps its whole name because the dot must come after the first
        // character.
        String jobName = (name.lastIndexOf('.') > 0) ? name.substring(0, name.lastIndexOf('.')) : name;
        // The job is tied to the workspace server of the batch server's application server, which
        // may be null.
        Job job = MetaUtilities.createUserWrittenJobObject(jobName, file, CommandUtilities.getWorkspaceServerComponentFromBatchServer(batchserver), m_store, repos);
        m_job = new DeployedJob(job, batchserver, null, file, repos);
        setSchedulerInfo(scheduler, user, password);
    }

    /** A deployed job of the name that runs the arguments on the batch server, which must be given. */
    public void createJob(MdObjectStore store, ServerComponent batchserver, String name, String jobArgs, String repos, UserContextInterface user)
            throws MdException, RemoteException, SchedulerException {
        // Without a batch server there is nowhere to run the job, and the exception carries only
        // the job name.
        if (batchserver == null) {
            throw new SchedulerException(name);
        }
        m_store = (store != null) ? store : batchserver.getObjectStore();
        // When no repository is given, it is taken from the batch server's id.
        String r = (repos != null) ? repos : MetaUtilities.repositoryOf(batchserver.getId());
        m_job = new DeployedJob(MetaUtilities.createJobObject(name, m_store, r), batchserver, user, jobArgs);
    }

    public void setSchedulerInfo(ServerComponent scheduler, String user, SealedString password) {
        m_scheduler = scheduler;
        m_user = user;
        m_password = password;
    }

    public DeployedJob getDeployedJob() {
        return m_job;
    }

    public void setFolder(Tree folder) throws RemoteException {
        m_folder = folder;
        // The folder is put on the job at once and kept for the flow that run creates.
        m_job.setFolder(folder);
    }

    public void setTimeEventFromXML(String xml) {
        // Kept as text and read only when runRecurring builds the time event.
        m_timeEventXML = xml;
    }

    /** A job made from a transformation: one of its name whose source is the transformation's. */
    public static Job makeJobFromTransformation(Transformation t, boolean inTransformationFolders) throws MdException, RemoteException {
        // The job goes into the transformation's own store and repository.
        Job job = MetaUtilities.createJobObject(t.getName(), t.getObjectStore(), MetaUtilities.repositoryOf(t.getId()));
        job.getSourceCodes().addAll(t.getSourceCodes());
        if (inTransformationFolders) {
            // Folders are copied only when asked, so otherwise the job has no folder from the
            // transformation.
            job.getTrees().addAll(t.getTrees());
        }
        return job;
    }

    public int runNow() {
        return run("RunNow");
    }

    public int runManually() {
        return run("Manual");
    }

    public int runRecurring() {
        // A null trigger type selects the time-event branch in run.
        return run(null);
    }

    private int run(String type) {
        try {
            // The job is committed before its info is copied into the flow. Without a scheduler,
            // or when the commit fails, nothing is created on the scheduling server.
            if (m_scheduler == null || !m_job.commitChangesWithNoValidation()) {
                return 1;
            }
            Scheduler scheduler = MetaUtilities.getSchedulingServer(m_scheduler);
            FlowInfo info = new FlowInfo(m_job.getName(), null, scheduler.getServerComponent());
            info.getJobs().add(m_job.getInfo());
            // The flow is placed in the repository of the committed job.
            DeployedFlow flow = new DeployedFlow(info, scheduler, m_store, MetaUtilities.repositoryOf(m_job.getId()));
            flow.setFolder(m_folder);
            if (type != null) {
                flow.setTriggerEvent(new TriggerEvent(scheduler, m_job.getName(), type));
            } else {
                TimeEvent te = new TimeEvent();
                te.initFromXML(m_timeEventXML, scheduler);
                // A time event without a recurrence cannot be scheduled, so the flow is neither
                // submitted nor committed.
                if (te.getInfo().getRecurrence() == null) {
                    return 1;
                }
                // The recurrence names a calendar on the scheduling server, and it is created when
                // missing.
                Calendar cal = scheduler.getCalendar(te.getInfo().getRecurrence());
                if (cal == null) {
                    cal = scheduler.createCalendar(te.getInfo().getRecurrence());
                }
                // Only hours, minutes and duration are copied from the parsed event. The calendar
                // and its owner as user come from the scheduling server.
                TimeEvent event = new TimeEvent(scheduler);
                event.setHours(te.getHours());
                event.setMinutes(te.getMinutes());
                event.setDuration(te.getDuration());
                event.setCalendar(cal);
                event.setUser(cal.getOwner());
                flow.setTriggerEvent(new TriggerEventInfo(event.getInfo(), scheduler.getServerComponent()));
            }
            boolean submitted = new SubmitFlow(flow).batchSubmit(m_user, m_password);
            // The flow commit is evaluated first, so it runs even when the submit failed.
            return (flow.commitChangesWithNoValidation() && submitted) ? 0 : 1;
        } catch (Exception ex) {
            // Exceptions are printed only in debug mode. Otherwise the caller sees just the return
            // code 1.
            if (MetaUtilities.isDebug()) ex.printStackTrace();
            return 1;
        }
    }
}
