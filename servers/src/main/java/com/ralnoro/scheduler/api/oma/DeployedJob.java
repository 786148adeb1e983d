package com.ralnoro.scheduler.api.oma;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.services.user.UserContextInterface;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import com.ralnoro.scheduler.model.BatchServerInfo;

/**
 * A deployed job: a JFJob with the role SCHEDULER_JOB that runs a job (its associated Job) on a
 * batch server (its compute location). A data-step job has the deployed program as source code
 * and, on z/OS, a JCL file as source specification. Its properties hold the job arguments
 * (CmdArgs), the deployment directory, the user it runs as (RunAs) and who deployed it
 * (ResponsibleParty). Changes are written by commitChanges.
 */
public class DeployedJob {
    public static final String ROLE = "SCHEDULER_JOB";
    /** In job arguments, replaced by the deployed job's id once it has one. */
    public static final String JOBID = "${JOBID}";
    /** In job arguments, replaced by the deployed job's name. */
    public static final String JOBNAME = "${JOBNAME}";
    private static final String INVALIDCHARS = "][:;)(#$/\\*?\"<>|";

    private JFJob m_jfjob;
    private MdObjectStore m_store;
    private String m_repos;

    public DeployedJob(JFJob job) throws RemoteException {
        m_jfjob = job;
        m_store = (job == null) ? null : job.getObjectStore();
    }

    public DeployedJob(JobInfo info, MdObjectStore store, String repos) throws MdException, RemoteException {
        this((JFJob)MetaUtilities.getObject("JFJob", info.getId(), store, MetaUtilities.fullRepository(repos)));
        m_repos = repos;
    }

    public DeployedJob(Job job, ServerComponent batchserver, UserContextInterface user) throws MdException, RemoteException {
        MdObjectStore store = job.getObjectStore();
        m_store = store;
        m_repos = MetaUtilities.repositoryOf(job.getId());
        m_jfjob = (JFJob)MetaUtilities.create("JFJob", job.getName(), store, m_repos);
        m_jfjob.setTransformRole(ROLE);
        m_jfjob.getAssociatedJob().add(job);
        m_jfjob.getComputeLocations().add(batchserver);
        if (user != null) {
            MetaUtilities.setProperty(m_jfjob, "ResponsibleParty", user.getResolvedUserId(), store, m_repos);
        }
    }

    public DeployedJob(Job job, ServerComponent batchserver, UserContextInterface user, String jobArgs) throws MdException, RemoteException {
        this(job, batchserver, user);
        setJobArgs(jobArgs);
    }

    /** A data-step job whose deployed program is the file. */
    public DeployedJob(Job job, ServerComponent batchserver, UserContextInterface user, File targetfile, String repos) throws MdException, RemoteException {
        this(job, batchserver, user);
        m_repos = MetaUtilities.fullRepository(repos);
        m_jfjob.getSourceCodes().add(targetfile);
    }

    public String getId() throws RemoteException {
        return m_jfjob.getId();
    }

    public String getName() throws RemoteException {
        return m_jfjob.getName();
    }

    public void setName(String name) throws RemoteException {
        m_jfjob.setName(name);
    }

    public JFJob getMetadataObject() {
        return m_jfjob;
    }

    public JFJob getDeployedJobObject() {
        return m_jfjob;
    }

    public MdObjectStore getStore() {
        return m_store;
    }

    /** The job this deployed job was made for, or null. */
    public Job getJobObject() throws RemoteException {
        List<?> jobs = m_jfjob.getAssociatedJob();
        return jobs.isEmpty() ? null : (Job)jobs.get(0);
    }

    public void setJobObject(Job job) throws RemoteException {
        m_jfjob.getAssociatedJob().clear();
        m_jfjob.getAssociatedJob().add(job);
    }

    public ServerComponent getBatchServer() throws RemoteException {
        return getBatchServer(m_jfjob);
    }

    public static ServerComponent getBatchServer(JFJob job) throws RemoteException {
        List<?> locations = job.getComputeLocations();
        return locations.isEmpty() ? null : (ServerComponent)locations.get(0);
    }

    public File getSourceCode() throws RemoteException {
        return first(m_jfjob.getSourceCodes());
    }

    public File getJCL() throws RemoteException {
        return first(m_jfjob.getSourceSpecifications());
    }

    public void setJCL(File jcl) throws RemoteException {
        m_jfjob.getSourceSpecifications().clear();
        m_jfjob.getSourceSpecifications().add(jcl);
    }

    private static File first(List<?> list) {
        for (Object o : list) {
            if (o instanceof File) {
                return (File)o;
            }
        }
        return null;
    }

    public String getDeploymentDirectory() throws MdException, RemoteException {
        return MetaUtilities.getProperty(m_jfjob, "DeploymentDirectory");
    }

    public void setDeploymentDirectory(String dir) throws MdException, RemoteException {
        MetaUtilities.setProperty(m_jfjob, "DeploymentDirectory", dir, m_store, repos());
    }

