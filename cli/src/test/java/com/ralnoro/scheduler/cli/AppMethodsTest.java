/*
 * Drives the scheduler's command-line actions end to end. Each test builds an AppMethods from the
 * connection options plus its own action options and checks the returned status code. It then
 * inspects files written below a per-test temporary directory, or queries the metadata and
 * platform scheduler servers directly. setUp must run first, because it points the metadata
 * factory at a rewritten copy of the example repository whose backend paths lie in that directory.
 * The helpers chain together: source writes a program, deploy stores it as a job, importFlow and
 * dailyFlow build a two-job flow from CSV, and find reads jobs or flows back by name.
 */
package com.ralnoro.scheduler.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.platform.LSFJobFlow.api.JFSession;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.ip.DIPServiceProxy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command-line actions against a copy of the example repository whose directories lie in
 * a temporary directory.
 */
public class AppMethodsTest {
	/**
	 * JUnit creates a fresh directory for each test, so repository changes made by one test never
	 * reach another.
	 */
	@TempDir
	Path m_dir;

	/**
	 * Batch server name passed with -batchserver; refusesAnUnknownBatchServer uses a name absent
	 * from the repository instead.
	 */
	private static final String BATCH = "AppServer - Batch Server";

	@BeforeEach
	public void setUp() throws Exception {
		String repos = new String(Files.readAllBytes(Paths.get("../stubs/example/repository.xml")), "UTF-8");
		// Every "/tmp/backend" path in the example repository is rewritten to the temporary
		// directory, so deployed jobs, logs and reports land there.
		Files.write(m_dir.resolve("repository.xml"), repos.replace("/tmp/backend", m_dir.toString()).getBytes("UTF-8"));
		// The metadata factory reads the repository location from this property, both for
		// AppMethods and for the find helper.
		System.setProperty(MdFactoryImpl.REPOSITORY_PROPERTY, m_dir.resolve("repository.xml").toString());
		// Set in this JVM for the in-process AppMethods calls; the child JVM started by main gets
		// only the repository property on its command line.
		System.setProperty(DIPServiceProxy.DIP_Running_Inside_ScheduleManager, "true");
		// Creates the directories that the rewritten repository paths and the tests'
		// -deploymentdir, -outputDir and source files refer to.
		for (String d : new String[] { "jobs", "logs", "jcl", "src", "out" }) {
			Files.createDirectories(m_dir.resolve(d));
		}
	}

	/** The arguments after the connection options. */
	private static List<String> args(String... args) {
		// The same options go first on every call, so each test lists only the options of its own
		// action, which follow them.
		List<String> all = new ArrayList<String>(Arrays.asList("-metaserver", "localhost", "-metaport", "8561", "-metauser", "u", "-metapass", "p",
				"-metarepository", "Foundation", "-servermachine", "localhost", "-serverport", "8591", "-username", "u", "-password", "p"));
		all.addAll(Arrays.asList(args));
		return all;
	}

	private AppMethods cli(String... args) {
		return new AppMethods(args(args).toArray(new String[0]));
	}

	/** Runs AppMain in a child JVM with the connection options; returns its exit status. */
	private int main(String... args) throws Exception {
		// Runs with the current Java runtime and class path; the repository property is passed
		// with -D because a child JVM does not inherit this JVM's system properties.
		List<String> all = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-D" + MdFactoryImpl.REPOSITORY_PROPERTY + "=" + m_dir.resolve("repository.xml"), AppMain.class.getName()));
		all.addAll(args(args));
		// inheritIO shows the child's output in the test log; the exit status is what the caller
		// compares with AppMethods.OKAY.
		return new ProcessBuilder(all).inheritIO().start().waitFor();
	}

	private String source(String name, String text) throws Exception {
		Path p = m_dir.resolve("src").resolve(name);
		Files.write(p, text.getBytes("UTF-8"));
		return p.toString();
	}

	private int deploy(String name) throws Exception {
		// For name "load" this writes src/load.sas containing "data load; run;" and deploys it
		// into the jobs directory as a job named load.
		return cli("-sysin", source(name + ".sas", "data " + name + "; run;"), "-batchserver", BATCH, "-deploymentdir", m_dir.resolve("jobs").toString())
				.deployDataStepBatchProgram(false);
	}

