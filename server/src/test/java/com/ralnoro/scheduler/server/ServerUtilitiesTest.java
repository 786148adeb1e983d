/*
 * Runs ServerUtilities against a copy of the example repository made fresh for each test, so no
 * test sees another's flows, jobs or files. setUp copies the repository with its backend path
 * moved into the JUnit temporary directory, points the metadata factory at the copy and builds the
 * ServerUtilities every test uses. The tests create deployed jobs and flows, then submit, remove
 * and delete a flow, deploy and redeploy program files through the Deployment class below, listen
 * for a created flow, and check the error for a missing target directory. The small helpers find
 * servers by name and write source files into the temporary directory.
 */
package com.ralnoro.scheduler.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;
import com.ralnoro.scheduler.visuals.swing.DeployJobPanel;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.user.UserContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives ServerUtilities over a copy of the example repository whose directories lie in a
 * temporary directory.
 */
public class ServerUtilitiesTest {
	/**
	 * JUnit makes a new directory for each test; setUp writes that test's repository copy and jobs
	 * directory here.
	 */
	@TempDir
	Path m_dir;

	private ServerUtilities m_util;

	/** Answers every login with the example's user and confirms every question. */
	private static final PromptCallbackInterface PROMPT = new PromptCallbackInterface() {
		// The user and password match the ones given to the OMIServer in setUp.
		public String[] promptLogin(String title, String user, String password) {
			return new String[] { "1", "u", "p" };
		}

		public int promptMessage(String message, String title, Object[] options) {
			return 0;
		}

		public int warningMessageOKCancel(String message, String title) {
			return 2;
		}

		public void showResults(String title, SchedulerResultSet results) {
		}
	};

	@BeforeEach
	public void setUp() throws Exception {
		// Each occurrence of /tmp/backend in the example repository becomes the temporary
		// directory, so anything the repository stores or deploys lands inside it.
		String repos = new String(Files.readAllBytes(Paths.get("../stubs/example/repository.xml")), "UTF-8");
		Files.write(m_dir.resolve("repository.xml"), repos.replace("/tmp/backend", m_dir.toString()).getBytes("UTF-8"));
		// This is set on every test, because each test's copy lies in a directory of its own.
		System.setProperty(MdFactoryImpl.REPOSITORY_PROPERTY, m_dir.resolve("repository.xml").toString());
		System.setProperty(DIPServiceProxy.DIP_Running_Inside_ScheduleManager, "true");
		// The deploy tests target this directory; refusesToDeployToAMissingDirectory relies on its
		// target never being created.
		Files.createDirectories(m_dir.resolve("jobs"));
		OMIServer server = new OMIServer("localhost", "8561", "u", "p");
		UserContext user = new UserContext(server, "u");
		m_util = new ServerUtilities(new SessionContext(user), user);
	}

	private BatchServerInfo batchServer() throws Exception {
		// getBatchServers(0, -1) lists every batch server, and the one picked by name serves all
		// jobs in these tests.
		for (BatchServerInfo bs : m_util.getBatchServers(0, -1)) {
			if (bs.getName().equals("AppServer - Batch Server")) {
				return bs;
			}
		}
		throw new AssertionError("no batch server");
	}

	private SchedulerServerInfo scheduler(String name) {
		for (SchedulerServerInfo ss : m_util.getSchedulingServers(SchedulerServerInfo.ANY_SCHEDULE_SERVER)) {
			if (ss.getName().equals(name)) {
				return ss;
			}
		}
		throw new AssertionError("no scheduling server " + name);
	}

	/**
	 * Writes the text as UTF-8 and returns the path as a string, the form in which the deploy
	 * calls take source file names.
	 */
	private String source(String name, String text) throws Exception {
		Path p = m_dir.resolve(name);
		Files.write(p, text.getBytes("UTF-8"));
		return p.toString();
	}