    public void setJobArgs(String args) throws MdException, RemoteException {
        MetaUtilities.setProperty(m_jfjob, "CmdArgs", args, m_store, repos());
    }

    public String getRunAs() throws MdException, RemoteException {
        return getRunAs(m_jfjob);
    }

    public static String getRunAs(JFJob job) throws MdException, RemoteException {
        return MetaUtilities.getProperty(job, "RunAs");
    }

    public static String getResponsiblePartyForDeployment(JFJob job) throws MdException, RemoteException {
        return MetaUtilities.getProperty(job, "ResponsibleParty");
    }

    private String repos() throws RemoteException {
        return (m_repos != null) ? m_repos : MetaUtilities.repositoryOf(m_jfjob.getId());
    }

    /** The arguments with the job's id and name put in for JOBID and JOBNAME. */
    public String replaceCommandLineArgs(String args) throws RemoteException {
        if (args == null) {
            return null;
        }
        return args.replace(JOBID, m_jfjob.getId()).replace(JOBNAME, m_jfjob.getName());
    }

    public void setFolder(Tree folder) throws RemoteException {
        m_jfjob.getTrees().clear();
        if (folder != null) {
            m_jfjob.getTrees().add(folder);
        }
    }

    public static Tree getFolder(JFJob job) throws RemoteException {
        List<?> trees = job.getTrees();
        return trees.isEmpty() ? null : (Tree)trees.get(0);
    }

    /** Writes the job after checking it has a name and a batch server. */
    public boolean commitChanges() {
        try {
            if (!isValidName(getName()) || getBatchServer() == null) {
                return false;
            }
        } catch (RemoteException ex) {
            return false;
        }
        return commitChangesWithNoValidation();
    }

    public boolean commitChangesWithNoValidation() {
        try {
            m_store.updateMetadataAll();
            return true;
        } catch (Exception ex) {
            if (MetaUtilities.isDebug()) ex.printStackTrace();
            return false;
        }
    }

    public boolean delete() {
        try {
            return delete(m_jfjob, m_store.getFactory());
        } catch (RemoteException ex) {
            return false;
        }
    }

    /** Deletes the deployed job and its file records from the metadata. */
    public static boolean delete(JFJob job, MdFactory factory) {
        try {
            for (Object o : new ArrayList<Object>(job.getSourceSpecifications())) {
                ((File)o).delete();
            }
            MetaUtilities.delete(job);
            job.getObjectStore().updateMetadataAll();
            return true;
        } catch (Exception ex) {
            if (MetaUtilities.isDebug()) ex.printStackTrace();
            return false;
        }
    }

