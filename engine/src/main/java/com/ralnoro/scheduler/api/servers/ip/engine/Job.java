package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * This class represents a job (executable) that can be used as part of an SSCP
 * workflow.<br>
 * A Job controls what the job will execute (system command line), the user
 * identity, the job queue (if any) for the job, how the job recovers from
 * various error conditions, etc.
 * 
 *
 */
public class Job extends ExecutionItem {
	
	/**
	 * The command line for this job
	 */
	private String mCommand = "";
	
	/**
	 * The command line for this job on OS platforms?
	 */
	private String mOSCommand = "";
	
	/**
	 * This is the path to the file that will become inputed to the standard
	 * in of this command.
	 */
	private String mInputFilePath;
	
	/**
	 * Should the stream control (standard out) (SC) messages be captured?
	 */
	private boolean mCaptureOutputStream;
	
	/**
	 * Should the stream error (SE) messages be captured?
	 */
	private boolean mCaptureErrorStream = false;
	
	/**
	 * This is the name of a queue that this job should be run under.
	 */
	private String mExecutionQueue;
	
	/**
	 * These parameters control how job executes within the job scheduling environment.
	 */
	private JobResourceRequirements mJobResourceRequirements;

	/**
	 * This is the XML tag that is used with the XML parsing algorithms
	 * to create a Job from XML.
	 */
	public static final String XML_Job_Tag = "Job";
	
	/**
	 * This is the XML tag that is used to represent the Command line.  This is
	 * used only by the XML serialization/deserialization methods.
	 */
	public static final String XML_Command_Tag = "Command";
	
	/**
	 * This is the XML tag that is used to represent the OS Command line.  This is
	 * used only by the XML serialization/deserialization methods.
	 */
	public static final String XML_OSCommand_Tag = "OSCommand";
	
	/**
	 * This is the tag that is used to represent the queue that the job should be
	 * placed on for execution purposes.  This is used only by the 
	 * XML serialization/deserialization methods.
	 */
	public static final String XML_ExecutionQueue_Tag = "queue";
	
	/**
	 * This is an XML Tag that is used to hold the Job Resource Requirements structure.
	 */
	public static final String XML_JobResourceRequirements_Tag = "JobResources";
	
	/**
	 * The XML tag used to configure whether the job should capture SC output
	 * for easier access.  This is used only by the
	 * XML serialization/deserialization methods.
	 */
	public static final String XML_CaptureOutput_Tag = "CaptureOutput";
	
	/**
	 * The XML tag used to configure whether the job should capture SE output
	 * for easier access.  This is used only by the
	 * XML serialization/deserialization methods.
	 */
	public static final String XML_CaptureError_Tag = "CaptureError";
	
	/**
	 * This represents the XML tag that identifies the input file path. This is
	 * used only by the XML serialization/deserialization methods.
	 */
	public static final String XML_InputPath_Tag = "InputFilePath";

	/**
	 * This is the constructor for the Job object.
	 */
	public Job(ClientLogger logger) {
		super(logger);
		mCaptureOutputStream = false;
		// Empty strings rather than null, because serialize writes these fields without null
		// checks.
		mInputFilePath = "";
		mJobResourceRequirements = new JobResourceRequirements();
		mExecutionQueue = "";
	}

	/**
	 * Retrieves an object to the current Job Resource Requirements for this job.
	 * You can change the Job Resource Requirements associated with this job by
	 * simply adjusting the object returned by this method.
	 * 
	 * @return an object to the Job Resource Requirements configured for this job.
	 */
	public JobResourceRequirements getJobResourceRequirements() {
		// Returns the live object, not a copy. Edits to it change this job directly.
		return mJobResourceRequirements;
	}

	/**
	 * Retrieves the command string associated with this job.
	 * 
	 * @return the command string associated with this job
	 */
	public String getCommand() {
		return mCommand;
	}

	/**
	 * Sets the command string for this Job object. If the given string is null
	 * then no action is performed and the original command string is kept in
	 * place.
	 * 
	 * @param command
	 *            This is the new command string for the Job object.
	 */
	public void setCommand(String command) {
		// A null command is ignored and the previous value is kept. An empty string is accepted.
		if (command != null) {
			mCommand = command;
		}
	}

