/*
 * Tests the metadata layer against a repository that each test writes to its own XML file. The
 * repository holds one OS scheduling server with a TCP/IP connection, a batch server with TargetOS
 * and CommandLine properties, a server context with a deploy directory, and a "Shared Data" tree.
 * A helper deploys two jobs and a flow in which "load" waits on "extract". The tests read that
 * flow back through a fresh store, delete it, and export it in each report format, then re-import
 * it and compare a one-line description. Other tests check that an import naming an undeployed job
 * fails, and that JCL is filled from the batch server's template file.
 */
package com.ralnoro.scheduler.api.oma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.build.ImportFlowFromCSV;
import com.ralnoro.scheduler.api.build.ImportFlowFromSAS;
import com.ralnoro.scheduler.api.build.ImportFlowFromXML;
import com.ralnoro.scheduler.api.build.ImportFlowInterface;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.api.report.ReportFlowInterface;
import com.ralnoro.scheduler.api.report.ReportFlowToCSV;
import com.ralnoro.scheduler.api.report.ReportFlowToSAS;
import com.ralnoro.scheduler.api.report.ReportFlowToXML;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Flows, deployed jobs and scheduling servers in a repository of the metadata stand-in, and flow
 * reports read back through the import of the same format.
 */
class MetadataFlowTest {
    /**
     * Repository id used for every lookup; it has to match the Id written into repository.xml
     * below.
     */
    private static final String REPOS = "A0000001.ABCDEFGH";

    /**
     * JUnit makes a new directory for each test, so each test gets its own repository, deploy
     * directory and report files.
     */
    @TempDir
    Path m_dir;
    private MdFactory m_factory;
    private MdObjectStore m_store;

    @BeforeEach
    void repository() throws Exception {
        Path repo = m_dir.resolve("repository.xml");
        // Objects link by ObjRef to Id: the scheduler component to its connection and back, the
        // batch server to its two properties and its context, and the context to the Directory
        // whose path is the temp dir, so deployed files land there. CommandLine points at
        // template.jcl, which only jclFollowsTheBatchServerTemplate creates.
        Files.writeString(repo, "<Repository Id='" + REPOS + "' Name='Foundation'>"
            + "<ServerComponent Id='ABCDEFGH.SCHED001' Name='OS' ClassIdentifier='" + SchedulerServerInfo.SCH_OS_Scheduler_ID + "'>"
            + "<SourceConnections><TCPIPConnection ObjRef='ABCDEFGH.CONN0001'/></SourceConnections></ServerComponent>"
            + "<TCPIPConnection Id='ABCDEFGH.CONN0001' Name='c' HostName='localhost' Port='8451'><Source><ServerComponent ObjRef='ABCDEFGH.SCHED001'/></Source></TCPIPConnection>"
            + "<ServerComponent Id='ABCDEFGH.BATCH001' Name='Batch' ClassIdentifier='DataStepBatchServer'>"
            + "<Properties><Property ObjRef='ABCDEFGH.PROP0001'/><Property ObjRef='ABCDEFGH.PROP0002'/></Properties>"
            + "<UsedByComponents><ServerContext ObjRef='ABCDEFGH.CTX00001'/></UsedByComponents></ServerComponent>"
            + "<Property Id='ABCDEFGH.PROP0001' Name='TargetOS' PropertyName='TargetOS' DefaultValue='2'/>"
            + "<Property Id='ABCDEFGH.PROP0002' Name='CommandLine' PropertyName='CommandLine' DefaultValue='" + m_dir.resolve("template.jcl") + "'/>"
            + "<ServerContext Id='ABCDEFGH.CTX00001' Name='App'><UsingComponents><ServerComponent ObjRef='ABCDEFGH.BATCH001'/></UsingComponents>"
            + "<DataPackages><Directory ObjRef='ABCDEFGH.DIR00001'/></DataPackages></ServerContext>"
            + "<Directory Id='ABCDEFGH.DIR00001' Name='Deploy' DirectoryName='" + m_dir + "'/>"
            + "<Tree Id='ABCDEFGH.TREE0001' Name='Shared Data'/></Repository>");
        // Set before MdFactoryImpl is built, so that the factory and the stores it creates read
        // this test's file.
        System.setProperty(MdFactoryImpl.REPOSITORY_PROPERTY, repo.toString());
        m_factory = new MdFactoryImpl();
        m_factory.makeOMRConnection("localhost", "8561", "user", "password");
        m_store = m_factory.createObjectStore();
    }

