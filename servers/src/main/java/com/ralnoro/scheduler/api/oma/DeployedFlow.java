/*
 * Builds and reads the metadata form of a scheduler flow. A DeployedFlow wraps one JFJob and
 * caches its FlowInfo: getInfo reads that info lazily through the static getInfo, the setters
 * change the cached info, and commitChanges or commitChangesWithNoValidation rebuild the metadata
 * from it through write before updating the store. Each successful write deletes the flow's steps
 * and step precedences and makes them again, so the metadata mirrors the info's current jobs and
 * events. Events travel as text through eventText and parseEvent, and the remaining settings
 * travel as a serialized, Base64-encoded copy of the info. Static helpers list a flow's job steps,
 * search subflows for circles, and give dates and name checks.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.StepPrecedence;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * A flow in the metadata and its FlowInfo. The flow is a JFJob with the role SCHEDULER_FLOW: its
 * scheduling server is its compute location, its folder its tree, and its first job activity
 * holds one step per job or subflow (the step's transformation is that JFJob). A step's "Event"
 * property holds the event its job waits for (see eventText), and each job it waits on is also a
 * step precedence between the two steps. The flow's properties hold whether it is scheduled
 * (FlowSubmitted), as whom (SCHEDULEID) and its other settings and trigger (FlowSettings, the
 * FlowInfo without jobs and server, serialized). commitChanges writes the FlowInfo back.
 */
public class DeployedFlow {
    /**
     * The static getInfo compares a member JFJob's role with this value to decide whether to read
     * the member as a subflow or as a job.
     */
    public static final String ROLE = "SCHEDULER_FLOW";
    /**
     * The characters isValidName rejects in a flow name.
     */
    private static final String INVALIDCHARS = "\\/:*?\"<>|";

    private JFJob m_jfjob;
    private MdObjectStore m_store;
    private String m_repos;
    /**
     * Null until getInfo reads the metadata or a constructor or resetFromInfo supplies an info.
     * Once set, it is never reread from the store.
     */
    private FlowInfo m_info = null;
    private Scheduler m_scheduler = null;
    /**
     * When set, write files the flow in this folder instead of the one named by the info's
     * location id.
     */
    private Tree m_folder = null;

    public DeployedFlow(JFJob flow, MdObjectStore store) {
        m_jfjob = flow;
        m_store = store;
    }

    /**
     * First tries to find an existing JFJob by the info's id. A failed lookup or a null result
     * falls through to creating a new JFJob with the flow role, so an info without an id, or with
     * an unknown id, always yields a new flow.
     */
    public DeployedFlow(FlowInfo info, MdObjectStore store, String repos) throws MdException, RemoteException {
        m_store = store;
        m_repos = MetaUtilities.fullRepository(repos);
        m_info = info;
        if (info.getId() != null) {
            try {
                m_jfjob = MetaUtilities.getJFJob(info.getId(), store, m_repos);
            } catch (SchedulerException ex) {
                m_jfjob = null;
            }
        }
        if (m_jfjob == null) {
            m_jfjob = (JFJob)MetaUtilities.create("JFJob", info.getName(), store, m_repos);
            m_jfjob.setTransformRole(ROLE);
        }
    }

    public DeployedFlow(FlowInfo info, Scheduler scheduler, MdObjectStore store, String repos) throws MdException, RemoteException {
        this(info, store, repos);
        m_scheduler = scheduler;
    }

    /**
     * Each element of jobs is cast to DisplayInfo, so any other element type makes the constructor
     * throw ClassCastException.
     */
    public DeployedFlow(String name, MdObjectStore store, String repos, Scheduler scheduler, List<?> jobs) throws MdException, RemoteException {
        this(new FlowInfo(name, null, scheduler == null ? null : scheduler.getServerComponent()), scheduler, store, repos);
        for (Object job : jobs) {
            m_info.getJobs().add((DisplayInfo)job);
        }
    }

