package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.session.SessionContextInterface;

/**
 * The metadata connection that MetaUtilities uses for the calls that take none: object store,
 * repository id and session (the factory it is given is not kept).
 */
public class MetaUtilitiesContext {
    private final MdObjectStore m_store;
    private final String m_repositoryId;
    private final SessionContextInterface m_session;

    public MetaUtilitiesContext(MdFactory factory, MdObjectStore store, String repositoryId, SessionContextInterface session) {
        m_store = store;
        m_repositoryId = repositoryId;
        m_session = session;
    }
    public MdObjectStore getStore() {
        return m_store;
    }
    public String getRepositoryId() {
        return m_repositoryId;
    }
    public SessionContextInterface getSessionContext() {
        return m_session;
    }
}
