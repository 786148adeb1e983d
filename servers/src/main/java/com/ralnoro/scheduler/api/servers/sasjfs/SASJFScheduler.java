package com.ralnoro.scheduler.api.servers.sasjfs;

import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The job-flow service scheduler's view of a job's scheduler resource: its queues, and the
 * resource definition a job keeps, written as "Section:value" entries separated by ';'
 * (for example "Queue:normal;Restartable:true;Variables:A=1,B=2;Tags:t1,t2").
 * Lists are separated by ',' and map entries are written as name=value.
 */
public class SASJFScheduler
{
	private SchedulerServerInfo m_schedulingServer;

	/**
	 * The meta-data on the scheduling server is packaged into this instance.
	 */
	public SASJFScheduler(SchedulerServerInfo info)
	{
		m_schedulingServer = info;
	}

	/**
	 * Returns the queues defined on the scheduling server.
	 */
	public List<String> getQueues()
	{
		return m_schedulingServer.getQueueListDataBinding();
	}

	/**
	 * Returns the value of a section ("Queue:" ...) of a resource definition, or null if the
	 * definition has no such section.
	 */
	public String getDefinitionString(String definition, String section)
	{
		if (definition == null)
			return null;
		for (String entry : definition.split(";"))
		{
			if (entry.startsWith(section))
				return entry.substring(section.length());
		}
		return null;
	}

	public List<String> getStringListFromDefinitionString(String value)
	{
		List<String> list = new ArrayList<String>();
		if (value.length() > 0)
			list.addAll(Arrays.asList(value.split(",")));
		return list;
	}

	public Map<String, String> getStringMapFromDefinitionString(String value)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String entry : getStringListFromDefinitionString(value))
		{
			int eq = entry.indexOf('=');
			map.put(eq < 0 ? entry : entry.substring(0, eq), eq < 0 ? "" : entry.substring(eq + 1));
		}
		return map;
	}

	public Map<String, Double> getDoubleMapFromDefinitionString(String value)
	{
		Map<String, Double> map = new LinkedHashMap<String, Double>();
		for (Map.Entry<String, String> entry : getStringMapFromDefinitionString(value).entrySet())
			map.put(entry.getKey(), Double.valueOf(entry.getValue()));
		return map;
	}

	/**
	 * Builds a resource definition; null or empty parts are left out.
	 */
	public String createSchedulerResource(String queue, boolean restartable, Map<String, String> variables,
			List<String> tags, Map<String, Double> requiredResources, Map<String, Double> consumedResources,
			Map<String, Double> limits)
	{
		StringBuilder def = new StringBuilder();
		if (queue != null)
			def.append("Queue:").append(queue).append(';');
		if (restartable)
			def.append("Restartable:true;");
		append(def, "Variables:", variables);
		if (tags != null && !tags.isEmpty())
			def.append("Tags:").append(String.join(",", tags)).append(';');
		append(def, "RequiredResources:", requiredResources);
		append(def, "ConsumedResources:", consumedResources);
		append(def, "Limits:", limits);
		return def.toString();
	}

	private static void append(StringBuilder def, String section, Map<String, ?> map)
	{
		if (map == null || map.isEmpty())
			return;
		def.append(section);
		String sep = "";
		for (Map.Entry<String, ?> entry : map.entrySet())
		{
			def.append(sep).append(entry.getKey()).append('=').append(entry.getValue());
			sep = ",";
		}
		def.append(';');
	}
}
