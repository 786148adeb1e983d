/*
 * Keeps its parts in a JAXB-bound list and passes each query, description, copy and serialization
 * on to the parts in list order.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Recurrences joined by "and": a day belongs to it when every part includes it (for example
 * weekdays and not holidays).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AndRecurrence", propOrder = { "combinedRecurrencesDataBinding" })
public class AndRecurrence extends RecurrenceBaseClass implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CombinedRecurrences", required = true)
	protected List<AbstractRecurrence> combinedRecurrencesDataBinding = new ArrayList<AbstractRecurrence>();

	public static final String XML_AND_Tag = "ANDRecurrence";

	// Null is ignored; any part that is not an AbstractRecurrence fails the cast with a
	// ClassCastException.
	public void add(IRecurrenceInfo recurrence) {
		if (recurrence != null)
			combinedRecurrencesDataBinding.add((AbstractRecurrence) recurrence);
	}

	@Override
	public boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException {
		// An empty combination is an error rather than one that includes every day.
		if (combinedRecurrencesDataBinding.isEmpty())
			throw new InvalidRecurrenceException(text(Locale.getDefault(), "AndRecurrence.Empty.txt"));
		// Stops at the first part that excludes the date.
		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding)
			if (!recurrence.includesDate(queryDate))
				return false;
		return true;
	}

	@Override
	public String toString(Locale locale) {
		String buffer = "";
		// The first part's text stands alone, and each later part is joined to the text so far
		// with the combiner format: parts A, B and C give fmt(fmt(A, B), C).
		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding)
			buffer = buffer.isEmpty() ? recurrence.toString(locale)
					: text(locale, "AndRecurrence.toString.combiner.fmt", buffer, recurrence.toString(locale));
		return buffer;
	}

	@Override
	public IRecurrenceInfo copy() {
		AndRecurrence recurrence = new AndRecurrence();
		recurrence.copyFrom(this);
		return recurrence;
	}

	@Override
	protected void copyFrom(IRecurrenceInfo source) {
		// Each part is copied by its own copy(); a source of another type leaves this object
		// unchanged.
		if (source instanceof AndRecurrence) {
			combinedRecurrencesDataBinding.clear();
			for (IRecurrenceInfo subItem : ((AndRecurrence) source).combinedRecurrencesDataBinding)
				add(subItem.copy());
		}
	}

	@Override
	public void toXML(StringBuffer buffer) {
		buffer.append("<" + XML_AND_Tag + ">");
		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding)
			recurrence.toXML(buffer);
		buffer.append("</" + XML_AND_Tag + ">");
	}

	@Override
	public void injectXML(Document doc, Element parent) {
		Element tag = doc.createElement(XML_AND_Tag);
		parent.appendChild(tag);
		// Each part serializes itself under the new tag, so nested combinations keep their
		// structure.
		for (IRecurrenceInfo recurrence : combinedRecurrencesDataBinding)
			recurrence.serialize(doc, tag);
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		// The marker goes only between parts: two parts that give D1 and W2 yield D1_AND_W2.
		Iterator<AbstractRecurrence> iter = combinedRecurrencesDataBinding.iterator();
		while (iter.hasNext()) {
			iter.next().toShortUniqueString(buffer);
			if (iter.hasNext())
				buffer.append("_AND_");
		}
	}
}
