package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.ThreadPool;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.WorkerThreadInterface;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Runs each job's OS command as a local process, tracked by rendezvous ID so killJob can reach it.
 * Both maps are guarded by this instance's monitor.
 */
public class CommandLineJobRunner extends AbstractJobRunner {

	/**
	 * Holds all of the processes that are being run
	 * Maps rendezvous ID to Process
	 */
	private Map<String, Process> mRunningJobs = new HashMap<String, Process>();
	
	/**
	 * Holds all of the processes that have been killed 
	 * Maps rendezvous ID to whether this process has been killed
	 */
	private Map<String, Boolean> mKilledJobs = new HashMap<String, Boolean>();
	
	/**
	 * Whether killing a job destroys its process.
	 * 
	 * Not synchronized because there is only ever one writer of this value
	 * (Setter is called during initialization and never again)
	 */
	private boolean mHardKillAllowed = true;
	
	private String mName;
	
	/**
	 * Default name if nothing else supplied
	 */
	public static final String COMMAND_LINE_RENDERER_NAME = "CommandLine-Renderer";
	
	/**
	 * Application ID that is respected by this renderer.
	 */
	public static final String COMMAND_LINE_APPLICATION_ID = "DIP.CommandLine";
	
	ClientLogger mLogger;
    
    public CommandLineJobRunner() {
        this(COMMAND_LINE_RENDERER_NAME);
    }
    
    public CommandLineJobRunner(String name){
        mName = name;
        mLogger = FlowManager.getDefaultLogger();
    }
    /* (non-Javadoc)
     * @see com.ralnoro.scheduler.api.servers.ip.engine.mq.client.JobRunner#getName()
     */
    public String getName(){
        return mName;
    }
        
    /* (non-Javadoc)
     * @see com.ralnoro.scheduler.api.servers.ip.engine.mq.client.JobRunner#getApplicationIDs()
     */
    public List<String> getApplicationIDs() {
    	return Arrays.asList(new String[]{COMMAND_LINE_APPLICATION_ID});
    }
       
    /* (non-Javadoc)
     * @see com.ralnoro.scheduler.api.servers.ip.engine.mq.client.JobRunner#killJob(java.lang.String, boolean)
     */
    public void killJob(String rendevousID, boolean force) {
        Process p = null;
        
        // The lock is released before destroy, so a slow destroy never blocks runJob's
        // bookkeeping. Unknown or finished IDs are ignored, so no kill mark is left for them.
        synchronized (this) {
        	p = mRunningJobs.get(rendevousID);
        	//If nothing is running, we don't want to label this job
        	//as killed
        	if (p != null) {
        		mKilledJobs.put(rendevousID, true);
        	}
        }
        
        if (p != null) {
        	
        	// With hard kill off, the job is only marked; runJob reports it as killed once the
        	// process exits on its own.
        	if (isHardKillAllowed()) {
	    		p.destroy();
        	}        	
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.scheduler.api.servers.ip.engine.mq.client.JobRunner#runJob(com.ralnoro.scheduler.api.servers.ip.engine.Job, java.lang.String, java.io.PrintStream, java.io.PrintStream)
     */
    public int runJob(Job jobDefinition, String rendevousID, final PrintStream outputStream, PrintStream errorStream) throws InterruptedException {
        Process p = null;
        InputStream errStream = null;
        InputStream oStream = null;

        try {
            // Runtime.exec(String) splits the command on whitespace, so quoted arguments are not
            // kept together.
            p = Runtime.getRuntime().exec(jobDefinition.getOSCommand());
            
            //Add to tracking
            synchronized (this) {
            	// Registered before output is read, so a kill can find it while it runs. A
            	// duplicate rendezvous ID replaces the earlier entry.
            	mRunningJobs.put(rendevousID, p);
            }
            //Save output
            errStream = new BufferedInputStream(p.getErrorStream());
            oStream = new BufferedInputStream(p.getInputStream());
            
            // Both pipes are drained on pool threads. Without this, a process that fills a pipe
            // buffer can block and waitFor would never return.
            Runnable errorCopied = grabStreamOutput(errStream, errorStream);
            Runnable outputCopied = grabStreamOutput(oStream, outputStream);
            
            int exitValue = p.waitFor();
            // the copies end with the pipes; wait (up to 10 s each) so the streams are not closed under them
            errorCopied.run();
            outputCopied.run();
            
            //Check whether this job has been killed.
            synchronized (this) {
	            // Removing the mark lets the ID be reused. A killed job raises
	            // InterruptedException instead of returning its exit value.
	            mRunningJobs.remove(rendevousID);
	            Boolean killed = mKilledJobs.remove(rendevousID);
	
	            if (killed != null && killed.equals(Boolean.TRUE)) {
	            	throw new InterruptedException("Process killed by scheduler.");
	            }
	            
	            return exitValue;
            }
	        
        } catch (IOException e) {            
            mLogger.logMessage(Level.WARNING, e);            
            e.printStackTrace(errorStream);
            // A command that cannot be started surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        } catch (InterruptedException e) {
        	// Also catches the kill exception thrown above, and rethrows it unchanged after
        	// writing the trace.
        	e.printStackTrace(errorStream);
        	throw e;
        } catch (Exception e) {
            mLogger.logMessage(Level.WARNING, e);            
            e.printStackTrace(errorStream);
            throw new RuntimeException(e);
        } finally {
        	synchronized (this) {
        		// Always untracked, whatever the outcome, so a later killJob for this ID does
        		// nothing.
        		mRunningJobs.remove(rendevousID);
        	}
        	if (errStream != null) {
	            try {
                errStream.close();
            } catch (IOException e) {
	            mLogger.logMessage(Level.WARNING, e);
            }
        	}
        	if (oStream != null) {
	            try {
                oStream.close();
            } catch (IOException e) {
	            mLogger.logMessage(Level.WARNING, e);
            }
        	}
       }        
    }
    
    private Runnable grabStreamOutput(final InputStream iStream, final PrintStream oStream) {
        final Runnable copy =
            new Runnable() {

                public void run() {
                    // read returns -1 at end of stream, which ends the copy. Read failures are
                    // logged only at FINE.
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    
                    try {
	                    while ((bytesRead = iStream.read(buf)) >= 0) {
	                        oStream.write(buf, 0, bytesRead);
	                    }
                    } catch (IOException e) {
                    	mLogger.logMessage(Level.FINE, e);
                    }
                }
            };
        final WorkerThreadInterface worker = ThreadPool.instance().executeAsynchronously(copy);
        return new Runnable() {
            public void run() {
                worker.waitForWorkToComplete(copy, 10000);
            }
        };
    }

	/**
	 * Use a hard kill (destroy process) when canceling jobs that
	 * have exceeded their time.  Disabling this (setting to false)
	 * will process the cancel message, but will not do anything to
	 * terminate the process
	 */
	public boolean isHardKillAllowed() {
		return mHardKillAllowed;
	}

	/**
	 * @see #isHardKillAllowed()
	 */
	public void setHardKillAllowed(boolean hardKillAllowed) {
		this.mHardKillAllowed = hardKillAllowed;
	}
}
