package com.ralnoro.scheduler.api.servers.ip.engine.threadpool;

import java.util.ArrayList;
import java.util.List;

/**
 * The JVM's pool of worker threads: idle workers are reused, new ones made when none is idle.
 */
public class ThreadPool {

	private static final ThreadPool sInstance = new ThreadPool();

	private final List<WorkerThread> mIdle = new ArrayList<WorkerThread>();
	private final List<WorkerThread> mAll = new ArrayList<WorkerThread>();
	private boolean mShutdown;
	private int mCreated;

	public static ThreadPool instance() {
		return sInstance;
	}

	/**
	 * Runs work on a pooled thread.
	 * 
	 * @return the worker running it
	 */
	public synchronized WorkerThreadInterface executeAsynchronously(Runnable work) {
		WorkerThread worker;
		if (mIdle.isEmpty()) {
			worker = new WorkerThread(this, "Pool worker " + (++mCreated));
			mAll.add(worker);
		} else {
			worker = mIdle.remove(mIdle.size() - 1);
		}
		worker.executeAsynchronously(work);
		return worker;
	}

	/**
	 * Ends the idle workers now and the busy ones when their work completes.
	 */
	public synchronized void completeShutdown() {
		mShutdown = true;
		for (WorkerThread worker : mAll) {
			worker.terminateWhenCurrentWorkCompletes();
		}
		mIdle.clear();
		mAll.clear();
	}

	synchronized void readyForNewAssignment(WorkerThread worker) {
		if (mShutdown) {
			worker.terminateWhenCurrentWorkCompletes();
		} else {
			mIdle.add(worker);
		}
	}

	synchronized void workerPhonesInSick(WorkerThread worker) {
		mIdle.remove(worker);
		mAll.remove(worker);
	}
}