	/**
	 * Creates a Job object that is identical to this current job.
	 */
	public Job copy() {
		Job obj = new Job(mLogger);
		obj.copyFrom(this);
		return obj;
	}

	/**
	 * Copies the object data from a given Job. This method is used as part
	 * of the cloneing operations supported by this class.
	 * 
	 * @param source
	 *            This represents the source Job to copy data from.
	 */
	public void copyFrom(Job source) {
		// Base-class fields are copied first, then the job fields. Every job field is assigned, so
		// no earlier state of this object survives the copy.
		super.copyFrom(source);
		mCommand = source.mCommand;
		mOSCommand = source.mOSCommand;
		mCaptureErrorStream = source.mCaptureErrorStream;
		mCaptureOutputStream = source.mCaptureOutputStream;
		mInputFilePath = source.mInputFilePath;
		mExecutionQueue = source.mExecutionQueue;
		// The copy shares the same JobResourceRequirements object as the source rather than a
		// duplicate. Changes made through getJobResourceRequirements() on either job therefore
		// show on both.
		mJobResourceRequirements = source.mJobResourceRequirements;
	}

	/**
	 * Retrieves the name of the queue that this job is to be placed on for
	 * execution purposes.
	 * 
	 * @return the name of the queue that this job will run under
	 */
	public String getExecutionQueue() {
		return mExecutionQueue;
	}

	/**
	 * Sets the name of the queue that this job will run under.
	 * 
	 * @param executionQueue
	 *            This is the name of the queue that this job will run under
	 */
	public void setExecutionQueue(String executionQueue) {
		mExecutionQueue = executionQueue;
	}

	/**
	 * Serialize this object to the given writer. This method is used by
	 * the internal persistence algorithms of the Job Scheduling engine.
	 * 
	 * @param writer
	 *            This is the writer that this job will be written to
	 * 
	 * @throws IOException
	 *             This method throws an IOException if an IO operation fails.
	 */
	public void serialize(BufferedWriter writer) throws IOException {
		// Output shape for a default job: <Job CaptureOutput="false" CaptureError="false" ...>,
		// then InputFilePath if set, the base-class tags, Command, OSCommand, queue and
		// JobResources, then </Job>. The element names match those read back by processJobTag.
		writer.write("<");
		writer.write(XML_Job_Tag);
		writer.write(" ");
		injectAttributeXML(writer);
		writer.write(">");
		writer.newLine();
		injectTagXML(writer);

		// the command is a CDATA so that we can properly protect special chars
		writer.write("<");
		writer.write(XML_Command_Tag);
		writer.write(">");
		writer.write("<![CDATA[");
		writer.write(mCommand);
		writer.write("]]>");
		writer.write("</");
		writer.write(XML_Command_Tag);
		writer.write(">");
		writer.newLine();
		// write out the OS command line
		writer.write("<");
		writer.write(XML_OSCommand_Tag);
		writer.write(">");
		writer.write("<![CDATA[");
		writer.write(mOSCommand);
		writer.write("]]>");
		writer.write("</");
		writer.write(XML_OSCommand_Tag);
		writer.write(">");
		writer.newLine();
		// write out the queue information
		writer.write("<");
		writer.write(XML_ExecutionQueue_Tag);
		writer.write(">");
		writer.write("<![CDATA[");
		if (mExecutionQueue != null) {
			writer.write(mExecutionQueue);
		}
		writer.write("]]>");
		writer.write("</");
		writer.write(XML_ExecutionQueue_Tag);
		writer.write(">");
		writer.newLine();

		// dump the resource requirements (if present)
		if (mJobResourceRequirements != null) {
			writer.write("<");
			writer.write(XML_JobResourceRequirements_Tag);
			writer.write(">");
			writer.write("<![CDATA[");
			mJobResourceRequirements.toSerializedForm(writer);
			writer.write("]]>");
			writer.write("</");
			writer.write(XML_JobResourceRequirements_Tag);
			writer.write(">");
			writer.newLine();
		}

		writer.write("</");
		writer.write(XML_Job_Tag);
		writer.write(">");
		writer.newLine();
	}