	private List<JFJob> find(String name) throws Exception {
		MdFactory factory = new MdFactoryImpl();
		// Opens a new metadata connection on each call, so it sees whatever the actions have
		// stored so far.
		factory.makeOMRConnection("localhost", "8561", "u", "p");
		MdObjectStore store = factory.createObjectStore();
		return MetaUtilities.getJFJobList(name, false, store, factory.getRepositoryUtil().getRepositoryIDFromName("Foundation"));
	}

	private int importFlow(String text) throws Exception {
		Path file = m_dir.resolve("out").resolve("daily.csv");
		Files.write(file, text.getBytes("UTF-8"));
		// An import goes through reportFlow, with -import naming the file to read and -csv its
		// format.
		return cli("-import", file.toString(), "-csv").reportFlow();
	}

	private void dailyFlow(String scheduler) throws Exception {
		assertEquals(0, deploy("load"));
		assertEquals(0, deploy("report"));
		// The CSV has a Flow row naming the flow and its scheduling server, followed by one Job
		// row for each of the two jobs deployed above.
		assertEquals(0, importFlow("\"Flow\",\"daily\",\"" + scheduler + "\",\"\"\n\"Job\",\"load\",\"job\",\"\"\n\"Job\",\"report\",\"job\",\"\"\n"));
	}

	@Test
	public void deploysAProgramFile() throws Exception {
		assertEquals(AppMethods.OKAY, deploy("load"));
		// The deployed copy keeps the source text unchanged.
		assertEquals("data load; run;", new String(Files.readAllBytes(m_dir.resolve("jobs").resolve("load.sas")), "UTF-8"));
		assertEquals(1, find("load").size());
	}

	@Test
	public void refusesAJobDeployedTwice() throws Exception {
		assertEquals(AppMethods.OKAY, deploy("load"));
		// The second deploy of the same name is refused rather than replacing the first job.
		assertEquals(AppMethods.ERROR_DUPLICATE_JOB, deploy("load"));
	}

	@Test
	public void refusesAnUnknownBatchServer() throws Exception {
		assertEquals(AppMethods.ERROR_NO_BATCHSERVER, cli("-sysin", source("load.sas", "x"), "-batchserver", "nowhere").deployDataStepBatchProgram(false));
	}

	@Test
	public void redeploysFromAListFile() throws Exception {
		assertEquals(AppMethods.OKAY, deploy("load"));
		String id = find("load").get(0).getId();
		Path list = m_dir.resolve("redeploy.txt");
		// A redeploy list line is the job's metadata ID and a source path separated by ";", here
		// pointing at new program text for the same job.
		Files.write(list, (id + ";" + source("load.sas", "data load2; run;")).getBytes("UTF-8"));
		// Redeploy runs through AppMain in a child JVM, so this also checks that the exit status
		// carries the action's result.
		assertEquals(AppMethods.OKAY, main("-redeploy", list.toString(), "-deploymentdir", m_dir.resolve("jobs").toString()));
		assertEquals("data load2; run;", new String(Files.readAllBytes(m_dir.resolve("jobs").resolve("load.sas")), "UTF-8"));
	}

	@Test
	public void deploysACommandLineJob() throws Exception {
		assertEquals(AppMethods.OKAY, cli("-jobargs", "echo hello", "-batchserver", BATCH, "-name", "hello").deployGenericBatchProgram(false));
		assertEquals(1, find("hello").size());
	}

	@Test
	public void refusesACommandLineJobItCannotStore() throws Exception {
		assertEquals(AppMethods.ERROR_UNABLE_TO_CREATE_JOB, cli("-jobargs", "echo hello", "-batchserver", BATCH, "-name", "bad/name").deployGenericBatchProgram(false));
		// The refused name leaves nothing behind in the metadata.
		assertEquals(0, find("bad/name").size());
	}

	@Test
	public void importsAFlow() throws Exception {
		dailyFlow("In-Process Scheduling Server");
		List<JFJob> flows = find("daily");
		assertEquals(1, flows.size());
		// The imported flow holds both jobs listed in the CSV.
		assertEquals(2, DeployedFlow.getInfo(flows.get(0), flows.get(0).getObjectStore(), false).getJobs().size());
	}

	@Test
	public void refusesAnImportFileThatDoesNotParse() throws Exception {
		assertEquals(AppMethods.ERROR_UNABLE_TO_PARSE_FILE, importFlow("not a flow"));
	}

