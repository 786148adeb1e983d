/*
 * Builds an SSLSocketFactory for client connections that checks servers against a configurable
 * trust store. getInstance returns a fresh settings object whose chained setters override the
 * defaults. build obtains the SSL context, trust manager factory and store through
 * SSLObjectFactory, and loads the store from a file only when a path is set. It then feeds the
 * trust managers into the context and returns its socket factory. No key store is involved, so
 * every setting here concerns trust.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.ssl.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Simplifies the setup of an SSLSocketFactory
 */
public class SSLSocketFactoryBuilder {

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
     * Each Instance holds its own settings and reuses the enclosing builder's helper objects, so
     * Instances from one builder build independently.
     */
    public class Instance {

        private String sslProtocol = SSL_PROTOCOL_DEFAULT;

        /**
         * The default algorithm and store type are resolved when the Instance is created; passing
         * null to a setter overwrites them with null.
         */
        private String sslTrustManagerAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

        private String sslTrustStoreType = KeyStore.getDefaultType();

        private String sslTrustStorePath = null;

        private String sslTrustStorePassword = null;

        private Instance() {
        }

        public Instance sslProtocol(String sslProtocol) {
            this.sslProtocol = sslProtocol;
            return this;
        }

        public Instance sslTrustManagerAlgorithm(String sslTrustManagerAlgorithm) {
            this.sslTrustManagerAlgorithm = sslTrustManagerAlgorithm;
            return this;
        }

        public Instance sslTrustStoreType(String sslTrustStoreType) {
            this.sslTrustStoreType = sslTrustStoreType;
            return this;
        }

        public Instance sslTrustStorePath(String sslTrustStorePath) {
            this.sslTrustStorePath = sslTrustStorePath;
            return this;
        }

        public Instance sslTrustStorePassword(String sslTrustStorePassword) {
            this.sslTrustStorePassword = sslTrustStorePassword;
            return this;
        }

        /**
         * Builds an SSLSocketFactory from the configured settings
         */
        public SSLSocketFactory build() throws IOException, NoSuchAlgorithmException, KeyStoreException,
                                               CertificateException, KeyManagementException {

            SSLContext sslContext = sslObjectFactory.getSSLContext(sslProtocol);
            TrustManagerFactory trustManagerFactory = sslObjectFactory.getTrustManagerFactory(sslTrustManagerAlgorithm);
            KeyStore trustStore = sslObjectFactory.getKeyStore(sslTrustStoreType);

            if (sslTrustStorePath != null) {
                FileInputStream fileInputStream = fileStreamFactory.getInputStream(sslTrustStorePath);
                // The password is optional. A null password reaches KeyStore.load as null, and the
                // store is then read without an integrity check.
                char[] sslTrustStorePasswordArray = sslTrustStorePassword != null ? sslTrustStorePassword.toCharArray()
                        : null;

                try {
                    sslObjectUtils.keyStoreLoad(trustStore, fileInputStream, sslTrustStorePasswordArray);
                } finally {
                    // Closing in finally frees the file even when load throws for a corrupt store
                    // or a mismatched password.
                    fileInputStream.close();
                }
            }

            // The store object is handed over only after it was loaded from a path; otherwise null
            // goes to the factory instead of the never-loaded store.
            sslObjectUtils.trustFactoryManagerInit(trustManagerFactory, sslTrustStorePath != null ? trustStore : null);
            // Only trust managers are supplied, so the client presents no certificate and checks
            // server certificates against this trust store, or the JVM's default trust when no path
            // is set.
            sslObjectUtils.sslContextInit(sslContext, sslObjectUtils.getTrustManagerFactoryTrustManagers(trustManagerFactory));

            return sslObjectUtils.getSSLContextSocketFactory(sslContext);
        }
    }
}