	/**
	 * Generates the serialized form of this Job.
	 * 
	 * @return the XML representation of this Job
	 */
	public String toSerializedForm() {
		StringWriter writer = new StringWriter();
		BufferedWriter bw = new BufferedWriter(writer);
		try {
			this.serialize(bw);
			// Closing flushes the BufferedWriter into the StringWriter; reading it before close
			// would miss buffered text.
			bw.close();
			return writer.toString();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the caller gets an empty string, not an exception.
			return "";
		}

	}

	/**
	 * Outputs the extra XML attributes that are needed for this job.
	 * 
	 * @param writer
	 *            This curernt writer used to output this data.
	 */
	public void injectAttributeXML(BufferedWriter writer) throws IOException {
		// Each name="value" pair ends with a space, so the superclass attributes can follow
		// directly in the same start tag.
		writer.write(XML_CaptureOutput_Tag);
		writer.write("=\"");
		writer.write("" + mCaptureOutputStream);
		writer.write("\" ");
		writer.write(XML_CaptureError_Tag);
		writer.write("=\"");
		writer.write("" + mCaptureErrorStream);
		writer.write("\" ");
		super.injectAttributeXML(writer);
	}

	/**
	 * Should the error stream (SE messages) be captured.
	 * 
	 * @return a Boolean indicating if SE messages should be captured
	 */
	public boolean isCaptureErrorStream() {
		return mCaptureErrorStream;
	}

	/**
	 * Sets the CaptureError Stream flag associated with this Job.
	 * 
	 * @param captureErrorStream
	 *            the new value for the capture error setting.
	 */
	public void setCaptureErrorStream(boolean captureErrorStream) {
		mCaptureErrorStream = captureErrorStream;
	}

	/**
	 * Should the output stream (SC messages) be captured.
	 * 
	 * @return a Boolean indicating if SC messages should be captured
	 */
	public boolean isCaptureOutputStream() {
		return mCaptureOutputStream;
	}

	/**
	 * Sets the capture output stream setting.
	 * 
	 * @param captureOutputStream
	 *            the new value for this job
	 */
	public void setCaptureOutputStream(boolean captureOutputStream) {
		mCaptureOutputStream = captureOutputStream;
	}

	/**
	 * Retrieves the input file path for this job . The file identified by this
	 * path is feed to the standard in of this program.
	 * 
	 * @return the input file path for this job
	 */
	public String getInputFilePath() {
		return mInputFilePath;
	}

	/**
	 * Sets the associated input file path for this job.
	 * 
	 * @param inputFilePath
	 *            the new path value.
	 * 
	 */
	public void setInputFilePath(String inputFilePath) {
		if (inputFilePath != null) {
			mInputFilePath = inputFilePath;
		}
	}

	/**
	 * Writes the input file path tag (if one is set) into the XML document,
	 * followed by the tags of the superclass.
	 */
	public void injectTagXML(BufferedWriter writer) throws IOException {
		// An empty path writes no element, so on reading the field stays at its empty default.
		if (getInputFilePath() != null && getInputFilePath().length() > 0) {
			writer.write("<");
			writer.write(Job.XML_InputPath_Tag);
			writer.write(">");
			writer.write("<![CDATA[");
			writer.write(getInputFilePath());
			writer.write("]]>");
			writer.write("</");
			writer.write(XML_InputPath_Tag);
			writer.write(">");
			writer.newLine();
		}
		super.injectTagXML(writer);
	}

