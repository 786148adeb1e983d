/*
 * Runs each job as an operating-system process on its own thread and stores flow history,
 * running-instance data and used trigger times. With a persistence root these go through file
 * persistence; without one, history is kept in memory and instance and used-time data are not
 * stored. Running jobs are tracked by rendezvous ID in one map that canAcceptJob uses to cap
 * concurrency and killJob uses to interrupt workers. Persistent history access is serialized per
 * flow ID through SyncManager objects, each released in a finally block. In a cluster, mastership
 * follows the cluster's choice of master and, with persistence, the persistence lock.
 */
package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionCallback;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowInstance;
import com.ralnoro.scheduler.api.servers.ip.engine.InProcessExecutionProviderBase;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.RunHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningJob;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.UserInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class SimpleProcessProvider extends InProcessExecutionProviderBase
{    
	/**
	 * Rendezvous ID to worker thread. Entries are added before the thread starts and removed in
	 * its finally block, so size() counts unfinished jobs.
	 */
	protected Map<String, Thread> mRunningJobMap;
	protected IPersistenceProvider mPersistenceProvider;
	
	// used for in-memory version
	protected Map<String, String> mInMemoryHistoryHolder = new HashMap<String, String>();
	/**
	 * Writers handed out by getFlowHistoryWriter in memory mode, held until addFlowHistoryItem
	 * appends their text; guarded by the mInMemoryHistoryHolder lock.
	 */
	protected Map<String, Writer> mInMemoryHistoryWriters = new HashMap<String, Writer>();
	
	/**
	 * Seeded from the clock and incremented per ID; a seed of 5000 yields F5000 and then F5001.
	 */
	protected long mNextFlowID = System.currentTimeMillis();
	
	// Constants for file persistence
	protected static final String HistoryRoot = "history";
	protected static final String InstanceFile = "instances.dat";
	protected static final String UsedTimesFile = "usedTriggerTimes.dat";
	
	/**
	 * Zero or a negative value turns off the cap in canAcceptJob.
	 */
	protected int mNumberOfWorkerThreads = 10;
	
	/**
	 * A null persistenceRoot selects in-memory history and turns off instance and used-time
	 * persistence.
	 */
	public SimpleProcessProvider(ClientLogger logger, File persistenceRoot, int numberOfWorkerThreads)
	{
		super(logger, null);
		mRunningJobMap = new HashMap<String, Thread>();
		if (persistenceRoot != null)
			mPersistenceProvider = new FilePersistence(persistenceRoot, logger);
		mNumberOfWorkerThreads = numberOfWorkerThreads;
	}

	public SimpleProcessProvider(ClientLogger logger, File persistenceRoot, int numberOfWorkerThreads, 
			ClusterSupport cluster)
	{
		super(logger, cluster);
		mRunningJobMap = new HashMap<String, Thread>();
		if (persistenceRoot != null)
			mPersistenceProvider = new FilePersistence(persistenceRoot, logger);
		mNumberOfWorkerThreads = numberOfWorkerThreads;
	}

	@Override
	public boolean executeJob(final Job j, final ExecutionCallback callback, UserInfo userInfo)
	{
		// Exit code 0 marks the job done, any other code marks it exited with that code, and an
		// IOException from exec marks it failed to run. Any other exception, such as
		// InterruptedException from waitFor after killJob, destroys the process and marks it
		// killed.
		Thread worker = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Process p = null;
				try
				{
					p = Runtime.getRuntime().exec(j.getCommand());
					// Both output streams are drained on separate threads so a child that fills
					// its pipe buffer cannot stall waitFor.
					drainStream(p.getInputStream());
					drainStream(p.getErrorStream());
					int exitValue = p.waitFor();
					if (exitValue == 0)
						callback.markDone();
					else
						callback.markExited(exitValue);
				}
				catch (IOException e)
				{
					callback.markFailedToRun();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (p != null)
						p.destroy();
					callback.markKilled();
				}
				finally
				{
					if (p != null)
					{
						try
						{
							// Closing the child's standard input releases that pipe on every
							// outcome.
							p.getOutputStream().close();
						}
						catch (IOException e)
						{
						}
					}
					synchronized (mRunningJobMap)
					{
						// Runs on every outcome, so the slot counted by canAcceptJob is always
						// freed.
						mRunningJobMap.remove(callback.getRendevousID());
					}
				}
			}
		});
		
		// Registered before start so a fast job's removal in finally cannot run before the put and
		// leave a stale entry.
		synchronized (mRunningJobMap)
		{
			mRunningJobMap.put(callback.getRendevousID(), worker);
		}
		
		worker.start();
		
		// Always true; capacity is checked separately through canAcceptJob.
		return true;
	}
	
	/**
	 * Reads until end of stream and discards the bytes; the thread is a daemon so it does not keep
	 * the JVM running.
	 */
	private static void drainStream(final InputStream in)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] buf = new byte[4096];
				try
				{
					while (in.read(buf) != -1)
					{
					}
				}
				catch (IOException e)
				{
				}
				finally
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}
	
	@Override
	public void killJob(String rendevousID)
	{
		// Unknown or already finished IDs are ignored; interrupting the worker is what leads to
		// the process being destroyed.
		synchronized (mRunningJobMap)
		{
			Thread t = mRunningJobMap.get(rendevousID);
			if (t != null)
				t.interrupt();
		}
	}

	/**
	 * Prefix F plus the counter, e.g. a counter at 1000 returns F1000 and leaves 1001.
	 */
	public String getNewFlowID(TopLevelFlow flow)
	{
		return "F"+Long.toString(mNextFlowID++);
	}

	@Override
	protected IPersistenceProvider getPersistenceProvider()
	{
		return mPersistenceProvider;
	}

	@Override
	protected boolean isUserIDAdministrator(String canonicalUserID)
	{
		return true;
	}
	
	@Override
	protected boolean validateUser(String userID, String password)
	{
		return true;
	}

	@Override
	protected Reader getFlowHistoryReader(TopLevelFlow flow)
	{
		// An unknown flow gets an empty history stored under its ID, so a later append finds an
		// entry.
		if (mPersistenceProvider == null)
		{
			synchronized (mInMemoryHistoryHolder)
			{
				String history = mInMemoryHistoryHolder.get(flow.getID());
				if (history == null)
				{
					history = "";
					mInMemoryHistoryHolder.put(flow.getID(), history);
				}
				
				return new StringReader(history);
			}
		}
		else
		{
			// The file name is the escaped flow ID inside the history directory.
			return mPersistenceProvider.getReader(HistoryRoot + "", escapeFileSegment(flow.getID()));
		}
	}

	@Override
	protected Writer getFlowHistoryWriter(TopLevelFlow flow)
	{
		if (mPersistenceProvider == null)
		{
			// Text written here is invisible to readers until addFlowHistoryItem moves it into the
			// holder.
			StringWriter writer = new StringWriter();
			synchronized (mInMemoryHistoryHolder)
			{
				mInMemoryHistoryWriters.put(flow.getID(), writer);
			}
			return writer;
		}
		else
		{
			return mPersistenceProvider.getWriter(HistoryRoot + "", escapeFileSegment(flow.getID()), false);
		}
	}

	@Override
	protected void deleteFlowHistoryStore(TopLevelFlow flow)
	{
		if (mPersistenceProvider == null)
		{
			synchronized (mInMemoryHistoryHolder)
			{
				mInMemoryHistoryWriters.remove(flow.getID());
				mInMemoryHistoryHolder.remove(flow.getID());
			}
		}
		else
		{
			// Uses the same per-ID sync object as addFlowHistoryItem, so a delete cannot
			// interleave with a write; the object is released in finally.
			Object sync = SyncManager.getInstance().getSyncObject(flow.getID());
			try
			{
				synchronized (sync)
				{
					mPersistenceProvider.delete(HistoryRoot + "", escapeFileSegment(flow.getID()));
				}
			}
			finally
			{
				SyncManager.getInstance().releaseSyncObject(flow.getID());
			}
		}
	}

	@Override
	protected Reader getRunningFlowInstanceReader()
	{
		if (mPersistenceProvider == null)
			return null;
		
		// Kept at the persistence root, not under the history directory.
		return mPersistenceProvider.getReader("", InstanceFile);
	}

	@Override
	protected Writer getRunningFlowInstanceWriter(boolean append)
	{
		if (mPersistenceProvider == null)
			return null;
		
		return mPersistenceProvider.getWriter("", InstanceFile, append);
	}
	
	@Override
	public boolean canAcceptJob(RunningJob rj)
	{
		synchronized (mRunningJobMap)
		{
			// With a cap of 10 and 10 entries, the job is refused; a cap of 0 accepts any number.
			if (mNumberOfWorkerThreads > 0 && mRunningJobMap.size() >= mNumberOfWorkerThreads)
			{
				return false;
			}
			return true;
		}
	}
	
	@Override
	public void addFlowHistoryItem(TopLevelFlow flow, FlowHistory history)
	{
		if (mPersistenceProvider != null)
		{
			Object sync = SyncManager.getInstance().getSyncObject(flow.getID());
			try
			{
				synchronized (sync)
				{	
					super.addFlowHistoryItem(flow, history);
				}
			}
			finally
			{
				SyncManager.getInstance().releaseSyncObject(flow.getID());
			}
		}
		else
		{
			synchronized (mInMemoryHistoryHolder)
			{
				// The pending writer is removed and its whole text appended to the stored history;
				// with no pending writer nothing changes, and the history argument is not used in
				// this mode.
				Writer writer = mInMemoryHistoryWriters.remove(flow.getID());
				
				if (writer != null)
				{
					String currentData = mInMemoryHistoryHolder.get(flow.getID());
					if (currentData == null)
						currentData = "";

					currentData += writer.toString();
					
					mInMemoryHistoryHolder.put(flow.getID(), currentData);
				}
			}
		}
	}

	@Override
	public List<FlowHistory> getFlowHistory(Map<TopLevelFlow, Integer> historyRequestMap, UserInfo userInfo)
	{
		if (mPersistenceProvider != null)
		{
			return super.getFlowHistory(historyRequestMap, userInfo);
		}
		else
		{
			// In memory mode always yields an empty list.
			return new ArrayList<FlowHistory>();
		}
	}
	
	@Override
	protected void removeFlowHistoryRecords(TopLevelFlow flow)
	{
		if (mPersistenceProvider != null)
		{
			Object sync = SyncManager.getInstance().getSyncObject(flow.getID());
			try
			{
				synchronized (sync)
				{	
					super.removeFlowHistoryRecords(flow);
				}
			}
			finally
			{
				SyncManager.getInstance().releaseSyncObject(flow.getID());
			}
		}
	}

	public int getNumberOfWorkerThreads()
	{
		return mNumberOfWorkerThreads;
	}

	public void setNumberOfWorkerThreads(int numberOfWorkerThreads)
	{
		mNumberOfWorkerThreads = numberOfWorkerThreads;
	}

	@Override
	protected Reader getUsedTimesReader()
	{
		if (mPersistenceProvider == null)
			return null;
		
		return mPersistenceProvider.getReader("", UsedTimesFile);
	}

	@Override
	protected Writer getUsedTimesWriter(boolean append)
	{
		if (mPersistenceProvider == null)
			return null;
		
		return mPersistenceProvider.getWriter("", UsedTimesFile, append);
	}
	
	protected static boolean isLegalFileCharacter(char ch)
	{
		if (
				(ch >= 'A' && ch <= 'Z') ||
				(ch >= 'a' && ch <= 'z') ||
				(ch >= '0' && ch <= '9') ||
				ch == '_' ||
				ch == '-'
			)
		{
			return true;
		}
		return false;
	}
	
	public static final String ESC_PREFIX = "(";
	public static final String ESC_SUFFIX = ")";
	/**
	 * Each character outside A-Z, a-z, 0-9, underscore and hyphen becomes its decimal code in
	 * parentheses, e.g. "a.b" gives "a(46)b". Parentheses are escaped too, so "(" gives "(40)".
	 * When nothing needs escaping, including the empty string, the input is returned unchanged.
	 */
	public static String escapeFileSegment(String segment)
	{
		// Fast-path out... Do we need to worry about ANY characters?
		boolean good = true;
		for (int i = 0; i < segment.length(); i++)
		{
			char ch = segment.charAt(i);
			if (!isLegalFileCharacter(ch))
			{
				good = false;
				break;
			}
		}
		if (good)
			return segment;
		
		// Do a little buffer padding.
		StringBuffer buffer = new StringBuffer(segment.length()+10);
		for (int i = 0; i < segment.length(); i++)
		{
			char ch = segment.charAt(i);
			if (!isLegalFileCharacter(ch))
			{
				buffer.append(ESC_PREFIX);
				buffer.append(Integer.toString((int)ch));
				buffer.append(ESC_SUFFIX);
			}
			else
			{
				buffer.append(ch);
			}
		}
		
		return buffer.toString();
	}

	@Override
	protected void removeDeadFlowPersistence(Set<String> validFlowIDs)
	{
		if (mPersistenceProvider == null)
			return;
		
		// Accepts every entry so the listing returns all names.
		FilenameFilter emptyFilter = new FilenameFilter()
		{
			public boolean accept(File directory, String fileName)
			{
				return true;
			}
		};
		
		// The IDs are used directly as directory names, so compare against their escaped forms.
		Set<String> fixedFlowIDs = new HashSet<String>();
		for (String id : validFlowIDs)
		{
			fixedFlowIDs.add(escapeFileSegment(id));
		}
		validFlowIDs = fixedFlowIDs;
		
		// Only these two directories are swept; any entry whose name is not an escaped valid ID is
		// deleted with its contents.
		String topDirs[] = { "STDOUT", "STDERR" };
		
		for (int i = 0; i < topDirs.length; i++)
		{
			List<String> flowHistoryDirs = mPersistenceProvider.listFiles(topDirs[i], "", emptyFilter);
			for (String dirName : flowHistoryDirs)
			{
				if (!validFlowIDs.contains(dirName))
				{
					mPersistenceProvider.deleteDir(topDirs[i], dirName);
				}
			}
		}
	}
	
	@Override
	protected void updateUsedTimes(Map<String, Map<String, Long>> usedTimes)
	{
		if (mPersistenceProvider == null)
			return;
		
		// Save the used times cache file to system  
		Object o = SyncManager.getInstance().getSyncObject("UsedTimesFile");
		try
		{
			synchronized (o)
			{
				long startTime = System.currentTimeMillis();
				mLogger.logMessage(Level.INFO, "Saving used time data (Start)");
				
				Writer writer = getUsedTimesWriter(false);

				if (writer != null)
				{
					BufferedWriter bw = new BufferedWriter(writer);

					try
					{
						// An exception ends the loop, so records after the failing one are not
						// written.
						for (String flowID : usedTimes.keySet())
						{
							Map<String, Long> itemMap = usedTimes.get(flowID);
							bw.write(writeUsedTimesRecord(flowID, itemMap));
							bw.newLine();
						}
					}
					catch (Exception e)
					{
						// a failure writing the used times file is only logged as a warning
						getFlowManager().getLogger().logMessage(Level.WARNING, e);
					}
					finally
					{
						try
						{
							bw.close();
						}
						catch (IOException e)
						{
							getFlowManager().getLogger().logMessage(Level.WARNING, e);
						}
					}
					
					mLogger.logMessage(Level.INFO, "Saving used time data (End) Time elapsed: " 
							+ (System.currentTimeMillis() - startTime) + "ms");
				}
				else
				{
					mLogger.logMessage(Level.INFO, "Saving used time data (End).  Failed because writer couldn't be acquired.");
				}
			}
		}
		finally
		{
			SyncManager.getInstance().releaseSyncObject("UsedTimesFile");
		}
	}
	
	@Override
	protected void updateRunningFlowInstances(Collection<FlowInstance> flowInstances)
	{
		if (mPersistenceProvider == null)
			return;
		
		// One lock key for the instance file; each line is the escaped history ID, the history
		// separator, then the escaped serialized instance.
		Object o = SyncManager.getInstance().getSyncObject("InstanceDataFile");
		try
		{
			synchronized (o)
			{
				Writer writer = getRunningFlowInstanceWriter(false);

				if (writer != null)
				{
					BufferedWriter bw = new BufferedWriter(writer);

					try
					{
						for (FlowInstance i : flowInstances)
						{
							// Per-instance try so one instance that fails to serialize is logged
							// and skipped while the rest are written.
							try
							{
								String instanceData = i.toSerializedForm();
								instanceData = FlowInstance.getEscapedData(instanceData);
								bw.write(RunHistory.getEscapedString(i.getFlowHistory().getID()) +
										RunHistory.HistorySeparator + instanceData);
								bw.newLine();
							}
							catch (Exception e)
							{
								getFlowManager().getLogger().logMessage(Level.WARNING, e);
							}
						}
					}
					catch (Exception e)
					{
						getFlowManager().getLogger().logMessage(Level.WARNING, e);
					}
					finally
					{
						try
						{
							bw.close();
						}
						catch (IOException e)
						{
							getFlowManager().getLogger().logMessage(Level.WARNING, e);
						}
					}
				}
			}
		}
		finally
		{
			SyncManager.getInstance().releaseSyncObject("InstanceDataFile");
		}
	}
	
	/**
	 * Has side effects: brings the persistence lock in line with the cluster's view. It takes
	 * mastership when the cluster names this node and no lock is held, and gives it up when a lock
	 * is held but the cluster names another node. The result is whether the lock is held
	 * afterwards.
	 */
	@Override
	public boolean isMaster()
	{
		// if we're not clustered, then this is always the master server.
		if (!isClusteringServer())
		{
			return super.isMaster();
		}
		
		// If we do not have a lock manager, then just return who is computed to be the master
		if (mPersistenceProvider == null)
			return mClusterSupport.isMasterServer();

		if (!mPersistenceProvider.hasLock())
		{
			if (mClusterSupport.isMasterServer())
			{
				assumeMastership();
			}
		}
		else
		{
			if (!mClusterSupport.isMasterServer())
			{
				loseMastership();
			}
		}
		
		return mPersistenceProvider.hasLock();
	}
	
	@Override
	public void loseMastership()
	{
		if (mPersistenceProvider != null)
		{
			synchronized (mPersistenceProvider)
			{
				mPersistenceProvider.releaseLock();
			}
		}
		
		super.loseMastership();
	}
	
	@Override
	public void assumeMastership()
	{
		// Reseeded on gaining mastership, so IDs continue from the current time rather than from
		// this node's earlier counter.
		mNextFlowID = System.currentTimeMillis();

		if (mPersistenceProvider != null)
		{
			synchronized (mPersistenceProvider)
			{
				// The lock is acquired only when not already held, since isMaster can call this
				// repeatedly.
				if (!mPersistenceProvider.hasLock())
					mPersistenceProvider.acquireLock();
			}
		}
		
		super.assumeMastership();
	}
	
	/**
	 * A full rewrite is needed only when persistence cannot append; in memory mode never needs
	 * one.
	 */
	@Override
	public boolean isFullPersistenceRequired()
	{
		if (mPersistenceProvider == null)
			return false;
		
		return !mPersistenceProvider.isAppendSupported();
	}
}
