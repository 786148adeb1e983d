/*
 * Stand-in for the outside content service client DocumentService: the engine only passes it along with
 * the WebDAV service to DAVPersistence, so the type is all that is needed.
 */
package com.ralnoro.svcs.content.document.client;

public interface DocumentService {
}
