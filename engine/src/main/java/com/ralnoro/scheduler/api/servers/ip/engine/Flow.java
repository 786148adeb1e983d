/*
 * Holds a flow definition as a tree of jobs and nested flows and converts it to and from XML.
 * serialize writes the element's attributes, then the common item tags from the superclass, then
 * the sub-items inside a SubItems element, recursing into nested flows. processFlowTag reads the
 * same layout back, building new Job and Flow objects. copy produces either a copy that shares its
 * sub-items or a full deep copy. Completion items are kept as a list of IDs, where null means
 * every sub-item counts.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A flow: jobs and nested flows, each started when its run conditions hold, and a completion rule
 * (all or any of the listed items, or of all items when no list is given).
 */
public class Flow extends ExecutionItem {

	/**
	 * These names are shared by injectAttributeXML, injectTagXML and processFlowTag, so writing
	 * and reading must use the same ones.
	 */
	static final String XML_Flow_Tag = "Flow";
	private static final String XML_SubItems_Tag = "SubItems";
	private static final String XML_CompleteAll_Tag = "CompleteAll";
	private static final String XML_CompletionItems_Tag = "CompletionItems";
	private static final String XML_KillOnComplete_Tag = "KillOnComplete";

	private List<ExecutionItem> mSubItems = new ArrayList<ExecutionItem>();
	/**
	 * Null means the completion rule looks at all sub-items.
	 */
	private List<String> mCompletionItems;
	private boolean mCompleteAll = true;
	private boolean mKillRunningItemsWhenComplete = true;

	public Flow(ClientLogger logger) {
		super(logger);
	}

	public void addSubItem(ExecutionItem item) {
		mSubItems.add(item);
	}

	public List<ExecutionItem> getSubItems() {
		return mSubItems;
	}

	/**
	 * @param itemIDs unique IDs of the items the rule looks at; null or empty means all items
	 * @param all true if all of them must finish, false if one is enough
	 */
	public void setCompletionCondition(List<String> itemIDs, boolean all) {
		mCompletionItems = itemIDs;
		mCompleteAll = all;
	}

	public List<String> getCompletionItems() {
		return mCompletionItems;
	}

	public boolean isCompleteAll() {
		return mCompleteAll;
	}

	public void setKillRunningItemsWhenComplete(boolean kill) {
		mKillRunningItemsWhenComplete = kill;
	}

	public boolean isKillRunningItemsWhenComplete() {
		return mKillRunningItemsWhenComplete;
	}

	public void setPriority(int priority, boolean applyToSubItems) {
		setPriority(priority);
		if (applyToSubItems) {
			for (ExecutionItem item : mSubItems) {
				// Nested flows pass the priority on down their own tree; jobs just take it.
				if (item instanceof Flow) {
					((Flow) item).setPriority(priority, true);
				} else {
					item.setPriority(priority);
				}
			}
		}
	}

	protected String getTagName() {
		return XML_Flow_Tag;
	}

	protected Flow newInstance() {
		// Subclasses override this so copy returns an object of their own type.
		return new Flow(mLogger);
	}

	/**
	 * @param deep true to copy the sub-items too, false to share them with this flow
	 */
	public Flow copy(boolean deep) {
		Flow copy = newInstance();
		copy.copyFrom(this, deep);
		return copy;
	}

	protected void copyFrom(Flow source, boolean deep) {
		super.copyFrom(source);
		for (ExecutionItem item : source.mSubItems) {
			// A shallow copy shares the sub-item objects with the source; a deep copy relies on
			// every sub-item that is not a Flow being a Job.
			mSubItems.add(!deep ? item : item instanceof Flow ? ((Flow) item).copy(true) : ((Job) item).copy());
		}
		// The ID list is always copied, so changing one flow's list does not change the other's.
		mCompletionItems = source.mCompletionItems == null ? null : new ArrayList<String>(source.mCompletionItems);
		mCompleteAll = source.mCompleteAll;
		mKillRunningItemsWhenComplete = source.mKillRunningItemsWhenComplete;
	}

	public void injectAttributeXML(BufferedWriter writer) throws IOException {
		super.injectAttributeXML(writer);
		writer.write(XML_CompleteAll_Tag + "=\"" + mCompleteAll + "\" ");
		writer.write(XML_KillOnComplete_Tag + "=\"" + mKillRunningItemsWhenComplete + "\" ");
		if (mCompletionItems != null) {
			// IDs are joined with single spaces, so ["a", "b"] is written as CompletionItems="a
			// b"; an ID holding a space would come back as two IDs.
			writer.write(XML_CompletionItems_Tag + "=\"" + String.join(" ", mCompletionItems) + "\" ");
		}
	}

	public void injectTagXML(BufferedWriter writer) throws IOException {
		super.injectTagXML(writer);
		writer.write("<" + XML_SubItems_Tag + ">");
		writer.newLine();
		for (ExecutionItem item : mSubItems) {
			if (item instanceof Flow) {
				((Flow) item).serialize(writer);
			} else {
				((Job) item).serialize(writer);
			}
		}
		writer.write("</" + XML_SubItems_Tag + ">");
		writer.newLine();
	}

	public void serialize(BufferedWriter writer) throws IOException {
		writer.write("<" + getTagName() + " ");
		injectAttributeXML(writer);
		writer.write(">");
		writer.newLine();
		injectTagXML(writer);
		writer.write("</" + getTagName() + ">");
		writer.newLine();
	}

	public String toSerializedForm() {
		StringWriter writer = new StringWriter();
		BufferedWriter bw = new BufferedWriter(writer);
		try {
			serialize(bw);
			// Closing flushes the buffered text into the StringWriter before it is read.
			bw.close();
		} catch (IOException e) {
			// A write failure gives an empty string instead of an exception.
			return "";
		}
		return writer.toString();
	}

	/**
	 * Reads a flow element (attributes, the common item tags and the sub-items) into flow.
	 */
	static void processFlowTag(Flow flow, Node node) {
		processExecutionItemTag(flow, node);
		NamedNodeMap attributes = node.getAttributes();
		Node attr = attributes.getNamedItem(XML_CompleteAll_Tag);
		// An attribute left out keeps the field's default: complete all, kill running items, and
		// no completion list.
		if (attr != null) {
			flow.mCompleteAll = Boolean.parseBoolean(attr.getNodeValue());
		}
		attr = attributes.getNamedItem(XML_KillOnComplete_Tag);
		if (attr != null) {
			flow.mKillRunningItemsWhenComplete = Boolean.parseBoolean(attr.getNodeValue());
		}
		attr = attributes.getNamedItem(XML_CompletionItems_Tag);
		if (attr != null) {
			String value = attr.getNodeValue().trim();
			// An attribute that is present but blank reads back as an empty list, not null.
			flow.mCompletionItems = new ArrayList<String>(value.length() == 0 ? new ArrayList<String>() : Arrays.asList(value.split(" ")));
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Text nodes and any other child elements are skipped.
			if (!XML_SubItems_Tag.equals(children.item(i).getNodeName())) {
				continue;
			}
			NodeList items = children.item(i).getChildNodes();
			for (int j = 0; j < items.getLength(); j++) {
				Node item = items.item(j);
				if (Job.XML_Job_Tag.equals(item.getNodeName())) {
					Job job = new Job(flow.getLogger());
					Job.processJobTag(job, item);
					flow.addSubItem(job);
				} else if (XML_Flow_Tag.equals(item.getNodeName())) {
					Flow subFlow = new Flow(flow.getLogger());
					processFlowTag(subFlow, item);
					flow.addSubItem(subFlow);
				}
			}
		}
	}
}
