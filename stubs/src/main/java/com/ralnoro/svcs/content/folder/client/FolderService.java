/*
 * Stand-in for the outside content service client FolderService: the engine only passes it along with
 * the WebDAV service to DAVPersistence, so the type is all that is needed.
 */
package com.ralnoro.svcs.content.folder.client;

public interface FolderService {
}
