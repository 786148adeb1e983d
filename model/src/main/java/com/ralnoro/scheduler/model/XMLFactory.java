/*
 * Builds a readable XML text of a flow by hand in a StringBuffer, separately from the JAXB
 * binding. generateXML writes the flow element and appends the scheduling server's own XML. It
 * then writes one element per job or subflow, holding the event that entry waits on, and finally
 * the trigger. appendEvent turns each event kind into an element and recurses into groupings.
 * attributes escapes each value and leaves out null ones. The output depends only on field values,
 * so the binding test compares it before and after a round trip.
 */
package com.ralnoro.scheduler.model;

/**
 * Writes a flow as XML for the user to read: the flow, its scheduling server, each job or subflow
 * with the event it waits for, and the trigger.
 */
public class XMLFactory {

	public static String generateXML(FlowInfo flow) {
		StringBuffer xml = new StringBuffer();
		xml.append("<Flow").append(attributes("Name", flow.getName(), "Id", flow.getId(), "Location", flow.getLocation(),
				"Description", flow.getDescription())).append(">\n");
		if (flow.getScheduler() != null)
			xml.append(flow.getScheduler().generateXML());
		for (DisplayInfo job : flow.getJobs()) {
			// A subflow is also a FlowInfo in the job list, so instanceof picks the tag. Only
			// JobInfo entries carry a batch server, and a missing server leaves the attribute out.
			String tag = job instanceof FlowInfo ? "Subflow" : "Job";
			BatchServerInfo server = job instanceof JobInfo ? ((JobInfo) job).getBatchServer() : null;
			xml.append('<').append(tag).append(attributes("Name", job.getName(), "Id", job.getId(), "BatchServer", server == null ? null : server.getName())).append(">\n");
			// A job with no event, or with an event of a kind not handled below, gets an empty
			// element body.
			appendEvent(xml, flow.getEvent(job));
			xml.append("</").append(tag).append(">\n");
		}
		TriggerEventInfo trigger = flow.getTriggerEvent();
		if (trigger != null) {
			// The type is the trigger's kind name. For RunNow there is no event, so appendEvent
			// writes nothing inside.
			xml.append("<Trigger").append(attributes("Type", trigger.getType())).append(">\n");
			appendEvent(xml, trigger.getEvent());
			xml.append("</Trigger>\n");
		}
		return xml.append("</Flow>\n").toString();
	}

	private static void appendEvent(StringBuffer xml, DisplayInfo event) {
		// Null, or any DisplayInfo of another kind, fails every instanceof test and adds nothing.
		if (event instanceof TimeEventInfo) {
			TimeEventInfo time = (TimeEventInfo) event;
			xml.append("<TimeEvent").append(attributes("Hours", time.getHours(), "Minutes", time.getMinutes(), "Duration",
					String.valueOf(time.getDuration()), "Timezone", time.getTimezoneId())).append('>');
			// The recurrence writes its own element inside the TimeEvent body. Hours, minutes and
			// zone id are passed unconverted, so any that are null are omitted.
			if (time.getRecurrence() != null)
				time.getRecurrence().toXML(xml);
			xml.append("</TimeEvent>\n");
		} else if (event instanceof FileEventInfo) {
			FileEventInfo file = (FileEventInfo) event;
			// These values go through String.valueOf, which never returns null, so the attributes
			// are always written. Only the file name can drop out.
			xml.append("<FileEvent").append(attributes("File", file.getFileName(), "Type", String.valueOf(file.getEventType()),
					"Operator", String.valueOf(file.getOperator()), "Value", String.valueOf(file.getValue()))).append("/>\n");
		} else if (event instanceof JobEventInfo) {
			JobEventInfo job = (JobEventInfo) event;
			// A job event names the job it depends on by name. When there is no job info, the Job
			// attribute is left out.
			xml.append("<JobEvent").append(attributes("Job", job.getJobInfo() == null ? null : job.getJobInfo().getName(),
					"Type", String.valueOf(job.getEventType()), "Operator", String.valueOf(job.getOperator()),
					"Value", String.valueOf(job.getValue()))).append("/>\n");
		} else if (event instanceof GroupingEventInfo) {
			GroupingEventInfo group = (GroupingEventInfo) event;
			// Any event type other than AND is written as OR.
			xml.append("<GroupingEvent").append(attributes("Type", group.getEventType() == GroupingEventInfo.AND ? "AND" : "OR")).append(">\n");
			// A dependency may itself be a grouping, so nested groups are written depth first by
			// recursion.
			for (DisplayInfo dependency : group.getDependencies())
				appendEvent(xml, dependency);
			xml.append("</GroupingEvent>\n");
		}
	}

	// Name and value pairs as attributes; null values are left out.
	private static String attributes(String... pairs) {
		StringBuffer text = new StringBuffer();
		// Arguments come in name, value pairs, read two at a time. The ampersand is replaced first
		// so the entities added by later replacements are not escaped again. For example, a<&"b
		// becomes a&lt;&amp;&quot;b.
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null)
				text.append(' ').append(pairs[i]).append("=\"").append(pairs[i + 1].replace("&", "&amp;").replace("<", "&lt;")
						.replace(">", "&gt;").replace("\"", "&quot;")).append('"');
		return text.toString();
	}
}
