package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.PIPClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

public class CommandLineJobServer {

	/**
	 * Max number of jobs that the renderer can actively run
	 */
	public static final String Config_MaxSimulataneousJobs = "MaxJobs";
	
	/**
	 * Max number of jobs that the renderer can accept before it
	 * needs to start waiting before it will take on new work
	 */
	public static final String Config_MaxJobsWithNoWait = "JobCountBeforeWait";
	
	/**
	 * The base multiple for the job count when computing how
	 * long to wait before taking on new work
	 */
	public static final String Config_BaseWait = "BaseWaitTimeMS";
	
	/**
	 * The maximum time this renderer will wait before taking on
	 * new work.
	 */
	public static final String Config_MaxWait = "MaxWaitTimeMS";
	
	/**
	 * Value of True (or not present) means that the renderer destroys
	 * processes that have been cancelled.  Otherwise, it just processes
	 * the cancellation but does not take active measures.
	 */
	public static final String Config_HardKillAllowed = "HardKillAllowed";
		
	public static final String Config_ServerID = "JobServerID";
	
	public static void main(String[] args) throws IOException {
		
		//Verify that the args are good, otherwise provide help
		if (args.length < 2) {
			System.err.println("No properties file locations supplied to Job Server");
			showHelp();
			return;
		}
		
		
		// Any first argument containing "?" shows help instead of starting.
		if ((args.length == 1 && args[0].toLowerCase().indexOf("help") >= 0)
				|| args[0].toLowerCase().indexOf("?") >= 0) {
			showHelp();
			return;
		}
		
		File renderPropFile = new File(args[0]);
		
		// Only existence is checked; an unreadable file surfaces as an IOException thrown out of
		// main.
		if (!renderPropFile.exists()) {
			System.err.println("Renderer properties file doesn't exist or cannot be read: " 
					+ renderPropFile.getAbsolutePath());
			showHelp();
			return;
		}
		
		File serverPropFile = new File(args[1]);
		
		if (!serverPropFile.exists()) {
			System.err.println("Server properties file doesn't exist or cannot be read: " 
					+ serverPropFile.getAbsolutePath());
			showHelp();
			return;
		}
		
		Properties clientProperties = new Properties();
				
		//We will pile the properties together, so the renderer will have both
		//its own properties and those of the engine
		InputStream inStream = new FileInputStream(renderPropFile);
		clientProperties.load(inStream);
		inStream.close();
		
		//Adding a server ID is nice, but not required
		if (args.length >= 3) {
			String rendererName = args[2];
			// The third argument overrides any JobServerID in the renderer file.
			clientProperties.setProperty(Config_ServerID, rendererName);
		}
		
		//The Server properties contain information on how to connect to the Message Queues
		Properties serverProperties = new Properties();
		
		// Loaded second and merged with putAll, so for any key in both files the server file wins,
		// including JobServerID over the command-line name.
		inStream = new FileInputStream(serverPropFile);
		serverProperties.load(inStream);
		inStream.close();
		
		//Add them to the rest of the client configuration
		clientProperties.putAll(serverProperties);

		//Get console logging going, and pull the text out to write to error objects
		FlowManager.setDefaultLogLevel(Level.FINEST);
		ClientLogger logger = FlowManager.getDefaultLogger();
		
		String rendererID = clientProperties.getProperty(Config_ServerID, "");
		
		// A missing or empty ID aborts startup with help.
		if (rendererID.length() == 0) {
			System.err.println("Property missing: " + Config_ServerID);
			showHelp();
			return;
		}
		
		CommandLineJobRunner renderer = new CommandLineJobRunner(rendererID);
		
		//Determines whether a hard kill is allowed when canceling jobs
		boolean hardKillAllowed = PIPClusterSupport.getBooleanValue(clientProperties, Config_HardKillAllowed, true, logger);
		// Defaults to true when the key is absent.
		renderer.setHardKillAllowed(hardKillAllowed);

		//Match the value up to these constants to interpret the configuration setting
		int maxJobs = PIPClusterSupport.getIntegerValue(clientProperties, Config_MaxSimulataneousJobs, 10, logger);
		// Defaults are 10 jobs, 2 before delay, 2000 ms base and 20000 ms max. DefaultLoadBalancer
		// raises values below 1, 1, 500 and 5000 respectively.
		int maxJobsBeforeDelay = PIPClusterSupport.getIntegerValue(clientProperties, Config_MaxJobsWithNoWait, 2, logger);
		long baseWait = PIPClusterSupport.getLongValue(clientProperties, Config_BaseWait, 2000, logger);
		// The load balancer takes the jobs-before-delay count last, after the two wait times, not
		// in the order read here.
		long maxWait = PIPClusterSupport.getLongValue(clientProperties, Config_MaxWait, 20000, logger);
		
		//Starts the client support with the renderer and a load balancer
		new JMSClientSupport(clientProperties, logger, renderer, new DefaultLoadBalancer(maxJobs, baseWait, maxWait, maxJobsBeforeDelay));
	}
	
	private static void showHelp() {
		
		System.out.println("CommandLineJobServer <path to job renderer properties file> <path to scheduler engine properties file> [job server name] ");
		System.out.println("Arguments in the job renderer properties file (setting all is recommended):");
		System.out.println("\t [Required] " + Config_ServerID +"-unique ID to use for this server (for logs, etc).  You must supply this value either here or as a separate command line arg.");
		System.out.println("\t"+Config_MaxSimulataneousJobs + "-maximum number of jobs that the server can run at the same time.  Default is 10.");
		System.out.println("\t"+ Config_MaxJobsWithNoWait +"-maximum number of jobs that the server can run before it will delay before accepting new work.  Default is 2.");
		System.out.println("\t"+ Config_BaseWait+"-The base wait time used by the default load balancer algorithm.  Default is 2000 (2 second)");
		System.out.println("\t"+ Config_MaxWait+"-The maximum wait time used by the default load balancer algorithm.  Default is 20000 (20 seconds)");
		System.out.println("\t"+ Config_HardKillAllowed +"-if 'true', a Process destroy will be used to terminate processes that have overrun their allotted time.  Otherwise, only a soft kill will be attempted.");
		System.out.println();
		System.out.println("Ctrl-C to shutdown the job server gracefully.  Jobs already accepted will be completed first, but no new work will be grabbed.");
	}	
}
