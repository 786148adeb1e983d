/*
 * Drives FlowManager end to end through a user session on a SimpleProcessProvider rooted in a
 * per-test temporary directory. Each test builds a TopLevelFlow from jobs and their run
 * conditions, adds and runs it through the session, then polls the flow history until the run is
 * recorded and checks completion codes, return codes and start and finish times. The static
 * helpers keep the tests short: job adds a job to a flow, on binds a dependency to a job, run adds
 * and starts a flow, and history waits for its record.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.scheduler.api.servers.ip.SimpleProcessProvider;

import java.io.File;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FlowManagerTest {

	static final ClientLogger LOG = FlowManager.getDefaultLogger();

	@TempDir
	Path mRoot;

	AbstractUserSession session() {
		// Each call builds a new FlowManager on the same root, so a second call after a shutdown
		// acts as a restart over the data the first one persisted.
		return FlowManager.createFlowManager(new SimpleProcessProvider(LOG, mRoot.toFile(), 0), LOG).createSession("user", "pw");
	}

	/**
	 * Sets name and command to the same text and adds the job to the flow; the tests read
	 * sub-histories by the index in which jobs were added here.
	 */
	static Job job(TopLevelFlow flow, String command, RunCondition condition) {
		Job job = new Job(LOG);
		job.setName(command);
		job.setCommand(command);
		job.setRunConditions(condition);
		flow.addSubItem(job);
		return job;
	}

	/**
	 * Returns the dependency with its own type, so a caller can go on to set type-specific values
	 * such as an exit code.
	 */
	static <T extends JobDependency> T on(T dependency, Job job) {
		dependency.setExecutionItem(job);
		return dependency;
	}

	/**
	 * Returns the flow ID at index 0 and the ID of the started instance at index 1.
	 */
	static String[] run(AbstractUserSession session, TopLevelFlow flow) {
		String id = session.addFlows(new TopLevelFlow[] { flow })[0];
		return new String[] { id, session.runFlows(new String[] { id })[0] };
	}

	static FlowHistory history(AbstractUserSession session, String flowID) throws InterruptedException {
		// Up to 200 tries 50 ms apart, so a run has about ten seconds to be recorded.
		for (int i = 0; i < 200; i++) {
			FlowHistory[] histories = session.getFlowHistory(new String[] { flowID }, 1);
			if (histories.length > 0) {
				return histories[0];
			}
			Thread.sleep(50);
		}
		// Fails the test here, instead of handing back null for the caller to trip over.
		throw new AssertionError("no history for " + flowID);
	}

	@Test
	void thirdJobWaitsForTheFirstTwoAndHistoryKeepsExitCodes() throws Exception {
		AbstractUserSession session = session();
		TopLevelFlow flow = new TopLevelFlow(LOG);
		// The short sleep makes the first job finish well after the second, so the ordering checks
		// below test that the third waits for both.
		Job first = job(flow, "sleep 0.3", null);
		Job second = job(flow, "false", null);
		RunConditions both = new RunConditions(LOG);
		both.addCondition(on(new RunItemFinishedDependency(LOG), first));
		both.addCondition(on(new RunItemFinishedDependency(LOG), second));
		job(flow, "true", both);

		FlowHistory history = history(session, run(session, flow)[0]);
		List<RunHistory> jobs = history.getSubHistories();
		assertEquals(2, history.getCompletionCode());
		assertEquals(0, ((JobHistory) jobs.get(0)).getReturnCode());
		assertEquals(1, ((JobHistory) jobs.get(1)).getReturnCode());
		assertEquals(4, jobs.get(2).getCompletionCode());
		// Not before means the start may equal a finish time but never precede it.
		assertFalse(jobs.get(2).getStartTime().before(jobs.get(0).getFinishTime()));
		assertFalse(jobs.get(2).getStartTime().before(jobs.get(1).getFinishTime()));
	}

	@Test
	void jobGatedOnAnotherExitCodeDoesNotRunWhenTheCodeDiffers() throws Exception {
		AbstractUserSession session = session();
		TopLevelFlow flow = new TopLevelFlow(LOG);
		Job first = job(flow, "false", null);
		RunItemExitCodeDependency exitCodeZero = on(new RunItemExitCodeDependency(LOG), first);
		exitCodeZero.setExitCode(0);
		// The gate asks for exit code 0, but the first job runs false and exits 1, so this job
		// must stay waiting with no start time.
		job(flow, "true", exitCodeZero);

		List<RunHistory> jobs = history(session, run(session, flow)[0]).getSubHistories();
		assertEquals(2, jobs.get(0).getCompletionCode());
		assertEquals(RunningItem.Code_Waiting, jobs.get(1).getCompletionCode());
		assertNull(jobs.get(1).getStartTime());
	}

	@Test
	void fileConditionStartsJobOnlyAfterTheFileAppears() throws Exception {
		AbstractUserSession session = session();
		File file = mRoot.resolve("go").toFile();
		TopLevelFlow flow = new TopLevelFlow(LOG);
		job(flow, "true", new FileExistsDependency(file.getPath(), true, LOG));
		String flowID = run(session, flow)[0];

		// Half a second with no history shows that the missing file held the job back.
		Thread.sleep(500);
		assertEquals(0, session.getFlowHistory(new String[] { flowID }, 1).length);
		assertTrue(file.createNewFile());
		// The manager is told of the file explicitly; the test does not wait for it to notice on
		// its own.
		session.getFlowManager().triggerFileEvents(file.getPath());
		assertEquals(4, history(session, flowID).getSubHistories().get(0).getCompletionCode());
	}

	@Test
	void aDefinitionHandedBackUnchangedTriggersTheFlowAndAChangedOneDoesNot() throws Exception {
		AbstractUserSession session = session();
		TopLevelFlow flow = new TopLevelFlow(LOG);
		job(flow, "true", null);
		String flowID = session.addFlows(new TopLevelFlow[] { flow })[0];
		TopLevelFlow changed = session.getFlowDefinitions(new String[] { flowID })[0];
		job(changed, "false", null);
		// The update is accepted but must not start a run, which the 300 ms check below confirms.
		assertTrue(session.updateFlow(changed));
		Thread.sleep(300);
		assertEquals(0, session.getFlowHistory(new String[] { flowID }, 1).length);
		// Handing back the stored definition unchanged starts a run; its two sub-histories show
		// that the earlier update, with the added job, was kept.
		assertTrue(session.updateFlow(session.getFlowDefinitions(new String[] { flowID })[0]));
		assertEquals(2, history(session, flowID).getSubHistories().size());
	}

	@Test
	void aJobWritingMoreThanAPipeHoldsFinishes() throws Exception {
		AbstractUserSession session = session();
		TopLevelFlow flow = new TopLevelFlow(LOG);
		// Writes 300000 bytes, more than a pipe buffer holds, so the job can finish only if its
		// output is read while it runs.
		job(flow, "head -c 300000 /dev/zero", null);
		assertEquals(4, history(session, run(session, flow)[0]).getSubHistories().get(0).getCompletionCode());
	}

	@Test
	void persistedFlowInstanceAndHistoryAreThereAfterRestart() throws Exception {
		AbstractUserSession session = session();
		TopLevelFlow flow = new TopLevelFlow(LOG);
		flow.setName("kept");
		job(flow, "true", null);
		String flowID = run(session, flow)[0];
		history(session, flowID);
		TopLevelFlow waiting = new TopLevelFlow(LOG);
		// The file this job waits on is never created, so its instance is still live at shutdown.
		job(waiting, "true", new FileExistsDependency(mRoot.resolve("never").toString(), true, LOG));
		String instanceID = run(session, waiting)[1];
		Thread.sleep(300);
		session.getFlowManager().shutdown(5000);

		// A new manager on the same root must find the named flow, its one history and the
		// still-waiting instance.
		AbstractUserSession restarted = session();
		assertEquals(flowID, restarted.getFlowID("kept"));
		assertEquals(1, restarted.getFlowHistory(new String[] { flowID }, 0).length);
		assertEquals(instanceID, restarted.getFlowManager().getLiveRunningFlows().iterator().next().getID());
	}

	@Test
	void killingARunningInstanceEndsItsProcess() throws Exception {
		AbstractUserSession session = session();
		TopLevelFlow flow = new TopLevelFlow(LOG);
		job(flow, "sleep 30", null);
		String[] ids = run(session, flow);
		// Waits until the job's process exists as a child of this JVM, so the kill hits a running
		// process.
		while (ProcessHandle.current().children().count() == 0) {
			Thread.sleep(20);
		}

		assertEquals(0, session.killFlowInstances(new String[] { ids[1] }, true).length);
		assertEquals(1, history(session, ids[0]).getCompletionCode());
		// Gives the killed process time to exit before checking that no child is still alive.
		Thread.sleep(200);
		assertEquals(0, ProcessHandle.current().children().filter(ProcessHandle::isAlive).count());
	}

	@Test
	void aDailyTimeStillAheadStartsTheFlowOnlyWhenItComesAndOnce() throws Exception {
		AbstractUserSession session = session();
		FlowManager manager = session.getFlowManager();
		// The trigger time is two minutes ahead with seconds cleared: at 10:15:40 it becomes
		// 10:17:00, which the manager must report as the next trigger time.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.MINUTE, 2);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		TopLevelFlow flow = new TopLevelFlow(LOG);
		job(flow, "true", null);
		flow.setTriggerConditions(new TimeDependency(Integer.toString(time.get(Calendar.HOUR_OF_DAY)),
				Integer.toString(time.get(Calendar.MINUTE)), 0, TimeZone.getDefault().getID(), LOG));
		String flowID = session.addFlows(new TopLevelFlow[] { flow })[0];
		Thread.sleep(600);
		assertEquals(0, session.getFlowHistory(new String[] { flowID }, 1).length);
		assertEquals(time.getTimeInMillis(), manager.getNextTriggerTimes(List.of(flowID)).get(0));

		RunCondition trigger = session.getFlowDefinitions(new String[] { flowID })[0].getTriggerConditions();
		// A copy, so the direct checks below leave the manager's own map of used trigger times
		// unchanged.
		Map<String, Long> used = new HashMap<String, Long>(manager.getUseTimeTriggermap().get(flowID));
		Map<String, Long> newlyUsed = new HashMap<String, Long>();
		time.add(Calendar.SECOND, 1);
		// At 10:17:01 the trigger may fire; once its use is merged into used, the check at
		// 10:18:01 refuses, so the time fires only once.
		assertEquals(RunCondition.CanRunNow_YES, trigger.canExecute(manager, time, used, newlyUsed, null, false));
		used.putAll(newlyUsed);
		time.add(Calendar.MINUTE, 1);
		assertEquals(RunCondition.CanRunNow_NO, trigger.canExecute(manager, time, used, newlyUsed, null, false));
	}
}