    /** Deploys two jobs and stores the flow "nightly": "load" runs when "extract" completes. */
    private FlowInfo deployFlow() throws Exception {
        // Takes the first batch server found and the first directory reachable from it; this
        // repository offers only Batch and its Deploy directory in the temp dir.
        ServerComponent batch = MetaUtilities.getBatchServers(1, m_store, REPOS).get(0);
        Directory dir = MetaUtilities.getDirectoriesFromBatchServer(batch).get(0);
        JobInfo[] jobs = new JobInfo[2];
        String[] names = { "extract", "load" };
        for (int i = 0; i < 2; i++) {
            // Each job is built and committed in turn. The read-back test expects load's JCL at
            // load.jcl in the temp dir, which follows from the name, the "jcl" argument and the
            // deploy directory.
            DeployedJob job = DataStepProgramDeployer.BuildMetaObjects(names[i], names[i] + ".pgm", names[i], "jcl", dir, batch, null, m_factory, m_store, REPOS);
            assertTrue(job.commitChanges());
            jobs[i] = job.getInfo();
        }
        // The repository has one server of the OS class, whose name "OS" then appears in
        // describe's output.
        Scheduler scheduler = MetaUtilities.getSchedulingServer(MetaUtilities.getSchedulerServers(SchedulerServerInfo.OS_SCHEDULE_SERVER, m_store, REPOS).get(0));
        FlowInfo info = new FlowInfo("nightly", null, scheduler.getServerComponent());
        info.getJobs().addAll(List.of(jobs));
        // Only the second job gets an event: an AND group holding one job event on the first job,
        // which makes "load" wait on "extract".
        info.setEvent(jobs[1], new GroupingEventInfo(GroupingEventInfo.AND, List.of(new JobEventInfo(jobs[0], 1, 21, 0))));
        DeployedFlow flow = new DeployedFlow(info, scheduler, m_store, "ABCDEFGH");
        // The default folder is set before committing; the read-back test expects its location to
        // be /Shared Data, the repository's only Tree.
        flow.setFolder(MetaUtilities.getDefaultFolder(m_store, REPOS));
        assertTrue(flow.commitChanges());
        return info;
    }

    /**
     * One-line fingerprint of a flow: its name, job list, the event text of the second job and the
     * scheduler name. It compares a flow before and after a round trip, so it needs the job order
     * to survive that trip.
     */
    private static String describe(FlowInfo info) {
        return info.getName() + " " + info.getJobs() + " " + DeployedFlow.eventText(info.getEvent(info.getJobs().get(1))) + " " + info.getScheduler().getName();
    }

    @Test
    void flowIsStoredAndReadBack() throws Exception {
        FlowInfo info = deployFlow();
        // Reads through a new store rather than the one the flow was written with, so the
        // comparison covers what was committed.
        MdObjectStore store = m_factory.createObjectStore();
        FlowInfo back = DeployedFlow.getInfo(MetaUtilities.getJFJobList("nightly", false, store, REPOS).get(0), store, false);
        assertEquals(describe(info), describe(back));
        assertEquals("/Shared Data", back.getLocation());
        JobInfo load = (JobInfo)back.getJobs().get(1);
        assertEquals(m_dir.resolve("load.jcl").toString(), load.getJCL());
        // Deletes through a DeployedFlow looked up by id; a search by name through yet another
        // store must then find nothing.
        assertTrue(new DeployedFlow(MetaUtilities.getJFJob(back.getId(), store, REPOS), store).delete());
        assertTrue(MetaUtilities.getJFJobList("nightly", false, m_factory.createObjectStore(), REPOS).isEmpty());
    }

