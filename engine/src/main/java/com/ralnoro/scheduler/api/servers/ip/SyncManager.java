package com.ralnoro.scheduler.api.servers.ip;

import java.util.HashMap;
import java.util.Map;

/**
 * Named lock objects shared in this JVM (flow IDs, instance IDs, persistence file names). Each
 * getSyncObject must be paired with a releaseSyncObject; a lock is dropped when nobody holds it.
 */
public class SyncManager {

	private static final SyncManager sInstance = new SyncManager();

	private final Map<String, Object> mLocks = new HashMap<String, Object>();
	private final Map<String, Integer> mCounts = new HashMap<String, Integer>();

	public static SyncManager getInstance() {
		return sInstance;
	}

	public synchronized Object getSyncObject(String key) {
		Object lock = mLocks.get(key);
		if (lock == null) {
			lock = new Object();
			mLocks.put(key, lock);
		}
		Integer count = mCounts.get(key);
		mCounts.put(key, count == null ? 1 : count + 1);
		return lock;
	}

	public synchronized void releaseSyncObject(String key) {
		Integer count = mCounts.get(key);
		if (count == null || count <= 1) {
			mCounts.remove(key);
			mLocks.remove(key);
		} else {
			mCounts.put(key, count - 1);
		}
	}
}