	/**
	 * Creates a Job from the given XML configuration file.
	 * 
	 * @param xmlReader
	 *            This is the input stream containing the XML document we are
	 *            parsing.
	 * 
	 * @return a valid Job object, or null if the document could not be parsed
	 *         or contains no Job.
	 * 
	 * @throws SchedulerException
	 *             This exception is throw if an IO error occurs or the system
	 *             configuration prevents DOM usage.
	 */
	public static Job createFromXML(BufferedReader xmlReader,
			ClientLogger logger) throws SchedulerException
	// creates a Job object from the given XML input data
	{
		InputSource source = new InputSource(xmlReader);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = factory.newDocumentBuilder().parse(source);
			// Only the direct children of the document are examined, so the Job element must be
			// the root. A Job nested deeper is not found, and null is returned. The first matching
			// child wins.
			NodeList nl = doc.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				if (node.getNodeName().equals(XML_Job_Tag)) {
					Job job = new Job(logger);
					processJobTag(job, node);
					return job;
				}
			}
			return null;

		} catch (SAXException e) {
			// Malformed XML gives a null return, the same as a document with no Job, rather than
			// an exception.
			return null;

		} catch (IOException e) {
			// IO and parser-setup failures are turned into a SchedulerException that keeps the
			// original exception as its cause.
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;

		} catch (ParserConfigurationException e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;

		} catch (FactoryConfigurationError e) {
			SchedulerException se = new SchedulerException();
			se.initCause(e);
			throw se;

		}

	}

	/**
	 * This is called when a Job tag is detected from the XML document. This
	 * method loads up the given Job object with the data found in the Node
	 * object.
	 * 
	 * @param job
	 *            This is the object to create information for
	 * 
	 * @param node
	 *            This is the XML node we are going to get the value for.
	 */
	static void processJobTag(Job job, Node node) {
		// process the job command tags
		ExecutionItem.processExecutionItemTag(job, node);
		NamedNodeMap attributes = node.getAttributes();

		// get the capture error information
		Node captureErrorNode = attributes
				.getNamedItem(Job.XML_CaptureError_Tag);
		if (captureErrorNode != null) {
			// new Boolean(String) yields true only for "true" in any letter case. Any other text,
			// including an empty value, sets the flag false. A missing attribute leaves the
			// current value unchanged.
			job.setCaptureErrorStream(new Boolean(captureErrorNode
					.getNodeValue()).booleanValue());
		}

		// get the capture output information
		Node captureOutputNode = attributes
				.getNamedItem(Job.XML_CaptureOutput_Tag);
		if (captureOutputNode != null) {
			job.setCaptureOutputStream(new Boolean(captureOutputNode
					.getNodeValue()).booleanValue());
		}

		// now process the command line for this Job object
		NodeList children = node.getChildNodes();
		int listLength = children.getLength();
		// Unrecognised child elements and text nodes are skipped. If a tag appears more than once,
		// the last one wins. A null CDATA value leaves the previous value, because these setters
		// other than setExecutionQueue ignore null.
		for (int i = 0; i < listLength; i++) {
			Node child = children.item(i);
			String tagName = child.getNodeName();

			if (tagName.equals(Job.XML_Command_Tag)) {
				String tagValue = getCData(child);
				job.setCommand(tagValue);
			} else if (tagName.equals(Job.XML_OSCommand_Tag)) {
				String tagValue = getCData(child);
				job.setOSCommand(tagValue);
			} else if (tagName.equals(Job.XML_ExecutionQueue_Tag)) {
				String tagValue = getCData(child);
				job.setExecutionQueue(tagValue);
			} else if (tagName.equals(Job.XML_InputPath_Tag)) {
				String tagValue = getCData(child);
				job.setInputFilePath(tagValue);
			}
		}
	}

	/**
	 * Retrieves the Command line associated with this job on OS platforms.
	 * 
	 * @return the OS command line
	 */
	public String getOSCommand() {
		return mOSCommand;
	}

	/**
	 * Sets the OS command line associated with this job.
	 * 
	 * @param osCommand
	 *            the new OS command line
	 * 
	 */
	public void setOSCommand(String osCommand) {
		if (osCommand != null) {
			mOSCommand = osCommand;
		}
	}

	/**
	 * Retrieves a short summary of information about this job.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Defintion of Job: " + getName());
		buffer.append('\n');
		buffer.append("Command line: " + getCommand());
		buffer.append('\n');
		buffer.append("OS Command line: " + getOSCommand());
		buffer.append('\n');
		buffer.append("Max runtime (minutes): " + getMaximumRunTime());
		buffer.append('\n');
		buffer.append("User : " + getUserName());
		buffer.append('\n');
		buffer.append("Unique Job ID: " + getUniqueID());
		buffer.append('\n');
		buffer.append("Execution queue: " + getExecutionQueue());
		buffer.append('\n');
		buffer.append(getRunConditions().toString());
		buffer.append('\n');

		return buffer.toString();
	}

}
