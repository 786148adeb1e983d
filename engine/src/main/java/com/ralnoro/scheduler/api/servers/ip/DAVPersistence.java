/*
 * Stores the engine's persistence files as whole resources in a WebDAV content service, mapping
 * each base directory and file name to a path below the server's root. Writes are buffered in
 * memory and sent as one put when the writer closes. Appends and addData read the current resource
 * and put it back with the new data at the end. The lock methods only set a flag in this object.
 */
package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.svcs.content.document.client.DocumentService;
import com.ralnoro.svcs.content.folder.client.FolderService;
import com.ralnoro.svcs.content.navigation.client.NavigationService;
import com.ralnoro.svcs.dav.client.DAVContentServiceInterface;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the engine's files as resources of a WebDAV content service, below a folder named after
 * the server. DAV has no appending writes (a written file replaces the resource when its writer is
 * closed) and no file lock: the cluster's choice of master is the only lock.
 */
public class DAVPersistence implements IPersistenceProvider {

	private DAVContentServiceInterface mDAV;
	private String mRoot;
	private boolean mLocked;

	public DAVPersistence(DAVContentServiceInterface davService, DocumentService documentService, FolderService folderService,
			NavigationService navigationService, ClientLogger logger, String serverID) {
		mDAV = davService;
		// Root of every path this object builds, for example "/S" for server ID S.
		mRoot = "/" + serverID;
	}

	private String path(String baseDir, String fileName) {
		// path("jobs", "a.xml") gives "/S/jobs/a.xml"; an empty base directory gives "/S/a.xml"
		// and both empty give "/S".
		return mRoot + (baseDir.length() > 0 ? "/" + baseDir : "") + (fileName.length() > 0 ? "/" + fileName : "");
	}

	private String read(String path) {
		byte[] data = mDAV.getContent(path);
		// Null when the service returns no content, which getReader and getData pass on as "no
		// file".
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public Writer getWriter(String baseDir, String fileName, final boolean append) {
		final String path = path(baseDir, fileName);
		return new StringWriter() {
			public void close() {
				// Nothing reaches the service before close; with append, the stored text is read
				// at close time and the buffered text is added after it.
				String old = append ? read(path) : null;
				mDAV.putContent(path, ((old == null ? "" : old) + toString()).getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	public Reader getReader(String baseDir, String fileName) {
		String data = read(path(baseDir, fileName));
		return data == null ? null : new StringReader(data);
	}

	public boolean delete(String baseDir, String fileName) {
		return mDAV.deleteContent(path(baseDir, fileName));
	}

	public String getPath() {
		return "dav:" + mRoot;
	}

	public void deleteDir(String startDir, String subDir) {
		deleteTree(path(startDir, subDir));
	}

	private void deleteTree(String path) {
		// Depth first, so each child is deleted before its parent.
		for (String child : mDAV.listChildren(path)) {
			deleteTree(path + "/" + child);
		}
		mDAV.deleteContent(path);
	}

	public void addData(String baseDir, String fileName, byte[] data) {
		String path = path(baseDir, fileName);
		byte[] old = mDAV.getContent(path);
		// With 3 stored bytes and 2 new ones the array holds 5, and the new bytes are copied
		// starting at index 3.
		byte[] all = new byte[(old == null ? 0 : old.length) + data.length];
		if (old != null) {
			System.arraycopy(old, 0, all, 0, old.length);
		}
		System.arraycopy(data, 0, all, all.length - data.length, data.length);
		mDAV.putContent(path, all);
	}

	public int getData(String relativePath, String fileName, long fileIndex, int maxChars, StringBuffer outputBuffer) {
		String data = read(path(relativePath, fileName));
		// Offsets count characters of the decoded text, not bytes; an index at or past the end
		// gives -1.
		if (data == null || fileIndex >= data.length()) {
			return -1;
		}
		// For 10 characters, index 8 and maxChars 5 this takes characters 8 and 9 and returns 2.
		String part = data.substring((int) fileIndex, (int) Math.min(data.length(), fileIndex + maxChars));
		outputBuffer.append(part);
		return part.length();
	}

	public boolean rename(String startDir, String fileName, String newFileName) {
		byte[] data = mDAV.getContent(path(startDir, fileName));
		if (data == null) {
			return false;
		}
		// A copy followed by a delete; the result is that of the delete.
		mDAV.putContent(path(startDir, newFileName), data);
		return mDAV.deleteContent(path(startDir, fileName));
	}

	public List<String> listFiles(String startDir, String subDir, FilenameFilter nameFilter) {
		String path = path(startDir, subDir);
		List<String> names = new ArrayList<String>();
		for (String name : mDAV.listChildren(path)) {
			// The filter gets the directory's DAV path as a File, not a local directory.
			if (nameFilter.accept(new File(path), name)) {
				names.add(name);
			}
		}
		return names;
	}

	public boolean hasLock() {
		return mLocked;
	}

	public void acquireLock() {
		mLocked = true;
	}

	public void releaseLock() {
		mLocked = false;
	}

	public boolean isAppendSupported() {
		return false;
	}
}
