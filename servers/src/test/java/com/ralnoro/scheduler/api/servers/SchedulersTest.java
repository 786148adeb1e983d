/*
 * Loads the example repository from the stubs module once for the whole class. The copy is
 * rewritten to point into a temp dir, to use a free loopback port, and to use SchedulersTest in
 * place of the PIPScheduler value. For each scheduler class the tests build a two-job flow, in
 * which B copies a file that A creates, and check that it runs or is submitted. The in-process, OS
 * and distributed tests run the flow now, then poll the flow history until a finish time appears
 * and check that B's file exists. The OS test also installs and removes a crontab line; the
 * platform test inspects the flow as submitted to the job-flow session. All tests share one store
 * and temp dir, so each uses its own flow name to keep its files apart.
 */
package com.ralnoro.scheduler.api.servers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.platform.LSFJobFlow.api.JFFlow;
import com.platform.LSFJobFlow.api.JFSession;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import com.ralnoro.scheduler.api.servers.ip.PIPClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.CommandLineJobServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.activemq.broker.BrokerService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each scheduler as MetaUtilities makes it from the example repository runs or submits a flow of
 * two jobs, B after A completes; A writes a file that B copies.
 */
class SchedulersTest {
    @TempDir
    static Path m_dir;
    private static MdObjectStore m_store;

    @BeforeAll
    static void repository() throws Exception {
        // Opening and closing a socket on port 0 finds a port that is free at that moment; nothing
        // holds the port afterwards.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // the clustered server's engines meet on loopback, from a free port
        Path repo = Files.writeString(m_dir.resolve("repository.xml"), Files.readString(Path.of("../stubs/example/repository.xml"))
                .replace("/tmp/backend", m_dir.toString()).replace("7800", String.valueOf(port)).replace("=PIPScheduler", "=SchedulersTest"));
        // Both properties are set JVM-wide before the factory or any scheduler is created.
        System.setProperty(MdFactoryImpl.REPOSITORY_PROPERTY, repo.toString());
        System.setProperty(DIPServiceProxy.DIP_Running_Inside_ScheduleManager, "true");
        MdFactoryImpl factory = new MdFactoryImpl();
        factory.makeOMRConnection("localhost", "8561", "user", "password");
        m_store = factory.createObjectStore();
    }

    private static Scheduler scheduler(String classId) throws Exception {
        // Uses the first server of the requested class in the example repository; a login result
        // other than 1 fails the test.
        Scheduler scheduler = MetaUtilities.getSchedulingServer(MetaUtilities.getSchedulerServers(classId, m_store, "A0000001.A5EXAMPL").get(0));
        assertEquals(1, scheduler.makeConnection("user", "password"));
        return scheduler;
    }

    /**
     * B is added before A, so the job list runs opposite to execution order, and B's only event is
     * on A. The circular test relies on index 0 being B and index 1 being A; the platform test
     * relies on B at 0 and A at 1 when submitted.
     */
    private static FlowInfo flow(String name, Scheduler scheduler) {
        FlowInfo flow = new FlowInfo(name, null, scheduler.getServerComponent());
        JobInfo a = new JobInfo("A", name + ".A", null);
        // A creates name.a and B copies it to name.b, so name.b exists only if B ran after A did
        // its work.
        a.setRawCommandLine("touch " + m_dir.resolve(name + ".a"));
        JobInfo b = new JobInfo("B", name + ".B", null);
        b.setRawCommandLine("cp " + m_dir.resolve(name + ".a") + " " + m_dir.resolve(name + ".b"));
        flow.getJobs().add(b);
        flow.getJobs().add(a);
        flow.setEvent(b, new JobEventInfo(a, 1, 21, 0));
        return flow;
    }

    /**
     * Hours and minutes are set as strings; at("3", "15") ends up in crontab as "15 3 * * *".
     */
    private static TimeEventInfo at(String hours, String minutes) {
        TimeEventInfo time = new TimeEventInfo();
        time.setHours(hours);
        time.setMinutes(minutes);
        return time;
    }

    /** Waits for the flow's run to finish; returns its history. */
    private static FlowHistory finished(Scheduler scheduler, FlowInfo flow) throws Exception {
        // Polls up to 100 times, 200 ms apart, about 20 seconds in all, and returns the first
        // history with a finish time; a null history means no run has been recorded yet.
        for (int i = 0; i < 100; i++) {
            FlowHistory history = scheduler.getFlowHistory(flow);
            if (history != null && history.getFinishTime() != null)
                return history;
            Thread.sleep(200);
        }
        throw new AssertionError("no finished run of " + flow.getName());
    }

    private static void ranBoth(Scheduler scheduler, FlowInfo flow) throws Exception {
        // The run must end with state 0 and B's copy must exist.
        assertEquals(0, finished(scheduler, flow).getState());
        assertTrue(Files.exists(m_dir.resolve(flow.getName() + ".b")));
    }

    @Test
    void inProcessFlowRuns() throws Exception {
        Scheduler ip = scheduler(SchedulerServerInfo.SCH_IP_Scheduler_ID);
        FlowInfo flow = flow("ipflow", ip);
        assertTrue(ip.scheduleFlowNow(flow));
        ranBoth(ip, flow);
    }

    @Test
    void operatingSystemFlowRunsAndIsScheduled() throws Exception {
        Scheduler os = scheduler(SchedulerServerInfo.SCH_OS_Scheduler_ID);
        FlowInfo flow = flow("osflow", os);
        assertTrue(os.scheduleFlowNow(flow));
        ranBoth(os, flow);

        // After the immediate run, a daily 3:15 trigger turns the same flow into a line of the
        // real user crontab that runs its generated script os/osflow.sh under the temp dir;
        // removing the flow must take the line out again.
        flow.setTriggerEvent(new TriggerEventInfo(at("3", "15"), os.getServerComponent()));
        assertTrue(os.scheduleFlow(flow));
        assertTrue(crontab().contains("15 3 * * * /bin/sh '" + m_dir.resolve("os/osflow.sh") + "'"));
        assertTrue(os.removeFlow(flow, flow.getTriggerType()));
        assertFalse(crontab().contains("osflow"));
    }

