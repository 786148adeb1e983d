/*
 * Holds a scheduled flow's ID, instance limit, public-history and held flags and its trigger
 * conditions on top of the Flow base, and moves them to and from XML. For output,
 * injectAttributeXML and injectTagXML add this class's attributes and its Triggers element to what
 * the Flow base writes, and toSerializedForm wraps the result in a FlowFile element. For input,
 * parseXML turns the text into a DOM tree and addFlows walks it, building one flow for each
 * TopLevelFlow element found at the root or inside FlowFile elements.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A flow the engine schedules: it has an ID, the conditions that trigger new instances of it, a
 * limit on instances running at once (0 = none) and whether its history is public. Its serialized
 * form is a &lt;FlowFile&gt; document; a FlowFile may hold several flows.
 */
public class TopLevelFlow extends Flow {

	static final String XML_TopLevelFlow_Tag = "TopLevelFlow";
	static final String XML_FlowFile_Tag = "FlowFile";
	private static final String XML_ID_Tag = "ID";
	private static final String XML_InstanceLimit_Tag = "InstanceLimit";
	private static final String XML_PublicHistory_Tag = "PublicHistory";
	private static final String XML_Held_Tag = "Held";
	private static final String XML_Triggers_Tag = "Triggers";

	/**
	 * Starts empty rather than null; setID ignores null and clearID resets to empty, so it stays
	 * non-null.
	 */
	private String mID = "";
	private int mInstanceLimit;
	private boolean mPublicHistory;
	private boolean mHeld;
	private RunCondition mTriggerConditions;

	public TopLevelFlow(ClientLogger logger) {
		super(logger);
		// A new flow gets empty RunConditions, so it has conditions before any are set or parsed.
		mTriggerConditions = new RunConditions(logger);
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		if (id != null) {
			mID = id;
		}
	}

	public void clearID() {
		mID = "";
	}

	public int getInstanceLimit() {
		return mInstanceLimit;
	}

	public void setInstanceLimit(int instanceLimit) {
		mInstanceLimit = instanceLimit;
	}

	public boolean isPublicHistory() {
		return mPublicHistory;
	}

	public void setPublicHistory(boolean publicHistory) {
		mPublicHistory = publicHistory;
	}

	public boolean isHeld() {
		return mHeld;
	}

	public void setHeld(boolean held) {
		mHeld = held;
	}

	/**
	 * @return the conditions that start new instances of this flow; empty conditions start none
	 */
	public RunCondition getTriggerConditions() {
		return mTriggerConditions;
	}

	public void setTriggerConditions(RunCondition conditions) {
		if (conditions != null) {
			// The given conditions are kept as they are, not copied, so later changes by the
			// caller show up in this flow.
			mTriggerConditions = conditions;
			mTriggerConditions.recalculateID(null);
		}
	}

	protected String getTagName() {
		return XML_TopLevelFlow_Tag;
	}

	protected Flow newInstance() {
		return new TopLevelFlow(mLogger);
	}

	public TopLevelFlow copy(boolean deep) {
		// The trigger conditions go through their own copy() whatever deep is, while the other
		// fields are plain values.
		TopLevelFlow copy = (TopLevelFlow) super.copy(deep);
		copy.mID = mID;
		copy.mInstanceLimit = mInstanceLimit;
		copy.mPublicHistory = mPublicHistory;
		copy.mHeld = mHeld;
		copy.mTriggerConditions = mTriggerConditions.copy();
		return copy;
	}

