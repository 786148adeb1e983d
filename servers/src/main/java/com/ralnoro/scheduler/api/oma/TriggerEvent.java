package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;

/**
 * What starts a deployed flow on its scheduler: a trigger event of the model, or a plain request
 * of a type such as "RunNow" or "Manual" under a display name.
 */
public class TriggerEvent {
    private final TriggerEventInfo m_info;
    private final Scheduler m_scheduler;

    /** A trigger with no event, of the type given. */
    public TriggerEvent(Scheduler scheduler, String displayName, String type) {
        m_scheduler = scheduler;
        m_info = new TypedInfo(type, scheduler == null ? null : scheduler.getServerComponent());
        m_info.setName(displayName);
    }

    public TriggerEvent(TriggerEventInfo info, Scheduler scheduler, MdObjectStore store, String repos) {
        m_info = info;
        m_scheduler = scheduler;
    }

    public TriggerEventInfo getInfo() {
        return m_info;
    }

    public Scheduler getScheduler() {
        return m_scheduler;
    }

    /** A trigger event of the model whose type is given rather than taken from its event. */
    private static class TypedInfo extends TriggerEventInfo {
        private static final long serialVersionUID = 1L;

        TypedInfo(String type, SchedulerServerInfo scheduler) {
            super(null, scheduler);
            typeDataBinding = type;
        }
    }
}
