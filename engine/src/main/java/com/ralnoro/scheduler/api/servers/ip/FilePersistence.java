package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * File-system implementation of IPersistenceProvider. Every location is resolved under the root
 * given at construction, and an empty base directory argument means the root itself.
 */
public class FilePersistence implements IPersistenceProvider {

    private File mRoot;
	
	private ClientLogger mLogger;
	
    /**
     * An obtained lock in the lock file, if any.
     */
    protected FileLock mVMLock;

    /**
     * The channel obtained when locking, if any.
     */
    protected FileChannel mLockChannel;
    
    /**
     * Name of the lock file that acquireLock creates directly under the root.
     */
    protected static final String LockFile = ".lock";

    /**
     * Construct a FilePersistence object rooted at the given directory.  The
     * directory may be empty or non-existent.
     * @param root FIle object rooted at desired persistence area
     */
    public FilePersistence(File root, ClientLogger logger) {
        mRoot = root;
		mLogger = logger;
    }
    
    /**
     * Append data as a byte array to the designated file, creating the file
     * if necessary.
     * @param baseDir destination directory for file
     * @param fileName name of file
     * @param data data as an array of bytes
     */
    public void addData(String baseDir, String fileName, byte[] data) {
    	// Errors are logged at WARNING and not rethrown, so the caller cannot tell a failed append
    	// from a successful one.
    	File f = mRoot;
        if (baseDir.length() > 0) {
            f = new File(f, baseDir);
        }
        f = new File(f, fileName);
        File location = f;
        
        // If necessary, create intermediate directories
        location.getParentFile().mkdirs();

        FileOutputStream output = null;

        try {
            // The true flag opens in append mode, so repeated calls add to the end of the file
            // instead of replacing it.
            output = new FileOutputStream(location, true);
            output.write(data);
        } catch (FileNotFoundException e) {
        	mLogger.logMessage(Level.WARNING, e);
        } catch (IOException e) {
            mLogger.logMessage(Level.WARNING, e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    mLogger.logMessage(Level.WARNING, e);
                }
            }
        }
    }

    /**
     * Delete the file.  Return true if deleted or already absent, false if
     * the deletion failed.
     * @param baseDir starting directory for file
     * @param fileName name of file to be deleted
     * @return boolean indicating success
     */
    public boolean delete(String baseDir, String fileName) {
        File f = mRoot;
        if (baseDir.length() > 0) {
            f = new File(f, baseDir);
        }
        f = new File(f, fileName);
        File location = f;
        // A missing file counts as deleted, so deleting the same name twice returns true both
        // times.
        if (location.exists()) {
            return location.delete();
        } else {
            return true;
        }
    }
    
    /**
     * Delete the subdirectory under directory startDir.
     * @param startDir directory that must currently exist
     * @param subDir directory to be deleted
     */
    public void deleteDir(String startDir, String subDir) {
    	// Compute File for directory
    	File f = new File(mRoot, startDir);
    	// subDir is joined even when empty, in which case the target is startDir itself.
    	f = new File(f, subDir);
    	File d = f;
    	// Get recursive descent method to delete contents of directory
        deleteTree(d);
        // Delete the directory itself
        d.delete();
    }
    
    /**
     * Recursive descent file/directory tree delete.
     * @param file File to be deleted, which may be directory or file
     */
    private void deleteTree(File file) {
    	if (file.isFile()) {
    		file.delete();
    		return;
    	} else {
    		// listFiles returns null for an unreadable directory or a path that is neither file
    		// nor directory, and that case is treated as having no children.
    		File[] children = file.listFiles();
    		if (children != null) {
    			for (File f : children) {
    				deleteTree(f);
    			}
    		}
    		file.delete();
    	}
    }
    
    /**
     * Read data from a file that must already exist.  Append it to the supplied
     * StringBuffer.  Up to maxChars characters will be placed in the buffer,
     * starting at the character at index fileIndex.  The number of characters
     * actually placed in the buffer will be returned; if no characters have been
     * added (because a nonexistent file was specified, because fileIndex is past
     * EOF, or because an I/O error occurred) the returned value will be -1.
     * @param relativePath relative path to file
     * @param fileName name of file
     * @param fileIndex index within file to begin reading
     * @param maxChars maximum number of characters to be returned
     * @param outputBuffer StringBuffer to receive output characters
     * @return number of characters added to StringBuffer
     */
    public int getData(String relativePath, String fileName, long fileIndex, int maxChars, StringBuffer outputBuffer) {
    	// fileIndex and maxChars count decoded UTF-8 characters, not bytes. For example, with file
    	// text "abcdef", fileIndex 2 and maxChars 3 append "cde" and return 3.
    	File f = mRoot;
        if (relativePath.length() > 0) {
            f = new File(f, relativePath);
        }
        f = new File(f, fileName);
        File location = f;
        // A directory at this path is treated the same as a missing file.
        if (!location.exists() || !location.isFile()) {
        	return -1;
        }
        int charsToReturn = -1;
        BufferedReader br = null;
        try {
        	FileInputStream fis = new FileInputStream(location);
            br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            // If fileIndex is at or past the end, skip stops at EOF and the read below returns -1.
            br.skip(fileIndex);
            CharBuffer target = CharBuffer.allocate(maxChars);
        	// One read may return fewer than maxChars characters even before the end of the file.
        	// The count returned is what was actually read.
        	charsToReturn = br.read(target);
            // flip moves the limit to the characters read and the position to zero. Without it,
            // toString would return the unfilled remainder instead of the data.
            target.flip();
        	// At EOF the read returns -1 and the buffer is empty, so an empty string is appended.
        	outputBuffer.append(target.toString());
        } catch (FileNotFoundException e) {
            // Failures here go to standard error rather than the logger, and leave the return
            // value at -1.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return charsToReturn;
    }

    /**
     * Return a String that identifies the physical location where the provider
     * stores its data.
     * @return String identifying the storage area
     */
    public String getPath() {
        return mRoot.getAbsolutePath();
    }

    /**
     * Return a Reader on the file that exists at the designated location (baseDir and
     * fileName), or null if the file does not exist or cannot be opened.
     * @param baseDir directory where location starts
     * @param fileName filename including relative path
     * @return a Reader for the designated file, or null if unable to get Reader for any reason
     */
    public Reader getReader(String baseDir, String fileName) {
        File f = mRoot;
        if (baseDir.length() > 0) {
            f = new File(f, baseDir);
        }
        f = new File(f, fileName);
        File location = f;
        // Returns null when the file is missing or cannot be opened. The caller owns any non-null
        // Reader and must close it.
        return getSafeReader(location);
    }

    /**
     * Return a Writer on the file that eists at the designated location (baseDir and
     * fileName), or create the file and return that Writer.  If the directory subtree
     * rooted at baseDir does not exist, create it.  Return a null pointer if the directory
     * does not exist and cannot be created.
     * @param baseDir directory where location starts
     * @param fileName filename including relative path
     * @param append boolean indicating whether to append to data, vs. overwrite
     * @return a Writer for the designated file, or null if unable to get Writer
     */
    public Writer getWriter(String baseDir, String fileName, boolean append) {
        File f = mRoot;
        if (baseDir.length() > 0) {
            f = new File(f, baseDir);
        }
        f = new File(f, fileName);
        File location = f;
        
        // getSafeWriter creates missing parent directories. With append false, an existing file is
        // truncated.
        return getSafeWriter(location, append);
    }

    /**
     * Return a Reader on the designated file.  If the designated file does not
     * exist, return null.
     * @param f Reader on existing file as designated by File param
     * @return a Reader on the designated file, or null if unable to get Reader
     */
    public Reader getSafeReader(File f) {
        try {
        	if (!f.exists()) {
        		return null;
        	}
            // The reader decodes UTF-8, the same encoding that getSafeWriter writes.
            FileInputStream fis = new FileInputStream(f);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            return (new BufferedReader(isr));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // This isn't likely to occur
            return null;
        }
    }

    /**
     * Return a Writer on the designated file, creating the file and its parent
     * directories if necessary.
     * @param f File object representing file
     * @param append boolean indicating whether to append to file, or overwrite
     * @return Writer for the designated file, or null if unable to get Writer
     */
    public Writer getSafeWriter(File f, boolean append) {
    	
    	File parentFile = f.getParentFile();
    	
        // The mkdirs result is ignored. If the directories cannot be created, opening the stream
        // below fails and null is returned.
        parentFile.mkdirs();
        try {
            FileOutputStream fos = new FileOutputStream(f, append);
            Writer out = new OutputStreamWriter(fos, "UTF-8");
            // Output is buffered, so the caller must flush or close the Writer or the data may
            // never reach the file.
            return (new BufferedWriter(out));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Return a list of all file names, given a starting directory and a subdirectory.
     * File names are returned as strings relative to location.
     * @param startDir starting directory
     * @param subDir subdirectory under starting directory
     * @param nameFilter FilenameFilter
     * @return List containing file names
     */
    public List<String> listFiles(String startDir, String subDir, FilenameFilter nameFilter) {
        File f = mRoot;
        if (startDir.length() > 0) {
            f = new File(f, startDir);
        }
        if (subDir.length() > 0) {
            f = new File(f, subDir);
        }
        File location = f;
        // list returns null when location is not a directory or cannot be read, which yields an
        // empty list. Names have no directory part and come in file-system order.
        String[] names = location.list(nameFilter);
        List<String> results = new ArrayList<String>();
        if (names != null) {
            for (String name : names) {
                results.add(name);
            }
        }
        return results;
    }

    /**
     * Rename the initial file to the target file and return true if
     * successful; return false otherwise.
     * @param startDir starting directory
     * @param fileName name of file to be renamed
     * @param newFileName new name for file
     * @return boolean indicating success
     */
    public boolean rename(String startDir, String fileName, String newFileName) {
    	File initialLocation = mRoot;
        if (startDir.length() > 0) {
        	initialLocation = new File(initialLocation, startDir);
        }
        File initialFile = new File(initialLocation, fileName);
        // Target file is always in same directory
        File targetFile = new File(initialLocation, newFileName);
        // renameTo behaviour depends on the platform and may fail when the target already exists.
        // The only signal of failure is the false return.
        return initialFile.renameTo(targetFile);
    }
	

	/**
	 * Takes an exclusive OS-level lock on the lock file so that only one process at a time uses
	 * this persistence area. Calling again while the lock is held does nothing.
	 */
	public void acquireLock() {
    	
    	// No-op unless currently not holding a lock
    	if (mVMLock != null) {
    		return;
    	}

    	File file = new File(mRoot, LockFile);

    	// If necessary, create intermediate directories
    	file.getParentFile().mkdirs();
    	
    	boolean heldInThisVM = false;
    	try {
    		// The channel is kept in a field because the lock stays valid only while its channel
    		// is open. One kept from a failed attempt is used again.
    		if (mLockChannel == null) {
    			mLockChannel = new RandomAccessFile(file, "rw").getChannel();
    		}

    		try {
    			// tryLock returns null when another process holds the lock. It throws
    			// OverlappingFileLockException when this JVM already holds the lock through
    			// another channel.
    			mVMLock = mLockChannel.tryLock();
    			if (mVMLock == null) {
    				throw new IllegalArgumentException("Lock file in use by another master server: " + file.getAbsolutePath());
    			}
    		} catch (OverlappingFileLockException e) {
    			heldInThisVM = true;
    			throw new IllegalArgumentException("Can't acquire lock file on persistence area: " + file.getAbsolutePath());
    		}
    	} catch (Exception e) {
    		// Every failure lands here, including the exceptions thrown just above. It is logged
    		// and rethrown with the generic message.
    		mLogger.logMessage(Level.WARNING, e);
    		// Closing the channel would also drop the lock this JVM holds through another channel.
    		if (mLockChannel != null && !heldInThisVM) {
    			try {
    				mLockChannel.close();
    			} catch (IOException ce) {
    				mLogger.logMessage(Level.WARNING, ce);
    			}
    			mLockChannel = null;
    		}
    		throw new IllegalArgumentException("Can't acquire lock file on persistence area: " + file.getAbsolutePath());
    	}
    }

    /**
     * Reports only a lock held by this instance, not one held by another process.
     */
    public boolean hasLock() {
    	return (mVMLock != null);
    }
    
    /**
     * The lock is released before its channel is closed, and both fields are cleared so that
     * acquireLock can run again. Without a lock this does nothing. An IOException is logged and
     * may leave a field set.
     */
    public void releaseLock() {
    	
    	try {
    		if (mVMLock != null) {
    			mVMLock.release();
    			mVMLock = null;
    		}

    		if (mLockChannel != null) {
    			mLockChannel.close();
    			mLockChannel = null;
    		}
    	} catch (IOException e) {
    		mLogger.logMessage(Level.WARNING, e);
    	}
    }

	/**
	 * addData, and getWriter with append true, both add to an existing file.
	 */
	public boolean isAppendSupported() {
		return true;
	}
}