    public JFJob getMetadataObject() {
        return m_jfjob;
    }

    /** The flow as a FlowInfo, read from the metadata the first time. */
    public FlowInfo getInfo() throws SchedulerException {
        if (m_info == null) {
            if (m_jfjob == null) {
                throw new SchedulerException("No flow");
            }
            try {
                // Any read failure, including a FlowSettings value that cannot be deserialized,
                // surfaces here as a SchedulerException that keeps the original cause.
                m_info = getInfo(m_jfjob, m_store, false);
            } catch (Exception ex) {
                SchedulerException se = new SchedulerException(ex.toString());
                se.initCause(ex);
                throw se;
            }
        }
        return m_info;
    }

    /** Takes the flow's state from the info, its folder (when given) and its scheduler. */
    public void resetFromInfo(FlowInfo info, Tree folder, Scheduler scheduler) {
        m_info = info;
        if (folder != null) {
            m_folder = folder;
        }
        m_scheduler = scheduler;
    }

    /** Takes the state the scheduler gave the flow and writes it. */
    public void updateInfoAfterScheduled(FlowInfo info) throws SchedulerException {
        m_info = info;
        // The scheduler's state is written without the name and circle checks of commitChanges.
        if (!commitChangesWithNoValidation()) {
            throw new SchedulerException("Flow " + info.getName() + " could not be written");
        }
    }

    /** Makes the scheduler's server the flow's scheduling server. */
    public void setScheduleServer(Scheduler scheduler) throws MdException, RemoteException {
        m_scheduler = scheduler;
        ServerComponent sc = MetaUtilities.getSchedulerServer(scheduler.getServerComponent(), m_store, repos());
        // The old location is cleared first so that the flow keeps at most one. When the server is
        // not found, the flow is left with none. write recomputes the location on every commit
        // anyway.
        m_jfjob.getComputeLocations().clear();
        if (sc != null) {
            m_jfjob.getComputeLocations().add(sc);
        }
    }

    /** The scheduler of the flow: the one set, or one for its scheduling server; null if none. */
    public Scheduler getSchedulingServer() {
        if (m_scheduler == null) {
            try {
                // A location stored on the flow takes precedence over the scheduler named in the
                // info. Failures are swallowed, so the caller sees null.
                ServerComponent sc = getSchedulerComponent();
                if (sc != null) {
                    m_scheduler = MetaUtilities.getSchedulingServer(sc);
                } else if (getInfo().getScheduler() != null) {
                    m_scheduler = MetaUtilities.getSchedulingServer(getInfo().getScheduler(), m_store);
                }
            } catch (Exception ex) {
                if (MetaUtilities.isDebug()) ex.printStackTrace();
            }
        }
        return m_scheduler;
    }

    public ServerComponent getSchedulerComponent() throws RemoteException {
        return getSchedulerComponent(m_jfjob);
    }

    public static ServerComponent getSchedulerComponent(JFJob flow) throws RemoteException {
        List<?> locations = flow.getComputeLocations();
        // Only the first compute location counts as the scheduling server.
        return locations.isEmpty() ? null : (ServerComponent)locations.get(0);
    }

    /** Whether the flow is scheduled; false when it cannot be read. */
    public boolean isFlowSubmitted() {
        try {
            return getInfo().isFlowSubmitted();
        } catch (SchedulerException ex) {
            return false;
        }
    }

    public void setFlowSubmitted(boolean submitted) throws SchedulerException {
        getInfo().setFlowSubmitted(submitted);
    }

    public void setFolder(Tree folder) {
        m_folder = folder;
    }

    public void setTriggerEvent(TriggerEventInfo trigger) throws SchedulerException {
        getInfo().setTriggerEvent(trigger);
    }

    public void setTriggerEvent(TriggerEvent trigger) throws SchedulerException {
        getInfo().setTriggerEvent(trigger.getInfo());
        // The trigger's scheduler is used only when no scheduler is set yet, so an explicit
        // setScheduleServer is not overridden.
        if (m_scheduler == null) {
            m_scheduler = trigger.getScheduler();
        }
    }

