package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Base for file-based run conditions. Subclasses test the file in isConditionSatisfied,
 * updateStatus caches the result, and canExecute reports only that cached value.
 */
public abstract class FileDependency extends RunCondition implements
        FileStatusListener {

    /**
     * Default path for this file.
     */
    private String mFilePath;

    /**
     * Determines if the trigger is valid only at the moment the state of this
     * condition switches between false to true.
     */
    private boolean mTriggerValidOnlyWhenStateChanges;

    /**
     * Read and written only under this object's lock.
     */
    private transient boolean mCachedStatus;

    /**
     * Both are negative, so they never equal a modification time from File.lastModified, which is
     * zero or more.
     */
    public static final int File_NoFile = -1;

    public static final int File_NotChecked = -2;

    protected static final String XML_FilePath_Tag = "FilePath";

    public static final String XML_TriggerRestriction_Tag = "RestrictTrigger";

    public FileDependency(String filePath, ClientLogger logger) {
        super(logger);
        mFilePath = filePath;
        mTriggerValidOnlyWhenStateChanges = false;
        mCachedStatus = false;
    }

    public FileDependency(ClientLogger logger) {
        super(logger);
        // Starts as an empty path. setFilePath ignores null, so the path never becomes null
        // through it.
        mFilePath = "";
        mTriggerValidOnlyWhenStateChanges = false;
        mCachedStatus = false;
    }

    /**
     * @return the name of the file.
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * @param filePath
     *            the name of the file.
     */
    public void setFilePath(String filePath) {
        if (filePath != null) {
            mFilePath = filePath;
        }
    }

    protected boolean fileExists(File f) {
        if (f.exists()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    protected long fileLength(File f) {
        return f.length();
    }

    protected long fileLastModified(File f) {
        return f.lastModified();
    }

    /**
     * If the underlying dependency allows for it, this method tries to indicate
     * that the condition represented by this file dependency should be
     * considered valid for the most recent version of this file to the extent
     * possible.
     * 
     * @param isTrigger
     *            True if the call comes from a trigger satisfying this run
     *            condition.
     */
    public void manuallyMakeConditionValid(boolean isTrigger) {
    }

    /**
     * Sets whether the trigger is valid only when the condition becomes
     * satisfied.
     */
    public void setTriggerRestriction(boolean validOnlyWhenConditionBecomesSatisfied) {
        mTriggerValidOnlyWhenStateChanges = validOnlyWhenConditionBecomesSatisfied;
    }

    public boolean getTriggerRestriction() {
        return mTriggerValidOnlyWhenStateChanges;
    }

    /**
     * Each subclass has a different way of evaluating a file dependency
     * condition. This method should be overridden to return true in case this
     * file dependency condition is satisfied.
     * 
     * @param outputDataChanged
     *            first element is set to whether the checked file data changed
     *            since the previous check.
     * 
     * @return Whether this condition is satisfied.
     */
    protected abstract boolean isConditionSatisfied(boolean[] outputDataChanged);

    /**
     * @see com.ralnoro.scheduler.api.servers.ip.engine.ExecutionItem#canExecute(com.ralnoro.scheduler.api.servers.ip.engine.FlowManager,
     *      java.util.Calendar, java.util.Map, java.util.Map,
     *      java.util.Calendar, boolean)
     */
    @Override
    public int canExecute(FlowManager manager, Calendar currentTime,
            Map<String, Long> usedTimes, Map<String, Long> outputUsedTimes,
            Calendar outputNextTriggerTime, boolean defaultValue) {
        // next check is due six hours from now
        if (outputNextTriggerTime != null) {
            // 1000*60*60*6 = 21,600,000 ms. Seconds and milliseconds are then cleared, so
            // 10:15:42.500 becomes 16:15:00.000.
            outputNextTriggerTime.setTimeInMillis(currentTime
                    .getTimeInMillis()
                    + 1000
                    * 60
                    * 60
                    * 6);
            outputNextTriggerTime.set(Calendar.SECOND, 0);
            outputNextTriggerTime.set(Calendar.MILLISECOND, 0);
            // Reading and setting the millis again makes the Calendar recompute its fields after
            // the set calls above.
            outputNextTriggerTime.setTimeInMillis(outputNextTriggerTime
                    .getTimeInMillis());
        }

        if (usedTimes != null) {
            // the condition has already been used for this time
            Long lastTimeObject = usedTimes.get(getID());

            // A use recorded at or after the current time blocks the condition whatever its cached
            // status, so each time is served at most once.
            if (lastTimeObject != null
                    && lastTimeObject >= currentTime.getTimeInMillis()) {
                return CanRunNow_NO;
            }
        }

        int i;
        synchronized (this) {
            // A use is recorded only when the condition is true.
            if (mCachedStatus && outputUsedTimes != null) {
                // remember the time this condition was used
                outputUsedTimes.put(getID(), currentTime.getTimeInMillis());
            }
            i = mCachedStatus ? CanRunNow_YES
                    : CanRunNow_NO;
        }
        return i;
    }

    public boolean updateStatus() {
        boolean[] outputDataChanged = new boolean[1];
        // The file is checked outside the lock. Only the cached status is updated under it.
        boolean currentState = isConditionSatisfied(outputDataChanged);

        synchronized (this) {
            if (mTriggerValidOnlyWhenStateChanges) {
                // if we are a trigger then we have to update the state only in
                // case information about the file has changed
                if (currentState) {
                    // An unchanged true result leaves the cache as it is. A trigger cleared by
                    // triggerHasBeenUsed stays off until the file data changes again.
                    if (outputDataChanged[0]) {
                        mLogger.logMessage(Level.FINEST, "File event state changed to true: " + toString());
                        mCachedStatus = true;
                    }
                } else {
                    // trigger conditions are also reported as false if the
                    // validity of the trigger expired
                    mCachedStatus = false;
                    mLogger.logMessage(Level.FINEST, "File event state changed to false: " + toString());
                }
            } else {
                // for run conditions we just set the current state
                mCachedStatus = currentState;
            }

            return mCachedStatus;
        }
    }

    /**
     * Walks nested RunConditions recursively and ignores other condition types. Results are
     * appended to the list, which is not cleared first.
     */
    public static void findAllFileDependencies(RunCondition condition,
            List<FileDependency> results) {
        if (condition instanceof FileDependency) {
            results.add((FileDependency) condition);
        } else if (condition instanceof RunConditions) {
            Iterator<RunCondition> iter = ((RunConditions) condition)
                    .getSubConditions().iterator();

            while (iter.hasNext()) {
                RunCondition subCondition = iter.next();

                findAllFileDependencies(subCondition, results);
            }
        }
    }

    @Override
    void findRequiredFileTimers(boolean timeIsDominant,
            List<FileStatusListener> results) {
        results.add(this);
    }

    @Override
    public void triggerHasBeenUsed() {
        // Only a restricted trigger is consumed by use. Otherwise the status stays until the next
        // updateStatus.
        if (getTriggerRestriction()) {
            synchronized (this) {
                mCachedStatus = false;
            }
        }
    }

}
