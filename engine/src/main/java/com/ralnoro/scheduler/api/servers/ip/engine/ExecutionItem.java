package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.entities.GUID;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base for schedulable items. It holds the shared fields, writes and reads them as XML attributes
 * and child elements, and deep-copies them.
 */
public class ExecutionItem {

	// / <summary>
	// / A very low priority.
	// / </summary>
	public static final int Priority_VeryLow = 0;

	// / <summary>
	// / A low priority.
	// / </summary>
	public static final int Priority_Low = 25;

	// / <summary>
	// / The normal (default) priority.
	// / </summary>
	public static final int Priority_Medium = 50;
	
	// / <summary>
	// / A high priority.
	// / </summary>
	public static final int Priority_High = 75;
	

	// / <summary>
	// / A very high priority.
	// / </summary>
	public static final int Priority_VeryHigh = 100;
	
	/**
	 * Retry repeat items may have their priority adjusted a little. They stay at least one below
	 * the high priority
	 */
	public static final int Priority_MaxAdjusted = 74;
	
	protected ClientLogger mLogger;
	
	public static final String XML_PostExecution_Tag = "PostExecution";
	public static final String XML_Description_Tag = "Description";
	public static final String XML_MaxRuntime_Tag = "MaxRuntime";
	public static final String XML_User_Tag = "User";
	public static final String XML_Name_Tag = "Name";

	public static final String XML_UniqueID_Tag = "UniqueID";
	public static final String XML_Dependencies_Tag = "Dependencies";
	public static final String XML_Priority_Tag = "Priority";

	
	public ExecutionItem(ClientLogger logger) {
		mLogger = logger;

		// injectTagXML and copyFrom dereference the run conditions without a null check, and
		// setRunConditions ignores null.
		mRunConditions = new RunConditions(mLogger);
		
		mName = "";
		mDescription = "";
		// Must match the default of 360 in processExecutionItemTag, so a parsed item and a new one
		// agree.
		mMaximumRunTime = 360;
		mPostExecutionTasks = new ArrayList<PostExecutionHandler>();
		
		mPriority = Priority_Medium;
	}
	
	/**
	 * Field initializers run before the constructor body. Each new item gets a fresh GUID until
	 * setUniqueID or copyFrom replaces it.
	 */
	private String mUniqueID = GUID.newGUID();
	
	private String mUserName = "";
	
	private RunCondition mRunConditions;
	
	/**
	 * Maps child element names to the parsers that apply them to an item.
	 */
	private static Map<String, XMLExecutionItemMapVector> mXMLParseVector = new HashMap<String, XMLExecutionItemMapVector>();
	
	
	static {
		// Filled once at class load and only read afterwards. Child elements whose names are not
		// keys here are skipped silently during parsing.
		mXMLParseVector.put(XML_Name_Tag, new XMLExecutionItemMapVector() {
			public void doOperation(Node node, ExecutionItem targetItem) {
				String tagValue = ExecutionItem.getCData(node);
				targetItem.setName(tagValue);
			}
		});
		
		mXMLParseVector.put(XML_User_Tag, new XMLExecutionItemMapVector() {
			public void doOperation(Node node, ExecutionItem targetItem) {
				String tagValue = ExecutionItem.getCData(node);
				targetItem.setUserName(tagValue);
			}
		});
		
		mXMLParseVector.put(XML_Description_Tag, new XMLExecutionItemMapVector() {
			public void doOperation(Node node, ExecutionItem targetItem) {
				String tagValue = ExecutionItem.getCData(node);
				targetItem.setDescription(tagValue);
			}
		});
		
		mXMLParseVector.put(XML_Dependencies_Tag, new XMLExecutionItemMapVector() {
			public void doOperation(Node node, ExecutionItem targetItem) {
				// A null result keeps the conditions created in the constructor.
				RunCondition dependencies = RunCondition.processCondition(node, targetItem.getLogger());
				if ( dependencies != null ) {
					targetItem.setRunConditions(dependencies);
				}
			}
		});
		
		mXMLParseVector.put(XML_PostExecution_Tag, new XMLExecutionItemMapVector() {
			public void doOperation(Node node, ExecutionItem targetItem) {
				// Only null is ignored by the setter, so an empty list replaces any existing
				// tasks.
				List<PostExecutionHandler> postExecutionTasks = ExecutionItem.processPostExecutionHandlers(node);
				targetItem.setPostExecutionTasks(postExecutionTasks);
			}
		});
		
	}
	
	
	
