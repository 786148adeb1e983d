/*
 * Checks what each kind of scheduling server reports it supports, given only its type id and an
 * optional name.
 */
package com.ralnoro.scheduler.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SchedulerServerInfoTest {

	@Test
	void answersCapabilitiesByServerType() {
		SchedulerServerInfo pm = new SchedulerServerInfo("Nightly & Weekly", SchedulerServerInfo.SCH_Platform_ProcessManager_ID);
		assertTrue(pm.isSubflowSupported());
		assertTrue(pm.areQueues());
		assertFalse(pm.isConsoleSupported());
		// The process manager type lists 16 event kinds, while the operating system scheduler
		// lists only 0 to 3.
		assertEquals(16, pm.getAllSupportedEvents().length);

		SchedulerServerInfo os = new SchedulerServerInfo(SchedulerServerInfo.SCH_OS_Scheduler_ID);
		// Built from the type id alone, the server takes a default display name.
		assertEquals("Operating system scheduler", os.getName());
		assertTrue(os.isBasicScheduler());
		assertFalse(os.isTimeEventSupported());
		assertArrayEquals(new int[] { 0, 1, 2, 3 }, os.getAllSupportedEvents());

		SchedulerServerInfo pip = new SchedulerServerInfo(SchedulerServerInfo.SCH_PIP_Scheduler_ID);
		assertTrue(pip.isConsoleSupported());
	}
}
