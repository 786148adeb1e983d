package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * DeferredManagerAction provides the base for asynchronous FlowManager actions.
 * Essentially a variant of the command pattern.
 */
public abstract class DeferredManagerAction {

	protected FlowManager mManager;
	
	/**
	 * The manager is stored so that subclasses can act on it when execute runs later.
	 */
	public DeferredManagerAction(FlowManager manager) {
		super();
		mManager = manager;
	}
	
	/**
	 * Performs the deferred action.
	 * 
	 * @throws InterruptedException Raised for thread interruptions
	 */
	public abstract void execute() throws InterruptedException;
}
