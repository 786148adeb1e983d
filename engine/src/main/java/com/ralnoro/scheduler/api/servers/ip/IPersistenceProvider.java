package com.ralnoro.scheduler.api.servers.ip;

import java.io.FilenameFilter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * Storage contract the PIP scheduler uses for its files and its lock. A location is a base
 * directory plus a file name resolved under the provider's root. The documented failure results
 * are null, false or -1, while acquireLock instead throws IllegalArgumentException. Readers and
 * Writers are owned by the caller, who must close them. In FilePersistence, an empty base
 * directory means the root itself, and acquireLock does nothing when the lock is already held.
 * Also in FilePersistence, releaseLock does nothing when no lock is held, and getData counts
 * fileIndex and maxChars in decoded UTF-8 characters rather than bytes.
 */
public interface IPersistenceProvider {
	
	/**
	 * Return a Writer on the file that eists at the designated location (baseDir and
	 * fileName), or create the file and return that Writer.  If the directory subtree
	 * rooted at baseDir does not exist, create it.  Return a null pointer if the directory
	 * does not exist and cannot be created.
	 * @param baseDir directory where location starts
	 * @param fileName filename including relative path
	 * @param append whether to append to the file rather than overwrite it
	 */
	public Writer getWriter(String baseDir, String fileName, boolean append);
	
	/**
	 * Return a Reader on the file that exists at the designated location (baseDir and
	 * fileName), or null if the file does not exist or cannot be opened.
	 * @param baseDir directory where location starts
	 * @param fileName filename including relative path (relative to root)
	 */
	public Reader getReader(String baseDir, String fileName);
	
	/**
	 * Delete the file.  Return true if deleted or already absent, false if
	 * the deletion failed.
	 * @param baseDir directory where location starts
	 * @param fileName name of the file, including relative path (relative to root)
	 */
	public boolean delete(String baseDir, String fileName);
	
	/**
	 * Return a String that identifies the physical location where the provider
	 * stores its data.
	 */
	public String getPath();
	
	/**
	 * Delete the subdirectory under directory startDir.
	 * @param startDir directory that must currently exist
	 * @param subDir directory to be deleted
	 */
	public void deleteDir(String startDir, String subDir);
	
	/**
	 * Add data as a byte array to be saved in the designated file.
	 * @param data data as an array of bytes
	 */
	public void addData(String baseDir, String fileName, byte[] data);
	
	/**
	 * Read data from a file that must already exist.  Append it to the supplied
	 * StringBuffer.  Up to maxChars characters will be placed in the buffer.  The
	 * number of characters actually placed in the buffer will be returned; if no characters
	 * have been added (because a nonexistent file was specified, because fileIndex
	 * is past EOF, or because an I/O error occurred) the returned value will be -1.
	 * @param relativePath relative path to file (relative to root)
	 * @param fileName file name without path
	 * @param fileIndex index within file to begin reading
	 * @param maxChars maximum number of characters to be returned
	 * @param outputBuffer StringBuffer to receive output characters
	 * @return number of characters added to StringBuffer
	 */
	public int getData(String relativePath, String fileName, long fileIndex, int maxChars, StringBuffer outputBuffer);
	
	/**
	 * Rename the initial file to the target file and return true if
	 * successful; return false otherwise.
	 * @param startDir starting directory
	 * @param fileName name of file to be renamed
	 * @param newFileName new name for file
	 * @return boolean indicating success
	 */
	public boolean rename(String startDir, String fileName, String newFileName);
	
	/**
	 * Return a list of all file names, given a starting directory and a subdirectory.
	 * File names are returned as strings relative to location.
	 * @param startDir starting directory
	 * @param subDir subdirectory under starting directory
	 * @param nameFilter FilenameFilter
	 * @return List containing file names
	 */
	public List<String> listFiles(String startDir, String subDir, FilenameFilter nameFilter);
	
	/**
	 * Return a boolean indicating whether there is a lock on the persistence 
	 * area.
	 * 
	 * @return boolean indicating whether there is a lock on the persistence 
	 * area
	 */
	public boolean hasLock();
	
	/**
	 * Acquire a lock on the persistence area.  Throw an exception if the lock
	 * cannot be acquired.
	 * 
	 * @throws IllegalArgumentException if the lock cannot be acquired 
	 */
	public void acquireLock();

	/**
	 * Remove the lock that has previously been acquired.
	 */
	void releaseLock();

	/**
	 * Check whether the persistence provider supports appending data to a 
	 * stored file.
	 * 
	 * @return boolean indicating whether appending is supported
	 */
	public boolean isAppendSupported();
}
