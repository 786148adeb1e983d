/*
 * Stand-in for the outside WebDAV content service client: the calls the engine's DAVPersistence makes
 * to keep its files (read, write, delete and list resources under a path).
 */
package com.ralnoro.svcs.dav.client;

import java.util.List;

public interface DAVContentServiceInterface {
	/** @return the content stored at path, or null when there is none */
	byte[] getContent(String path);

	void putContent(String path, byte[] data);

	boolean deleteContent(String path);

	/** @return the names of the resources directly below path */
	List<String> listChildren(String path);
}