    public void setTriggerEventList(List<TriggerEvent> triggers) throws SchedulerException {
        // Only the first trigger is kept, and an empty list clears the trigger.
        getInfo().setTriggerEvent(triggers.isEmpty() ? null : triggers.get(0).getInfo());
    }

    /**
     * Writes the flow after checking its name and that its jobs do not wait on each other in a
     * circle (InvalidParameterException naming the circle).
     */
    public boolean commitChanges() throws InvalidParameterException {
        try {
            FlowInfo info = getInfo();
            // An invalid name, or info that cannot be read, returns false without writing. The
            // circle check instead throws, because only SchedulerException is caught here.
            if (!isValidName(info.getName())) {
                return false;
            }
            MetaUtilities.checkCircularDependencies(info, info.getId());
        } catch (SchedulerException ex) {
            return false;
        }
        return commitChangesWithNoValidation();
    }

    public boolean commitChangesWithNoValidation() {
        try {
            write(getInfo());
            m_store.updateMetadataAll();
            // The id is copied into the cached info after the store update, so later calls see the
            // flow's id. m_info was set by the getInfo call above.
            m_info.setId(m_jfjob.getId());
            return true;
        } catch (Exception ex) {
            if (MetaUtilities.isDebug()) ex.printStackTrace();
            return false;
        }
    }

    private String repos() throws RemoteException {
        // Flows built from a bare JFJob have no repository, so it is derived from the flow's own
        // id.
        return (m_repos != null) ? m_repos : MetaUtilities.repositoryOf(m_jfjob.getId());
    }

    private void write(FlowInfo info) throws Exception {
        String repos = repos();
        m_jfjob.setName(info.getName());
        m_jfjob.setDesc(info.getDescription());
        m_jfjob.setTransformRole(ROLE);
        m_jfjob.getComputeLocations().clear();
        // A scheduler set on this object wins if its component has an id. Otherwise the info's
        // scheduler is used if it has an id. Otherwise the flow keeps no compute location.
        ServerComponent sc = (m_scheduler != null && m_scheduler.getServerComponent().getId() != null) ? MetaUtilities.getSchedulerServer(m_scheduler.getServerComponent(), m_store, repos)
            : (info.getScheduler() != null && info.getScheduler().getId() != null) ? MetaUtilities.getSchedulerServer(info.getScheduler(), m_store, repos) : null;
        if (sc != null) {
            m_jfjob.getComputeLocations().add(sc);
        }
        Tree folder = m_folder;
        if (folder == null && info.getLocationId() != null) {
            folder = (Tree)MetaUtilities.getObject("Tree", info.getLocationId(), m_store, repos);
        }
        // With neither a folder nor a location id, the flow's existing trees are left unchanged.
        if (folder != null) {
            m_jfjob.getTrees().clear();
            m_jfjob.getTrees().add(folder);
        }
        MetaUtilities.setProperty(m_jfjob, "FlowSubmitted", String.valueOf(info.isFlowSubmitted()), m_store, repos);
        MetaUtilities.setProperty(m_jfjob, "SCHEDULEID", info.getScheduledUser(), m_store, repos);
        // Jobs and scheduler are stored elsewhere, as steps and as the compute location. They are
        // stripped from a serialized deep copy so that the cached info keeps them.
        FlowInfo settings = (FlowInfo)copy(info);
        // Iterates over a snapshot because removeJob changes the list being walked.
        for (DisplayInfo job : new ArrayList<DisplayInfo>(settings.getJobs())) {
            settings.removeJob(job);
        }
        settings.setScheduler(null);
        MetaUtilities.setProperty(m_jfjob, "FlowSettings", Base64.getEncoder().encodeToString(serialize(settings)), m_store, repos);

        TransformationActivity activity;
        // The first job activity is reused, and one is created only when the flow has none. The
        // static getSteps reads only that first activity.
        if (m_jfjob.getJobActivities().isEmpty()) {
            activity = (TransformationActivity)MetaUtilities.create("TransformationActivity", info.getName(), m_store, repos);
            m_jfjob.getJobActivities().add(activity);
        } else {
            activity = (TransformationActivity)m_jfjob.getJobActivities().get(0);
        }
        // Precedences hanging off each old step are deleted before the step itself. The whole step
        // set is then rebuilt from the info in the info's job order.
        for (Object o : new ArrayList<Object>(activity.getSteps())) {
            for (Object p : new ArrayList<Object>(((TransformationStep)o).getSuccessorDependencies())) {
                MetaUtilities.delete((StepPrecedence)p);
            }
            MetaUtilities.delete((TransformationStep)o);
        }
        List<TransformationStep> steps = new ArrayList<TransformationStep>();
        for (DisplayInfo job : info.getJobs()) {
            JFJob member = MetaUtilities.getJFJob(job.getId(), m_store, repos);
            if (member == null) {
                // A job that cannot be found aborts the write with its name.
                // commitChangesWithNoValidation turns this into a false result.
                throw new SchedulerException(job.getName());
            }
            TransformationStep step = (TransformationStep)MetaUtilities.create("TransformationStep", job.getName(), m_store, repos);
            step.getTransformations().add(member);
            String event = eventText(info.getEvent(job));
            // An event with no textual form, such as a trigger event, stores no Event property at
            // all rather than an empty one.
            MetaUtilities.setProperty(step, "Event", event.isEmpty() ? null : event, m_store, repos);
            activity.getSteps().add(step);
            steps.add(step);
        }
        // Precedences are added only after every step exists, because a job may wait on a job
        // listed after it. Index i of steps matches index i of info.getJobs().
        for (int i = 0; i < steps.size(); i++) {
            addPrecedences(info.getEvent(info.getJobs().get(i)), steps.get(i), info, steps, repos);
        }
    }