	/**
	 * The ampersand is replaced first so that the entities added afterwards are not escaped again;
	 * for example "a<b" becomes "a&lt;b", whereas replacing & last would turn it into
	 * "a&amp;lt;b". Single quotes are left alone because the values are written inside double
	 * quotes.
	 */
	private static String escapeAttribute(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void injectAttributeXML(BufferedWriter writer) throws IOException {
		super.injectAttributeXML(writer);
		// Only the ID needs escaping, because the other three values are numbers or booleans; each
		// attribute ends with a space that separates it from the next.
		writer.write(XML_ID_Tag + "=\"" + escapeAttribute(mID) + "\" ");
		writer.write(XML_InstanceLimit_Tag + "=\"" + mInstanceLimit + "\" ");
		writer.write(XML_PublicHistory_Tag + "=\"" + mPublicHistory + "\" ");
		writer.write(XML_Held_Tag + "=\"" + mHeld + "\" ");
	}

	public void injectTagXML(BufferedWriter writer) throws IOException {
		super.injectTagXML(writer);
		// The content is whatever mTriggerConditions.serialize writes, and addFlows reads it back
		// from an element with this same name.
		writer.write("<" + XML_Triggers_Tag + ">");
		writer.newLine();
		mTriggerConditions.serialize(writer);
		writer.write("</" + XML_Triggers_Tag + ">");
		writer.newLine();
	}

	/**
	 * @return this flow as a FlowFile document
	 */
	public String toSerializedForm() {
		// The FlowFile wrapper gives the root element that createMultipleFromXML expects, so
		// reading this string back yields a one-element list.
		return "<" + XML_FlowFile_Tag + ">\n" + super.toSerializedForm() + "</" + XML_FlowFile_Tag + ">\n";
	}

	static Document parseXML(BufferedReader reader) throws SchedulerException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// These Xerces and SAX features stop the parser from loading external DTDs and from
			// expanding external general entities.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			return factory.newDocumentBuilder().parse(new InputSource(reader));
		} catch (Exception e) {
			// Every failure, including a rejected setFeature call or an I/O error, becomes a
			// SchedulerException that carries the original exception as its cause.
			SchedulerException se = new SchedulerException(e.getMessage());
			se.initCause(e);
			throw se;
		}
	}

	/**
	 * @return the first flow of a FlowFile (or of a lone TopLevelFlow element), or null if none
	 */
	public static TopLevelFlow createFromXML(BufferedReader reader, ClientLogger logger) throws SchedulerException {
		List<TopLevelFlow> flows = createMultipleFromXML(reader, logger);
		// An empty list, for example a FlowFile with no TopLevelFlow children or a root element
		// with another name, gives null; any flows after the first are ignored.
		return flows.isEmpty() ? null : flows.get(0);
	}

	/**
	 * @return all flows of a FlowFile document
	 */
	public static List<TopLevelFlow> createMultipleFromXML(BufferedReader reader, ClientLogger logger) throws SchedulerException {
		List<TopLevelFlow> flows = new ArrayList<TopLevelFlow>();
		Node root = parseXML(reader).getDocumentElement();
		addFlows(root, flows, logger);
		return flows;
	}

	static void addFlows(Node node, List<TopLevelFlow> flows, ClientLogger logger) {
		if (XML_TopLevelFlow_Tag.equals(node.getNodeName())) {
			TopLevelFlow flow = new TopLevelFlow(logger);
			processFlowTag(flow, node);
			NamedNodeMap attributes = node.getAttributes();
			// The ID, PublicHistory and Held attributes are read without a presence check, so a
			// TopLevelFlow element is expected to carry all three; InstanceLimit goes through
			// getIntFromNodeMap with 0 passed as the default.
			flow.mID = attributes.getNamedItem(XML_ID_Tag).getNodeValue();
			flow.mInstanceLimit = getIntFromNodeMap(attributes, XML_InstanceLimit_Tag, 0, logger);
			// Boolean.parseBoolean gives true only for "true", in any letter case; any other text,
			// such as "yes", gives false.
			flow.mPublicHistory = Boolean.parseBoolean(attributes.getNamedItem(XML_PublicHistory_Tag).getNodeValue());
			flow.mHeld = Boolean.parseBoolean(attributes.getNamedItem(XML_Held_Tag).getNodeValue());
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				// If several Triggers children appear, the last one that processCondition turns
				// into non-null conditions wins; if none does, the empty conditions from the
				// constructor stay.
				if (XML_Triggers_Tag.equals(children.item(i).getNodeName())) {
					RunCondition triggers = RunCondition.processCondition(children.item(i), logger);
					if (triggers != null) {
						flow.mTriggerConditions = triggers;
					}
				}
			}
			flows.add(flow);
		} else if (XML_FlowFile_Tag.equals(node.getNodeName())) {
			NodeList children = node.getChildNodes();
			// A FlowFile's children include whitespace text nodes and possibly nested FlowFile
			// elements; the recursive call ignores nodes with other names and descends into nested
			// FlowFiles.
			for (int i = 0; i < children.getLength(); i++) {
				addFlows(children.item(i), flows, logger);
			}
		}
	}
}
