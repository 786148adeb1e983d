/*
 * Keeps the shared state and on-disk journals that execution providers build on: user and session
 * maps, flow history records, per-flow used-time maps and running flow instance data. Subclasses
 * supply the readers and writers; the base code parses, rewrites and compacts what they return,
 * and each store is guarded by a SyncManager lock taken by key or flow ID and always released in a
 * finally block. Writes can run at once or be wrapped in PersistenceAction objects and queued for
 * one background thread, which runs them in FIFO order until a ShutdownAction is reached.
 * Cluster-aware calls go to ClusterSupport when one was supplied, and otherwise are handled
 * locally.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.api.servers.ip.SyncManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/** Base class for execution providers. */
public abstract class ExecutionProviderBase
    implements ExecutionProvider, ExecutionContext
{
    protected ClientLogger mLogger;
    protected FlowManager mFlowManager;
    /**
     * Cache of known users keyed by canonical user ID; getUser fills it after a password check,
     * and notifyUnusedUser empties it when a user's last session ends.
     */
    protected Map<String, UserInfo> mUserMap;
    /**
     * Live sessions keyed by session ID; createNewSessionID checks this map so that no new ID
     * repeats a live one.
     */
    protected Map<String, AbstractUserSession> mSessionMap;
    /**
     * Session ID to the user that owns it; terminateSession scans its values to decide whether a
     * user still has any session left.
     */
    protected Map<String, UserInfo> mSessionUserMap;
    /**
     * User ID to that user's single session; filled only while limitToOneSessionPerUser returns
     * true, so createSession can hand back the existing session.
     */
    protected Map<String, AbstractUserSession> mUserSessionMap;
    /**
     * Null when the server is not clustered; isClusteringServer and every cluster delegation test
     * this field.
     */
    protected ClusterSupport mClusterSupport;
    /**
     * Last value handed out by getNewFlowInstanceID; guarded by the global synchronization object
     * and reset to 0 by assumeMastership.
     */
    protected long mLastAssignedInstanceID = 0;

    // Sync keys can be any identifying string
    protected static final String SyncKey_UsedTimesFile = "UsedTimesFile";
    /**
     * Both keys are names for SyncManager locks, so every append to and compaction of one store
     * runs under the same lock and the two cannot interleave.
     */
    protected static final String SyncKey_InstanceFile = "InstanceDataFile";

    /**
     * Unbounded queue, so put only waits if interrupted; the single async thread drains it in
     * insertion order, which keeps queued writes for one item in the order they were queued.
     */
    protected BlockingQueue<PersistenceAction> mAsyncQueue;
    /**
     * Started by the constructor, so queued actions can run as soon as the object exists; it ends
     * only on an InterruptedException.
     */
    protected Thread mAsyncThread;

    // Source of session IDs
    private static final SecureRandom sSessionRandom = new SecureRandom();

    /**
     * The logger and cluster support are stored before the thread starts, because the thread's
     * error paths log through mLogger.
     */
    public ExecutionProviderBase(ClientLogger logger,
                                 ClusterSupport clusterSupport)
    {
        mLogger = logger;
        mUserMap = new HashMap<String, UserInfo>();
        mSessionMap = new HashMap<String, AbstractUserSession>();
        mSessionUserMap = new HashMap<String, UserInfo>();
        mUserSessionMap = new HashMap<String, AbstractUserSession>();
        mClusterSupport = clusterSupport;

        mAsyncQueue = new LinkedBlockingQueue<PersistenceAction>();
        // Worker loop: take one action, run it, repeat; one action runs at a time, so queued
        // persistence never runs in parallel with other queued persistence.
        mAsyncThread = new Thread(new Runnable()
        {
            public void run()
            {
                do
                {
                    try
                    {
                        // Blocks until an action is available; a null is ignored, though the queue
                        // itself does not accept nulls.
                        PersistenceAction nextAction = mAsyncQueue.take();
                        if (nextAction != null)
                            nextAction.execute();
                    } catch (InterruptedException e)
                    {
                        // Both an interrupt of this thread and a ShutdownAction end up here, and
                        // returning stops the worker for good; actions queued later are never run.
                        mLogger.logMessage(Level.INFO, e);
                        return;
                    } catch (Throwable t)
                    {
                        // Any other failure, even an Error, is logged and the loop goes on, so one
                        // bad action does not stop the writes queued after it.
                        mLogger.logMessage(Level.WARNING, t);
                    }
                } while (true);
            }
        }, "IP - Execution provider async queue");
        mAsyncThread.start();
    }

    /**
     * Removes the flow's history records and then writes an empty used-times record for it; the
     * result is always true even when a step only logged an error.
     */
    public boolean deleteFlow(TopLevelFlow flow)
    {
        removeFlowHistoryRecords(flow);
        removeUsedFlowTimes(flow);
        return true;
    }

    /**
     * The one lock that guards the instance-ID counter and all four user and session maps;
     * subclasses can return another object, but every caller here must then share it.
     */
    protected Object getGlobalSynchronizationObject()
    {
        return this;
    }

    /**
     * Reads every history record in the store (no flow filter), drops those whose flow ID matches,
     * then either deletes the store when nothing is left or writes the rest back; only IOException
     * is caught here, so the base reader's UnsupportedOperationException reaches the caller.
     */
    protected void removeFlowHistoryRecords(TopLevelFlow flow)
    {
        try
        {
            BufferedReader reader = null;

            try
            {
                Reader aReader = getFlowHistoryReader(flow);
                List<FlowHistory> historyRecords = new ArrayList<FlowHistory>();

                if (aReader != null)
                {
                    reader = new BufferedReader(aReader);
                    // A null flow ID is passed, so records of all flows are loaded; the records of
                    // other flows must be kept and written back.
                    historyRecords = FlowHistory.GetHistoriesOfFlow(reader,
                                                                    null,
                                                                    0,
                                                                    mLogger);
                    // The reader is closed and set to null before the rewrite, so the same store
                    // can then be opened for writing and the finally block does not close it
                    // twice.
                    reader.close();
                    reader = null;
                }

                if (historyRecords.size() == 0)
                    return;

                // Index walk instead of for-each: removing at i moves the next record into slot i,
                // so i only advances when nothing was removed; e.g. flow IDs [A,B,A] with A
                // removed become [B].
                int i = 0;
                while (i < historyRecords.size())
                {
                    FlowHistory record = historyRecords.get(i);
                    if (record.getFlowID().equals(flow.getID()))
                        historyRecords.remove(i);
                    else
                        i++;
                }

                // An empty list means the deleted flow owned all records, so the whole store is
                // deleted instead of being rewritten with nothing.
                if (historyRecords.size() == 0)
                    deleteFlowHistoryStore(flow);
                else
                {
                    BufferedWriter writer = null;

                    try
                    {
                        Writer aWriter = getFlowHistoryWriter(flow);

                        // A null writer means the subclass cannot write this store; the kept
                        // records are then not saved and only a warning is logged.
                        if (aWriter != null)
                        {
                            writer = new BufferedWriter(aWriter);

                            FlowHistory record;
                            for (Iterator<FlowHistory> iter = historyRecords
                                .iterator(); iter.hasNext();)
                            {
                                record = iter.next();
                                String historyString = record
                                    .toSerializedForm();
                                writer.write(historyString);
                            }
                        }
                        else
                            getClientLog()
                                .logMessage(
                                            Level.WARNING,
                                            FlowManager
                                                .generateLogString(
                                                                   "Add History",
                                                                   flow,
                                                                   "Unable to create history writer for flow."));
                    } catch (Exception e)
                    {
                        // bury the exception and continue
                        mLogger.logMessage(Level.WARNING, e);
                    } finally
                    {
                        if (writer != null)
                            writer.close();
                    }
                }
            } finally
            {
                // Only set when an exception left the reader open after the read step; the normal
                // path has already closed it and set it to null.
                if (reader != null)
                    reader.close();
            }
        } catch (IOException e)
        {
            // bury the exception and continue
            mLogger.logMessage(Level.WARNING, e);
        }
    }

    /**
     * Hook used by assignExecutionContext when not clustered; the base accepts every job.
     */
    public boolean canAcceptJob(RunningJob rj)
    {
        return true;
    }

    /**
     * A clustered server always lets ClusterSupport choose the context; otherwise this provider
     * runs the job itself if canAcceptJob agrees, and null means no context was found.
     */
    public ExecutionContext assignExecutionContext(RunningJob rj)
    {
        if (isJobDirectClusteringServer())
            return mClusterSupport.assignExecutionContext(rj);
        else if (canAcceptJob(rj))
            return this;

        return null;
    }

    /**
     * Final, so every subclass goes through here: the flow and instance IDs are bundled into an
     * ExecutionCallback bound to this provider before executeJob sees the job.
     */
    public final boolean execute(Job j,
                                 String flowID,
                                 String flowInstanceID,
                                 String jobInstanceCode,
                                 UserInfo userInfo)
    {
        return executeJob(j, new ExecutionCallback(this, flowID, flowInstanceID,
                                                   jobInstanceCode), userInfo);
    }

    public abstract boolean executeJob(Job j,
                                       ExecutionCallback callback,
                                       UserInfo userInfo);

    public List<TopLevelFlow> getPersistedFlows()
    {
        return Collections.emptyList();
    }

    /**
     * The three base history hooks throw UnsupportedOperationException, so any subclass that keeps
     * flow history must override all of them before deleteFlow, getFlowHistory or
     * addFlowHistoryItem is used.
     */
    protected void deleteFlowHistoryStore(TopLevelFlow flow)
    {
        throw new UnsupportedOperationException();
    }

    protected Reader getFlowHistoryReader(TopLevelFlow flow)
    {
        throw new UnsupportedOperationException();
    }

    protected Writer getFlowHistoryWriter(TopLevelFlow flow)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * For each requested flow, reads its stored history under that flow's SyncManager lock and
     * adds the records the user may see; the map value is a limit, with zero or less meaning all
     * records, and errors are logged so the records gathered so far are still returned.
     */
    public List<FlowHistory> getFlowHistory(Map<TopLevelFlow, Integer> historyRequestMap,
                                            UserInfo userInfo)
    {
        List<FlowHistory> results = new ArrayList<FlowHistory>();

        try
        {
            for (Map.Entry<TopLevelFlow, Integer> entry : historyRequestMap
                .entrySet())
            {
                TopLevelFlow flow = entry.getKey();
                int count = entry.getValue();
                int workingCount = count;
                // The lock is keyed by the flow ID, so history reads and writes of one flow are
                // serialized while other flows proceed; the release in finally must match this
                // get.
                Object sync = SyncManager.getInstance().getSyncObject(
                                                                      flow.getID());

                try
                {
                    synchronized (sync)
                    {
                        Reader aReader = getFlowHistoryReader(flow);

                        if (aReader != null)
                        {
                            BufferedReader reader = new BufferedReader(aReader);

                            try
                            {
                                List<FlowHistory> tempResultHistories = FlowHistory
                                    .GetHistoriesOfFlow(reader, flow.getID(),
                                                        0, mLogger);

                                // workingCount counts only visible records; e.g. with count 3 the
                                // loop stops after the third record the user may see, however many
                                // hidden ones were skipped, while count 0 never stops early.
                                for (Iterator<FlowHistory> iterator = tempResultHistories
                                    .iterator(); iterator.hasNext()
                                    && (count <= 0 || workingCount > 0);)
                                {
                                    FlowHistory history = iterator.next();
                                    if (FlowManager.canSeeHistoryRecord(
                                                                        userInfo,
                                                                        history))
                                    {
                                        results.add(history);
                                        workingCount--;
                                    }
                                }
                            } catch (Exception e)
                            {
                                // bury the exception and continue
                                mLogger.logMessage(Level.WARNING, e);
                            } finally
                            {
                                try
                                {
                                    reader.close();
                                } catch (IOException e)
                                {
                                    // bury the exception and continue
                                    mLogger.logMessage(Level.WARNING, e);
                                }
                            }
                        }
                        else
                            mLogger.logMessage(
                                               Level.FINE,
                                               FlowManager
                                                   .generateLogString(
                                                                      "Get History",
                                                                      flow,
                                                                      "No reader found for flow."));
                    }
                } finally
                {
                    // Released even when the read failed, so the flow's lock entry does not stay
                    // held in SyncManager.
                    SyncManager.getInstance().releaseSyncObject(flow.getID());
                }
            }
        } catch (Exception e)
        {
            // bury the exception and continue
            mLogger.logMessage(Level.WARNING, e);
        }

        return results;
    }

    public FlowInstance getFlowInstance(String flowInstanceID)
    {
        return null;
    }

    /**
     * Returns a decimal string of a millisecond clock value, forced to be strictly larger than the
     * last one handed out, so IDs stay unique and increasing under the global lock.
     */
    public String getNewFlowInstanceID(Flow flow)
    {
        synchronized (getGlobalSynchronizationObject())
        {
            long newInstanceID = System.currentTimeMillis();
            // Example: last ID 1000 and clock 1000 (same millisecond) gives 1001; clock set back
            // to 900 also gives 1001; clock 1005 gives 1005.
            if (newInstanceID <= mLastAssignedInstanceID)
            {
                // could be in same ms OR, clock set back
                newInstanceID = mLastAssignedInstanceID + 1;
            }

            mLastAssignedInstanceID = newInstanceID;

            return new Long(mLastAssignedInstanceID).toString();
        }
    }

    public String getNextCalendarID()
    {
        return null;
    }

    public List<PredefinedCalendar> getPredefinedCalendars()
    {
        return Collections.emptyList();
    }

    public abstract void killJob(String uniqueInstanceID);

    /**
     * The base ignores includeDependent and kills only the given instance; subclasses can override
     * to honour it.
     */
    public void killJob(String uniqueInstanceID, boolean includeDependent)
    {
        killJob(uniqueInstanceID);
    }

    /**
     * Clustered servers route the kill through ClusterSupport with the dependent flag; a local
     * server kills by the job's unique instance ID.
     */
    public void clusterKillJob(RunningJob rj, boolean includeDependent)
    {
        if (isJobDirectClusteringServer())
            mClusterSupport.killJob(rj, includeDependent);
        else
            killJob(rj.getUniqueInstanceID(), includeDependent);
    }

    public void saveUsedTimes(String flowID, Map<String, Long> usedTimes)
    {
        saveUsedTimesImpl(flowID, usedTimes);
    }

    /**
     * One journal line: escaped flow ID, the history separator, then the entries from
     * persistUsedTimeMap; getUsedTimesImpl reads the flow ID back up to the first separator.
     */
    protected String writeUsedTimesRecord(String flowID,
                                          Map<String, Long> usedTimes)
    {
        return RunHistory.getEscapedString(flowID)
            + RunHistory.HistorySeparator + persistUsedTimeMap(usedTimes);
    }

    /**
     * Appends one record for the flow to the used-times journal under the used-times lock; an
     * empty map is the delete marker that compaction later removes. With no local writer, a
     * clustered server hands the record to ClusterSupport instead.
     */
    public void saveUsedTimesImpl(String flowID, Map<String, Long> usedTimes)
    {
        Object syncObject = SyncManager.getInstance().getSyncObject(
                                                                    SyncKey_UsedTimesFile);

        try
        {
            synchronized (syncObject)
            {
                // true asks for append mode, so each save adds a line and old lines stay until
                // getUsedTimesImpl compacts the file.
                Writer writer = getUsedTimesWriter(true);

                if (writer != null)
                {
                    BufferedWriter bw = new BufferedWriter(writer);

                    try
                    {
                        bw.write(writeUsedTimesRecord(flowID, usedTimes));
                        bw.newLine();
                    } catch (Exception e)
                    {
                        // bury the exception and continue
                        getFlowManager().getLogger().logMessage(Level.WARNING,
                                                                e);
                    } finally
                    {
                        try
                        {
                            bw.close();
                        } catch (IOException e)
                        {
                            // bury the exception and continue
                            getFlowManager().getLogger().logMessage(
                                                                    Level.WARNING,
                                                                    e);
                        }
                    }
                }
                else if (isClusteringServer())
                    getClusteringServer().saveUsedTimesImpl(flowID, usedTimes);
            }
        } finally
        {
            // The used-times lock is released even if the write or the cluster call threw.
            SyncManager.getInstance().releaseSyncObject(SyncKey_UsedTimesFile);
        }
    }

    /**
     * The base keeps no used-times store: a null writer or reader makes saving and loading fall
     * through to the cluster path or to an empty result.
     */
    protected Writer getUsedTimesWriter(boolean append)
    {
        return null;
    }

    protected Reader getUsedTimesReader()
    {
        return null;
    }

    /**
     * Builds key=value pairs, each followed by the history separator; e.g. a map holding t1 with
     * value 5 gives "t1=5" plus the separator, and an empty map gives an empty string. Keys are
     * not escaped here.
     */
    protected String persistUsedTimeMap(Map<String, Long> usedTimes)
    {
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, Long> entry : usedTimes.entrySet())
        {
            buffer.append(entry.getKey());
            buffer.append(EQ);
            buffer.append(entry.getValue().toString());
            buffer.append(RunHistory.HistorySeparator);
        }

        return buffer.toString();
    }

    /**
     * Writes an empty map for the flow, which getUsedTimesImpl reads as a delete marker and drops
     * from the result.
     */
    protected void removeUsedFlowTimes(TopLevelFlow flow)
    {
        saveUsedTimes(flow.getID(), new HashMap<String, Long>());
    }

    /**
     * Reverses persistUsedTimeMap: splits on the separator, then each piece on "=", keeping only
     * pieces with exactly two parts; a bad number or a malformed piece is logged and skipped so
     * the other entries still load.
     */
    protected Map<String, Long> restoreUsedTimeMap(String timeData)
    {
        Map<String, Long> condMap = new HashMap<String, Long>();

        // An empty string is a deleted record; returning an empty map makes the caller drop the
        // flow.
        if (timeData.length() == 0)
            return condMap;
        else
        {
            // The backslash makes String.split treat the separator as a literal character rather
            // than as a regex symbol; the trailing separator yields no empty last piece because
            // split drops trailing empty strings.
            String[] conditions = timeData.split("\\"
                + RunHistory.HistorySeparator);

            for (String condString : conditions)
            {
                String[] parts = condString.split(EQ);
                // A key that itself holds "=" splits into more than two parts and is rejected with
                // a warning instead of being stored wrongly.
                if (parts.length == 2)
                {
                    try
                    {
                        condMap.put(parts[0], Long.valueOf(parts[1]));
                    } catch (Exception e)
                    {
                        // bury the exception and continue
                        getFlowManager().getLogger().logMessage(Level.WARNING,
                                                                e);
                    }
                }
                else
                    getFlowManager()
                        .getLogger()
                        .logMessage(
                                    Level.WARNING,
                                    "Error parsing used time string to restore trigger info: '"
                                        + condString + "'");
            }
        }

        return condMap;
    }

    /**
     * Queued instead of run at once, so maintenance runs on the async thread after all writes
     * queued earlier.
     */
    public void performOnTheFlyPersistedDataCleanup()
    {
        mAsyncQueue.add(new MaintenanceAction(this));
    }

    public Map<String, Map<String, Long>> getUsedTimes()
    {
        return getUsedTimesImpl();
    }

    public boolean isUsingJournaling()
    {
        return true;
    }

    /**
     * Replays the used-times journal under its lock, keeping the last record per flow, then
     * rewrites the file with only those records, which compacts it. Returns the map, delegates to
     * ClusterSupport when there is no reader on a clustered server, and otherwise returns an empty
     * map.
     */
    public Map<String, Map<String, Long>> getUsedTimesImpl()
    {
        Object syncObject = SyncManager.getInstance().getSyncObject(
                                                                    SyncKey_UsedTimesFile);

        try
        {
            synchronized (syncObject)
            {
                long startTime = System.currentTimeMillis();
                mLogger.logMessage(Level.INFO,
                                   "Retrieving/compacting used time data (Start)");

                int linesProcessed = 0;

                try
                {
                    Reader reader = getUsedTimesReader();

                    if (reader != null)
                    {
                        Map<String, Map<String, Long>> result = new HashMap<String, Map<String, Long>>();

                        BufferedReader br = new BufferedReader(reader);

                        try
                        {
                            String line;

                            while ((line = br.readLine()) != null)
                            {
                                // Lines without a separator carry no flow ID and are skipped
                                // without being counted as processed.
                                int sep = line
                                    .indexOf(RunHistory.HistorySeparator);

                                if (sep < 0)
                                    continue;

                                linesProcessed++;

                                String flowID = RunHistory.getUnescapedString(
                                                                              line.substring(
                                                                                             0,
                                                                                             sep));

                                // Later lines replace earlier ones: the old entry is removed
                                // first, so a later empty record deletes the flow. Example: a line
                                // for A with x=5, then a line for A with nothing after the
                                // separator, leaves no entry for A.
                                result.remove(flowID);

                                Map<String, Long> subMap = restoreUsedTimeMap(line
                                    .substring(sep + 1));

                                // Empty maps are not stored, so deleted flows are neither returned
                                // nor written back during compaction.
                                if (subMap.size() > 0)
                                    result.put(flowID, subMap);
                            }
                        } catch (Exception e)
                        {
                            // bury the exception and continue
                            getFlowManager().getLogger().logMessage(
                                                                    Level.WARNING,
                                                                    e);
                        } finally
                        {
                            try
                            {
                                br.close();
                            } catch (IOException e)
                            {
                                // bury the exception and continue
                                getFlowManager().getLogger().logMessage(
                                                                        Level.WARNING,
                                                                        e);
                            }
                        }

                        // false asks for a writer that replaces the file; only the merged records
                        // survive. If no such writer exists the map is still returned and the
                        // journal keeps its old lines.
                        Writer writer = getUsedTimesWriter(false);
                        if (writer != null)
                        {
                            BufferedWriter bw = new BufferedWriter(writer);

                            try
                            {
                                for (Iterator<Map.Entry<String, Map<String, Long>>> iterator = result
                                    .entrySet().iterator(); iterator.hasNext();)
                                {
                                    Map.Entry<String, Map<String, Long>> entry = iterator
                                        .next();
                                    bw.write(writeUsedTimesRecord(
                                                                  entry.getKey(),
                                                                  entry
                                                                      .getValue()));
                                    bw.newLine();
                                }
                            } catch (Exception e)
                            {
                                // bury the exception and continue
                                getFlowManager().getLogger().logMessage(
                                                                        Level.WARNING,
                                                                        e);
                            } finally
                            {
                                try
                                {
                                    bw.close();
                                } catch (IOException e)
                                {
                                    // bury the exception and continue
                                    getFlowManager().getLogger().logMessage(
                                                                            Level.WARNING,
                                                                            e);
                                }
                            }
                        }

                        // Returning inside the try still runs the timing log in finally and the
                        // lock release in the outer finally.
                        return result;
                    }
                    else if (isClusteringServer())
                        return getClusteringServer().getUsedTimesImpl();
                } catch (Exception e)
                {
                    // bury the exception and continue
                    getFlowManager().getLogger().logMessage(Level.WARNING, e);
                } finally
                {
                    long endTime = System.currentTimeMillis();

                    mLogger.logMessage(Level.INFO,
                                       "Retrieving/compacting used time list (End).  Time (ms): " +
                                               (endTime - startTime) +
                                               " Lines processed=" +
                                               linesProcessed);
                }
            }
        } finally
        {
            SyncManager.getInstance().releaseSyncObject(SyncKey_UsedTimesFile);
        }

        // Reached when there is no reader and no cluster, or when reading failed before the
        // return; callers get an empty map, never null.
        return new HashMap<String, Map<String, Long>>();
    }

    public boolean saveFlowDefinition(TopLevelFlow newFlow)
    {
        return true;
    }

    /**
     * Maintenance hooks that do nothing here; MaintenanceAction calls them with snapshots taken
     * under the FlowManager lock, and subclasses override them to bring their stores up to date.
     */
    protected void removeDeadFlowPersistence(Set<String> validFlowIDs)
    {
    }

    protected void updatePersistedFlowDefinitions(List<TopLevelFlow> allFlows)
    {
    }

    /**
     * The argument is ignored: the base reloads through getUsedTimes, whose side effect of
     * compacting the journal is the maintenance work.
     */
    protected void updateUsedTimes(Map<String, Map<String, Long>> usedTimes)
    {
        getUsedTimes();
    }

    /**
     * Same pattern: the snapshot is ignored and getRunningFlowInstances is called to compact the
     * running-instance journal.
     */
    protected void updateRunningFlowInstances(Collection<FlowInstance> flowInstances)
    {
        getRunningFlowInstances();
    }

    protected void miscellanousMaintenance()
    {
    }

    /**
     * Loads all history records, puts the new one first, trims the flow's records to
     * getMaxHistoriesPerFlow, queues clean-up for the trimmed ones, and rewrites the whole store;
     * failures are logged and the elapsed time is logged at FINER.
     */
    public void addFlowHistoryItem(TopLevelFlow flow, FlowHistory history)
    {
        long startTime = System.currentTimeMillis();

        try
        {
            BufferedReader reader = null;

            try
            {
                Reader aReader = getFlowHistoryReader(flow);
                List<FlowHistory> historyRecords = new ArrayList<FlowHistory>();

                if (aReader != null)
                {
                    reader = new BufferedReader(aReader);
                    // No flow filter, so records of every flow sharing the store are loaded and
                    // must be written back unchanged.
                    historyRecords = FlowHistory.GetHistoriesOfFlow(reader,
                                                                    null,
                                                                    0,
                                                                    mLogger);
                    reader.close();
                    reader = null;
                }

                // Index 0 makes the new record the newest, so the trimming below keeps it and
                // drops the oldest records of the same flow.
                historyRecords.add(0, history);

                Set<String> instanceSet = new HashSet<String>();

                int count = 0;
                int i = 0;
                while (i < historyRecords.size())
                {
                    FlowHistory record = historyRecords.get(i);

                    // Duplicate record IDs are only logged at FINE; they are not removed and still
                    // count toward the limit.
                    if (instanceSet.contains(record.getID()))
                        mLogger.logMessage(Level.FINE,
                                           "Duplicate history record found");
                    instanceSet.add(record.getID());

                    if (record.getFlowID().equals(history.getFlowID()))
                    {
                        count++;

                        // Example with a limit of 5: five stored records of the flow plus the new
                        // one make the sixth match, the oldest, exceed the limit, so it is removed
                        // and i stays put for the next record.
                        if (count > getMaxHistoriesPerFlow())
                        {
                            historyRecords.remove(i);
                            final FlowHistory finalHistory = record;
                            // Removal of extra data for the dropped record is queued rather than
                            // done here; when this method itself runs on the async thread, that
                            // clean-up runs after the current action finishes.
                            addToAsyncQueue(new PersistenceAction(this)
                            {
                                public void execute()
                                    throws InterruptedException
                                {
                                    removeOtherHistoryData(finalHistory);
                                }
                            });
                        }
                        else
                            i++;
                    }
                    else
                        i++;
                }

                BufferedWriter writer = null;

                try
                {
                    // The rewrite replaces the whole store with the trimmed list, which still
                    // holds other flows' records.
                    Writer aWriter = getFlowHistoryWriter(flow);

                    if (aWriter != null)
                    {
                        writer = new BufferedWriter(aWriter);

                        FlowHistory record;
                        for (Iterator<FlowHistory> iter = historyRecords
                            .iterator(); iter.hasNext();)
                        {
                            record = iter.next();
                            String historyString = record.toSerializedForm();
                            writer.write(historyString);
                        }
                    }
                    else
                        getClientLog()
                            .logMessage(
                                        Level.WARNING,
                                        FlowManager
                                            .generateLogString(
                                                               "Add History",
                                                               flow,
                                                               "Unable to create history writer for flow."));
                } catch (Exception e)
                {
                    // bury the exception and continue
                    mLogger.logMessage(Level.WARNING, e);
                } finally
                {
                    if (writer != null)
                        writer.close();
                }
            } finally
            {
                if (reader != null)
                    reader.close();
            }
        } catch (Exception e)
        {
            // bury the exception and continue
            mLogger.logMessage(Level.WARNING, e);
        }

        long endTime = System.currentTimeMillis();
        mLogger.logMessage(Level.FINER,
                           "Adding flow history record for: " + flow.getID() +
                                   " (" + (endTime - startTime) + "ms)");
    }

    /**
     * Hook for data stored outside the history store for a record; the base has nothing extra to
     * remove.
     */
    protected void removeOtherHistoryData(FlowHistory history)
    {
    }

    public void saveFlowInstance(FlowInstance instance)
    {
    }

    public void saveCalendar(PredefinedCalendar newSchedule)
    {
    }

    /**
     * A null instance is written, which saveRunningFlowInstanceHelper records as a line with no
     * data, the delete marker for that instance ID.
     */
    public void removeRunningFlowInstance(String flowInstanceID)
    {
        saveRunningFlowInstanceHelper(null, flowInstanceID);
    }

    public FlowInstance[] getRunningFlowInstances()
    {
        return getRunningFlowInstances(true);
    }

    /**
     * Replays the running-instance journal under its lock, keeping the latest data per instance
     * ID, then rewrites only entries that still parse and returns them. The returnValues flag is
     * not read here, and with no reader or no overwriting writer an empty array comes back.
     */
    public FlowInstance[] getRunningFlowInstances(boolean returnValues)
    {
        Object syncObject = SyncManager.getInstance().getSyncObject(
                                                                    SyncKey_InstanceFile);

        try
        {
            synchronized (syncObject)
            {
                long startTime = System.currentTimeMillis();

                mLogger.logMessage(Level.INFO,
                                   "Retrieving/compacting running flow instance data (Start)");

                int linesProcessed = 0;

                try
                {
                    Reader reader = getRunningFlowInstanceReader();

                    if (reader != null)
                    {
                        Map<String, String> temp = new HashMap<String, String>();

                        BufferedReader br = new BufferedReader(reader);

                        try
                        {
                            String line;

                            while ((line = br.readLine()) != null)
                            {
                                int sep = line
                                    .indexOf(RunHistory.HistorySeparator);
                                if (sep < 0)
                                    continue;

                                linesProcessed++;

                                String instanceID = RunHistory
                                    .getUnescapedString(line.substring(0, sep));

                                // As with used times, a later line overrides an earlier one for
                                // the same instance ID.
                                temp.remove(instanceID);

                                // "Catch" the fact that we're deleting an entry
                                String restOfData = line.substring(sep + 1)
                                    .trim();
                                // Data is trimmed first, so a line holding only whitespace after
                                // the separator also counts as a deletion and the instance stays
                                // removed.
                                if (restOfData.length() > 0)
                                    temp.put(instanceID, restOfData);
                            }
                        } catch (Exception e)
                        {
                            // bury the exception and continue
                            getFlowManager().getLogger().logMessage(
                                                                    Level.WARNING,
                                                                    e);
                        } finally
                        {
                            try
                            {
                                br.close();
                            } catch (IOException e)
                            {
                                // bury the exception and continue
                                getFlowManager().getLogger().logMessage(
                                                                        Level.WARNING,
                                                                        e);
                            }
                        }

                        // The rewrite needs a replacing writer; without one the parsed data is not
                        // returned and the method falls through to the empty array.
                        Writer writer = getRunningFlowInstanceWriter(false);
                        if (writer != null)
                        {
                            List<FlowInstance> result = new ArrayList<FlowInstance>();
                            BufferedWriter bw = new BufferedWriter(writer);

                            try
                            {
                                for (Iterator<String> iterator = temp.values()
                                    .iterator(); iterator.hasNext();)
                                {
                                    String instanceData = iterator.next();

                                    try
                                    {
                                        FlowInstance flowInstance = FlowInstance
                                            .createFromXML(
                                                           new BufferedReader(
                                                               new StringReader(
                                                                   FlowInstance
                                                                       .getUnescapeData(instanceData))),
                                                           getFlowManager()
                                                               .getLogger());
                                        if (flowInstance != null)
                                        {
                                            // The line is keyed by the parsed instance's history
                                            // ID, not the key read from the file, and keeps the
                                            // escaped data as read.
                                            bw.write(RunHistory
                                                .getEscapedString(flowInstance
                                                    .getFlowHistory().getID())
                                                + RunHistory.HistorySeparator
                                                + instanceData);
                                            bw.newLine();
                                            // Entries that fail to parse throw or give null and
                                            // are left out of both the rewritten file and the
                                            // result, so they are lost at compaction.
                                            result.add(flowInstance);
                                        }
                                    } catch (Exception e)
                                    {
                                        // bury the exception and continue
                                        getFlowManager().getLogger()
                                            .logMessage(Level.WARNING, e);
                                    }
                                }
                            } catch (Exception e)
                            {
                                // bury the exception and continue
                                getFlowManager().getLogger().logMessage(
                                                                        Level.WARNING,
                                                                        e);
                            } finally
                            {
                                try
                                {
                                    bw.close();
                                } catch (IOException e)
                                {
                                    // bury the exception and continue
                                    getFlowManager().getLogger().logMessage(
                                                                            Level.WARNING,
                                                                            e);
                                }
                            }

                            return result.toArray(new FlowInstance[0]);
                        }
                    }
                } catch (Exception e)
                {
                    // bury the exception and continue
                    getFlowManager().getLogger().logMessage(Level.WARNING, e);
                } finally
                {
                    long endTime = System.currentTimeMillis();

                    mLogger.logMessage(Level.INFO,
                                       "Retrieving/compacting running flow instance data (End).  Time (ms): " +
                                               (endTime - startTime) +
                                               " Data lines=" +
                                               linesProcessed);
                }
            }
        } finally
        {
            SyncManager.getInstance()
                .releaseSyncObject(SyncKey_InstanceFile);
        }

        // Also returned when reading threw, so callers always get an array, never null.
        return new FlowInstance[0];
    }

    /**
     * Appends one running-instance line under the instance-file lock: an explicit instanceID wins,
     * otherwise the instance's history ID is used; a null instance writes empty data, which marks
     * the ID as removed.
     */
    protected void saveRunningFlowInstanceHelper(FlowInstance flowInstance,
                                                 String instanceID)
    {
        Object syncObject = SyncManager.getInstance().getSyncObject(
                                                                    SyncKey_InstanceFile);

        try
        {
            synchronized (syncObject)
            {
                Writer writer = getRunningFlowInstanceWriter(true);

                if (writer != null)
                {
                    BufferedWriter bw = new BufferedWriter(writer);

                    try
                    {
                        String itemInstanceID = null;

                        // If both arguments are null, the history lookup throws inside the try and
                        // the error is only logged.
                        if (instanceID != null)
                            itemInstanceID = instanceID;
                        else
                            itemInstanceID = flowInstance.getFlowHistory()
                                .getID();

                        // Empty data is the delete marker that getRunningFlowInstances drops
                        // during compaction.
                        String instanceData = "";
                        if (flowInstance != null)
                        {
                            instanceData = flowInstance.toSerializedForm();
                            // The serialized form is escaped so it fits on one journal line after
                            // the separator; getRunningFlowInstances unescapes it before parsing.
                            instanceData = FlowInstance
                                .getEscapedData(instanceData);
                        }

                        bw.write(RunHistory.getEscapedString(itemInstanceID)
                            + RunHistory.HistorySeparator + instanceData);
                        bw.newLine();
                    } catch (Exception e)
                    {
                        // bury the exception and continue
                        getFlowManager().getLogger().logMessage(Level.WARNING,
                                                                e);
                    } finally
                    {
                        try
                        {
                            bw.close();
                        } catch (IOException e)
                        {
                            // bury the exception and continue
                            getFlowManager().getLogger().logMessage(
                                                                    Level.WARNING,
                                                                    e);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // bury the exception and continue
            getFlowManager().getLogger().logMessage(Level.WARNING, e);
        } finally
        {
            SyncManager.getInstance()
                .releaseSyncObject(SyncKey_InstanceFile);
        }
    }

    public void saveRunningFlowInstance(FlowInstance flowInstance)
    {
        saveRunningFlowInstanceHelper(flowInstance, null);
    }

    protected Writer getRunningFlowInstanceWriter(boolean append)
    {
        return null;
    }

    protected Reader getRunningFlowInstanceReader()
    {
        return null;
    }

    /**
     * Makes a session ID from the decimal text of a SecureRandom double and retries while the text
     * is already a live session key; the global lock keeps the check and a later insert
     * consistent.
     */
    protected String createNewSessionID()
    {
        synchronized (getGlobalSynchronizationObject())
        {
            String sessionID = null;

            do
            {
                // nextDouble gives a value in [0,1), so every ID is text like "0." followed by
                // digits.
                double randomNum = sSessionRandom.nextDouble();
                sessionID = Double.toString(randomNum);
            } while (mSessionMap.get(sessionID) != null);

            return sessionID;
        }
    }

    protected boolean validateUser(String userID, String password)
    {
        return false;
    }

    /**
     * Resolves the user for a session, refreshing the session's used time on success; an unknown
     * session ID or a session without a user raises AccessException after a warning, and nothing
     * returns null.
     */
    public UserInfo getUserForSession(FlowManager manager, String sessionID)
    {
        synchronized (getGlobalSynchronizationObject())
        {
            AbstractUserSession session = mSessionMap.get(sessionID);
            if (session != null)
            {
                UserInfo userInfo = mSessionUserMap.get(session.getID());
                if (userInfo != null)
                {
                    // The used time is refreshed only when a user was found, so failed look-ups do
                    // not keep a session alive.
                    session.updateUsedTime();
                    return userInfo;
                }
                else
                {
                    mLogger
                        .logMessage(
                                    Level.WARNING,
                                    FlowManager
                                        .generateLogString(
                                                           "Validate User Session",
                                                           "Good session ID, but no associated user.  Unknown state."));
                    throw new AccessException("No user for session");
                }
            }
            else
            {
                mLogger
                    .logMessage(
                                Level.WARNING,
                                FlowManager
                                    .generateLogString("Validate Session",
                                                       "Invalid session ID:" +
                                                               sessionID +
                                                               " ; Access rejected"));
                throw new AccessException("Invalid session");
            }
        }
    }

    public UserInfo getUserInfoForID(String userID)
    {
        synchronized (getGlobalSynchronizationObject())
        {
            return mUserMap.get(userID);
        }
    }

    // Util function for restoring user,session maps to a previous state
    public void resetUserAndSessionMaps(Map<String, UserInfo> userMap,
                                        Map<String, AbstractUserSession> sessionMap)
    {
        // Clears all four maps and rebuilds them from the given values, so no old entry survives;
        // the keys of the passed maps are ignored and taken again from each object.
        synchronized (getGlobalSynchronizationObject())
        {
            mUserMap.clear();
            mSessionMap.clear();
            mUserSessionMap.clear();
            mSessionUserMap.clear();

            for (Iterator<UserInfo> iter = userMap.values().iterator(); iter
                .hasNext();)
            {
                UserInfo userInfo = iter.next();

                // Users are loaded before sessions because each session's user is looked up in the
                // rebuilt mUserMap below.
                mUserMap.put(userInfo.getUserID(), userInfo);
            }

            for (Iterator<AbstractUserSession> sessionIter = sessionMap.values()
                .iterator(); sessionIter.hasNext();)
            {
                AbstractUserSession session = sessionIter.next();
                mSessionMap.put(session.getSessionID(), session);
                if (limitToOneSessionPerUser())
                    mUserSessionMap.put(session.getUserID(), session);

                // A session whose user is not in userMap is still added, mapped to a null user,
                // and getUserForSession would then reject it.
                UserInfo user = mUserMap.get(session.getUserID());
                mSessionUserMap.put(session.getSessionID(), user);
            }
        }
    }

    /**
     * With one session per user, an existing session is returned as it is and no new one is made
     * or logged; otherwise createNewSession builds one, which is added to the maps, passed to the
     * cluster hook and logged, or null is returned when it fails.
     */
    public AbstractUserSession createSession(FlowManager manager, UserInfo user)
    {
        synchronized (getGlobalSynchronizationObject())
        {
            boolean onePerUser = false;
            if (limitToOneSessionPerUser())
            {
                onePerUser = true;
                AbstractUserSession existingSession = mUserSessionMap
                    .get(user.getUserID());
                if (existingSession != null)
                    return existingSession;
            }

            AbstractUserSession session = createNewSession(manager, user);
            if (session != null)
            {
                mSessionUserMap.put(session.getSessionID(), user);
                mSessionMap.put(session.getSessionID(), session);

                // The user-to-session entry is written only in one-per-user mode, so
                // mUserSessionMap stays empty otherwise.
                if (onePerUser)
                    mUserSessionMap.put(user.getUserID(), session);

                // Lets a clustered server persist the new session; it runs only after the local
                // maps were updated.
                if (isClusteringServer())
                    mClusterSupport.persistSessionHook(user, session);

                mLogger
                    .logMessage(Level.INFO,
                                FlowManager.generateLogString("Create Session",
                                                              "User logged on: " +
                                                                      user
                                                                          .getUserID()));

                return session;
            }
            else
            {
                mLogger.logMessage(
                                   Level.WARNING,
                                   FlowManager.generateLogString(
                                                                 "Create Session",
                                                                 "User failed to create session: " +
                                                                         user
                                                                             .getUserID()));

                return null;
            }
        }
    }

    /**
     * Default is one session per user, which also makes canRemoveSession refuse every termination.
     */
    protected boolean limitToOneSessionPerUser()
    {
        return true;
    }

    protected abstract AbstractUserSession createNewSession(FlowManager manager,
                                                            UserInfo user);

    protected boolean canRemoveSession(AbstractUserSession session)
    {
        return !limitToOneSessionPerUser();
    }

    /**
     * Returns true when the session was ended or kept on purpose, false when the ID is unknown or
     * had no user; when the user's last session ends, notifyUnusedUser drops the cached user.
     */
    public boolean terminateSession(FlowManager manager, String sessionID)
    {
        synchronized (getGlobalSynchronizationObject())
        {
            AbstractUserSession session = mSessionMap.get(sessionID);

            if (session != null)
            {
                // In one-per-user mode the base never removes the session and reports success, so
                // the same session is reused on the next login.
                if (!canRemoveSession(session))
                    return true; // Keep the session around for use next time

                mSessionMap.remove(sessionID);
                UserInfo info = mSessionUserMap.get(sessionID);

                if (info != null)
                {
                    mSessionUserMap.remove(sessionID);

                    boolean stillInUse = false;
                    // Linear scan over the remaining sessions; the user is still in use if any of
                    // them belongs to the same user ID.
                    for (Iterator<UserInfo> iter = mSessionUserMap.values()
                        .iterator(); iter.hasNext();)
                    {
                        UserInfo userInfo = iter.next();
                        if (userInfo.getUserID().equals(info.getUserID()))
                            stillInUse = true;
                    }

                    if (!stillInUse)
                        notifyUnusedUser(info);

                    mLogger
                        .logMessage(Level.INFO,
                                    FlowManager
                                        .generateLogString("Terminate Session",
                                                           "User logged off: " +
                                                                   sessionID +
                                                                   ":" +
                                                                   info.getUserID()));
                    return true;
                }
                else
                    mLogger.logMessage(
                                       Level.WARNING,
                                       FlowManager.generateLogString(
                                                                     "Terminate Session",
                                                                     "Missing User info for session: " +
                                                                             sessionID));
            }

            // Reached both for an unknown session ID and when the session's user info was missing;
            // in the latter case the session was already removed from mSessionMap.
            return false;
        }
    }

    /**
     * Checks the cache first and returns the cached user when the stored password equals the given
     * one, null passwords included; otherwise validateUser decides, and on success a fresh
     * UserInfo replaces any cached entry. Returns null on failure.
     */
    public UserInfo getUser(String userID, String password)
    {
        synchronized (getGlobalSynchronizationObject())
        {
            String canonicalUserID = getCanonicalUserID(userID);
            UserInfo info = mUserMap.get(canonicalUserID);
            if (info != null && Objects.equals(info.getPassword(), password))
                return info;

            // The base validateUser always returns false, so unless a subclass overrides it only
            // cached users can log in here.
            boolean validated = validateUser(canonicalUserID, password);
            if (!validated)
                return null;

            boolean isAdministrator = isUserIDAdministrator(canonicalUserID);
            // The administrator flag is worked out again at each successful validation, so a
            // changed role shows on the next login that misses the cache.
            info = new UserInfo(canonicalUserID, password, isAdministrator);
            mUserMap.put(canonicalUserID, info);
            return info;
        }
    }

    protected boolean isUserIDAdministrator(String canonicalUserID)
    {
        return false;
    }

    public String getCanonicalUserID(String userID)
    {
        return userID; // Override to map userID to a canonical ID
    }

    /**
     * Called when a user's last session ends; the next getUser call must validate that user again.
     */
    public void notifyUnusedUser(UserInfo info)
    {
        synchronized (getGlobalSynchronizationObject())
        {
            mUserMap.remove(info.getUserID());
        }
    }

    public ClientLogger getClientLog()
    {
        return mLogger;
    }

    public int getMaxRunningFlowLimit()
    {
        return 0;
    }

    public long getFileTriggerPeriod()
    {
        return 81000L;
    }

    public long getFileConditionPeriod()
    {
        return 30 * 1000; // Every 30 seconds
    }

    /**
     * Used by addFlowHistoryItem as the number of records kept per flow; the new record counts
     * toward it.
     */
    protected int getMaxHistoriesPerFlow()
    {
        return 5; // Main object default
    }

    public int getMaxHistoryRecordsPerFlow()
    {
        return getMaxHistoriesPerFlow();
    }

    public boolean isClusteringServer()
    {
        return mClusterSupport != null;
    }

    /**
     * Any clustered server counts as job-direct here, so jobs and kills go through ClusterSupport
     * unless a subclass overrides this.
     */
    public boolean isJobDirectClusteringServer()
    {
        return isClusteringServer();
    }

    public boolean doJobsRunSeparately()
    {
        return false;
    }

    /**
     * The manager is passed on to ClusterSupport too, so both hold the same FlowManager; it must
     * be set before any call that logs through getFlowManager.
     */
    public void setFlowManager(FlowManager manager)
    {
        mFlowManager = manager;
        if (mClusterSupport != null)
            mClusterSupport.setManager(mFlowManager);
    }

    public FlowManager getFlowManager()
    {
        return mFlowManager;
    }

    public ClusterSupport getClusteringServer()
    {
        return mClusterSupport;
    }

    /**
     * A server without clustering is its own master; a clustered one asks ClusterSupport.
     */
    public boolean isMaster()
    {
        if (!isClusteringServer())
            return true;

        return mClusterSupport.isMasterServer();
    }

    public String getWorkerNodePrintString()
    {
        return "Main server";
    }

    public void restoreRunningJobState(List<RunningFlow> runningFlows)
    {
    }

    /**
     * Shutdown is queued, so every action queued before it still runs; when the worker reaches it,
     * the thrown InterruptedException ends the thread.
     */
    public void shutdown(long timeoutMS)
    {
        addToAsyncQueue(new ShutdownAction(this));
    }

    public int getErrorStreamData(String flowID,
                                  String instanceID,
                                  String uniqueSubitemID,
                                  long startPos,
                                  int maxCharacters,
                                  StringBuffer buffer)
    {
        return -1;
    }

    public int getOutputStreamData(String flowID,
                                   String instanceID,
                                   String uniqueSubitemID,
                                   long startPos,
                                   int maxCharacters,
                                   StringBuffer buffer)
    {
        return -1;
    }

    public Map<String, Long> getRendererAvailability()
    {
        return new HashMap<String, Long>();
    }

    public Collection<JobRendererInfo> getJobRendererSnapshots()
    {
        return new ArrayList<JobRendererInfo>();
    }

    public void loseMastership()
    {
    }

    /**
     * Resets the instance-ID counter; the next getNewFlowInstanceID then follows only the clock.
     */
    public void assumeMastership()
    {
        mLastAssignedInstanceID = 0;
    }

    public boolean isFullPersistenceRequired()
    {
        return false;
    }

    ////////////////////////////////////////////////////////////////////////
    //
    // All methods below here process using async write policy.
    //
    ////////////////////////////////////////////////////////////////////////

    public void addToAsyncQueue(PersistenceAction action)
    {
        // Enqueues for the worker thread; if the caller is interrupted while waiting, the action
        // is dropped after an INFO log and never runs.
        try
        {
            mAsyncQueue.put(action);
        } catch (InterruptedException e)
        {
            mLogger.logMessage(Level.INFO, e);
        }
    }

    /**
     * Each async method below only wraps its arguments in an action whose execute calls the
     * matching synchronous method later on the worker thread; the boolean forms always return
     * true, before the work has run.
     */
    public void addFlowHistoryItemAsync(TopLevelFlow flow, FlowHistory history)
    {
        addToAsyncQueue(new HistorySaveAction(this, flow, history));
    }

    public boolean saveFlowDefinitionAsync(TopLevelFlow newFlow)
    {
        addToAsyncQueue(new FlowSaveAction(this, newFlow));
        return true;
    }

    public void saveCalendarAsync(PredefinedCalendar newSchedule)
    {
        addToAsyncQueue(new CalendarSaveAction(this, newSchedule));
    }

    public boolean deleteFlowAsync(TopLevelFlow flow)
    {
        addToAsyncQueue(new FlowDeleteAction(this, flow));
        return true;
    }

    public void saveFlowInstanceAsync(FlowInstance instance)
    {
        addToAsyncQueue(new FlowInstanceSaveAction(this, instance));
    }

    public void saveRunningFlowInstanceAsync(FlowInstance flowInstance)
    {
        addToAsyncQueue(new RunningFlowInstanceSaveAction(this, flowInstance));
    }

    public void removeRunningFlowInstanceAsync(String flowInstanceID)
    {
        addToAsyncQueue(new RunningFlowInstanceDeleteAction(this,
                                                            flowInstanceID));
    }

    public void saveUsedTimesAsync(String flowID, Map<String, Long> usedTimes)
    {
        addToAsyncQueue(new UsedTimesSaveAction(this, flowID, usedTimes));
    }

    /**
     * Unit of work for the async queue; execute runs on the worker thread, and throwing
     * InterruptedException from it stops that thread.
     */
    abstract static class PersistenceAction
    {
        public PersistenceAction(ExecutionProvider provider)
        {
            mProvider = provider;
        }

        public abstract void execute() throws InterruptedException;

        protected ExecutionProvider mProvider;
    }

    static class FlowSaveAction
        extends PersistenceAction
    {
        public FlowSaveAction(ExecutionProvider provider, TopLevelFlow flow)
        {
            super(provider);
            mFlow = flow;
        }

        public void execute() throws InterruptedException
        {
            mProvider.saveFlowDefinition(mFlow);
        }

        private TopLevelFlow mFlow;
    }

    /**
     * Holds the map reference as passed; the map is read only when the action runs, so changes to
     * it before then are written.
     */
    static class UsedTimesSaveAction
        extends PersistenceAction
    {
        public UsedTimesSaveAction(ExecutionProvider provider,
                                   String flowID,
                                   Map<String, Long> usedTimes)
        {
            super(provider);
            mFlowID = flowID;
            mUsedTimes = usedTimes;
        }

        public void execute() throws InterruptedException
        {
            mProvider.saveUsedTimes(mFlowID, mUsedTimes);
        }

        String mFlowID;
        Map<String, Long> mUsedTimes;
    }

    static class FlowInstanceSaveAction
        extends PersistenceAction
    {
        public FlowInstanceSaveAction(ExecutionProvider provider,
                                      FlowInstance instance)
        {
            super(provider);
            mInstance = instance;
        }

        public void execute() throws InterruptedException
        {
            mProvider.saveFlowInstance(mInstance);
        }

        private FlowInstance mInstance;
    }

    static class RunningFlowInstanceDeleteAction
        extends PersistenceAction
    {
        public RunningFlowInstanceDeleteAction(ExecutionProvider provider,
                                               String instanceID)
        {
            super(provider);
            mInstanceID = instanceID;
        }

        public void execute() throws InterruptedException
        {
            mProvider.removeRunningFlowInstance(mInstanceID);
        }

        private String mInstanceID;
    }

    /**
     * Gathers a snapshot from the FlowManager and passes it to the provider's maintenance hooks;
     * it is queued by performOnTheFlyPersistedDataCleanup.
     */
    static class MaintenanceAction
        extends PersistenceAction
    {
        public MaintenanceAction(ExecutionProvider provider)
        {
            super(provider);
        }

        public void execute() throws InterruptedException
        {
            mProvider.getFlowManager().getLogger().logMessage(Level.INFO,
                                                              "Performing disk maintenance (Start)");
            long time = System.currentTimeMillis();

            Map<String, Map<String, Long>> usedTimeMap = null;
            Collection<FlowInstance> instances = new ArrayList<FlowInstance>();
            List<TopLevelFlow> allFlows = new ArrayList<TopLevelFlow>();
            Set<String> validFlowIDs = new HashSet<String>();

            // Only the snapshot is taken under the FlowManager lock; the slower disk work below
            // runs after the lock is released. The hooks are then called through a cast to
            // ExecutionProviderBase, so the provider must be one.
            synchronized (mProvider.getFlowManager())
            {
                usedTimeMap = mProvider.getFlowManager()
                    .getUseTimeTriggermap();

                Collection<RunningFlow> rFlows = mProvider.getFlowManager()
                    .getLiveRunningFlows();
                for (RunningFlow runningFlow : rFlows)
                {
                    // Each live running flow becomes a FlowInstance with a history built from its
                    // current state, giving updateRunningFlowInstances data that does not depend
                    // on the live objects.
                    FlowInstance flowInstance = new FlowInstance(runningFlow
                        .getFlow(), new FlowHistory(runningFlow,
                                                    mProvider
                                                        .getFlowManager()
                                                        .getLogger()));
                    instances.add(flowInstance);
                }

                for (TopLevelFlow flow : mProvider.getFlowManager()
                    .getAllFlows())
                {
                    // Flows are copied so later disk work reads a fixed snapshot, and their IDs
                    // become the set that removeDeadFlowPersistence treats as still valid.
                    allFlows.add(flow.copy(true));
                    validFlowIDs.add(flow.getID());
                }
            }
            ((ExecutionProviderBase) mProvider).updateUsedTimes(usedTimeMap);
            ((ExecutionProviderBase) mProvider)
                .updateRunningFlowInstances(instances);
            ((ExecutionProviderBase) mProvider)
                .updatePersistedFlowDefinitions(allFlows);
            ((ExecutionProviderBase) mProvider)
                .removeDeadFlowPersistence(validFlowIDs);
            ((ExecutionProviderBase) mProvider).miscellanousMaintenance();

            mProvider
                .getFlowManager()
                .getLogger()
                .logMessage(
                            Level.INFO,
                            "Performing disk maintenance (End).  Time elapsed: " +
                                    (System.currentTimeMillis() - time) + "ms");
        }
    }

    static class RunningFlowInstanceSaveAction
        extends PersistenceAction
    {
        public RunningFlowInstanceSaveAction(ExecutionProvider provider,
                                             FlowInstance instance)
        {
            super(provider);
            mInstance = instance;
        }

        public void execute() throws InterruptedException
        {
            mProvider.saveRunningFlowInstance(mInstance);
        }

        private FlowInstance mInstance;
    }

    static class FlowDeleteAction
        extends PersistenceAction
    {
        public FlowDeleteAction(ExecutionProvider provider, TopLevelFlow flow)
        {
            super(provider);
            mFlow = flow;
        }

        public void execute() throws InterruptedException
        {
            mProvider.deleteFlow(mFlow);
        }

        private TopLevelFlow mFlow;
    }

    static class CalendarSaveAction
        extends PersistenceAction
    {
        public CalendarSaveAction(ExecutionProvider provider,
                                  PredefinedCalendar cal)
        {
            super(provider);
            mCalendar = cal;
        }

        public void execute() throws InterruptedException
        {
            mProvider.saveCalendar(mCalendar);
        }

        private PredefinedCalendar mCalendar;
    }

    static class HistorySaveAction
        extends PersistenceAction
    {
        public HistorySaveAction(ExecutionProvider provider,
                                 TopLevelFlow flow,
                                 FlowHistory history)
        {
            super(provider);
            mFlow = flow;
            mHistory = history;
        }

        public void execute() throws InterruptedException
        {
            mProvider.addFlowHistoryItem(mFlow, mHistory);
        }

        private TopLevelFlow mFlow;
        private FlowHistory mHistory;
    }

    /**
     * Marker action: it holds no data and exists to end the worker thread once it reaches the head
     * of the queue.
     */
    static class ShutdownAction
        extends PersistenceAction
    {
        public ShutdownAction(ExecutionProvider provider)
        {
            super(provider);
        }

        public void execute() throws InterruptedException
        {
            // Thrown on purpose; the worker loop catches it, logs it at INFO and returns.
            throw new InterruptedException("Normal shutdown of async write queue");
        }
    }

    /**
     * Separator between key and value in persisted used-time entries; restoreUsedTimeMap splits on
     * it, so keys that contain it cannot be read back.
     */
    protected static final String EQ = "=";
}