    /** A step precedence from the step of each job the event waits on to the step. */
    private void addPrecedences(DisplayInfo event, TransformationStep step, FlowInfo info, List<TransformationStep> steps, String repos) throws MdException, RemoteException {
        // Groups are flattened, so AND and OR groups alike yield one precedence per job they name.
        // The AND or OR distinction survives only in the step's Event text. File events add no
        // precedence.
        if (event instanceof GroupingEventInfo) {
            for (DisplayInfo dependency : ((GroupingEventInfo)event).getDependencies()) {
                addPrecedences(dependency, step, info, steps, repos);
            }
        } else if (event instanceof JobEventInfo) {
            JobEventInfo jei = (JobEventInfo)event;
            // find throws IllegalArgumentException when the event names a job that is not in the
            // flow. The index is valid in steps because steps follow the jobs' order.
            int k = info.getJobs().indexOf(find(info, jei.getJobInfo().getName()));
            StepPrecedence sp = (StepPrecedence)MetaUtilities.create("StepPrecedence", jei.getJobInfo().getName(), m_store, repos);
            sp.getPredecessors().add(steps.get(k));
            sp.getSuccessors().add(step);
            // The job event's type, operator and value are stored as decimal text on the
            // precedence.
            MetaUtilities.setProperty(sp, "EventType", String.valueOf(jei.getEventType()), m_store, repos);
            MetaUtilities.setProperty(sp, "Operator", String.valueOf(jei.getOperator()), m_store, repos);
            MetaUtilities.setProperty(sp, "Value", String.valueOf(jei.getValue()), m_store, repos);
        }
    }