	@Test
	public void reportsAFlow() throws Exception {
		dailyFlow("In-Process Scheduling Server");
		// The report file is named after the flow and written to -outputDir.
		assertEquals(AppMethods.OKAY, cli("-csv", "-flow", "daily", "-outputDir", m_dir.resolve("jobs").toString()).reportFlow());
		String report = new String(Files.readAllBytes(m_dir.resolve("jobs").resolve("daily.csv")), "UTF-8");
		// The report starts with the same Flow row the import read, so a report can be imported
		// again.
		assertTrue(report.startsWith("\"Flow\",\"daily\",\"In-Process Scheduling Server\""), report);
		assertTrue(report.contains("\"Job\",\"report\",\"job\""), report);
	}

	@Test
	public void schedulesAndReschedulesAFlow() throws Exception {
		dailyFlow("In-Process Scheduling Server");
		assertEquals(AppMethods.OKAY, cli("-flow", "daily", "-trigger", "MANUAL").scheduleFlow());
		// After scheduling with a manual trigger the flow is marked as submitted; rescheduling the
		// submitted flow needs only its name.
		assertTrue(new DeployedFlow(find("daily").get(0), find("daily").get(0).getObjectStore()).isFlowSubmitted());
		assertEquals(AppMethods.OKAY, cli("-flow", "daily").rescheduleFlow());
	}

	@Test
	public void schedulesAPlatformFlowWithItsCalendar() throws Exception {
		dailyFlow("Process Manager Server");
		assertEquals(AppMethods.OKAY, cli("-flow", "daily", "-trigger", "<TimeEvent Hours=\"6\" Minutes=\"0\"><DailyRecurrence/></TimeEvent>").scheduleFlow());
		JFSession server = JFSession.login("localhost", 1966, "u", "p");
		// Platform flows are named user:flow on the scheduler server.
		String definition = server.getFlow("u:daily").getDefinition();
		// Takes the text after " trigger time(" up to the next ':' as the calendar name; a
		// definition containing " trigger time(C:..." yields C, which must exist on the server.
		int at = definition.indexOf(" trigger time(") + " trigger time(".length();
		assertNotNull(server.getCalendar(definition.substring(at, definition.indexOf(':', at))), definition);
	}

	@Test
	public void deletesAFlow() throws Exception {
		dailyFlow("In-Process Scheduling Server");
		assertEquals(AppMethods.OKAY, cli("-flow", "daily", "-delete").deleteFlowFromMetadataOnly());
		assertEquals(0, find("daily").size());
	}

	@Test
	public void runsACommandOnThePlatformScheduler() throws Exception {
		AppMethods cli = cli("-executeCmd", "echo hello", "-flow", "hello", "-schedmachine", "localhost", "-schedport", "1966");
		assertEquals(AppMethods.OKAY, cli.submitRunnableBatchJob());
		assertNotNull(JFSession.login("localhost", 1966, "u", "p").getFlow("hello"));
	}

	@Test
	public void validatesThePlatformSchedulers() throws Exception {
		assertEquals(AppMethods.OKAY, cli("-validatePlatformComputing").validatePlatformComputingSchedulingServer());
		String repos = new String(Files.readAllBytes(m_dir.resolve("repository.xml")), "UTF-8");
		// Validation writes the server version reported by the platform library into the
		// repository's SoftwareVersion attribute.
		assertTrue(repos.contains("SoftwareVersion=\"" + JFSession.SERVER_VERSION + "\""), repos);
	}

	@Test
	public void takesAProfileAndPrintsUsage() throws Exception {
		Path profile = m_dir.resolve("profile.properties");
		// The profile supplies the metadata host, port, user and password in place of the -meta
		// options.
		Files.write(profile, "host=localhost\nport=8561\nuserid=u\npassword=p\n".getBytes("UTF-8"));
		PrintStream err = System.err;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// -usage prints to standard error while the constructor runs, so the stream is captured
		// here and restored in finally so later tests keep their error stream.
		System.setErr(new PrintStream(text, true, "UTF-8"));
		AppMethods cli;
		try {
			cli = new AppMethods(new String[] { "-profile", profile.toString(), "-metarepository", "Foundation", "-verbose", "-usage" });
		} finally {
			System.setErr(err);
		}
		assertTrue(text.toString("UTF-8").startsWith("Usage: AppMain"));
		// The constructor still parses the other options when printing usage, and the profile
		// values land in the same fields as the -meta options.
		assertTrue(cli.m_verbose);
		assertEquals("8561", cli.m_metaPort);
		assertEquals("u", cli.m_metaUser);
	}
}
