/*
 * Checks that ServerSocketFactory, built with true and pointed at a key store through system
 * properties, opens an SSL server socket. The test makes an RSA key pair with the JDK's keytool in
 * a temporary directory, sets the store path and password properties, then opens and closes the
 * socket.
 */
package com.ralnoro.scheduler.api.servers.sasjfs.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;

import javax.net.ssl.SSLServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerSocketFactoryTest {
    @Test
    void sslServerSocketComesUpFromKeyStore(@TempDir Path dir) throws Exception {
        String store = dir.resolve("server.jks").toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-validity", "1", "-storetype", "JKS", "-keystore", store, "-storepass", "secret1", "-keypass", "secret1")
                .inheritIO().start();
        // keytool exits with 0 on success, so a nonzero code stops the test before any socket is
        // opened.
        assertEquals(0, keytool.waitFor());
        // These properties are set before the socket is created and stay set for the rest of the
        // JVM.
        System.setProperty("sas.schedule.floworch.client.ssl.key-store", store);
        System.setProperty("sas.schedule.floworch.client.ssl.key-store-password", "secret1");
        // Port 0 asks the system for any free port, so the check below can only require a positive
        // number.
        try (ServerSocket socket = new ServerSocketFactory(true).createSocket(0, true)) {
            assertTrue(socket instanceof SSLServerSocket);
            assertTrue(socket.getLocalPort() > 0);
        }
    }
}