    /** Deletes the flow, its activity and steps from the metadata; its jobs stay. */
    public boolean delete() {
        try {
            // Deletion runs from the inside out: each step's successor precedences, then the step,
            // then the activity, and finally the flow itself. The snapshots keep the loops off
            // lists that shrink as objects are deleted.
            for (Object a : new ArrayList<Object>(m_jfjob.getJobActivities())) {
                for (Object o : new ArrayList<Object>(((TransformationActivity)a).getSteps())) {
                    for (Object p : new ArrayList<Object>(((TransformationStep)o).getSuccessorDependencies())) {
                        MetaUtilities.delete((StepPrecedence)p);
                    }
                    MetaUtilities.delete((TransformationStep)o);
                }
                MetaUtilities.delete((TransformationActivity)a);
            }
            MetaUtilities.delete(m_jfjob);
            m_store.updateMetadataAll();
            return true;
        } catch (Exception ex) {
            if (MetaUtilities.isDebug()) ex.printStackTrace();
            return false;
        }
    }

    /** The FlowInfo of a flow in the metadata; its jobs are shown only when displayOnly. */
    public static FlowInfo getInfo(JFJob flow, MdObjectStore store, boolean displayOnly) throws MdException, RemoteException {
        String settings = MetaUtilities.getProperty(flow, "FlowSettings");
        // Without a FlowSettings property, a blank FlowInfo is used. The name, id, description,
        // scheduler, folder and submission state below then override anything the serialized copy
        // held.
        FlowInfo info = (settings == null) ? new FlowInfo() : (FlowInfo)deserialize(Base64.getDecoder().decode(settings));
        info.setName(flow.getName());
        info.setId(flow.getId());
        info.setDescription(flow.getDesc());
        ServerComponent sc = getSchedulerComponent(flow);
        info.setScheduler(sc == null ? null : MetaUtilities.getSchedulerServerInfo(sc));
        Tree folder = DeployedJob.getFolder(flow);
        if (folder != null) {
            info.setLocation(MetaUtilities.getFolderLocation(folder));
            info.setLocationId(folder.getId());
        }
        // A missing FlowSubmitted property parses as false, so such a flow reads as not scheduled.
        info.setFlowSubmitted(Boolean.parseBoolean(MetaUtilities.getProperty(flow, "FlowSubmitted")), MetaUtilities.getProperty(flow, "SCHEDULEID"));
        List<String> events = new ArrayList<String>();
        for (TransformationStep step : getSteps(flow)) {
            JFJob member = (JFJob)step.getTransformations().get(0);
            DisplayInfo job;
            if (MetaUtilities.getRole(member).equals(ROLE)) {
                // Subflows are read recursively in display-only form. Their own jobs are then
                // flagged display-only, whatever this call's flag is.
                job = getInfo(member, store, true);
            } else {
                try {
                    job = new DeployedJob(member).getInfo();
                } catch (SchedulerException ex) {
                    // If a member job cannot be read fully, it still appears in the flow with just
                    // its name and id.
                    job = new JobInfo(member.getName(), member.getId(), null);
                }
                ((JobInfo)job).setDisplayOnly(displayOnly);
            }
            info.getJobs().add(job);
            // Events are only collected here and parsed after the loop, because a job event may
            // name a job that appears later in the list. parseEvent resolves names against info's
            // job list.
            events.add(MetaUtilities.getProperty(step, "Event"));
        }
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i) != null && events.get(i).length() > 0) {
                info.setEvent(info.getJobs().get(i), parseEvent(events.get(i), info));
            }
        }
        return info;
    }

    /** The job steps of a flow (sync steps left out). */
    private static List<TransformationStep> getSteps(JFJob flow) throws RemoteException {
        List<TransformationStep> steps = new ArrayList<TransformationStep>();
        if (!flow.getJobActivities().isEmpty()) {
            for (Object o : ((TransformationActivity)flow.getJobActivities().get(0)).getSteps()) {
                // Sync steps and steps without a transformation are skipped. This keeps the
                // caller's index alignment between steps, jobs and events.
                if (!(o instanceof SyncStep) && !((TransformationStep)o).getTransformations().isEmpty()) {
                    steps.add((TransformationStep)o);
                }
            }
        }
        return steps;
    }

    /** Fills in the jobs and events of a flow that was listed without them. */
    public static void setJobsInInfo(FlowInfo info, MdObjectStore store) throws MdException, RemoteException, SchedulerException {
        // The flow is reread from the store with full job detail.
        FlowInfo full = getInfo(MetaUtilities.getJFJob(info.getId(), store, MetaUtilities.repositoryOf(info.getId())), store, false);
        for (DisplayInfo job : new ArrayList<DisplayInfo>(info.getJobs())) {
            info.removeJob(job);
        }
        for (DisplayInfo job : full.getJobs()) {
            info.getJobs().add(job);
        }
        // full's events refer to the same job objects just added to info, so the copied events
        // point at info's own jobs.
        for (DisplayInfo job : full.getJobs()) {
            info.setEvent(job, full.getEvent(job));
        }
    }

    /**
     * The subflow path, such as "A, B, A", when the flow flowId is (or holds) the subflow id, so
     * that adding id to it closes a circle; null otherwise.
     */
    public static String hasCircularLogic(String flowId, String id, MdObjectStore store, String repos) throws MdException, RemoteException {
        try {
            JFJob job = MetaUtilities.getJFJob(id, store, repos);
            // An id that matches no JFJob means there is no circle.
            return (job == null) ? null : findPath(job, flowId, store, repos);
        } catch (SchedulerException ex) {
            return null;
        }
    }

    /**
     * A depth-first search through the first activity of each member. For example, with flowId X,
     * where A holds subflow B and B holds X, the result is "A, B, X". A plain job has no activity,
     * so it ends the branch unless it is flowId itself.
     */
    private static String findPath(JFJob job, String flowId, MdObjectStore store, String repos) throws RemoteException {
        if (job.getId().equals(flowId)) {
            return job.getName();
        }
        for (TransformationStep step : getSteps(job)) {
            String path = findPath((JFJob)step.getTransformations().get(0), flowId, store, repos);
            if (path != null) {
                return job.getName() + ", " + path;
            }
        }
        return null;
    }

    public static String getScheduledUser(JFJob flow) throws MdException, RemoteException {
        return MetaUtilities.getProperty(flow, "SCHEDULEID");
    }

    public static Date getDateCreated(JFJob flow) throws RemoteException {
        return DeployedJob.getDateCreated(flow);
    }

    /** The later of the flow's and its activity's last change. */
    public static Date getDateModified(JFJob flow, TransformationActivity activity) throws RemoteException {
        Date d = DeployedJob.getDateModified(flow);
        Date a = (activity == null) ? null : DeployedJob.parseDate(activity.getMetadataUpdated());
        // A missing flow time yields the activity's time. An activity changed after the flow
        // yields the activity's time. Otherwise the flow's time is returned.
        return (d == null || (a != null && a.after(d))) ? a : d;
    }

    public static boolean isValidName(String name) {
        return DeployedJob.isValidName(name, INVALIDCHARS);
    }

    public static boolean isValidFlowName(String name) {
        return isValidName(name);
    }

    public static String getInvalidChars() {
        return INVALIDCHARS;
    }

    // ---------------------------------------------------------------- events as text

    /**
     * An event as text: AND(e;e...), OR(e;e...), JOB(job,type,operator,value) or FILE(definition),
     * names and definitions URL-encoded; empty for none. Other kinds of events are left out.
     */
    public static String eventText(DisplayInfo event) {
        if (event instanceof GroupingEventInfo) {
            GroupingEventInfo group = (GroupingEventInfo)event;
            StringBuilder sb = new StringBuilder(group.getEventType() == GroupingEventInfo.AND ? "AND(" : "OR(");
            String sep = "";
            for (DisplayInfo dependency : group.getDependencies()) {
                String text = eventText(dependency);
                // Members with no text are dropped, so no empty piece or doubled separator
                // appears. A group therefore always yields at least "AND()" or "OR()".
                if (text.length() > 0) {
                    sb.append(sep).append(text);
                    sep = ";";
                }
            }
            return sb.append(')').toString();
        }
        if (event instanceof JobEventInfo) {
            JobEventInfo jei = (JobEventInfo)event;
            // URL encoding keeps commas and parentheses in a name out of the syntax. For example,
            // job "A b" with type 1, operator 2 and value 0 gives "JOB(A+b,1,2,0)".
            return "JOB(" + URLEncoder.encode(jei.getJobInfo().getName(), StandardCharsets.UTF_8) + "," + jei.getEventType() + "," + jei.getOperator() + "," + jei.getValue() + ")";
        }
        if (event instanceof FileEventInfo) {
            return "FILE(" + URLEncoder.encode(((FileEventInfo)event).generateDefinition(), StandardCharsets.UTF_8) + ")";
        }
        return "";
    }

    /** Reads the text eventText writes; job events name jobs of the flow. */
    public static DisplayInfo parseEvent(String text, FlowInfo info) {
        // The text must hold "(" and end with ")". Otherwise substring throws.
        int open = text.indexOf('(');
        String kind = text.substring(0, open);
        String body = text.substring(open + 1, text.length() - 1);
        if (kind.equals("JOB")) {
            // The split is safe because the name is URL-encoded. The three numbers must parse as
            // ints, or NumberFormatException is thrown.
            String[] parts = body.split(",");
            return new JobEventInfo(find(info, URLDecoder.decode(parts[0], StandardCharsets.UTF_8)), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        }
        if (kind.equals("FILE")) {
            FileEventInfo fei = new FileEventInfo();
            fei.initFromDefinition(URLDecoder.decode(body, StandardCharsets.UTF_8));
            return fei;
        }
        // Any kind other than JOB or FILE is read as a group: AND only for "AND", OR for anything
        // else. Its body is split at semicolons that sit outside nested parentheses.
        List<DisplayInfo> dependencies = new ArrayList<DisplayInfo>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= body.length(); i++) {
            // A sentinel ";" past the end flushes the last piece. For example, body
            // "JOB(A,1,2,0);OR(JOB(B,1,2,0);JOB(C,1,2,0))" splits only at the first ";", because
            // the inner one lies at depth 1.
            char c = (i < body.length()) ? body.charAt(i) : ';';
            depth += (c == '(') ? 1 : (c == ')') ? -1 : 0;
            if (c == ';' && depth == 0) {
                // Empty pieces are skipped, so "OR()" reads back as a group with no dependencies.
                if (i > start) {
                    dependencies.add(parseEvent(body.substring(start, i), info));
                }
                start = i + 1;
            }
        }
        return new GroupingEventInfo(kind.equals("AND") ? GroupingEventInfo.AND : GroupingEventInfo.OR, dependencies);
    }

    /** The job or subflow of the flow with the name. */
    public static DisplayInfo find(FlowInfo info, String name) {
        // The first job with the name wins, so duplicate names in a flow resolve to the earliest
        // one.
        for (DisplayInfo job : info.getJobs()) {
            if (job.getName().equals(name)) {
                return job;
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static Object copy(Object o) throws Exception {
        // Gives a deep copy through a serialization round trip. The object and everything it
        // reaches must be Serializable.
        return deserialize(serialize(o));
    }

    private static byte[] serialize(Object o) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray, so everything the ObjectOutputStream buffered
        // is flushed into the bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            // Only classes under com.ralnoro.scheduler and java, plus ZoneInfo, may be read. The
            // trailing "!*" rejects every other class.
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.ralnoro.scheduler.**;java.**;sun.util.calendar.ZoneInfo;!*"));
            return in.readObject();
        } catch (Exception ex) {
            // Any read or filter failure becomes an unchecked IllegalStateException. The instance
            // getInfo wraps this in a SchedulerException.
            throw new IllegalStateException(ex);
        }
    }
}
