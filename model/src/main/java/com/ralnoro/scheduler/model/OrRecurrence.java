package com.ralnoro.scheduler.model;

import com.ralnoro.text.Message;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Recurrence settings managed together by 'or' constraint
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrRecurrence", propOrder = { "combinedRecurrencesDataBinding" })
public class OrRecurrence extends RecurrenceBaseClass implements Serializable {
	private static final long serialVersionUID = 1L;

	// The sub-recurrences joined by "or". A date belongs to this recurrence when any of them
	// includes it, and their list order is the order used for text, XML and the unique string.
	@XmlElement(name = "CombinedRecurrences", required = true)
	protected List<AbstractRecurrence> combinedRecurrencesDataBinding = new ArrayList<AbstractRecurrence>();

	public static final String XML_OR_Tag = "ORRecurrence";

	// Recreates the list when a setter call or unmarshalling left it null. The live list is
	// returned, so changes made through it change this object.
	public List<AbstractRecurrence> getCombinedRecurrencesDataBinding() {
		if (combinedRecurrencesDataBinding == null) {
			combinedRecurrencesDataBinding = new ArrayList<AbstractRecurrence>();
		}
		return combinedRecurrencesDataBinding;
	}

	// Keeps the caller's list itself, not a copy.
	public void setCombinedRecurrencesDataBinding(List<AbstractRecurrence> combinedRecurrencesDataBinding) {
		this.combinedRecurrencesDataBinding = combinedRecurrencesDataBinding;
	}

	// A null argument is ignored. Anything that is not an AbstractRecurrence fails here with a
	// ClassCastException.
	public void add(IRecurrenceInfo recurrence) {
		if (recurrence != null)
			combinedRecurrencesDataBinding.add((AbstractRecurrence) recurrence);
	}

	/**
	 * Returns a human readable representation of the object.
	 * 
	 * @param locale  The locale for language substitution.
	 * @return String A human readable representation of the object.
	 */
	@Override
	public String toString(Locale locale) {
		String strClassName = OrRecurrence.class.getName();
		String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		ResourceBundle bundle = ResourceBundle.getBundle(strBundlePath, locale);

		// Needs at least one combined recurrence, because get(0) on an empty list throws
		// IndexOutOfBoundsException.
		IRecurrenceInfo recurrence = combinedRecurrencesDataBinding.get(0);
		String buffer = (recurrence != null) ? recurrence.toString(locale) : "";

		// Folds left through the combiner format, so for A, B and C the text is fmt(fmt(A, B), C).
		for (int i = 1; i < combinedRecurrencesDataBinding.size(); i++) {
			recurrence = combinedRecurrencesDataBinding.get(i);
			Object[] args = new Object[] { buffer, recurrence.toString(locale) };
			buffer = Message.format(bundle, "OrRecurrence.toString.combiner.fmt", args);
		}
		return buffer.toString();
	}

