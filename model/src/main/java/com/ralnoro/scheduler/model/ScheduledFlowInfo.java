package com.ralnoro.scheduler.model;

import java.io.Serializable;

/**
 * A flow as a scheduling server holds it: its name, the id the server knows its definition by
 * and the user it is scheduled as. The server triggers, deletes, holds,
 * releases and kills a scheduled flow through that one definition id. Its text form is the name.
 */
public class ScheduledFlowInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String nameDataBinding;
	protected String scheduleDefinitionIdDataBinding;
	protected String scheduledUserIdDataBinding;

	public ScheduledFlowInfo(String name, String scheduleDefinitionId, String scheduledUserId, String triggerId) {
		nameDataBinding = name;
		scheduleDefinitionIdDataBinding = scheduleDefinitionId;
		scheduledUserIdDataBinding = scheduledUserId;
	}

	public String getName() {
		return nameDataBinding;
	}

	public String getScheduleDefinitionIdDataBinding() {
		return scheduleDefinitionIdDataBinding;
	}

	/** The id to trigger or delete the flow by: its definition id. */
	public String getFlowDefinitionIdDataBinding() {
		return scheduleDefinitionIdDataBinding;
	}

	/** The id to hold, release or kill the flow by: its definition id. */
	public String getScheduleIdDataBinding() {
		return scheduleDefinitionIdDataBinding;
	}

	public String getScheduledUserIdDataBinding() {
		return scheduledUserIdDataBinding;
	}

	@Override
	public String toString() {
		return nameDataBinding;
	}
}