	@Test
	public void runsAFlowThroughItsLife() throws Exception {
		SASFolder folder = m_util.getFolder("/Shared Data");
		List<DisplayInfo> jobs = new ArrayList<DisplayInfo>();
		jobs.add(m_util.createDeployedJob("first", batchServer(), folder, new DisplayInfo(), "echo first"));
		jobs.add(m_util.createDeployedJob("second", batchServer(), folder, new DisplayInfo(), "echo second"));
		FlowInfo info = m_util.createFlow("daily", scheduler("In-Process Scheduling Server"), folder, jobs);
		// The FlowInfo is read back by id, so the job count below comes from the repository rather
		// than from the list passed in.
		ServerFlowInfo flow = new ServerFlowInfo(m_util.getFlowInfoFromId(info.getId()), m_util, PROMPT);
		assertEquals(2, flow.getJobs().size());

		assertTrue(m_util.connectToSchedulingServer(flow, ServerUtilities.Tzserver, null, null, m_dir.toString(), 10, 10));
		// A return value of 1 is the success value these tests expect, the same as for deploy and
		// redeploy.
		assertEquals(1, m_util.submitFlow(flow, false).getReturnValue());
		assertTrue(m_util.getFlow(info.getId()).isFlowSubmitted());
		List<FlowInfo> flows = new ArrayList<FlowInfo>();
		flows.add(flow.getInfo());
		// Only a non-null history is checked; its entries are not.
		assertNotNull(m_util.getFlowHistoryList(flow.getInfo().getScheduler(), "u", flows, 10));

		// Removal has to clear the submitted state stored in metadata before the unscheduled flow
		// can be deleted; after the delete, getFlow finds nothing and returns null.
		assertEquals(ServerUtilities.OKAY, m_util.removeScheduledFlow(flow));
		assertFalse(m_util.getFlow(info.getId()).isFlowSubmitted());
		assertEquals(ServerUtilities.OKAY, m_util.deleteUnscheduledFlow(flow));
		assertEquals(null, m_util.getFlow(info.getId()));
	}

	@Test
	public void deploysAndRedeploysProgramFiles() throws Exception {
		BatchServerInfo bs = batchServer();
		DirectoryInfo dir = new DirectoryInfo("Jobs", m_dir.resolve("jobs").toString());
		String[] files = { source("load.sas", "data load; run;"), source("report.sas", "proc print; run;") };
		// The plug-in reads the list of flows and jobs before it deploys; deploying adds to it.
		m_util.getAllJobsAndFlows(false);
		SchedulerResultSet result = m_util.getDeployedJobUtilities(null, null).deploy(new Deployment(bs, dir, files, new String[] { "load", "report" }));
		// The result's message is passed along so a failed deploy shows why.
		assertEquals(1, result.getReturnValue(), result.getMessage());
		// Each file is copied into the chosen directory under its deployed job name plus .sas,
		// with the source text unchanged.
		assertEquals("proc print; run;", new String(Files.readAllBytes(m_dir.resolve("jobs").resolve("report.sas")), "UTF-8"));

		List<JobInfo> load = new ArrayList<JobInfo>();
		// Every entry is cast to JobInfo, so the list is expected to hold only jobs at this point.
		for (Object o : m_util.getAllJobsAndFlows(true)) {
			if (((JobInfo) o).getName().equals("load")) {
				load.add(m_util.getJobInfoFromId(((JobInfo) o).getId()));
			}
		}
		Deployment redeploy = new Deployment(bs, dir, new String[] { source("load2.sas", "data load2; run;") }, new String[] { "load" });
		// Handing over the existing load job makes the redeploy replace load.sas with the text of
		// load2.sas instead of creating a new job.
		redeploy.m_jobs = load;
		result = m_util.getDeployedJobUtilities(null, null).redeploy(redeploy);
		assertEquals(1, result.getReturnValue(), result.getMessage());
		assertEquals("data load2; run;", new String(Files.readAllBytes(m_dir.resolve("jobs").resolve("load.sas")), "UTF-8"));
	}

