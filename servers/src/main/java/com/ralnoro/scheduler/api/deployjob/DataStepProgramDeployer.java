package com.ralnoro.scheduler.api.deployjob;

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
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import com.ralnoro.scheduler.model.BatchServerInfo;

/**
 * Builds and updates the metadata of deployed jobs (the deployed job, its job, its program and
 * JCL file records) and makes JCL from a template. In a template ${FILE} stands for the program
 * (or JCL) path, ${RUNAS} for the user the job runs as and ${ARGS} for its arguments.
 */
public class DataStepProgramDeployer {
    public static final String FILE = "${FILE}";
    public static final String RUNAS = "${RUNAS}";
    public static final String ARGS = "${ARGS}";

    public static String GenerateJCLFromTemplate(String file, String template) {
        return template.replace(FILE, file);
    }

    public static String GenerateJCLFromTemplate(String file, String runas, String template) {
        return GenerateJCLFromTemplate(file, template).replace(RUNAS, runas == null ? "" : runas);
    }

    /**
     * The JCL for a program on a z/OS batch server, from the template its command line names,
     * read through the workspace's file service; null for other systems.
     */
    public static String GenerateJCLFromBatchServer(String file, String runas, ServerComponent batchserver, IWorkspace workspace) throws MdException, RemoteException {
        if (CommandUtilities.getTargetOSForBatchServer(batchserver) != BatchServerInfo.JCL_OPERATING_SYSTEM) {
            return null;
        }
        try {
            String template = CommandUtilities.readFromRemoteFile(workspace.FileService(), CommandUtilities.getCommandLineFromBatchServer(batchserver), "", "open_ed-1047", 2).toString();
            return GenerateJCLFromTemplate(file, runas, template).replace(ARGS, "");
        } catch (GenericError ge) {
            throw new RemoteException(ge.getLocalizedMessage(), ge);
        }
    }

    /** A new job and deployed job for a program copied into the directory. */
    public static DeployedJob BuildMetaObjects(String jobName, String targetName, String baseName, String jclExt, Directory dir, ServerComponent batchserver,
            UserContextInterface user, MdFactory factory, MdObjectStore store, String repos) throws MdException, RemoteException {
        Job job = MetaUtilities.createJobObject(jobName, store, repos);
        File file = MetaUtilities.createSourceCodeObject(targetName, dir, store, repos);
        return BuildMetaObjects(job, file, baseName, jclExt, dir, batchserver, user, factory, store, repos);
    }

    /**
     * A deployed job of the job that runs the file; with a JCL extension it also gets the record of
     * its JCL file, baseName.jclExt, in the same directory.
     */
    public static DeployedJob BuildMetaObjects(Job job, File file, String baseName, String jclExt, Directory dir, ServerComponent batchserver,
            UserContextInterface user, MdFactory factory, MdObjectStore store, String repos) throws MdException, RemoteException {
        DeployedJob djob = new DeployedJob(job, batchserver, user, file, repos);
        if (dir != null) {
            djob.setDeploymentDirectory(dir.getDirectoryName());
        }
        if (jclExt != null) {
            djob.setJCL(MetaUtilities.createSourceCodeObject(baseName + "." + jclExt, dir, store, repos));
        }
        return djob;
    }

    /** A deployed job of the name that runs the job's command line on the batch server. */
    public static DeployedJob BuildMetaObjects(String name, Job job, ServerComponent batchserver, UserContextInterface user, MdFactory factory,
            MdObjectStore store, String repos) throws MdException, RemoteException {
        DeployedJob djob = new DeployedJob(job, batchserver, user);
        djob.setName(name);
        return djob;
    }

    /** Points an existing deployed job at the job, program file, JCL file, directory and server given (null keeps what it has). */
    public static DeployedJob UpdateMetaObjects(Job job, JFJob jfjob, File src, File jcl, Directory dir, ServerComponent batchserver,
            UserContextInterface user, MdFactory factory, MdObjectStore store, String repos) throws MdException, RemoteException {
        DeployedJob djob = new DeployedJob(jfjob);
        if (job != null) {
            djob.setJobObject(job);
        }
        if (batchserver != null) {
            jfjob.getComputeLocations().clear();
            jfjob.getComputeLocations().add(batchserver);
        }
        if (src != null) {
            jfjob.getSourceCodes().clear();
            jfjob.getSourceCodes().add(src);
        }
        if (jcl != null) {
            djob.setJCL(jcl);
        }
        if (dir != null) {
            djob.setDeploymentDirectory(dir.getDirectoryName());
        }
        return djob;
    }

    public static DeployedJob UpdateMetaObjects(Job job, JFJob jfjob, ServerComponent batchserver, UserContextInterface user, MdFactory factory,
            MdObjectStore store, String repos) throws SchedulerException {
        try {
            return UpdateMetaObjects(job, jfjob, null, null, null, batchserver, user, factory, store, repos);
        } catch (Exception ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }
}
