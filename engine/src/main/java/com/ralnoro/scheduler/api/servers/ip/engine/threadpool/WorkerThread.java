package com.ralnoro.scheduler.api.servers.ip.engine.threadpool;

/**
 * invisible thread used to perform work (typically things that couldn't be
 * performed synchronously)
 */
final class WorkerThread extends Thread implements WorkerThreadInterface
{

	private Object          _lock        = new Object();
	private Runnable        _currentWork;
	private boolean         _dying;
	private ThreadPool _myPool;

	public WorkerThread(ThreadPool myPool, String name)
	{
		super(name);
		// Daemon, so an idle worker does not keep the JVM running.
		this.setDaemon(true);
		// Must be assigned before start(), because run can reach the pool as soon as the thread
		// starts.
		_myPool     = myPool;
		start();
	}

   /**
 	* assign work to be performed asynchronously.
    * the caller is responsible for the logistics of dealing with
    * any completion notification by having whatever task is executed
    * notify a specific Object, and waiting for that when necessary.
 	*/
	public void executeAsynchronously(Runnable work)
	{
		synchronized(_lock)
		{
			// Replaces any work already set without waiting. notifyAll wakes both the worker and
			// any thread in waitForWorkToComplete.
			_currentWork = work;
			_lock.notifyAll();
		}
	}
	
   /**
 	* blocks the caller until the previously assigned work (or whatever
    * work is currently being performed at the time of the call)
 	* completes - no matter how long this might take.
    *
    * if the previouswork has already completed (whatever was current when
    * the thread was created, etc) this just returns immediately.
    *
    * @param previousWorkAssignment the object reference used in the previous
    *    call to the executeAsynch method for this thread
 	*/
	public void waitForWorkToComplete(Runnable previousWorkAssignment)
	{
		if(previousWorkAssignment==null) return;

		try
		{
			synchronized(_lock)
			{
				// Compares by identity, so this returns once the worker clears the slot or another
				// task replaces it. An interrupt ends the wait early and the interrupt status is restored.
				while( _currentWork == previousWorkAssignment )
				{
					_lock.wait();
				}
			}
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
   

   /**
 	* blocks the caller until the previously assigned work (or whatever
    * work is currently being performed at the time of the call)
 	* completes - or whatever shorter amount of time specified.
    *
    * if the previouswork has already completed (whatever was current when
    * the thread was created, etc) this just returns immediately.
    *
    * avoid use of this!!  caller is reponsible for figuring out how long
    * it took the work to actually execute  (supposing that might even
    * be logically possible)
    *
    * @param previousWorkAssignment the object reference used in the previous
    *    call to the executeAsynch method for this thread
    * @param timeoutMSec time length (in milliseconds) to wait before assuming
    *    the task has completed. 
    *
 	*/
	public void waitForWorkToComplete(Runnable previousWorkAssignment,long timeoutMSec)
	{
		if(previousWorkAssignment==null) return;

		try
		{
			synchronized(_lock)
			{
				long now = now();
				long expire = now + timeoutMSec;
				 
				while( _currentWork == previousWorkAssignment &&
 						 now < expire )
				{
					// wait(0) would wait forever, so each wait lasts at least 1 ms. A timeout of
					// zero or less returns at once, as does one so large that now + timeoutMSec
					// overflows.
					long waitTime = Math.max(1,expire - now);

					_lock.wait(waitTime);

					now = now();
				}
			}
		}
		catch(InterruptedException e) {}
	}

	private static long now() { return System.currentTimeMillis(); }
	
	private void waitForNewWork()
	{
		try
		{
			synchronized(_lock)
			{
				// Leaves on new work or a termination request. An interrupt also leaves with no
				// work, which makes run exit and report the worker sick.
				while( _currentWork == null &&
						 !_dying )
				{
					_lock.wait();
				}
			}
		}
		catch(InterruptedException e) {}
	}

	private void doCurrentWorkNow()
	{
		if(_currentWork != null)
		{
			try
			{
				// Throwable is caught so a failing task does not end the worker. The task's
				// toString may itself throw, hence the inner guard.
				_currentWork.run();
			}
			catch(Throwable t)
			{
				StringBuffer msg = new StringBuffer(200);
				msg.append("**\n** client of THREAD POOL threw unexpected exception\n** (work item.toString(): ");
				try
				{
					msg.append(_currentWork.getClass()).append(" - ").append(_currentWork);
					msg.append(")");
				}
				catch(RuntimeException e)
				{
					msg.append("--worker toString() threw exception too [").append(e).append("]");
				}
				System.err.println(msg);
				t.printStackTrace();
														 
			}

			synchronized(_lock)
			{
				// Cleared and announced under the lock so waiters see completion before the pool
				// is told this worker is free.
				_currentWork = null;
				_lock.notifyAll();
			}
			_myPool.readyForNewAssignment(this);
		}
	}

	public void run()
	{
		while(true)
		{
			waitForNewWork();
			if( _currentWork != null )
			{
				doCurrentWorkNow();
			}
			else
			{
				// nothing to do... shut down
				break;
			}
		}
		// A worker that exits without a termination request, for example after an interrupt,
		// reports itself to the pool.
		if(!_dying)
		{
			this._myPool.workerPhonesInSick(this);
		}
	}
	
	//
	//- package scope, so only manager can use this
	//
	void terminateWhenCurrentWorkCompletes()
	{
		synchronized(_lock)
		{
			// A busy worker finishes its task first. With _dying set, the next waitForNewWork
			// returns with no work and the loop ends.
			_dying = true;
			_lock.notifyAll();
		}
	}
}
