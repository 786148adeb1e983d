/*
 * Inverts one wrapped recurrence: a date is included exactly when the inner recurrence leaves it
 * out. Text, copy, XML and unique string all delegate to the inner recurrence and wrap its output.
 * Each treats a null inner recurrence as empty, except includesDate, which throws.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Every day that another recurrence does not include; mostly a part of an AndRecurrence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NotRecurrence", propOrder = { "recurrenceDataBinding" })
public class NotRecurrence extends RecurrenceBaseClass implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Recurrence", required = true)
	protected AbstractRecurrence recurrenceDataBinding;

	// The element name that toXML and injectXML both write; it differs from the class name.
	public static final String XML_NOT_Tag = "NOTRecurrence";

	public NotRecurrence() {
	}

	public IRecurrenceInfo getRecurrence() {
		return recurrenceDataBinding;
	}

	// Anything that is not an AbstractRecurrence fails this cast with a ClassCastException.
	public void setRecurrence(IRecurrenceInfo recurrence) {
		recurrenceDataBinding = (AbstractRecurrence) recurrence;
	}

	@Override
	public boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException {
		if (recurrenceDataBinding == null)
			throw new InvalidRecurrenceException(text(Locale.getDefault(), "NotRecurrence.Empty.txt"));
		// Exceptions from the inner recurrence pass through and are not inverted, so an invalid
		// inner setting still fails here.
		return !recurrenceDataBinding.includesDate(queryDate);
	}

	@Override
	public String toString(Locale locale) {
		return text(locale, "NotRecurrence.toString.fmt", recurrenceDataBinding == null ? "" : recurrenceDataBinding.toString(locale));
	}

	@Override
	public IRecurrenceInfo copy() {
		NotRecurrence recurrence = new NotRecurrence();
		recurrence.copyFrom(this);
		return recurrence;
	}

	@Override
	protected void copyFrom(IRecurrenceInfo source) {
		if (source instanceof NotRecurrence) {
			AbstractRecurrence inner = ((NotRecurrence) source).recurrenceDataBinding;
			// Copies the inner recurrence through its own copy so the two objects do not share it;
			// a source of another kind leaves this one unchanged.
			recurrenceDataBinding = inner == null ? null : (AbstractRecurrence) inner.copy();
		}
	}

	@Override
	public void toXML(StringBuffer buffer) {
		buffer.append("<" + XML_NOT_Tag + ">");
		if (recurrenceDataBinding != null)
			recurrenceDataBinding.toXML(buffer);
		buffer.append("</" + XML_NOT_Tag + ">");
	}

	@Override
	public void injectXML(Document doc, Element parent) {
		// Instead of the base class's parse of toXML, builds the element directly and lets the
		// inner recurrence add itself under it, so nesting works through each kind's own
		// serialize.
		Element tag = doc.createElement(XML_NOT_Tag);
		parent.appendChild(tag);
		if (recurrenceDataBinding != null)
			recurrenceDataBinding.serialize(doc, tag);
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		buffer.append("NOT_");
		if (recurrenceDataBinding != null)
			recurrenceDataBinding.toShortUniqueString(buffer);
	}
}
