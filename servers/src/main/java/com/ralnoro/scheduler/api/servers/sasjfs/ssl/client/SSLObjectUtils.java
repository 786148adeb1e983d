package com.ralnoro.scheduler.api.servers.sasjfs.ssl.client;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Thin wrappers over the JSSE init and getter calls, so the builders route every setup step
 * through one object.
 */
class SSLObjectUtils {
    /**
     * Initializes a trust manager factory with a server trust keystore
     */
    public void trustFactoryManagerInit(TrustManagerFactory trustManagerFactory, KeyStore keyStore)
            throws KeyStoreException {
        trustManagerFactory.init(keyStore);
    }

    /**
     * Initializes a key manager factory with a keystore and its password
     */
    public void keyFactoryManagerInit(KeyManagerFactory keyManagerFactory, KeyStore keyStore, char[] password)
            throws KeyStoreException {
        // UnrecoverableKeyException and NoSuchAlgorithmException are wrapped in a
        // KeyStoreException. Only KeyStoreException reaches the caller.
        try {
            keyManagerFactory.init(keyStore, password);
        } catch (UnrecoverableKeyException e) {
            throw new KeyStoreException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreException(e);
        }
    }

    /**
     * Initializes an ssl context
     */
    public void sslContextInit(SSLContext sslContext, TrustManager[] trustManagers) throws KeyManagementException {
        // Null key managers mean this context presents no certificate of its own. A null random
        // source picks the default.
        sslContext.init(null, trustManagers, null);
    }

    /**
     * Initializes an ssl context
     */
    public void sslContextInit(SSLContext sslContext, KeyManager[] keyManagers) throws KeyManagementException {
        // Null trust managers and random source make the context fall back to the installed
        // defaults for both.
        sslContext.init(keyManagers, null, null);
    }

    /**
     * Fetches the trust managers
     */
    public TrustManager[] getTrustManagerFactoryTrustManagers(TrustManagerFactory trustManagerFactory) {
        return trustManagerFactory.getTrustManagers();
    }

    /**
     * Fetches the key managers
     */
    public KeyManager[] getKeyManagerFactoryKeyManagers(KeyManagerFactory keyManagerFactory) {
        return keyManagerFactory.getKeyManagers();
    }

    /**
     * Fetches the socket factory from the ssl context
     */
    public SSLSocketFactory getSSLContextSocketFactory(SSLContext sslContext) {
        return sslContext.getSocketFactory();
    }

    /**
     * Fetches the server socket factory from the ssl context
     */
    public SSLServerSocketFactory getSSLServerContextSocketFactory(SSLContext sslContext) {
        return sslContext.getServerSocketFactory();
    }

    /**
     * Loads an in memory representation of the keystore
     */
    public void keyStoreLoad(KeyStore keyStore, InputStream inputStream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        // A null stream initializes an empty store. With a null password the store's integrity is
        // not checked.
        keyStore.load(inputStream, password);
    }
}
