/*
 * Parses the command-line arguments into an AppMethods instance, prints every parsed setting when
 * verbose, then runs exactly one action chosen from which options were set and exits with that
 * action's return code. All state the actions use lives in the fields of that single instance. The
 * exception handler is installed before any action runs, so an uncaught exception also ends the
 * process with a defined code.
 */
package com.ralnoro.scheduler.cli;

public class AppMain {

	public static void main(String[] args) {

		// Stays 0 when no branch below matches, for example when neither a flow name nor a flow id
		// was given.
		int rc = 0;
		AppMethods handle = new AppMethods(args);
		// An exception that escapes an action ends the program as the actions' own catches do.
		Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
			if (!handle.m_silent)
				System.err.println(e.toString());
			// The exit code is set even when m_silent suppresses the message.
			System.exit(AppMethods.ERROR_UNEXPECTED_EXCEPTION);
		});
		if (handle.m_verbose) {
			System.out.println("metaMachine: " + handle.m_metaMachine);
			System.out.println("metaPort: " + handle.m_metaPort);
			System.out.println("metaRepository: " + handle.m_metaRepositoryName);
			System.out.println("metaUser: " + handle.m_metaUser);
			System.out.println("username: " + handle.m_serverUser);
			System.out.println("scheduler: " + handle.m_schedMachine);
			System.out.println("schedport: " + handle.m_schedPort);
			System.out.println("workspace: " + handle.m_workMachine);
			System.out.println("workport: " + handle.m_workPort);
			System.out.println("flow: " + handle.m_flowName);
			System.out.println("write: " + handle.m_write);
			System.out.println("outdir: " + handle.m_outputDir);
			System.out.println("infile: " + handle.m_infile);
			// Any value other than 0, 1 or 2, including -1, prints no fileFormat line.
			switch (handle.m_reportFormat) {
			case 0:
				System.out.println("fileFormat: xml");
				break;
			case 1:
				System.out.println("fileFormat: sas");
				break;
			case 2:
				System.out.println("fileFormat: csv");
				break;
			}
			System.out.println("command: " + handle.m_command);
			System.out.println("filename: " + handle.m_fileName);
			System.out.println("fileid: " + handle.m_fileId);
			System.out.println("folder: " + handle.m_folder);
			System.out.println("batch server: " + handle.m_batchName);
			System.out.println("scheduler: " + handle.m_schedName);
			// A trigger value outside 0 to 2 prints no trigger line.
			switch (handle.m_time) {
			case 0:
				System.out.println("trigger: Run Now");
				break;
			case 1:
				System.out.println("trigger: " + handle.m_timeEventXML);
				break;
			case 2:
				System.out.println("trigger: Manual");
				break;
			}
			System.out.println("deployment dir: " + handle.m_dirName);
			System.out.println("deployed job name: " + handle.m_name);
			System.out.println("job id: " + handle.m_jobID);
		}

		// -1 means no report format was requested
		if (handle.m_reportFormat != -1) {
			// A report request overrides every deploy, schedule and delete option.
			rc = handle.reportFlow();
		} else {
			// Only the first matching option runs, so a command takes precedence over a file id
			// (redeploy, with any file names as new sources), a file name, job arguments,
			// validation and flow options.
			if (handle.m_command != null && handle.m_command.length() > 0) {
				rc = handle.submitRunnableBatchJob();
			} else if (handle.m_fileName != null && !handle.m_fileName.isEmpty() && handle.m_fileId == null) {
				// When both a file name and a file id are set, this branch is skipped and the
				// redeploy branch below runs; the flag passed is true whenever a scheduler name
				// was supplied.
				rc = handle.deployDataStepBatchProgram(handle.m_schedName != null);
			} else if (handle.m_fileId != null && !handle.m_fileId.isEmpty()) {
				rc = handle.redeployDataStepBatchProgram();
			} else if (handle.m_jobArgs != null) {
				rc = handle.deployGenericBatchProgram(handle.m_schedName != null);
			} else if (handle.m_validatePlatformComputing) {
				rc = handle.validatePlatformComputingSchedulingServer();
			} else if (handle.m_flowName != null || handle.m_flowID != null) {
				if (handle.m_delete)
					rc = handle.deleteFlowFromMetadataOnly();
				// trigger 0 = run now, 1 = time event, 2 = manual; anything else reschedules
				else if (handle.m_time == 0 || handle.m_time == 2
						|| handle.m_time == 1)
					rc = handle.scheduleFlow();
				else {
					// Reached only for a trigger value other than 0, 1 or 2.
					rc = handle.rescheduleFlow();
				}
			}
		}
		if (handle.m_verbose)
			System.out.println("Exit with: " + rc);
		System.exit(rc);
	}
}
