/*
 * Creates either a plain or a TLS server socket factory, chosen by a flag given at construction,
 * and opens listening sockets on a port through whichever one was built. With TLS on, the
 * constructor reads five settings from system properties with fallbacks: protocol, key manager
 * algorithm, key store type, key store path and password. It hands them to
 * SSLServerSocketFactoryBuilder, which loads the key store and yields the factory. Exactly one of
 * the two factory fields is non-null, so createSocket must be called with the same flag the
 * constructor got.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.ssl;

import com.ralnoro.scheduler.api.servers.sasjfs.ssl.client.SSLServerSocketFactoryBuilder;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * This constructs classes for the client request based on if ssl is enabled
 */
public class ServerSocketFactory {

    /**
     * Set only when SSL is off, from ServerSocketFactoryFactory.getInstance().
     */
    private final javax.net.ServerSocketFactory serverSocketFactory;

    /**
     * Set only when SSL is on, built from the key store settings read in the constructor.
     */
    private final SSLServerSocketFactory sslSocketFactory;

    //ssl protocol
    private static final String SSL_PROTOCOL_PROPERTY = "sas.schedule.floworch.client.ssl.protocol";

    private static final String SSL_PROTOCOL_DEFAULT = "TLSv1.2";

    //key manager algorithm
    private static final String SSL_KEY_MANAGER_ALGORITHM_PROPERTY = "sas.schedule.floworch.client.ssl.key-manager-algorithm";

    /**
     * This value is always passed to the builder, so it replaces the builder's own
     * KeyManagerFactory.getDefaultAlgorithm() default. The key store type likewise replaces
     * KeyStore.getDefaultType().
     */
    private static final String SSL_KEY_MANAGER_ALGORITHM_DEFAULT = "PKIX";

    //key store type
    private static final String SSL_KEY_STORE_TYPE_PROPERTY = "sas.schedule.floworch.client.ssl.key-store-type";

    private static final String SSL_KEY_STORE_TYPE_DEFAULT = "JKS";

    //key store path
    private static final String SSL_KEY_STORE_PROPERTY = "sas.schedule.floworch.client.ssl.key-store";

    private static final String SSL_KEY_STORE_PROPERTY_DEFAULT = "javax.net.ssl.keyStore";

    //key store password
    private static final String SSL_KEY_STORE_PASSWORD_PROPERTY = "sas.schedule.floworch.client.ssl.key-store-password";

    private static final String SSL_KEY_STORE_PASSWORD_PROPERTY_DEFAULT = "javax.net.ssl.keyStorePassword";


    public ServerSocketFactory(boolean isSSLEnabled) throws Exception{
        if (!isSSLEnabled) {
            ServerSocketFactoryFactory socketFactoryFactory = new ServerSocketFactoryFactory();
            this.serverSocketFactory = socketFactoryFactory.getInstance();
            this.sslSocketFactory = null;
        } else {
            SSLServerSocketFactoryBuilder sslServerSocketFactoryBuilder = new SSLServerSocketFactoryBuilder();
            try {
                // Each setting comes from a system property when that property is present, else
                // from the constant. An empty property value is kept as given, not replaced by the
                // default. For the key store and its password, the constant names the standard
                // javax.net.ssl property to fall back to.
                String sslProtocol = System.getProperty(SSL_PROTOCOL_PROPERTY) != null? System.getProperty(SSL_PROTOCOL_PROPERTY) : SSL_PROTOCOL_DEFAULT;
                String sslKeyManagerAlgorithm = System.getProperty(SSL_KEY_MANAGER_ALGORITHM_PROPERTY) != null ? System.getProperty(SSL_KEY_MANAGER_ALGORITHM_PROPERTY) : SSL_KEY_MANAGER_ALGORITHM_DEFAULT;
                String sslKeyStoreType = System.getProperty(SSL_KEY_STORE_TYPE_PROPERTY) != null ? System.getProperty(SSL_KEY_STORE_TYPE_PROPERTY) : SSL_KEY_STORE_TYPE_DEFAULT;
                // When neither property is set the path is null, and the builder then loads no key
                // store file.
                String sslKeyStorePath = System.getProperty(SSL_KEY_STORE_PROPERTY) != null? System.getProperty(SSL_KEY_STORE_PROPERTY) :  System.getProperty(SSL_KEY_STORE_PROPERTY_DEFAULT);
                String sslKeyStorePassword = System.getProperty(SSL_KEY_STORE_PASSWORD_PROPERTY) != null ? System.getProperty(SSL_KEY_STORE_PASSWORD_PROPERTY) : System.getProperty(SSL_KEY_STORE_PASSWORD_PROPERTY_DEFAULT);


                this.sslSocketFactory = sslServerSocketFactoryBuilder.getInstance()
                                                                     .sslProtocol(sslProtocol)
                                                                     .sslKeyManagerAlgorithm(sslKeyManagerAlgorithm)
                                                                     .sslKeyStoreType(sslKeyStoreType)
                                                                     .sslKeyStorePath(sslKeyStorePath)
                                                                     .sslKeyStorePassword(sslKeyStorePassword)
                                                                     .build();
            } catch (Exception cause) {
                // Any failure while reading the store or building the context is rethrown as a
                // plain Exception carrying the original as its cause, for example an unreadable
                // file or a wrong password.
                throw new Exception(cause);
            }

            this.serverSocketFactory = null;
        }
    }

    /**
     * Opens a listening socket on port using the factory that matches sslEnabled. The flag must
     * equal the one given to the constructor, because the other factory field is null.
     */
    public ServerSocket createSocket(int port, Boolean sslEnabled) throws IOException {
        if (!sslEnabled) {
            return this.serverSocketFactory.createServerSocket(port);
        }
        return this.sslSocketFactory.createServerSocket(port);
    }
}
