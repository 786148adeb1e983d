package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Resources a job asks of the worker that runs it. No caller states any, so a job's requirements
 * are empty and write as nothing.
 */
public class JobResourceRequirements {

	public void toSerializedForm(BufferedWriter writer) throws IOException {
	}
}
