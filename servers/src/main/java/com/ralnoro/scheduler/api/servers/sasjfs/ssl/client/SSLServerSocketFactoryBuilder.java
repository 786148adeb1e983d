/*
 * Builds an SSLServerSocketFactory whose context presents a server certificate from a key store.
 * getInstance hands out a fresh settings object, and its chained setters override the defaults.
 * build obtains the SSL context, key manager factory and key store through SSLObjectFactory, and
 * loads the store from a file when a path is set. It then initialises the key managers with the
 * same password and returns the context's server socket factory.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.ssl.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Simplifies the setup of an SSLServerSocketFactory
 */
public class SSLServerSocketFactoryBuilder {

    /**
     * The default ssl protocol
     */
    public static final String SSL_PROTOCOL_DEFAULT = "TLSv1.2";

    //utility classes to compose with
    private final SSLObjectFactory sslObjectFactory = new SSLObjectFactory();

    private final SSLObjectUtils sslObjectUtils = new SSLObjectUtils();

    private final FileStreamFactory fileStreamFactory = new FileStreamFactory();

    /**
     * Returns a new builder instance
     */
    public Instance getInstance() {
        return new Instance();
    }

    /**
     * An inner class, so each settings object reaches the enclosing builder's helpers. Settings
     * live per Instance, so two builds from one builder share no values.
     */
    public class Instance {

        private String sslProtocol = SSL_PROTOCOL_DEFAULT;

        /**
         * Defaults are read when the Instance is created; a setter passed null replaces them with
         * null.
         */
        private String sslKeyManagerAlgorithm = KeyManagerFactory.getDefaultAlgorithm();

        private String sslKeyStoreType = KeyStore.getDefaultType();

        private String sslKeyStorePath = null;

        private String sslKeyStorePassword = null;

        private Instance() {
        }

        public Instance sslProtocol(String sslProtocol) {
            this.sslProtocol = sslProtocol;
            return this;
        }

        public Instance sslKeyManagerAlgorithm(String sslKeyManagerAlgorithm) {
            this.sslKeyManagerAlgorithm = sslKeyManagerAlgorithm;
            return this;
        }

        public Instance sslKeyStoreType(String sslKeyStoreType) {
            this.sslKeyStoreType = sslKeyStoreType;
            return this;
        }

        public Instance sslKeyStorePath(String sslKeyStorePath) {
            this.sslKeyStorePath = sslKeyStorePath;
            return this;
        }

        public Instance sslKeyStorePassword(String sslKeyStorePassword) {
            this.sslKeyStorePassword = sslKeyStorePassword;
            return this;
        }

        /**
         * Builds an SSLServerSocketFactory from the configured settings
         */
        public SSLServerSocketFactory build() throws IOException, NoSuchAlgorithmException, KeyStoreException,
                                                     CertificateException, KeyManagementException {
            SSLContext sslContext = sslObjectFactory.getSSLContext(sslProtocol);
            KeyManagerFactory keyManagerFactory = sslObjectFactory.getKeyManagerFactory(sslKeyManagerAlgorithm);
            KeyStore keyStore = sslObjectFactory.getKeyStore(sslKeyStoreType);

            if (sslKeyStorePath != null) {
                FileInputStream fileInputStream = fileStreamFactory.getInputStream(sslKeyStorePath);
                // A null password reaches KeyStore.load as null, which then loads the store
                // without checking its integrity.
                char[] sslKeyStorePasswordArray = sslKeyStorePassword != null ? sslKeyStorePassword.toCharArray() : null;
                try {
                    sslObjectUtils.keyStoreLoad(keyStore, fileInputStream, sslKeyStorePasswordArray);
                } finally {
                    // Closed in finally so the file handle is freed even when a wrong password or
                    // a bad format makes load throw.
                    fileInputStream.close();
                }
            }

            // The store password is reused to recover the private keys, so key entries must be
            // protected by that same password.
            sslObjectUtils.keyFactoryManagerInit(keyManagerFactory, keyStore,
                    sslKeyStorePassword != null ? sslKeyStorePassword.toCharArray() : null);
            // Only key managers are supplied; trust managers and randomness are null, so the
            // context uses the installed defaults for those.
            sslObjectUtils.sslContextInit(sslContext, sslObjectUtils.getKeyManagerFactoryKeyManagers(keyManagerFactory));

            return sslObjectUtils.getSSLServerContextSocketFactory(sslContext);
        }
    }
}
