/*
 * Bundles a flow definition with the history record of one of its runs and writes or reads both as
 * one FlowInstance XML element. The history text is placed in a CDATA section ahead of the flow's
 * XML. createFromXML parses that element back and needs both parts to return an instance.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A snapshot of a running flow instance: the flow definition it runs and its history record (the
 * state of each item), keyed by the history's ID (the instance ID).
 */
public class FlowInstance {

	private static final String XML_FlowInstance_Tag = "FlowInstance";
	private static final String XML_History_Tag = "History";

	private Flow mFlow;
	private FlowHistory mHistory;

	public FlowInstance(Flow flow, FlowHistory history) {
		mFlow = flow;
		mHistory = history;
	}

	public Flow getFlow() {
		return mFlow;
	}

	public FlowHistory getFlowHistory() {
		return mHistory;
	}

	public String toSerializedForm() throws IOException {
		StringWriter writer = new StringWriter();
		BufferedWriter bw = new BufferedWriter(writer);
		bw.write("<" + XML_FlowInstance_Tag + ">");
		// History lines go into CDATA so their separators and line breaks need no XML escaping.
		bw.write("<" + XML_History_Tag + "><![CDATA[" + mHistory.toSerializedForm() + "]]></" + XML_History_Tag + ">");
		bw.newLine();
		mFlow.serialize(bw);
		bw.write("</" + XML_FlowInstance_Tag + ">");
		// Flushes the buffered XML into the StringWriter before it is returned.
		bw.close();
		return writer.toString();
	}

	/**
	 * @return data as one line (line ends and separators escaped)
	 */
	public static String getEscapedData(String data) {
		return RunHistory.getEscapedString(data);
	}

	public static String getUnescapeData(String data) {
		return RunHistory.getUnescapedString(data);
	}

	public static FlowInstance createFromXML(BufferedReader reader, ClientLogger logger) throws SchedulerException {
		NodeList children = TopLevelFlow.parseXML(reader).getDocumentElement().getChildNodes();
		FlowHistory history = null;
		Flow flow = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (XML_History_Tag.equals(child.getNodeName())) {
				try {
					// Only the first Flow record in the text is kept, together with its sub-item
					// lines.
					history = FlowHistory.GetHistoryFromString(ExecutionItem.getCData(child), logger);
				} catch (IOException e) {
					throw new SchedulerException(e.getMessage());
				}
			} else if (Flow.XML_Flow_Tag.equals(child.getNodeName())) {
				flow = new Flow(logger);
				Flow.processFlowTag(flow, child);
			} else {
				// Any other child node is passed to TopLevelFlow.addFlows and the first flow it
				// yields is used; a flow found later replaces an earlier one.
				List<TopLevelFlow> flows = new ArrayList<TopLevelFlow>();
				TopLevelFlow.addFlows(child, flows, logger);
				if (!flows.isEmpty()) {
					flow = flows.get(0);
				}
			}
		}
		// Null when either the history or the flow is missing.
		return flow == null || history == null ? null : new FlowInstance(flow, history);
	}
}
