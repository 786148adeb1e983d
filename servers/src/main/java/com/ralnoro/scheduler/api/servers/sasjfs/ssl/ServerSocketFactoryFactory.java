package com.ralnoro.scheduler.api.servers.sasjfs.ssl;

/**
 * Hands out the plain (non-SSL) server socket factory.
 */
class ServerSocketFactoryFactory {
    /**
     * Returns the platform's default server socket factory
     */
    public javax.net.ServerSocketFactory getInstance() {
        return javax.net.ServerSocketFactory.getDefault();
    }
}
