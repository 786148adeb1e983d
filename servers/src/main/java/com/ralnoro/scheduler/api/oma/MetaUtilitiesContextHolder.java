package com.ralnoro.scheduler.api.oma;

/**
 * Holds the MetaUtilitiesContext that was published last. It is shared by all threads, so work
 * handed to another thread sees the same connection.
 */
public class MetaUtilitiesContextHolder {
    private static volatile MetaUtilitiesContext m_context;

    public static void setMetaUtilitiesContext(MetaUtilitiesContext context) {
        m_context = context;
    }
    public static MetaUtilitiesContext getMetaUtilitiesContext() {
        return m_context;
    }
}
