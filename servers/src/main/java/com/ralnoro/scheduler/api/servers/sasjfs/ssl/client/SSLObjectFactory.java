/*
 * Wraps the static JSSE getInstance lookups for SSL contexts, key and trust manager factories and
 * key stores in instance methods.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.ssl.client;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Creates the JSSE objects the builders set up, by protocol, algorithm or store type name.
 */
class SSLObjectFactory {
    /**
     * Each method returns a new object for the given name that still needs initializing or
     * loading, and throws when no installed provider supports that name.
     */
    public SSLContext getSSLContext(String protocol) throws NoSuchAlgorithmException {
        return SSLContext.getInstance(protocol);
    }

    public KeyManagerFactory getKeyManagerFactory(String algorithm) throws NoSuchAlgorithmException {
        return KeyManagerFactory.getInstance(algorithm);
    }

    public TrustManagerFactory getTrustManagerFactory(String algorithm) throws NoSuchAlgorithmException {
        return TrustManagerFactory.getInstance(algorithm);
    }

    public KeyStore getKeyStore(String type) throws KeyStoreException {
        return KeyStore.getInstance(type);
    }
}
