package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for OpaqueRecurrence complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="OpaqueRecurrence">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3}Data"/>
 *         &lt;element ref="{http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3}Scheduler"/>
 *         &lt;element ref="{http://www.ralnoro.com/xml/schema/sas-svcs/schedulingmodel-9.3}Display"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OpaqueRecurrence", propOrder = { "dataDataBinding",
		"schedulerDataBinding",
		"displayDataBinding" })
public class OpaqueRecurrence extends RecurrenceBaseClass implements
		Serializable
{
	// Kept fixed so serialized instances stay readable after compatible changes to the class.
	private static final long serialVersionUID = 1L;
	@XmlElement(name = "Data", required = true)
	protected String dataDataBinding;
	@XmlElement(name = "Scheduler", required = true)
	protected String schedulerDataBinding;
	@XmlElement(name = "Display", required = true)
	protected String displayDataBinding;

	static final String XML_Opaque_Tag = "opaque";
	static final String XML_Scheduler = "scheduler";
	static final String XML_Display = "display";
	static final String XML_Data = "data";

	/**
	 * Gets the value of the dataDataBinding property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDataDataBinding()
	{
		return dataDataBinding;
	}

	/**
	 * Sets the value of the dataDataBinding property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDataDataBinding(String value)
	{
		this.dataDataBinding = value;
	}

	/**
	 * Gets the value of the schedulerDataBinding property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSchedulerDataBinding()
	{
		return schedulerDataBinding;
	}

	/**
	 * Sets the value of the schedulerDataBinding property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSchedulerDataBinding(String value)
	{
		this.schedulerDataBinding = value;
	}

	/**
	 * Gets the value of the displayDataBinding property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDisplayDataBinding()
	{
		return displayDataBinding;
	}

	/**
	 * Sets the value of the displayDataBinding property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDisplayDataBinding(String value)
	{
		this.displayDataBinding = value;
	}

	// ////////////////////////////////////////////
	// Supporting OpaqueRecurrence interfaces
	//
	public OpaqueRecurrence()
	{
		// JAXB needs this no-argument constructor to unmarshal. All three values stay null until
		// they are set.
		schedulerDataBinding = null;
		displayDataBinding = null;
		dataDataBinding = null;
	}

	public OpaqueRecurrence(String schedulename, String displaystring,
			String dataString)
	{
		// Check if this is a supported opaque scheduling name that the
		// server handles.
		SchedulerServerInfo svr = new SchedulerServerInfo(null, schedulename);
		// A null type from SchedulerServerInfo means the name is not accepted. In that case
		// nothing is stored, and the name is passed in the exception.
		if (svr.getType() != null)
		{
			schedulerDataBinding = schedulename;
			displayDataBinding = displaystring;
			dataDataBinding = dataString;
		} else
		{
			throw new InvalidParameterException(schedulename);
		}
	}

	public String getScheduler()
	{
		return schedulerDataBinding;
	}

	public String getData()
	{
		return dataDataBinding;
	}

	// ////////////////////////////////////////////
	// Supporting IRecurrenceInfo interfaces
	//
	public List<Calendar> getNextDates(Calendar pStartDate,
			Calendar pqueryEndDate, int pnMaxEventsToFind)
	{
		// Not supported
		return null;
	}

	public boolean includesDate(Calendar aDate)
	{
		// Never matches any date, so a schedule of this kind cannot be tested date by date.
		return false;
	}

	public String toString(Locale localeString)
	{
		// Just return the native content.
		return dataDataBinding;
	}

	public String toString(String startDateTime, String endDateTime,
			String timezoneID)
	{
		return toString(Locale.getDefault(), startDateTime, endDateTime,
				timezoneID);
	}

	public String toString(Locale localeString, String startDateTime,
			String endDateTime, String timezoneID)
	{
		// displayDataBinding is used as a MessageFormat pattern: {0} is the start, {1} the end,
		// {2} the time zone. For example, "Runs {0} to {1} ({2})" with 08:00, 18:00 and UTC gives
		// "Runs 08:00 to 18:00 (UTC)". The locale argument is not used.
		Object[] objs =
		{ startDateTime, endDateTime, timezoneID };
		return MessageFormat.format(displayDataBinding, objs);
	}

	public IRecurrenceInfo copy()
	{
		IRecurrenceInfo aClone = new OpaqueRecurrence();
		((OpaqueRecurrence) aClone).copyFrom(this);
		return aClone;
	}

	@Override
	protected void copyFrom(IRecurrenceInfo refObj)
	{
		// Other recurrence types are ignored, which leaves this object unchanged.
		if (refObj instanceof OpaqueRecurrence)
		{
			this.dataDataBinding = ((OpaqueRecurrence) refObj).dataDataBinding;
			this.displayDataBinding = ((OpaqueRecurrence) refObj).displayDataBinding;
			this.schedulerDataBinding = ((OpaqueRecurrence) refObj).schedulerDataBinding;
		}
	}

	@Override
	public void toXML(StringBuffer buffer)
	{
		// The attribute order is scheduler, display, data. The data value is wrapped in single
		// quotes, while the other two use double quotes. A null field is written as the text null.
		buffer.append("<");
		buffer.append(XML_Opaque_Tag);
		buffer.append(" ");
		buffer.append(XML_Scheduler);
		buffer.append("=");
		buffer.append('"');
		appendEscaped(buffer, schedulerDataBinding);
		buffer.append('"');
		buffer.append(" ");
		buffer.append(XML_Display);
		buffer.append("=");
		buffer.append('"');
		appendEscaped(buffer, displayDataBinding);
		buffer.append('"');
		buffer.append(" ");
		buffer.append(XML_Data);
		buffer.append("=");
		buffer.append("'");
		appendEscaped(buffer, dataDataBinding);
		buffer.append("'");
		buffer.append("/>");
	}

	private static void appendEscaped(StringBuffer buffer, String value)
	{
		if (value == null)
		{
			buffer.append("null");
			return;
		}
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
			case '&': buffer.append("&amp;"); break;
			case '<': buffer.append("&lt;"); break;
			case '>': buffer.append("&gt;"); break;
			case '"': buffer.append("&quot;"); break;
			case '\'': buffer.append("&apos;"); break;
			default: buffer.append(c);
			}
		}
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer)
	{
		buffer.append("OQ_");
		// Only the text before the first '@' is kept; for example, "Payroll@9" gives "OQ_Payroll".
		// A display string without '@' is kept whole, and a missing one is written as "null".
		String display = String.valueOf(displayDataBinding);
		int at = display.indexOf("@");
		buffer.append(at < 0 ? display : display.substring(0, at));
	}
}
