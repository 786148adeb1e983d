/*
 * Adapts a scheduler job event to LSF job-flow events. Each instance wraps either one job or one
 * sub-flow, and getEvent maps the inherited numeric type, operator and value to the matching job
 * or flow event object. The static helper lists each job event code the scheduler reports, wrapped
 * as a plain JobEvent.
 */
package com.ralnoro.scheduler.api.servers.lsf;

import com.platform.LSFJobFlow.api.JFEvent;
import com.platform.LSFJobFlow.api.JFFlow;
import com.platform.LSFJobFlow.api.JFFlowEvent;
import com.platform.LSFJobFlow.api.JFFlowExceptionEvent;
import com.platform.LSFJobFlow.api.JFJob;
import com.platform.LSFJobFlow.api.JFJobEvent;
import com.platform.LSFJobFlow.api.JFJobExceptionEvent;
import com.ralnoro.scheduler.api.oma.JobEvent;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.ArrayList;
import java.util.List;

public class LSFJobEvent extends JobEvent
{
	private JFJob m_oJSJFJob = null;
	private JFFlow m_oJSJFFlow = null;

	public LSFJobEvent(JFJob oJob, int nType, int nOperator, int nValue)
	{
		// The base class gets null as its job, so the wrapped job lives only here; each
		// constructor sets just one of the two fields.
		super(null, nType, nOperator, nValue);

		m_oJSJFJob = oJob;
	}

	public LSFJobEvent(JFFlow osubFlow, int nType, int nOperator, int nValue)
	{
		super(null, nType, nOperator, nValue);

		m_oJSJFFlow = osubFlow;
	}

	public JFEvent	getEvent()
	{
		// A wrapped job takes precedence over a flow. With neither set, or with a type the chosen
		// switch has no case for, the method returns null.
		if (m_oJSJFJob != null)
		{
			switch(m_type)
			{
				case 0:
					return new JFJobEvent(m_oJSJFJob, 0);
				case 1:
					return new JFJobEvent(m_oJSJFJob, 1);
				case 2:
					return new JFJobEvent(m_oJSJFJob, 2);
				case 3:
					// Only types 3 and 13 pass both the operator and the value on; types 4, 5, 14
					// and 15 pass only the value.
					return new JFJobEvent(m_oJSJFJob, m_sOperator, m_value);
				case 4:
					return new JFJobExceptionEvent(m_oJSJFJob, 3, m_value);

				case 5:
					return new JFJobExceptionEvent(m_oJSJFJob, 4, m_value);
				case 6:
					return new JFJobExceptionEvent(m_oJSJFJob, 0);
				case 7:
					return new JFJobExceptionEvent(m_oJSJFJob, 1);
				case 8:
					return new JFJobExceptionEvent(m_oJSJFJob, 2);
				default:
					break;
			}
		}
		else if (m_oJSJFFlow != null)
		{
			switch(m_type)
			{
				// Flow types 12 and 17 have no case, so they return null like any other unlisted
				// type.
				case 10:
					return new JFFlowEvent(m_oJSJFFlow, 0);
				case 11:
					return new JFFlowEvent(m_oJSJFFlow, 1);
				case 13:
					return new JFFlowEvent(m_oJSJFFlow, 2, m_sOperator, m_value);
				case 14:
					return new JFFlowExceptionEvent(m_oJSJFFlow, 3, m_value);

				case 15:
					return new JFFlowExceptionEvent(m_oJSJFFlow, 4, m_value);
				case 16:
					return new JFFlowExceptionEvent(m_oJSJFFlow, 0);
				case 18:
					return new JFFlowExceptionEvent(m_oJSJFFlow, 2);
				default:
					break;
			}
		}

		return null;
	}

	public static List<JobEvent> getAllEvents()
	{
		List<JobEvent> oJobEvents = new ArrayList<JobEvent>();

		int []events = SchedulerServerInfo.getAllJobEvents("a1661499-5d7d-4fcc-8fc3-c6509853e116");

		for (int x = 0; x < events.length; x++)
		{
			oJobEvents.add(new JobEvent(events[x]));
		}

		return oJobEvents;
	}
}