	/**
	 * The description associated with the item.
	 * Copying an item will retain the description.
	 * 
	 */
	private String mDescription; 
	

	/**
	 * @return The current value of the description. Never null.
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * @param description The new description for the item (or null to ignore)
	 */
	public void setDescription(String description) {
		if ( description != null ) {
			mDescription = description;
		}
	}



	/**
	 * @return Unique identifier of the item
	 */
	public String getUniqueID() {
		return mUniqueID;
	}

	public void setUniqueID(String uniqueID) {
		if ( uniqueID != null ) {
			mUniqueID = uniqueID;
		}
	}

		
	/**
	 * The priority of the item. The value is stored as a percentage (0-100), higher values
	 * run before lower values.
	 */
	private int mPriority;


	public int getPriority() {
		return mPriority;
	}


	/**
	 * Sets the priority. Higher priority values mean the item is run earlier in preference
	 * to other items. The default priority is equal to the normal priority (Medium).
	 * 
	 * @param priority New priority as percentage value (clamped to 0-100)
	 */
	public void setPriority(int priority) {
		// Clamps the value, for example -5 becomes 0 and 130 becomes 100.
		if ( priority < Priority_VeryLow ) {
			priority = Priority_VeryLow;
		}
		if ( priority > Priority_VeryHigh ) {
			priority = Priority_VeryHigh; // An artificially adjusted priority could make the value larger than this
		}
		mPriority = priority;
	}

	
	/**
	 * Job priorities are never allowed to be adjusted beyond 100 (the very high priority
	 * level). This artificial priority enhancement is for items that must run in
	 * a specified order and must therefore adjust one another's priority to reflect its
	 * desired placement in the queue.
	 * 
	 * @param deltaPriority The net priority increment to make
	 */
	public void incrementPriority(int deltaPriority) {
		// setPriority clamps again, so the result stays within 0-100 whatever adjustPriority
		// returns.
		setPriority(RunningItem.adjustPriority(getPriority(), deltaPriority));
	}
	
	
	
	private int mMaximumRunTime;

		
	public int getMaximumRunTime() {
		return mMaximumRunTime;
	}

	/**
	 * @param maximumRunTime New maximum run time (negative values are ignored)
	 */
	public void setMaximumRunTime(int maximumRunTime) {
		// Zero is accepted; only negative values keep the old value.
		if ( maximumRunTime >= 0 ) {
			mMaximumRunTime = maximumRunTime;
		}
	}
	