    private static String crontab() throws Exception {
        // Merges stderr into stdout so that output from crontab -l on stderr, such as when no
        // crontab is installed, is read too; the text is only searched.
        return new String(new ProcessBuilder("crontab", "-l").redirectErrorStream(true).start().getInputStream().readAllBytes());
    }

    @Test
    void circularFlowIsRefused() throws Exception {
        Scheduler os = scheduler(SchedulerServerInfo.SCH_OS_Scheduler_ID);
        FlowInfo flow = flow("circle", os);
        // Making A wait on B, while B already waits on A, forms a cycle; scheduling must throw
        // InvalidParameterException.
        flow.setEvent(flow.getJobs().get(1), new JobEventInfo(flow.getJobs().get(0), 1, 21, 0));
        assertThrows(InvalidParameterException.class, () -> os.scheduleFlowNow(flow));
    }

    @Test
    void invalidCharactersInAFlowNameAreReplaced() throws Exception {
        Scheduler os = scheduler(SchedulerServerInfo.SCH_OS_Scheduler_ID);
        // Spaces and slashes become underscores, and a name starting with a digit gets "_" in
        // front, e.g. "9 daily/run" becomes "_9_daily_run".
        assertEquals("daily_run", os.makeValidFlowname("daily run"));
        assertEquals("_9_daily_run", os.makeValidFlowname("9 daily/run"));
    }

    @Test
    void platformFlowIsSubmittedWithItsDependencies() throws Exception {
        LSFScheduler lsf = (LSFScheduler) scheduler(SchedulerServerInfo.SCH_Platform_ProcessManager_ID);
        FlowInfo flow = flow("lsfflow", lsf);
        flow.setTriggerEvent(new TriggerEventInfo(at("6", "0"), lsf.getServerComponent()));
        assertTrue(lsf.scheduleFlow(flow));
        // Finds the submitted flow under the name the scheduler generates for it. Jobs keep the
        // FlowInfo order, so A is at 1, and B at 0 carries the dependency done(A).
        JFFlow submitted = ((JFSession) lsf.getCalendarManager()).getFlow(lsf.genFlowName(flow));
        assertEquals("A", submitted.getJobs().get(1).getName());
        assertEquals("done(A)", submitted.getJobs().get(0).getDependency().toString());
        assertTrue(submitted.getJobs().get(0).getCommand().startsWith("cp "));
        assertTrue(lsf.isFlowScheduled(flow));
    }

    @Test
    void distributedCallIsRunByTheClusterMaster() throws Exception {
        // A broker held in memory, without persistence or JMX, on a random loopback port; its
        // publishable URL goes into the engine properties so that master and worker connect
        // through it.
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        Properties engine = new Properties();
        engine.setProperty("java.naming.factory.initial", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        engine.setProperty("java.naming.provider.url", broker.getTransportConnectors().get(0).getPublishableConnectString());
        // The master keeps its persistence area under master in the temp dir and polls jobs every
        // 200 ms.
        engine.setProperty("PIP.PersistenceAreaRoot", m_dir.resolve("master").toString());
        engine.setProperty("PIP.JobPollFrequency", "200");
        engine.store(Files.newBufferedWriter(m_dir.resolve("engine.properties")), null);
        Files.writeString(m_dir.resolve("worker.properties"), "JobServerID=worker\nBaseWaitTimeMS=100\n");
        String settings = Files.readString(m_dir.resolve("repository.xml"));
        // Cuts the cluster config string out of the rewritten repository text, from just after
        // PIP.JGroupsConfigString= up to the next encoded newline &#10;, so the master uses the
        // same free port as the scheduler.
        int at = settings.indexOf("PIP.JGroupsConfigString=") + "PIP.JGroupsConfigString=".length();
        ClientLogger log = FlowManager.getDefaultLogger();
        // Creates the master flow manager with the cluster name SchedulersTest, which matches the
        // rewritten repository.
        FlowManager master = FlowManager.createFlowManager(new JMSExecutionProvider(log, engine, new PIPClusterSupport("SchedulersTest",
                settings.substring(at, settings.indexOf("&#10;", at)), 5000, true, engine, log), null, null, null, null), log);
        // Starts a command-line job server from the worker and engine property files written
        // above.
        CommandLineJobServer.main(new String[] { m_dir.resolve("worker.properties").toString(), m_dir.resolve("engine.properties").toString() });
        // Waits up to 100 times 100 ms, about 10 seconds, for this manager to report itself
        // master; the test goes on either way, and the checks below show whether it ran the flow.
        for (int i = 0; i < 100 && !master.getExecutionProvider().isMaster(); i++)
            Thread.sleep(100);

        Scheduler dip = scheduler(SchedulerServerInfo.SCH_PIP_Scheduler_ID);
        FlowInfo flow = flow("dipflow", dip);
        assertTrue(dip.scheduleFlowNow(flow));
        ranBoth(dip, flow);
        // the master holds the flow and ran it once
        List<TopLevelFlow> held = new ArrayList<TopLevelFlow>();
        master.getAllFlows().forEach(held::add);
        assertEquals(1, held.size());
        // The master's session must return exactly one history entry for that flow's id, asking
        // for at most 10.
        assertEquals(1, master.createSession("user", "password").getFlowHistory(new String[] { held.get(0).getID() }, 10).length);
    }
}
