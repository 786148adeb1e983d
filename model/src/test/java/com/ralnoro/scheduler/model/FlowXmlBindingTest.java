/*
 * Checks that a flow survives a JAXB round trip through ObjectFactory. The flow has two jobs on
 * one batch server, a job event that makes Load wait on Extract, and a weekly time trigger. It is
 * marshalled to text and read back. The assertions check that the read objects link to each other
 * again and that the batch server keeps its type. They also check that XMLFactory writes the same
 * text for the original and the copy.
 */
package com.ralnoro.scheduler.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class FlowXmlBindingTest {

	@Test
	void flowWithJobsRoundTrips() throws JAXBException {
		BatchServerInfo server = new BatchServerInfo("Batch", BatchServerInfo.DATA_STEP_CLASS_ID, 1);
		JobInfo extract = new JobInfo("Extract", "J1", server);
		JobInfo load = new JobInfo("Load", "J2", server);
		FlowInfo flow = new FlowInfo("Nightly", null, new SchedulerServerInfo(SchedulerServerInfo.SCH_IP_Scheduler_ID));
		flow.getJobs().addAll(Arrays.asList(extract, load));
		flow.setEvent(load, new JobEventInfo(extract, 1, 0, 0));
		TimeEventInfo at = new TimeEventInfo();
		// Every week on Monday with no start date, which is why the short key expected below is
		// W1_2.
		at.setRecurrence(new WeeklyRecurrence(Arrays.asList(Calendar.MONDAY), 1, null));
		at.setHours("2");
		at.setMinutes("30");
		// A null scheduler leaves the trigger's scheduler id null.
		flow.setTriggerEvent(new TriggerEventInfo(at, null));

		ObjectFactory factory = new ObjectFactory();
		JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(factory.createFlow(flow), xml);
		// Passing FlowInfo.class declares the root type, so the value comes back as a FlowInfo.
		JAXBElement<FlowInfo> element = context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml.toString())), FlowInfo.class);
		FlowInfo copy = element.getValue();

		assertEquals("Nightly", copy.getName());
		assertEquals(2, copy.getJobs().size());
		// Index 1 is Load, so the order of the job list must survive the round trip.
		JobInfo loadCopy = (JobInfo) copy.getJobs().get(1);
		assertEquals("Batch", loadCopy.getBatchServer().getName());
		assertTrue(BatchServerInfo.requiresSourceFile(loadCopy.getBatchServer()));
		assertEquals("Extract", ((JobEventInfo) copy.getEvent(loadCopy)).getJobInfo().getName());
		// setEvent derives this name from the class name TimeEventInfo by removing "Info".
		assertEquals("TimeEvent", copy.getTriggerType());
		TimeEventInfo time = (TimeEventInfo) copy.getTriggerEvent().getEvent();
		assertEquals("W1_2", time.getRecurrence().toShortUniqueString());
		// Comparing the hand-built XML of both objects covers every field it writes, including
		// attribute order and escaping.
		assertEquals(XMLFactory.generateXML(flow), XMLFactory.generateXML(copy));
	}
}