	/**
	 * The name of the item - optional and free-form
	 */
	private String mName;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		if ( name != null ) {
			mName = name;
		}
	}	
	
	
	
	public RunCondition getRunConditions() {
		return mRunConditions;
	}

	public void setRunConditions(RunCondition runConditions) {
		if ( runConditions != null ) {
			mRunConditions = runConditions;
		}
	}

	/**
	 * @return The name of the user associated with the item. Never null.
	 */
	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		if ( userName != null) {
			mUserName = userName;
		}
	}
	
	
	/**
	 * Run conditions and post-execution tasks are copied so edits on this item leave the source
	 * untouched. The unique ID is shared, and the logger stays this item's own.
	 */
	public void copyFrom(ExecutionItem source) {
		mUserName = source.mUserName;
		mName = source.mName;

		mUniqueID = source.mUniqueID;
		mMaximumRunTime = source.mMaximumRunTime;
		mRunConditions = source.mRunConditions.copy();
		mPostExecutionTasks = new ArrayList<PostExecutionHandler>();
		
		mDescription = source.mDescription;
		
		mPriority = source.mPriority;
		
		Iterator<PostExecutionHandler> iter = source.mPostExecutionTasks.iterator();
		while (iter.hasNext()) {
			PostExecutionHandler task = iter.next();
			mPostExecutionTasks.add(task.copy());
		}
	}

	
	private List<PostExecutionHandler> mPostExecutionTasks;

	
	/**
	 * @return List of PostExecutionHandler objects representing the post completion tasks.
	 */
	public List<PostExecutionHandler> getPostExecutionTasks() {
		return mPostExecutionTasks;
	}


	/**
	 * @param postExecutionTasks The post completion tasks to associate with the item.
	 */
	public void setPostExecutionTasks(List<PostExecutionHandler> postExecutionTasks) {
		if ( postExecutionTasks != null ) {
			mPostExecutionTasks = postExecutionTasks;
		}
	}

	/**
	 * injectAttributeXML adds any XML attributes common to ExecutionItems - it
	 * should be called from the XML handler within an XML element tag prior to writing the ">" close character
	 * of the XML tag.
	 * 
	 * @param writer Stream allowing the writing of process parameters
	 * @throws IOException Raised on errors interacting with the stream
	 */
	public void injectAttributeXML(BufferedWriter writer) throws IOException {
		// Each attribute ends with a space, so the caller can write ">" directly afterwards.
		writer.write(XML_MaxRuntime_Tag + "=\"");
		writer.write(Integer.toString(getMaximumRunTime()));
		writer.write("\" ");

		writer.write(XML_UniqueID_Tag + "=\"");
		writer.write(getUniqueID());
		writer.write("\" ");

		writer.write(XML_Priority_Tag + "=\"");
		writer.write(Integer.toString(mPriority));
		writer.write("\" ");
	}

	
	/**
	 * injectTagXML writes any other ExecutionItem specific XML tags - it
	 * should be called from the XML handler within an XML element tag after writing the ">" close character
	 * of the XML tag.
	 * 
	 * @param writer Stream allowing the writing of process parameters
	 * @throws IOException Raised on errors interacting with the stream
	 */
	public void injectTagXML(BufferedWriter writer) throws IOException {

		// Empty values are omitted. On reload the field keeps its "" default, so the round trip is
		// unchanged.
		if ( getName().length() > 0 ) {
			writer.write("<" + XML_Name_Tag + ">");
			writer.write("<![CDATA[");
			writer.write(getName());
			writer.write("]]>");
			writer.write("</" + XML_Name_Tag + ">");
			writer.newLine();
		}

		if ( getDescription().length() > 0 ) {
			writer.write("<" + XML_Description_Tag + ">");
			writer.write("<![CDATA[");
			writer.write(getDescription());
			writer.write("]]>");
			writer.write("</" + XML_Description_Tag + ">");
			writer.newLine();
		}

		if ( getUserName().length() > 0 ) {
			writer.write("<" + XML_User_Tag + ">");
			writer.write("<![CDATA[");
			writer.write(getUserName());
			writer.write("]]>");
			writer.write("</" + XML_User_Tag + ">");
			writer.newLine();
		}

		// Always written, even when there are no conditions, unlike the optional elements above.
		writer.write("<" + XML_Dependencies_Tag + ">");
		writer.newLine();
		getRunConditions().serialize(writer);
		writer.write("</" + XML_Dependencies_Tag + ">");
		writer.newLine();

		// The element is omitted entirely when the list is empty.
		if ( getPostExecutionTasks().size() > 0 ) {
			writer.write("<" + XML_PostExecution_Tag + ">");
			writer.newLine();

			Iterator<PostExecutionHandler> iter = getPostExecutionTasks().iterator();
			while (iter.hasNext()) {
				PostExecutionHandler handler = iter.next();
				handler.serialize(writer);
			}

			writer.write("</" + XML_PostExecution_Tag + ">");
			writer.newLine();
		}
		
	}


	/**
	 * Retrieves an integer value from an XML attribute.
	 * 
	 * @param nodeMap XML node map for the associated element
	 * @param attr Attribute name to retrieve
	 * @param defaultValue Value to use if no attribute exists or it is not a number
	 * @param logger The logger to use for this ExecutionItem
	 * @return Integer retrieved from the XML node, or defaultValue if not found
	 */
	public static int getIntFromNodeMap(NamedNodeMap nodeMap, String attr, int defaultValue, ClientLogger logger) {
		Node node = nodeMap.getNamedItem(attr);
		if ( node != null ) {
			try {
				// A non-numeric value such as "abc" logs a warning and returns the default. A
				// missing attribute returns the default without logging.
				return Integer.parseInt(node.getNodeValue());
			} catch (NumberFormatException e) {
				logger.logMessage(Level.WARNING, e);
			}
		}
		return defaultValue;
	}

	
	/**
	 * Applies the shared ExecutionItem attributes and the recognized child elements
	 * of the node to the item.
	 * 
	 * @param item Item to apply process XML to. Typically will be a handler or flow.
	 * @param node XML node to extract values from
	 */
	protected static void processExecutionItemTag(ExecutionItem item, Node node) {
		
		NamedNodeMap attributes = node.getAttributes();

		Node uniqueIDNode = attributes.getNamedItem(XML_UniqueID_Tag);
		if (uniqueIDNode != null) {
			item.setUniqueID(uniqueIDNode.getNodeValue());
		}
		
		// Missing attributes reset the item to 360 and 50 rather than keeping its current values.
		// A negative run time is ignored by the setter.
		item.setMaximumRunTime(getIntFromNodeMap(attributes, XML_MaxRuntime_Tag, 360, item.getLogger()));
		
		item.setPriority(getIntFromNodeMap(attributes, XML_Priority_Tag, 50, item.getLogger()));

		
		NodeList children = node.getChildNodes();
		int listLength = children.getLength();

		for (int i = 0; i < listLength; i++) {
			Node child = children.item(i);
			String tagName = child.getNodeName();
			// Text and whitespace child nodes have names that are not in the map, so they are
			// skipped.
			XMLExecutionItemMapVector vectorItem = mXMLParseVector.get(tagName);
			if ( vectorItem != null ) {
				vectorItem.doOperation(child, item);
			}
		}
	}

	/**
	 * 
	 * @param node Node to return cdata from
	 * @return The cdata for the node (empty string if none found)
	 */
	public static String getCData(Node node) {
		// Joins the values of all direct children, so text split across nodes is merged, for
		// example "ab" plus "c" gives "abc".
		if ( !node.hasChildNodes() ) {
			return "";
		}

		NodeList children = node.getChildNodes();
		int listLength = children.getLength();

		StringBuffer data = new StringBuffer();
		for (int i = 0; i < listLength; i++) {
			Node child = children.item(i);
			if ( child != null )
				data.append(child.getNodeValue());
		}

		return data.toString();
	}

	
	private static List<PostExecutionHandler> processPostExecutionHandlers(Node node) {
		
		List<PostExecutionHandler> handlers = new ArrayList<PostExecutionHandler>();
		
		NodeList children = node.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
		}

		return handlers;
	}
	
	
	public ClientLogger getLogger() {
		return mLogger;
	}
// -----------------------------------------------------------------------
// The XMLExecutionItemMapVector interface provides a method to process
// elements
// with a particular name
// -----------------------------------------------------------------------

	private interface XMLExecutionItemMapVector {
		/**
		 * Receives the matching child element and the item it populates.
		 */
		public void doOperation(Node node, ExecutionItem targetItem);
	}





	/**
	 * Returns the serialized form of the execution item (currently always empty).
	 */
	public String toSerializedForm() {	
		return "";
	}
	
	
}