    /** Deletes a file on the workspace server. */
    public static void deletePhysicalFile(IWorkspace workspace, String path) throws SchedulerException {
        try {
            workspace.FileService().DeleteFile(path);
        } catch (Exception ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }

    /**
     * On z/OS, gives a job that has no JCL file record one: "name.jcl" in the deployment
     * directory, whose directory record is made when missing.
     */
    public void checkJCLGeneration() throws MdException, RemoteException {
        ServerComponent batchserver = getBatchServer();
        if (batchserver == null || CommandUtilities.getTargetOSForBatchServer(batchserver) != BatchServerInfo.JCL_OPERATING_SYSTEM || getJCL() != null) {
            return;
        }
        String path = getDeploymentDirectory();
        Directory dir = MetaUtilities.getDirectoryFromPath(path, m_store, repos());
        if (dir == null) {
            dir = MetaUtilities.createDirectoryObject(path, m_store, repos());
        }
        setJCL(MetaUtilities.createSourceCodeObject(getName() + ".jcl", dir, m_store, repos()));
    }

    /**
     * The JCL for a job: the template file named by cmdOrTemplate with the JCL file's path, the
     * user and the arguments (common ones first) put in.
     */
    public static String generateJCLFromTemplate(IFileService rio, String cmdOrTemplate, String commonArgs, String jobArgs, String runAs, String jclFullPath) throws GenericError {
        String template = CommandUtilities.readFromRemoteFile(rio, cmdOrTemplate, "", "open_ed-1047", 2).toString();
        String args = ((commonArgs == null ? "" : commonArgs.trim()) + " " + (jobArgs == null ? "" : jobArgs.trim())).trim();
        return DataStepProgramDeployer.GenerateJCLFromTemplate(jclFullPath, runAs, template).replace(DataStepProgramDeployer.ARGS, args);
    }

    /** The command line the job runs: the batch server's command, the program's path and the arguments. */
    static String getCommandLine(JFJob job) throws MdException, RemoteException {
        ServerComponent batchserver = getBatchServer(job);
        StringBuilder cmd = new StringBuilder();
        String commonArgs = MetaUtilities.getProperty(job, "CommonArgs");
        if (batchserver != null) {
            append(cmd, CommandUtilities.getCommandLineFromBatchServer(batchserver));
            if (commonArgs == null || commonArgs.trim().length() == 0) {
                commonArgs = MetaUtilities.getProperty(batchserver, "CommonArgs");
            }
        }
        File source = first(job.getSourceCodes());
        if (source != null) {
            append(cmd, getPath(source, batchserver == null ? 0 : CommandUtilities.getTargetOSForBatchServer(batchserver)));
        }
        append(cmd, commonArgs);
        append(cmd, MetaUtilities.getProperty(job, "CmdArgs"));
        return cmd.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (part != null && part.trim().length() > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(part.trim());
        }
    }

    private static String fileName(File file) throws RemoteException {
        String ext = file.getFileExtension();
        // A FileName is written both without its extension and with it ("job1.sas" beside "sas").
        return file.getFileName() + ((ext == null || ext.length() == 0 || file.getFileName().endsWith("." + ext)) ? "" : "." + ext);
    }

    private static String getPath(File file, int os) throws RemoteException {
        List<?> dirs = file.getDirectories();
        return dirs.isEmpty() ? fileName(file) : CommandUtilities.createFullPath(((Directory)dirs.get(0)).getDirectoryName(), fileName(file), os);
    }

    /** A file as a FileInfo: its name and its directory's path; null when it lies in no directory. */
    private static FileInfo fileInfo(File file, int os) throws RemoteException {
        List<?> dirs = file.getDirectories();
        return dirs.isEmpty() ? null : new FileInfo(fileName(file), CommandUtilities.normalizePath(((Directory)dirs.get(0)).getDirectoryName(), os));
    }

    public JobInfo getInfo() throws SchedulerException {
        try {
            ServerComponent batchserver = getBatchServer();
            JobInfo info = new JobInfo(getName(), m_jfjob.getId(), batchserver == null ? null : MetaUtilities.getBatchServer(batchserver));
            info.setDescription(m_jfjob.getDesc());
            info.setRawCommandLine(getCommandLine(m_jfjob));
            info.setRunAsDataBinding(getRunAs());
            int os = batchserver == null ? 0 : CommandUtilities.getTargetOSForBatchServer(batchserver);
            File jcl = getJCL();
            if (jcl != null) {
                info.setJCL(getPath(jcl, 2));
            }
            File source = getSourceCode();
            if (source != null) {
                List<?> dirs = source.getDirectories();
                if (!dirs.isEmpty()) {
                    Directory d = (Directory)dirs.get(0);
                    DirectoryInfo di = new DirectoryInfo(d.getName(), d.getDirectoryName());
                    di.setId(d.getId());
                    info.setSourceDir(di);
                    info.setOriginalSourceFileDataBinding(fileInfo(source, os));
                }
            }
            Job job = getJobObject();
            if (job != null) {
                info.setJob(new DisplayInfo(job.getName(), job.getId(), null));
                // The job's own source is the file the deployed one was copied from.
                File original = first(job.getSourceCodes());
                FileInfo originalInfo = (original == null) ? null : fileInfo(original, os);
                if (originalInfo != null) {
                    info.setOriginalSourceFileDataBinding(originalInfo);
                }
            }
            Tree folder = getFolder(m_jfjob);
            if (folder != null) {
                info.setLocation(MetaUtilities.getFolderLocation(folder));
                info.setLocationId(folder.getId());
            }
            return info;
        } catch (Exception ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }

    /** The source file of a deployed job as a FileInfo (name and directory path), or null. */
    public static FileInfo getSourceCodes(DisplayInfo job, MdObjectStore store, String repos) {
        try {
            return new DeployedJob(MetaUtilities.getJFJob(job.getId(), store, MetaUtilities.fullRepository(repos))).getInfo().getOriginalSourceFileDataBinding();
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isValidName(String name) {
        return isValidName(name, INVALIDCHARS);
    }

    /** Whether the name is not blank and holds none of the invalid characters. */
    static boolean isValidName(String name, String invalidChars) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (invalidChars.indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }

    public static String getInvalidChars() {
        return INVALIDCHARS;
    }

    /** Metadata times are kept as ddMMMyyyy:HH:mm:ss in GMT. */
    static Date parseDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return (value == null) ? null : format.parse(value);
        } catch (ParseException ex) {
            return null;
        }
    }

    public static Date getDateCreated(JFJob job) throws RemoteException {
        return parseDate(job.getMetadataCreated());
    }

    public static Date getDateModified(JFJob job) throws RemoteException {
        return parseDate(job.getMetadataUpdated());
    }

    /** Sets the command line a flow's step runs its job with. */
    public static boolean setSchedulingDetails(TransformationStep step, String cmdLine) throws MdException, IOException {
        MetaUtilities.setProperty(step, "CmdLine", cmdLine, step.getObjectStore(), MetaUtilities.repositoryOf(step.getId()));
        return true;
    }
}
