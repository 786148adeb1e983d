package com.ralnoro.scheduler.api.oma;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.model.SchedulerException;

import java.rmi.RemoteException;

/**
 * Static helpers for paths on a batch server's target operating system and for files read and
 * written through a workspace server. Operating system codes: 0 UNIX, 1 Windows, 2 z/OS (JCL;
 * a path without '/' is a partitioned data set whose members are written "LIB(MEMBER)"),
 * 3 OpenVMS ("DISK:[DIR]FILE"); -1 means not known, with '/' paths.
 */
public class CommandUtilities {
    private static boolean m_allowFlowPrefixForLogfile = false;

    public static void setAllowFlowPrefixForLogfile(boolean flag) {
        m_allowFlowPrefixForLogfile = flag;
    }

    public static char getPathSeparator(int os) {
        switch (os) {
        case 1:
            return '\\';
        case 3:
            return ']';
        default:
            return '/';
        }
    }

    /** The path trimmed, with the separators of the system; quotes and a last separator stay. */
    public static String normalizeFullPath(String path, int os) {
        if (path == null) {
            return null;
        }
        String p = path.trim();
        if (os == 1) {
            return p.replace('/', '\\');
        }
        return (os == -1) ? p.replace('\\', '/') : p;
    }

    /**
     * The path as normalizeFullPath gives it, without surrounding quotes and without a last
     * separator (a root such as "/" or "C:\" keeps it), so that two names of one directory compare
     * equal.
     */
    public static String normalizePath(String path, int os) {
        String p = normalizeFullPath(path, os);
        if (p == null) {
            return null;
        }
        if (p.length() > 1 && (p.charAt(0) == '"' || p.charAt(0) == '\'') && p.charAt(p.length() - 1) == p.charAt(0)) {
            p = p.substring(1, p.length() - 1).trim();
        }
        char sep = getPathSeparator(os);
        if (sep != ']' && p.length() > 1 && p.charAt(p.length() - 1) == sep && !(os == 1 && p.length() == 3 && p.charAt(1) == ':')) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    public static String createFullPath(String dir, String name, int os) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        String d = normalizePath(dir, os);
        if (os == 2 && d.indexOf('/') < 0) {
            return d + "(" + name + ")";
        }
        char sep = getPathSeparator(os);
        return (d.charAt(d.length() - 1) == sep) ? d + name : d + sep + name;
    }

    /** The file name part of a path on the batch server's system. */
    public static String getFilenameForBatchServer(String path, ServerComponent batchserver) throws MdException, RemoteException {
        int os = (batchserver == null) ? -1 : getTargetOSForBatchServer(batchserver);
        String p = normalizeFullPath(path, os);
        if (os == 2 && p.indexOf('/') < 0 && p.endsWith(")")) {
            return p.substring(p.lastIndexOf('(') + 1, p.length() - 1);
        }
        return p.substring(p.lastIndexOf(getPathSeparator(os)) + 1);
    }

    /** The batch server's target operating system code, from its "TargetOS" property (0 if none). */
    public static int getTargetOSForBatchServer(ServerComponent batchserver) throws MdException, RemoteException {
        String os = MetaUtilities.getProperty(batchserver, "TargetOS");
        return (os == null || os.trim().length() == 0) ? 0 : Integer.parseInt(os.trim());
    }

    /** The batch server's command line; on z/OS it names the JCL template. */
    public static String getCommandLineFromBatchServer(ServerComponent batchserver) throws MdException, RemoteException {
        return MetaUtilities.getProperty(batchserver, "CommandLine");
    }

    /** The command line a deployed job runs: its step's command line. */
    public static String getCommandLine(JFJob job) throws MdException, RemoteException {
        return DeployedJob.getCommandLine(job);
    }

    /** The batch server that runs the job. */
    public static ServerComponent getServerComponentForJob(JFJob job) throws MdException, RemoteException {
        return DeployedJob.getBatchServer(job);
    }

    /** The workspace server of the application server the batch server belongs to, or null. */
    public static ServerComponent getWorkspaceServerComponentFromBatchServer(ServerComponent batchserver) throws MdException, RemoteException {
        ServerComponent context = MetaUtilities.getServerContext(batchserver);
        if (context == null) {
            return null;
        }
        for (Object o : context.getUsingComponents()) {
            if (o instanceof ServerComponent && MetaUtilities.WORKSPACE_CLASS_ID.equals(((ServerComponent)o).getClassIdentifier())) {
                return (ServerComponent)o;
            }
        }
        return null;
    }

    public static StringBuffer readFromRemoteFile(IFileService rio, String path, int os) throws GenericError {
        return readFromRemoteFile(rio, path, "", null, os);
    }

    /** Reads a text file through the file service; encoding null means the server's default. */
    public static StringBuffer readFromRemoteFile(IFileService rio, String path, String hostOptions, String encoding, int os) throws GenericError {
        String options = (encoding == null) ? hostOptions : (hostOptions + " encoding=\"" + encoding + "\"").trim();
        org.omg.CORBA.StringHolder name = new org.omg.CORBA.StringHolder();
        IFileref fileref = rio.AssignFileref("", "DISK", normalizeFullPath(path, os), options, name);
        try {
            ITextStream stream = fileref.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);
            try {
                StringBuffer sb = new StringBuffer();
                for (String part = stream.Read(32767); part.length() > 0; part = stream.Read(32767)) {
                    sb.append(part);
                }
                return sb;
            } finally {
                stream.Close();
            }
        } finally {
            rio.DeassignFileref(name.value);
        }
    }

    public static boolean saveToRemoteFile(IWorkspace workspace, String path, int os, String text) throws SchedulerException, GenericError {
        if (workspace == null) {
            throw new SchedulerException(path);
        }
        return saveToRemoteFile(workspace.FileService(), path, os, text);
    }

    /** Writes the text to a file through the file service, replacing what it held. */
    public static boolean saveToRemoteFile(IFileService rio, String path, int os, String text) throws GenericError {
        org.omg.CORBA.StringHolder name = new org.omg.CORBA.StringHolder();
        IFileref fileref = rio.AssignFileref("", "DISK", normalizeFullPath(path, os), "", name);
        try {
            ITextStream stream = fileref.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, 32767);
            try {
                stream.Write(text);
            } finally {
                stream.Close();
            }
            return true;
        } finally {
            rio.DeassignFileref(name.value);
        }
    }
}