	/**
	 * Indicates whether the recurrence contains the specified date.
	 *
	 * @param queryDate The java.util.Calendar for which containment is to be tested.
	 * @return boolean  <code>true</code> if any combined recurrence contains the date.
	 */
	@Override
	public boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException {
		if (combinedRecurrencesDataBinding.isEmpty())
			return false;

		// Stops at the first match. Once an earlier recurrence matches, later ones are not asked,
		// so their exceptions cannot surface.
		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding) {
			boolean included = recurrence.includesDate(queryDate);
			if (included)
				return true;
		}
		return false;
	}

	/**
	 * Returns the next one or more dates after the queryDate for which the recurrence is scheduled.
	 * Dates from all combined recurrences are merged by day and sorted.
	 * 
	 * @param queryDate The java.util.Calendar preceding the dates to be returned.
	 * @param endQueryDate	The end date to be used in searching
	 * @param count Maximum number of values to be returned.  A value of 0 
	 * means all possible values.
	 * @return List of java.util.Calendar objects
	 */
	@Override
	public List<Calendar> getNextDates(Calendar queryDate, Calendar endQueryDate, int count) throws InvalidRecurrenceException {
		List<Calendar> returnList = new ArrayList<Calendar>();
		// Keyed by day, so two recurrences hitting the same day keep one entry and the last put
		// wins. For example, 09:00 from the first and 17:00 from the second on one day leave
		// 17:00.
		Map<String, Calendar> resultsMap = new HashMap<String, Calendar>();

		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding) {
			// Each one is asked for up to count dates. With three recurrences and count 5, up to
			// 15 dates are merged before trimming.
			List<Calendar> results = recurrence.getNextDates(queryDate, endQueryDate, count);
			for (Calendar date : results) {
				String dateString = RecurrenceBaseClass.toStringByDay(date);
				resultsMap.put(dateString, date);
			}
		}

		// HashMap values come in no set order, so the sort below decides which entries the trim
		// keeps.
		returnList.addAll(resultsMap.values());

		Collections.sort(returnList, MyCalendarComparator);

		// return only the count requested
		if (count > 0 && returnList.size() > count) {
			// A count of 0 or below leaves the full merged list.
			List<Calendar> tempList = new ArrayList<Calendar>(count);
			for (int i = 0; i < count; i++)
				tempList.add(returnList.get(i));
			returnList = tempList;
		}
		return returnList;
	}

	/**
	 * Returns a copy of this OrRecurrence.
	 * 
	 */
	@Override
	public IRecurrenceInfo copy() {
		OrRecurrence recurrence = new OrRecurrence();
		recurrence.copyFrom(this);
		return recurrence;
	}

	/**
	 * Appends an XML representation of the OrRecurrence object to the StringBuffer.
	 */
	@Override
	public void toXML(StringBuffer buffer) {
		// The literal matches XML_OR_Tag. An empty list writes an empty element.
		buffer.append("<ORRecurrence>");
		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding)
			recurrence.toXML(buffer);

		buffer.append("</ORRecurrence>");
	}

	/**
	 * Fills in the XML DOM tree for the OrRecurrence.
	 * 
	 * @param doc Document
	 * @param parent Element - The parent that is to have sub-nodes added.
	 */
	@Override
	public void injectXML(Document doc, Element parent) {
		Element tag = doc.createElement(XML_OR_Tag);
		parent.appendChild(tag);

		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding)
			recurrence.serialize(doc, tag);
	}

	/**
	 * Appends a short but unique string describing this recurrence.
	 */
	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		// Appended only between items, so A and B give "A_OR_B" and a single item gets no
		// delimiter.
		final String XML_DailyRecurrence_UIString_Delimeter_Or = "_OR_";

		Iterator<AbstractRecurrence> iter = combinedRecurrencesDataBinding.iterator();
		while (iter.hasNext()) {
			IRecurrenceInfo recurrence = iter.next();
			recurrence.toShortUniqueString(buffer);

			if (iter.hasNext())
				buffer.append(XML_DailyRecurrence_UIString_Delimeter_Or);
		}
	}

	/**
	 * Gets the items combined by conditions. 
	 */
	public List<IRecurrenceInfo> getCombinedItems() {
		// A new list, so adding or removing here leaves this object alone, though the elements are
		// the same instances.
		List<IRecurrenceInfo> recurrences = new ArrayList<IRecurrenceInfo>();
		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding)
			recurrences.add(recurrence);
		return recurrences;
	}

	@Override
	protected void copyFrom(IRecurrenceInfo source) {
		// Any other source type is ignored and leaves this object unchanged. Clearing first makes
		// the copy replace the list rather than append to it, and each child goes through its own
		// copy().
		if (source instanceof OrRecurrence) {
			OrRecurrence recurrence = (OrRecurrence) source;
			this.combinedRecurrencesDataBinding.clear();
			for (IRecurrenceInfo subItem : recurrence.combinedRecurrencesDataBinding)
				this.add(subItem.copy());
		}
	}
}
