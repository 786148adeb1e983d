package com.ralnoro.scheduler.api.servers.sasjfs.ssl.client;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Opens the key and trust store files the builders load.
 */
class FileStreamFactory {
    public FileInputStream getInputStream(String path) throws FileNotFoundException {
        return new FileInputStream(path);
    }
}