    @ParameterizedTest
    @ValueSource(strings = { "xml", "sas", "csv" })
    void reportReadsBackThroughImport(String format) throws Exception {
        FlowInfo info = deployFlow();
        // Reports and imports need a workspace, taken from a workspace server on localhost port
        // 8591.
        IWorkspaceServer server = new IWorkspaceServer(null, MetaUtilities.WORKSPACE_CLASS_ID, "localhost", 8591);
        assertTrue(server.makeConnection("user", "password"));
        IWorkspace workspace = server.getWorkspace();
        DeployedFlow flow = new DeployedFlow(MetaUtilities.getJFJobList("nightly", false, m_store, REPOS).get(0), m_store);
        // Chooses the writer for the format; the import below uses the reader for the same format.
        ReportFlowInterface report = format.equals("xml") ? new ReportFlowToXML(flow, "nightly", m_dir.toString(), workspace)
            : format.equals("sas") ? new ReportFlowToSAS(flow, "nightly", m_dir.toString(), workspace) : new ReportFlowToCSV(flow, "nightly", m_dir.toString(), workspace);
        assertTrue(report.writeFlow());
        // The SAS report is written without an extension, while xml and csv get one, e.g.
        // nightly.csv.
        String file = m_dir.resolve(format.equals("sas") ? "nightly" : "nightly." + format).toString();
        ImportFlowInterface build = format.equals("xml") ? new ImportFlowFromXML(file, workspace, m_store, REPOS, "user", "password")
            : format.equals("sas") ? new ImportFlowFromSAS(file, workspace, m_store, REPOS) : new ImportFlowFromCSV(file, workspace, m_store, REPOS);
        // With 50 the parse succeeds and the rebuilt flow must describe the same as the deployed
        // one; parsing the same file again with 0 must fail.
        assertTrue(build.parse(50));
        assertEquals(describe(info), describe(build.getFlowInfo()));
        assertFalse(build.parse(0));
    }

    @Test
    void importOfUnknownJobFails() throws Exception {
        deployFlow();
        // The CSV names flow "other" on scheduler "OS" with a single job "missing" that was never
        // deployed, so parse must return false even though "nightly" exists.
        Files.writeString(m_dir.resolve("other.csv"), "\"Flow\",\"other\",\"OS\",\"\"\n\"Job\",\"missing\",\"job\",\"\"\n");
        IWorkspaceServer server = new IWorkspaceServer(null, MetaUtilities.WORKSPACE_CLASS_ID, "localhost", 8591);
        server.makeConnection("user", "password");
        ImportFlowInterface build = new ImportFlowFromCSV(m_dir.resolve("other.csv").toString(), server.getWorkspace(), m_store, REPOS);
        assertFalse(build.parse(50));
    }

    @Test
    void jclFollowsTheBatchServerTemplate() throws Exception {
        // The template's ${RUNAS} is expected to become the user "bob", and ${FILE} the full path
        // built from PROD.JOBS and EXTRACT, which reads PROD.JOBS(EXTRACT).
        Files.writeString(m_dir.resolve("template.jcl"), "//JOB USER=${RUNAS}\n//SYSIN DD DSN=${FILE}\n");
        ServerComponent batch = MetaUtilities.getBatchServers(0, m_store, REPOS).get(0);
        IWorkspaceServer server = new IWorkspaceServer(null, MetaUtilities.WORKSPACE_CLASS_ID, "localhost", 8591);
        server.makeConnection("user", "password");
        assertEquals("//JOB USER=bob\n//SYSIN DD DSN=PROD.JOBS(EXTRACT)\n",
            DataStepProgramDeployer.GenerateJCLFromBatchServer(CommandUtilities.createFullPath("PROD.JOBS", "EXTRACT", 2), "bob", batch, server.getWorkspace()));
    }
}