	@Test
	public void overwriteAllReplacesEveryExistingTarget() throws Exception {
		String[] names = { "a", "b", "c" };
		String[] files = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// Every target already holds "old", so the deploy meets three existing files.
			Files.write(m_dir.resolve("jobs").resolve(names[i] + ".sas"), "old".getBytes("UTF-8"));
			files[i] = source(names[i] + ".sas", "data " + names[i] + "; run;");
		}
		// A one-element array lets the anonymous class count the questions it is asked.
		int[] asked = new int[1];
		PromptCallbackInterface overwriteAll = new PromptCallbackInterface() {
			public String[] promptLogin(String title, String user, String password) {
				return PROMPT.promptLogin(title, user, password);
			}

			public int promptMessage(String message, String title, Object[] options) {
				// Every question gets the answer 1. Three conflicts but one question means that
				// answer was applied to all of them, and the loop below checks that each file was
				// replaced.
				asked[0]++;
				return 1;
			}

			public int warningMessageOKCancel(String message, String title) {
				return PROMPT.warningMessageOKCancel(message, title);
			}

			public void showResults(String title, SchedulerResultSet results) {
			}
		};
		m_util.getAllJobsAndFlows(false);
		SchedulerResultSet result = m_util.getDeployedJobUtilities(overwriteAll, null)
				.deploy(new Deployment(batchServer(), new DirectoryInfo("Jobs", m_dir.resolve("jobs").toString()), files, names));
		assertEquals(1, result.getReturnValue(), result.getMessage());
		assertEquals(1, asked[0]);
		for (String name : names) {
			assertEquals("data " + name + "; run;", new String(Files.readAllBytes(m_dir.resolve("jobs").resolve(name + ".sas")), "UTF-8"));
		}
	}

	@Test
	public void redeployKeepingEachJobsServerKeepsEachJobsDirectory() throws Exception {
		BatchServerInfo bs = batchServer();
		DirectoryInfo jobs = new DirectoryInfo("Jobs", m_dir.resolve("jobs").toString());
		// report is deployed to this second directory, so the two jobs start out in different
		// directories.
		Files.createDirectories(m_dir.resolve("logs"));
		m_util.getAllJobsAndFlows(false);
		m_util.getDeployedJobUtilities(null, null).deploy(new Deployment(bs, jobs, new String[] { source("load.sas", "data load; run;") }, new String[] { "load" }));
		m_util.getDeployedJobUtilities(null, null).deploy(new Deployment(bs, new DirectoryInfo("Logs", m_dir.resolve("logs").toString()),
				new String[] { source("report.sas", "proc print; run;") }, new String[] { "report" }));

		// A batch server named by BATCHSERVER_PRESERVE_PREVIOUS_VALUE keeps each job's earlier
		// server. The assertions below show that each job's earlier directory is kept too, even
		// though jobs is the selected directory.
		Deployment redeploy = new Deployment(new BatchServerInfo(DeployJobPanel.BATCHSERVER_PRESERVE_PREVIOUS_VALUE, bs.getClassId(), bs.getOperatingSystem()), jobs,
				new String[] { source("load2.sas", "data load2; run;"), source("report2.sas", "proc means; run;") }, new String[] { "load", "report" });
		for (Object o : m_util.getAllJobsAndFlows(true)) {
			redeploy.m_jobs.add(m_util.getJobInfoFromId(((JobInfo) o).getId()));
		}
		// Sorting by name lines the jobs up with the names and files arrays, load first and report
		// second.
		redeploy.m_jobs.sort((x, y) -> x.getName().compareTo(y.getName()));
		SchedulerResultSet result = m_util.getDeployedJobUtilities(null, null).redeploy(redeploy);
		assertEquals(1, result.getReturnValue(), result.getMessage());
		assertEquals("data load2; run;", new String(Files.readAllBytes(m_dir.resolve("jobs").resolve("load.sas")), "UTF-8"));
		assertEquals("proc means; run;", new String(Files.readAllBytes(m_dir.resolve("logs").resolve("report.sas")), "UTF-8"));
		// report.sas must not appear in the selected directory, since report stayed in logs.
		assertFalse(Files.exists(m_dir.resolve("jobs").resolve("report.sas")));
	}

	@Test
	public void tellsTheListenerOfANewFlow() throws Exception {
		List<EventObject> created = new ArrayList<EventObject>();
		// setFactoryListener returns true once the listener is registered.
		assertTrue(m_util.setFactoryListener(new ServerUtilitiesListener() {
			public void ObjectsCreated(EventObject obj) {
				created.add(obj);
			}

			public void ObjectsDeleted(EventObject obj) {
			}

			public void ObjectsModified(EventObject obj) {
			}
		}));
		// The flow has no scheduler and no jobs. The size check right after the call requires the
		// created event to arrive before createFlow returns.
		m_util.createFlow("daily", null, m_util.getFolder("/Shared Data"), new ArrayList<DisplayInfo>());
		assertEquals(1, created.size());
		// The event's source is the new flow's FlowInfo.
		assertEquals("daily", ((FlowInfo) created.get(0).getSource()).getName());
	}

	@Test
	public void refusesToDeployToAMissingDirectory() throws Exception {
		// The target directory is never created, so the call must throw the bundle's
		// DirectoryDoesNotExist message exactly.
		SchedulerException ex = assertThrows(SchedulerException.class, () -> m_util.createDataStepDeployedJob("load", batchServer(), m_util.getFolder("/Shared Data"),
				source("load.sas", "data load; run;"), new DirectoryInfo("Nowhere", m_dir.resolve("nowhere").toString())));
		assertEquals(MetaUtilities.getMyResourceBundle(ServerUtilities.class).getString("ServerUtilities.ErrorMsg.DirectoryDoesNotExist.txt"), ex.getMessage());
	}

	/** A deployment of program files to one directory, as the deploy dialog describes it. */
	private static class Deployment implements com.ralnoro.scheduler.model.DeployedJobInterface {
		/**
		 * Describes one directory, a fixed Shared Data folder, no associated jobs and no JCL, and
		 * its template hook returns the template unchanged.
		 */
		private BatchServerInfo m_bs;
		private DirectoryInfo m_dir;
		private String[] m_files;
		private String[] m_names;
		/**
		 * Stays empty for a first deploy; the redeploy tests fill it with the jobs to replace.
		 */
		List<JobInfo> m_jobs = new ArrayList<JobInfo>();

		Deployment(BatchServerInfo bs, DirectoryInfo dir, String[] files, String[] names) {
			m_bs = bs;
			m_dir = dir;
			m_files = files;
			m_names = names;
		}

		public String getTitle() {
			return "Deploy";
		}

		public BatchServerInfo getBatchServer() {
			return m_bs;
		}

		public SASFolder getSASFolder() {
			// Each call returns a new SASFolder.
			return new SASFolder("Shared Data", "/");
		}

		public DirectoryInfo getSelectedDirectory() {
			return m_dir;
		}

		public int getNumberOfDirectories() {
			return 1;
		}

		public String[] getSourceFileNames() {
			return m_files;
		}

		public String[] getDeployedJobNames() {
			return m_names;
		}

		public List<DisplayInfo> getAssociatedJobs() {
			return new ArrayList<DisplayInfo>();
		}

		public List<JobInfo> getDeployedJobs() {
			return m_jobs;
		}

		public String getFileContent() {
			return null;
		}

		public String getJCL() {
			return null;
		}

		public String getJCLPath() {
			return null;
		}

		public String GenerateJCLFromTemplate(String filepath, String template) {
			return template;
		}
	}
}
