/*
 * Stand-in for the outside cluster library's default multicast settings: builds the JGroups 2.x
 * protocol stack (a UDP multicast stack) for a port, a group address and a TTL as a DOM element.
 */
package com.ralnoro.svcs.cluster;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultMulticastProperties {
	private int mPort = 45566;
	private String mAddress = "228.10.10.10";
	private int mTtl = 2;

	public void setPort(int port) {
		if (port > 0) {
			mPort = port;
		}
	}

	public void setAddress(String address) {
		mAddress = address;
	}

	public void setTtl(int ttl) {
		mTtl = ttl;
	}

	/** @return a &lt;config&gt; element holding one child element per protocol, bottom first */
	public Element getPropertiesElement() {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Element config = doc.createElement("config");
		String[][] stack = {
			{ "UDP", "mcast_addr", mAddress, "mcast_port", Integer.toString(mPort), "ip_ttl", Integer.toString(mTtl) },
			{ "PING", "timeout", "2000", "num_initial_members", "3" },
			{ "MERGE2", "min_interval", "10000", "max_interval", "30000" },
			{ "FD_SOCK" },
			{ "FD_ALL" },
			{ "VERIFY_SUSPECT", "timeout", "1500" },
			{ "pbcast.NAKACK", "use_mcast_xmit", "false", "discard_delivered_msgs", "true" },
			{ "UNICAST" },
			{ "pbcast.STABLE", "desired_avg_gossip", "50000" },
			{ "pbcast.GMS", "join_timeout", "3000", "print_local_addr", "false" },
			{ "FRAG2", "frag_size", "60000" } };
		for (String[] protocol : stack) {
			Element e = doc.createElement(protocol[0]);
			for (int i = 1; i + 1 < protocol.length; i += 2) {
				e.setAttribute(protocol[i], protocol[i + 1]);
			}
			config.appendChild(e);
		}
		doc.appendChild(config);
		return config;
	}
}
