/*
 * Deploys and redeploys batch jobs to a batch server, and provides the path, name, folder and
 * JCL-template helpers that deployment needs. deploy and redeploy hand off to deployBatchJobs or
 * redeployBatchJobs, which loop over the requested job names. For each name they resolve the
 * server component and deployment directory in metadata and open a workspace-server connection to
 * write source, JCL or generated files remotely. They then build or update the deployed-job
 * metadata through DataStepProgramDeployer and commit it. Every metadata lookup goes through the
 * default object store and repository held by the ServerUtilities field. A failure on one job adds
 * a line to a message buffer and the loop moves on, so the caller gets one SchedulerResultSet
 * covering all jobs.
 */
package com.ralnoro.scheduler.server;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.FolderTree;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DeployedJobCodeGenerationInterface;
import com.ralnoro.scheduler.model.DeployedJobInterface;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileInfo;
import com.ralnoro.scheduler.model.JobDeployerInterface;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SASAppServer;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.visuals.swing.DeployJobPanel;
import com.ralnoro.services.user.CallbackCancelledException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.CurrentPackage.NoContext;

/**
 * The four collaborators are fixed at construction, while the store, repository and factory are
 * fetched from m_serverUtil again on each use rather than kept in fields.
 */
public class ServerDeployedJobUtilities implements JobDeployerInterface {
	/**
	 * Must be static because the static GenerateJCLFromBatchServer overloads also format messages
	 * from it; every key read in this class begins with "ServerDeployedJobUtilities.".
	 */
	static private final ResourceBundle m_bundle = MetaUtilities
			.getMyResourceBundle(ServerDeployedJobUtilities.class);

	/**
	 * Supplies the default metadata store, repository and factory, workspace connections, folder
	 * lookup and the list of all jobs that successful deployments are added to; the constructor
	 * does not check it for null and almost every method dereferences it.
	 */
	private ServerUtilities m_serverUtil = null;

	/**
	 * May be null: every use is guarded, and each prompt then takes a fixed answer instead of
	 * asking: -1 for the invalid-name warning, 3 (skip all) for the multi-job file-exists prompt
	 * and 1 (skip) for the single-job one; deploy and redeploy then show no results.
	 */
	private PromptCallbackInterface m_prompt = null;

	/**
	 * Passed through unchanged to the workspace-server lookup and to the DataStepProgramDeployer
	 * calls that build or update metadata.
	 */
	private UserContextInterface m_userContext = null;

	/**
	 * When non-null, the deployed target file ends up holding generateSource output, written after
	 * a verification write; when null, the user's source file is copied to the target only if its
	 * name or directory differs from the target's.
	 */
	private DeployedJobCodeGenerationInterface m_codegen = null;

	/**
	 * Stores the arguments as given; only prompt and codegen are null-checked by the other
	 * methods, so serverUtil and userContext must be real objects.
	 */
	public ServerDeployedJobUtilities(ServerUtilities serverUtil,
			PromptCallbackInterface prompt,
			DeployedJobCodeGenerationInterface codegen,
			UserContextInterface userContext) {
		this.m_serverUtil = serverUtil;
		this.m_prompt = prompt;
		this.m_codegen = codegen;
		this.m_userContext = userContext;
	}

	public String createFullPath(String strDirectory, String strFilename,
			int host) {
		return CommandUtilities.createFullPath(strDirectory, strFilename, host);
	}

	/**
	 * Looks up the batch server's metadata component only to learn its target operating system,
	 * which decides how directory and name are joined; an MdException or RemoteException from the
	 * lookup is swallowed and yields null, so callers must handle a null path.
	 */
	public String createFullPath(FileInfo file, BatchServerInfo binfo) {
		try {
			ServerComponent batchserver = MetaUtilities
					.getBatchServerComponent(binfo, m_serverUtil
							.getDefaultMdStore(), m_serverUtil
							.getDefaultMdRepository());
			return CommandUtilities.createFullPath(file.getPath(), file
					.getName(), CommandUtilities
					.getTargetOSForBatchServer(batchserver));
		} catch (MdException ex) {
		} catch (RemoteException ex) {
		}
		return null;
	}

	public char getPathSeparator(int targetOS) {
		return CommandUtilities.getPathSeparator(targetOS);
	}

	/**
	 * setFilePaths uses this to turn a job name into the base of the deployed file name.
	 */
	public String makeValidFileName(String name) {
		return MetaUtilities.replaceInvalidCharactersInFileName(name);
	}

	/**
	 * setFilePaths applies this to the raw source path before splitting it into directory and file
	 * name.
	 */
	public String normalizePath(String name, int targetOS) {
		return CommandUtilities.normalizePath(name, targetOS);
	}

	/**
	 * Finds a job name not yet used in the default repository by appending a three-digit counter.
	 * For name "Load", if "Load" exists it tries "Load000", "Load001" and so on up to "Load999".
	 * Only suffixed candidates are also compared with files; the bare name is checked against
	 * metadata alone. files may be null. Returns null on a metadata or remote error, or once the
	 * counter reaches 1000.
	 */
	public String uniqueName(String name, String[] files) {
		// The counter runs from 0 to 999, so three digits fit every suffix.
		int MAXAUTONUMBER = 1000;
		int MAXDIGITS = 3;

		String unique = name;
		int count = 0;
		// A separate object store is created from the default store's factory for the existence
		// checks, and the finally block disposes it on every exit path, including the error
		// returns.
		MdObjectStore tempStore = null;

		try {
			MdFactory factory = m_serverUtil.getDefaultMdStore().getFactory();
			tempStore = factory.createObjectStore();
			String repos = m_serverUtil.getDefaultMdRepository();
			boolean jobexists = MetaUtilities.doesJobExist(unique, tempStore,
					repos);

			while (jobexists && count < MAXAUTONUMBER) {
				// NumberFormat.getInstance follows the default locale; a minimum and maximum of
				// three integer digits pad 7 to "007" and 42 to "042".
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumIntegerDigits(MAXDIGITS);
				nf.setMinimumIntegerDigits(MAXDIGITS);
				// count is used and then incremented, so the first suffix is "000" and count ends
				// one past the last suffix tried.
				unique = name + nf.format(count++);
				jobexists = MetaUtilities.doesJobExist(unique, tempStore, repos);

				// A name that is free in metadata but exactly equals an entry of files, case
				// included, still counts as used, and the loop tries the next suffix.
				if (!jobexists && files != null) {
					for (int x = 0; x < files.length; x++) {
						if (files[x].compareTo(unique) == 0) {
							jobexists = true;
							break;
						}
					}
				}
			}
		} catch (MdException ex) {
			return null;
		} catch (RemoteException ex) {
			return null;
		} finally {
			// A RemoteException from dispose is ignored, so it cannot replace the value being
			// returned.
			if (tempStore != null) {
				try {
					tempStore.dispose();
				} catch (RemoteException ex) {
				}
				tempStore = null;
			}
		}

		// Null signals that the counter reached 1000 before the loop ended.
		if (count < MAXAUTONUMBER)
			return unique;

		return null;
	}

	/**
	 * Returns the directory paths registered on the batch server's metadata component; any
	 * exception, not only metadata or remote ones, yields null, with the stack trace printed only
	 * in debug mode.
	 */
	public List<?> getExistingDeploymentDirectories(BatchServerInfo batchserver) {
		try {
			ServerComponent sc = MetaUtilities.getBatchServerComponent(
					batchserver, m_serverUtil.getDefaultMdStore(),
					m_serverUtil.getDefaultMdRepository());

			return MetaUtilities.getDirectoryPaths(sc);
		} catch (Exception ex) {
			if (MetaUtilities.isDebug())
				ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the folder with the given name, or null if it cannot be found.
	 */
	public SASFolder getFolder(String folderName) {
		// Builds a FolderTree over a one-element list holding the default repository and asks
		// m_serverUtil to find the name in it.
		try {
			MdFactory factory = m_serverUtil.getDefaultMdStore().getFactory();

			CMetadata repository = MetaUtilities.getRepository(factory,
					m_serverUtil.getDefaultMdRepository());
			List<CMetadata> reposList = new ArrayList<CMetadata>();
			reposList.add(repository);

			FolderTree folderTree = new FolderTree(null, m_serverUtil
					.getDefaultMdStore(), reposList);

			return m_serverUtil.findFolder(folderName, folderTree);
		} catch (RemoteException e) {
		} catch (NotFound e) {
		} catch (NoContext e) {
			// Only a NoContext failure gets a second attempt; RemoteException, NotFound and
			// MdException from the first attempt fall through to null. The retry applies only to
			// the bare name "Shared Data", which is searched again under its full path; a name
			// containing "/" or any other bare name returns null.
			try {
				// check if they are asking for a shared item
				if (folderName.indexOf("/") != -1) {
					return null;
				} else {
					// The text after the last "/" of the literal gives "Shared Data", the form a
					// caller may pass without the leading slash.
					String defaultName = "/Shared Data"
							.substring("/Shared Data"
									.lastIndexOf("/") + 1);
					if (folderName.compareTo(defaultName) != 0) {
						return null;
					}

					folderName = "/Shared Data";
				}

				// The second attempt rebuilds the tree exactly as the first did and differs only
				// in the name searched; any exception from it is swallowed and the method returns
				// null.
				MdFactory factory = m_serverUtil.getDefaultMdStore()
						.getFactory();

				CMetadata repository = MetaUtilities.getRepository(factory,
						m_serverUtil.getDefaultMdRepository());
				List<CMetadata> reposList = new ArrayList<CMetadata>();
				reposList.add(repository);

				FolderTree folderTree = new FolderTree(null,
						m_serverUtil.getDefaultMdStore(), reposList);

				return m_serverUtil.findFolder(folderName, folderTree);
			} catch (RemoteException e1) {
			} catch (MdException e1) {
			} catch (NotFound e1) {
			} catch (NoContext e1) {
			}
		} catch (MdException e) {
		}

		return null;
	}

	public FileInfo getSourceCodes(DisplayInfo job) {
		return DeployedJob.getSourceCodes(job, m_serverUtil.getDefaultMdStore(),
				m_serverUtil.getDefaultMdRepository());
	}

	/**
	 * Reports whether a workspace-server connection to the batch server is available.
	 * ServerUtilities.getWorkspaceServer is tried first. Only if it throws a SchedulerException
	 * does the method fall back to m_serverUtil.checkConnectionToWorkspaceServer, which receives
	 * the prompt callback. True requires both a non-null workspace and a non-null connection id on
	 * batchserver. Every caught exception, including a cancelled callback or a SchedulerException
	 * from the fallback, gives false.
	 */
	public boolean checkConnectionToWorkspaceServer(BatchServerInfo batchserver) {
		try {
			IWorkspace iworkspace = null;
			ServerComponent sc = MetaUtilities.getBatchServerComponent(
					batchserver, m_serverUtil.getDefaultMdStore(),
					m_serverUtil.getDefaultMdRepository());

			try {
				iworkspace = ServerUtilities
						.getWorkspaceServer(batchserver, m_serverUtil,
								m_userContext, sc);
			} catch (SchedulerException se) {
				iworkspace = m_serverUtil.checkConnectionToWorkspaceServer(
						batchserver, m_prompt);
			}

			return (iworkspace != null && batchserver.getConnectionId() != null);
		} catch (RemoteException ex) {
			if (MetaUtilities.isDebug())
				ex.printStackTrace();
		} catch (MdException ex) {
			if (MetaUtilities.isDebug())
				ex.printStackTrace();
		} catch (InvalidParameterException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		} catch (CallbackCancelledException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		} catch (SchedulerException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reads the JCL template file named by the batch server's command line and returns its text.
	 * It uses the same workspace lookup and fallback as checkConnectionToWorkspaceServer. Returns
	 * null when no workspace is obtained or on any caught failure, whose trace is printed only in
	 * debug mode.
	 */
	public String getJCLTemplate(BatchServerInfo batchserver) {
		try {
			ServerComponent sc = MetaUtilities.getBatchServerComponent(
					batchserver, m_serverUtil.getDefaultMdStore(),
					m_serverUtil.getDefaultMdRepository());
			IWorkspace iworkspace = null;

			if (iworkspace == null) {
				try {
					iworkspace = ServerUtilities.getWorkspaceServer(
							batchserver, m_serverUtil, m_userContext, sc);
				} catch (SchedulerException se) {
					iworkspace = m_serverUtil.checkConnectionToWorkspaceServer(
							batchserver, m_prompt);
				}
			}

			if (iworkspace == null) {
				return null;
			}

			// The read passes the same extra arguments as the GenerateJCLFromBatchServer overloads
			// use for the same template.
			IFileService rio = iworkspace.FileService();
			String template = CommandUtilities
					.getCommandLineFromBatchServer(sc);

			StringBuffer contents = CommandUtilities.readFromRemoteFile(rio,
					template, "", "open_ed-1047", 2);

			return contents.toString();
		} catch (RemoteException ex) {
			if (MetaUtilities.isDebug())
				ex.printStackTrace();
		} catch (MdException ex) {
			if (MetaUtilities.isDebug())
				ex.printStackTrace();
		} catch (GenericError ge) {
			if (MetaUtilities.isDebug())
				ge.printStackTrace();
		} catch (InvalidParameterException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		} catch (CallbackCancelledException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		} catch (SchedulerException e) {
			if (MetaUtilities.isDebug())
				e.printStackTrace();
		}

		return null;
	}

	/**
	 * Walks from the batch server component to the first component that uses it, cast to
	 * LogicalServer, then to that server's first user, cast to ServerContext. It then saves dirs
	 * against the context's name and id. Any exception, including a failed cast or an empty
	 * used-by list, is rethrown as a SchedulerException that carries the original as its cause.
	 */
	public boolean updateSASAppServerDirectories(BatchServerInfo bs,
			List<DirectoryInfo> dirs) throws SchedulerException {
		try {
			ServerComponent batchserver = MetaUtilities
					.getBatchServerComponent(bs, m_serverUtil
							.getDefaultMdStore(), m_serverUtil
							.getDefaultMdRepository());
			LogicalServer lc = (LogicalServer) batchserver
					.getUsedByComponents().get(0);
			ServerContext sc = (ServerContext) lc.getUsedByComponents().get(0);
			SASAppServer server = new SASAppServer(sc.getName(), sc.getId(),
					dirs);
			return m_serverUtil.updateSASAppServerDirectories(server);
		} catch (Exception ex) {
			SchedulerException se = new SchedulerException(ex
					.getLocalizedMessage());
			se.initCause(ex);
			throw se;
		}
	}

	/**
	 * DATA_STEP and COMMAND_LINE servers take the same path; any other type returns null and shows
	 * nothing. Results are shown through the prompt only when a callback exists, and are returned
	 * either way.
	 */
	public SchedulerResultSet deploy(DeployedJobInterface dialog) {
		SchedulerResultSet results = null;

		BatchServerInfo bsinfo = dialog.getBatchServer();
		if (bsinfo.getType() == BatchServerInfo.DATA_STEP) {
			results = deployBatchJobs(dialog);
		} else if (bsinfo.getType() == BatchServerInfo.COMMAND_LINE) {
			results = deployBatchJobs(dialog);
		}

		if (results != null && m_prompt != null) {
			m_prompt.showResults(dialog.getTitle(), results);
		}

		return results;
	}

	/**
	 * Mirrors deploy, routing both server types to redeployBatchJobs.
	 */
	public SchedulerResultSet redeploy(DeployedJobInterface dialog) {
		SchedulerResultSet results = null;

		BatchServerInfo bsinfo = dialog.getBatchServer();
		if (bsinfo.getType() == BatchServerInfo.DATA_STEP) {
			results = redeployBatchJobs(dialog);
		} else if (bsinfo.getType() == BatchServerInfo.COMMAND_LINE) {
			results = redeployBatchJobs(dialog);
		}

		if (results != null && m_prompt != null) {
			m_prompt.showResults(dialog.getTitle(), results);
		}

		return results;
	}

	/**
	 * Checks for an existing job with this name inside the given folder tree, against the default
	 * store and repository.
	 */
	private boolean doesJobExist(String name, Tree location)
			throws RemoteException, MdException {
		return MetaUtilities.doesJobExist(name, location, m_serverUtil
				.getDefaultMdStore(), m_serverUtil.getDefaultMdRepository());
	}

	/**
	 * Deploys one job for each entry of data.getDeployedJobNames(), pairing entry z with
	 * associated job z and source file z when those exist. Each job is validated, checked for a
	 * name clash in the target folder, and given its files on the batch server when a source file
	 * is present. It is then turned into metadata and committed. Any failure appends a line to
	 * failedMessage and moves on. The returned SchedulerResultSet has status 0 when some job
	 * failed and 1 otherwise.
	 */
	private SchedulerResultSet deployBatchJobs(DeployedJobInterface data) {
		// Set by the multi-job file-exists prompt and kept for all later jobs in this call.
		boolean overwriteall = false;
		boolean skipall = false;
		// djob, dir and jclExt are declared outside the loop, so a value set for one job is still
		// there when a later job does not reassign it.
		DeployedJob djob = null;

		StringBuffer okMessage = new StringBuffer();
		StringBuffer failedMessage = new StringBuffer();
		int success = 0;
		int failed = 0;

		String file = null;
		String[] files = data.getSourceFileNames();
		String name = null;
		String[] names = data.getDeployedJobNames();
		DisplayInfo job = null;
		List<DisplayInfo> jobs = data.getAssociatedJobs();
		String jcl = data.getJCL();
		String jclExt = null;
		DirectoryInfo dirInfo = data.getSelectedDirectory();
		Directory dir = null;
		String fileContent = data.getFileContent();

		// Indents each per-job line when several jobs are reported; a single job's messages are
		// left flush.
		String spacer = "   ";
		int total = names.length;
		if (total == 1) {
			spacer = "";
		}

		// If the object requires a source file,
		// then ensure there are a matching number of files and jobs
		BatchServerInfo bsinfo = data.getBatchServer();
		// An empty files array passes this check, and every job is then deployed without a source
		// file. For example, 3 names with 2 files returns the unmatched error at once, with status
		// 0 and nothing deployed, while 3 names with 0 or 3 files continue.
		if (BatchServerInfo.requiresSourceFile(bsinfo)) {
			if (files.length != 0 && files.length != total) {
				return new SchedulerResultSet(
						0,
						MetaUtilities
								.messageString(
										m_bundle
												.getString("ServerDeployedJobUtilities.ErrorMsg.UnmatchedFilesToJobs.fmt"),
										String.valueOf(total)));
			}
		}

		for (int z = 0; z < total; z++) {
			try {
				name = names[z];

				// For an invalid name the user is offered the repaired name, and response 2 adopts
				// it. Any other response, including -1 when there is no prompt, fails the job when
				// there is no code generator. With a code generator the job goes on under the
				// original name.
				if (!DeployedJob.isValidName(name)) {
					String newname = MetaUtilities.makeValidJobName(name);

					int response = (m_prompt == null ? -1
							: m_prompt
									.warningMessageOKCancel(
											MetaUtilities
													.messageString(
															m_bundle
																	.getString("ServerDeployedJobUtilities.Warning.InvalidJobName.fmt"),
															name, newname),
											data.getTitle()));

					if (response == 2) {
						name = newname;
					} else if (m_codegen == null) {
						String message = m_bundle
								.getString("ServerDeployedJobUtilities.ErrorMsg.InvalidJobName.txt");

						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
												spacer, name, message));
						failedMessage.append("\n");
						continue;
					}
				}

				// The SAS folder is resolved again for each job and is the location checked for an
				// existing job of the same name.
				Tree folder = MetaUtilities.getFolder(data.getSASFolder(),
						m_serverUtil.getDefaultMdStore(), m_serverUtil
								.getDefaultMdRepository());

				// An existing job of this name in the folder fails this job before anything is
				// written for it.
				if (doesJobExist(name, folder)) {
					String message = MetaUtilities
							.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.ErrorMsg.DeployedJobExists.fmt"),
									name, folder.getName());

					failed++;
					failedMessage
							.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
											spacer, name, message));
					failedMessage.append("\n");
					continue;
				}

				// Lists shorter than the name array leave job or file null for the later indexes.
				// With 3 names, 1 associated job and 2 files, index 1 gets a file but no job, and
				// index 2 gets neither.
				int numofjobs = jobs.size();

				if ((numofjobs - 1) < z) {
					job = null;
				} else {
					job = jobs.get(z);
				}

				if (files == null || files.length == 0
						|| (files.length - 1) < z) {
					file = null;
				} else {
					file = files[z];
				}

				// Without a source file, the deployed job is built from the
				// associated job alone.
				if (file != null) {
					String basename = null;
					String targetname = null;
					String srcname = null;
					String srcpath = null;
					String fullname = null;
					IWorkspace iworkspace = null;

					// The connection is checked for each job. A null workspace, a cancelled
					// callback or any other exception fails only this job, and the cancel case
					// uses its own message.
					try {
						iworkspace = m_serverUtil
								.checkConnectionToWorkspaceServer(bsinfo,
										m_prompt);

						if (iworkspace == null) {
							String message = m_bundle
									.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToConnectToAppServer.txt");

							failed++;
							failedMessage
									.append(MetaUtilities
											.messageString(
													m_bundle
															.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
													spacer, name, message));
							failedMessage.append("\n");
							continue;
						}
					} catch (CallbackCancelledException e) {
						String message = m_bundle
								.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToConnectToAppServer.UserAbort.txt");

						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
												spacer, name, message));
						failedMessage.append("\n");
						continue;
					} catch (Exception ex) {
						String message = m_bundle
								.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToConnectToAppServer.txt");

						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
												spacer, name, message));
						failedMessage.append("\n");
						continue;
					}

					// rio serves every remote read and write below except the copied-source save
					// and the file deletion, which take the workspace itself.
					IFileService rio = iworkspace.FileService();
					ServerComponent sc = MetaUtilities
							.getBatchServerComponent(bsinfo, m_serverUtil
									.getDefaultMdStore(), m_serverUtil
									.getDefaultMdRepository());

					// Resolves the chosen deployment directory for this batch server. A null
					// result is reported as having no directories at all when the request lists
					// none, and otherwise as the chosen directory being missing.
					dir = MetaUtilities.getDirectory(bsinfo, dirInfo,
							m_serverUtil.getDefaultMdStore(), m_serverUtil
									.getDefaultMdRepository());

					if (dir == null) {
						String message = null;

						if (data.getNumberOfDirectories() == 0) {
							message = m_bundle
									.getString("ServerDeployedJobUtilities.ErrorMsg.NoDeploymentDirs.txt");
						} else {
							message = m_bundle
									.getString("ServerDeployedJobUtilities.ErrorMsg.MissingDeploymentDir.txt");
						}

						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
												spacer, name, message));
						failedMessage.append("\n");
						continue;
					}

					boolean copyfile = false;

					try {
						// setFilePaths returns six strings by position: the target-name-differs
						// flag, base name, target file name, source file name, source directory
						// (possibly null) and full target path.
						List<String> values = setFilePaths(name, file, bsinfo,
								dirInfo);

						boolean targetNameDiffers = Boolean.parseBoolean(values.get(0));
						basename = values.get(1);
						targetname = values.get(2);
						srcname = values.get(3);
						srcpath = values.get(4);
						fullname = values.get(5);

						// Without a code generator the source is copied when the target name
						// differs from the source file name. It is also copied when the source has
						// no directory, or a directory unequal to the normalized deployment
						// directory. For example, load.sas in /u/src deployed as load.sas into
						// /u/deploy is copied because the directories differ.
						if (m_codegen == null) {
							if (targetNameDiffers) {
								copyfile = true;
							} else if (srcpath == null
									|| srcpath.compareTo(CommandUtilities
											.normalizePath(dir
													.getDirectoryName(), bsinfo
													.getOperatingSystem())) != 0) {
								copyfile = true;
							}
						}

						// Supplied file content is written over the user's source file first, so
						// the copy below reads the new text. The boolean result of this write is
						// not used, and a GenericError from it fails the job in the handler after
						// this block.
						if (fileContent != null) {
							CommandUtilities.saveToRemoteFile(rio, file,
									bsinfo.getOperatingSystem(), fileContent);
						}

						// With a code generator the target is always prepared here, even though
						// its content is replaced later. Unless overwrite-all was chosen, a
						// successful read of fullname means the target exists, and the user is
						// asked what to do. A GenericError from that read is taken to mean the
						// file is absent.
						if (copyfile || m_codegen != null) {
							if (!overwriteall) {
								try {
									CommandUtilities.readFromRemoteFile(rio,
											fullname, bsinfo
													.getOperatingSystem());

									// File exists
									String skipmessage = MetaUtilities
											.messageString(
													m_bundle
															.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
													spacer, name,
													MetaUtilities
															.messageString(
																	m_bundle
																			.getString("ServerDeployedJobUtilities.ErrorMsg.UserAbortDeployedJobExists.fmt"),
																	fullname));

									// Skip-all chosen for an earlier job skips this one without
									// asking.
									if (skipall) {
										failed++;
										failedMessage.append(skipmessage);
										failedMessage.append("\n");
										continue;
									}

									// total - z >= 2 means at least one more job follows, so
									// overwrite-all and skip-all are offered; the last or only job
									// gets overwrite and skip alone. With 3 jobs, z = 0 and 1 get
									// four options and z = 2 gets two.
									if (total - z >= 2) {
										String prompt = MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.TargetFileExists.Message.fmt"),
														fullname);

										Object[] options = {
												m_bundle
														.getString("ServerDeployedJobUtilities.TargetFileExists.Option.Overwrite.txt"),
												m_bundle
														.getString("ServerDeployedJobUtilities.TargetFileExists.Option.OverwriteAll.txt"),
												m_bundle
														.getString("ServerDeployedJobUtilities.TargetFileExists.Option.Skip.txt"),
												m_bundle
														.getString("ServerDeployedJobUtilities.TargetFileExists.Option.SkipAll.txt") };

										// The response is taken as the index of the chosen option.
										// 0 overwrites, 1 overwrites this and every later existing
										// target, 2 skips this job, and 3 skips this job and every
										// later one whose target exists. Any other value
										// overwrites, and without a prompt the answer is 3.
										int response = (m_prompt == null ? 3
												: m_prompt
														.promptMessage(
																prompt,
																m_bundle
																		.getString("ServerDeployedJobUtilities.FileExists.Title.txt"),
																options));

										switch (response) {
										case 1:
											overwriteall = true;
											break;
										case 2:
											failed++;
											failedMessage.append(skipmessage);
											failedMessage.append("\n");
											continue;
										case 3:
											skipall = true;
											failed++;
											failedMessage.append(skipmessage);
											failedMessage.append("\n");
											continue;
										default:
											break;
										}
									} else {
										String prompt = MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.TargetFileExists.Single.Message.fmt"),
														fullname);

										Object[] options = {
												m_bundle
														.getString("ServerDeployedJobUtilities.TargetFileExists.Option.Overwrite.txt"),
												m_bundle
														.getString("ServerDeployedJobUtilities.TargetFileExists.Option.Skip.txt") };

										// With two options, index 1 skips and 0 or any other value
										// overwrites; without a prompt the answer is 1, skip.
										int response = (m_prompt == null ? 1
												: m_prompt
														.promptMessage(
																prompt,
																m_bundle
																		.getString("ServerDeployedJobUtilities.FileExists.Title.txt"),
																options));

										switch (response) {
										case 1:
											failed++;
											failedMessage.append(skipmessage);
											failedMessage.append("\n");
											continue;
										default:
											break;
										}
									}

									// File does not exist
								} catch (GenericError ge) {
								}
							}

								// The source is read from srcpath joined with srcname, or from
								// srcname alone when there is no directory, and its whole text is
								// written to fullname. A GenericError from the read is not caught
								// here and fails the job in the handler after this block.
								String filename = srcname;
								if (srcpath != null) {
									filename = CommandUtilities
											.createFullPath(srcpath, srcname,
													bsinfo
															.getOperatingSystem());
								}

								StringBuffer contents = CommandUtilities
										.readFromRemoteFile(
												rio,
												filename,
												bsinfo.getOperatingSystem());
								try {
									if (!CommandUtilities
											.saveToRemoteFile(iworkspace,
													fullname, bsinfo
															.getOperatingSystem(),
													contents.toString())) {
										String message = MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.fmt"),
														fullname);

										failed++;
										failedMessage
												.append(MetaUtilities
														.messageString(
																m_bundle
																		.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
																spacer, name,
																message));
										failedMessage.append("\n");
										continue;
									}
								} catch (SchedulerException se) {
									String message = MetaUtilities
											.messageString(
													m_bundle
															.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile2.fmt"),
													fullname != null ? fullname
															: srcname, se
															.getLocalizedMessage());

									failed++;
									failedMessage
											.append(MetaUtilities
													.messageString(
															m_bundle
																	.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
															spacer, name,
															message));
									failedMessage.append("\n");
									continue;
								} catch (GenericError ge) {
									String message = null;

									// On a JCL operating system, a target path with no "/" gets
									// the JCL-specific save message; otherwise the general one is
									// used.
									if (bsinfo.getOperatingSystem() == BatchServerInfo.JCL_OPERATING_SYSTEM
											&& fullname.indexOf("/") < 0) {
										message = MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.ErrorMsg.SavingJCLFile2.fmt"),
														fullname != null ? fullname
																: srcname, ge
																.getLocalizedMessage());
									} else {
										message = MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile2.fmt"),
														fullname != null ? fullname
																: srcname, ge
																.getLocalizedMessage());
									}

									failed++;
									failedMessage
											.append(MetaUtilities
													.messageString(
															m_bundle
																	.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
															spacer, name,
															message));
									failedMessage.append("\n");
									continue;
								}
							}
					} catch (GenericError ex) {
						String message = ex.getLocalizedMessage();
						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
												spacer, name, message));
						failedMessage.append("\n");
						continue;
					} catch (RuntimeException ex) {
						if (MetaUtilities.isDebug())
							ex.printStackTrace();

						String message = ex.getLocalizedMessage();

						if (message == null || message.length() == 0) {
							message = ex.toString();
						}

						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
												spacer, name, message));
						failedMessage.append("\n");
						continue;
					}

					// A JCL file is written only when the request carries JCL text. It is named
					// from the base name plus ".jcl", such as load.jcl, and placed in the
					// deployment directory, with "./" used when dir is null. Its text comes from
					// data.GenerateJCLFromTemplate with the full target path. jclExt set here is
					// also passed to the metadata builder.
					if (jcl != null) {
						jclExt = "jcl";

						// Make JCL File
						try {
							String jclName = basename + "." + jclExt;
							String strFullName = null;

							try {
								String dirString = "./";
								if (dir != null) {
									dirString = dir.getDirectoryName();
								}

								strFullName = CommandUtilities
										.createFullPath(dirString, jclName,
												bsinfo.getOperatingSystem());

								String jobjcl = data.GenerateJCLFromTemplate(
										fullname, jcl);

								if (!CommandUtilities.saveToRemoteFile(rio,
										strFullName, bsinfo
												.getOperatingSystem(), jobjcl)) {
									String message = MetaUtilities
											.messageString(
													m_bundle
															.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.fmt"),
													strFullName);

									failed++;
									failedMessage
											.append(MetaUtilities
													.messageString(
															m_bundle
																	.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
															spacer, name,
															message));
									failedMessage.append("\n");
									continue;
								}
							} catch (GenericError ge) {
								String message = MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile2.fmt"),
												strFullName, ge
														.getLocalizedMessage());

								failed++;
								failedMessage.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
												spacer, name, message));
								failedMessage.append("\n");
								continue;
							}
						} catch (RemoteException e) {
							String message = e.getLocalizedMessage();

							failed++;
							failedMessage.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
											spacer, name, message));
							failedMessage.append("\n");
							continue;
						} catch (RuntimeException e) {
							if (MetaUtilities.isDebug())
								e.printStackTrace();

							String message = e.getLocalizedMessage();

							if (message == null || message.length() == 0) {
								message = e.toString();
							}

							failed++;
							failedMessage.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
											spacer, name, message));
							failedMessage.append("\n");
							continue;
						}
					}

					// A short marker text is first written to fullname to prove the location is
					// writable. The file is then deleted, with a failed delete only printed, and
					// the generated source is written in its place. A failed check or final write
					// fails the job before any metadata is built.
					if (m_codegen != null) {

						try {
							if (!CommandUtilities
									.saveToRemoteFile(rio, fullname,
											bsinfo.getOperatingSystem(),
											"VERIFYING WRITE TO FILE")) {
								String message = MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.fmt"),
												fullname);

								failed++;
								failedMessage
										.append(MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
														spacer, name,
														message));
								failedMessage.append("\n");
								continue;
							}
						} catch (GenericError ge) {
							String message = MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile2.fmt"),
											fullname != null ? fullname
													: srcname, ge
													.getLocalizedMessage());

							failed++;
							failedMessage.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
											spacer, name, message));
							failedMessage.append("\n");
							continue;
						}

						try {
							DeployedJob
									.deletePhysicalFile(iworkspace, fullname);
						} catch (SchedulerException ex) {
							ex.printStackTrace();
						}

						// The generator is pointed at this job's application server and associated
						// job before generateSource runs.
						m_codegen.setAppServer(m_serverUtil
								.getSASAppServerFromBatchServer(bsinfo));
						m_codegen.setJob(job);
						String codegenResults = m_codegen.generateSource();

						try {
							if (!CommandUtilities.saveToRemoteFile(rio,
									fullname, bsinfo.getOperatingSystem(),
									codegenResults)) {
								String message = MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.fmt"),
												fullname);

								failed++;
								failedMessage
										.append(MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
														spacer, name,
														message));
								failedMessage.append("\n");
								continue;
							}
						} catch (GenericError ge) {
							String message = MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.Codegen.fmt"),
											fullname, ge
													.getLocalizedMessage());

							failed++;
							failedMessage.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.DeployFail.fmt"),
											spacer, name, message));
							failedMessage.append("\n");
							continue;
						}

						// Metadata for the generated file is created under the base name in the
						// deployment directory, with targetname as its file name, and combined
						// with the associated job found by job.getId(). A null job raises a
						// NullPointerException here, which the outer RuntimeException handler
						// records as a failure.
						File fileObj = MetaUtilities.createSourceCodeObject(
								basename, dir, m_serverUtil
										.getDefaultMdStore(), m_serverUtil
										.getDefaultMdRepository());

						fileObj.setFileName(targetname);

						Job jobObject = MetaUtilities
								.getAssociatedJob(job.getId(), m_serverUtil
										.getDefaultMdStore(), m_serverUtil
										.getDefaultMdRepository());

						djob = DataStepProgramDeployer.BuildMetaObjects(
								jobObject, fileObj, basename, jclExt, dir,
								sc, m_userContext, m_serverUtil
										.getDefaultMdFactory(),
								m_serverUtil.getDefaultMdStore(),
								m_serverUtil.getDefaultMdRepository());

						// The deployed job object takes the requested name, which is the repaired
						// one if the user accepted it.
						djob.getDeployedJobObject().setName(name);
					} else {
						// Without a generator the metadata is built from names. The job object
						// BuildMetaObjects returns, when there is one, is then linked to the
						// user's source file.
						djob = DataStepProgramDeployer.BuildMetaObjects(
								name, targetname, basename, jclExt, dir,
								sc, m_userContext, m_serverUtil
										.getDefaultMdFactory(),
								m_serverUtil.getDefaultMdStore(),
								m_serverUtil.getDefaultMdRepository());

						// Add the original job node to the deployment and
						// make deployment records
						Job jobObject = djob.getJobObject();

						if (jobObject != null && srcname != null) {
							Directory srcdir = null;

							// The source directory is looked up by its path. When none exists, a
							// new directory object is created, named after the text following the
							// last "/" ("src" for /u/src, or the whole path when it has no "/"),
							// and pointed at the full path.
							if (srcpath != null) {
								srcdir = MetaUtilities
										.getDirectoryFromPath(srcpath,
												m_serverUtil
														.getDefaultMdStore(),
												m_serverUtil
														.getDefaultMdRepository());

								if (srcdir == null) {
									String dirname = srcpath
											.substring(srcpath
													.lastIndexOf("/") + 1);
									srcdir = MetaUtilities
											.createDirectoryObject(
													dirname,
													m_serverUtil
															.getDefaultMdStore(),
													m_serverUtil
															.getDefaultMdRepository());
									srcdir.setDirectoryName(srcpath);
								}
							}

							File fileObj = MetaUtilities
									.createSourceCodeObject(srcname,
											srcdir, m_serverUtil
													.getDefaultMdStore(),
											m_serverUtil
													.getDefaultMdRepository());

							// The name is split at its last dot: load.sas gives load and sas, and
							// a.b.sas gives a.b and sas; a name without a dot gets no extension.
							if (srcname.indexOf(".") >= 0) {
								fileObj.setFileName(srcname.substring(0,
										srcname.lastIndexOf('.')));
								fileObj.setFileExtension(srcname
										.substring(srcname.lastIndexOf('.') + 1));
							} else {
								fileObj.setFileName(srcname);
							}

							fileObj.getDirectories().add(srcdir);

							// Records the file as the job's source on the workspace server behind
							// this batch server, passing the label SCHEDULER_JOB.
							MetaUtilities
									.setSourceForUserWrittenJob(
											jobObject,
											fileObj,
											CommandUtilities
													.getWorkspaceServerComponentFromBatchServer(sc),
											"SCHEDULER_JOB",
											m_serverUtil
													.getDefaultMdStore(),
											m_serverUtil
													.getDefaultMdRepository());
						}
					}
				} else {
					// With no source file, the deployed job is built straight from the associated
					// job and the server component. A job must exist for this index, or the
					// NullPointerException from job.getId() fails the job in the outer handler.
					Job jobObject = MetaUtilities.getAssociatedJob(job.getId(),
							m_serverUtil.getDefaultMdStore(), m_serverUtil
									.getDefaultMdRepository());
					ServerComponent sc = MetaUtilities
							.getBatchServerComponent(data.getBatchServer(),
									m_serverUtil.getDefaultMdStore(),
									m_serverUtil.getDefaultMdRepository());

					djob = DataStepProgramDeployer.BuildMetaObjects(name,
							jobObject, sc, m_userContext, m_serverUtil
									.getDefaultMdFactory(), m_serverUtil
									.getDefaultMdStore(), m_serverUtil
									.getDefaultMdRepository());
				}

				// A null djob fails the job. Otherwise a job is reported as deployed only after
				// its folder is set and the commit succeeds, and a null folder gets its own
				// failure message.
				if (djob == null) {
					String message = m_bundle
							.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToWrite.txt");
					failed++;
					failedMessage.append(MetaUtilities.messageString(m_bundle
							.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
							name, message));
					failedMessage.append("\n");
				} else if (folder != null) {
					if (djob != null) {
						djob.setFolder(folder);

						// When no associated job was paired with this name, djob's job object has
						// its folder list replaced, so it sits only in the target folder.
						if (job == null) {
							Job temp = djob.getJobObject();

							if (temp != null) {
								List<Tree> trees = temp.getTrees();
								trees.clear();
								trees.add(folder);
							}
						}

						// A false commit fails the job and skips both the success message and the
						// addition to the all-jobs list.
						if (!djob.commitChangesWithNoValidation()) {
							String message = m_bundle
									.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToWrite.txt");
							failed++;
							failedMessage.append(MetaUtilities.messageString(m_bundle
									.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
									name, message));
							failedMessage.append("\n");
							continue;
						}
					}

					String message = null;
					String jobName = "";
					String djobName = "";
					String location = "";

					if (djob != null) {
						djobName = djob.getName();

						Job temp = djob.getJobObject();
						if (temp != null) {
							jobName = temp.getName();
						}

					}

					// The reported location is the deployment directory when one is set, otherwise
					// the folder's string form. Because dir is kept across jobs, a job without a
					// source file may show the directory of an earlier job.
					if (dir != null) {
						location = dir.getDirectoryName();
					} else {
						location = folder.toString();
					}

					// A single job gets the message that includes the location; several jobs get
					// the shorter indented form without it.
					if (total == 1) {
						message = MetaUtilities.messageString(
								m_bundle
										.getString("ServerDeployedJobUtilities.Single.DeploySucc.fmt"),
								jobName, djobName, location);
					} else {
						message = MetaUtilities.messageString(
								m_bundle
										.getString("ServerDeployedJobUtilities.Multiple.DeploySucc.fmt"),
								spacer, jobName, djobName);
					}

					success++;
					okMessage.append(message);
					okMessage.append("\n");

					// Successful jobs are added to the list that m_serverUtil keeps of all jobs
					// and flows.
					m_serverUtil.addToListForAllJobsAndFlows(djob.getInfo());
				} else {
					String message = m_bundle
							.getString("ServerDeployedJobUtilities.ErrorMsg.NoFolderAssignedToDeployedJob.txt");
					failed++;
					failedMessage.append(MetaUtilities.messageString(m_bundle
							.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
							name, message));
					failedMessage.append("\n");
				}
			} catch (MdException e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (RemoteException e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (SchedulerException e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (NotFound e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (NoContext e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (RuntimeException e) {
				if (MetaUtilities.isDebug())
					e.printStackTrace();

				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.DeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			}
		}

		// The failure section comes before the success section. Each header states the count and
		// the total, and the success header also names the selected directory path, or nothing
		// when none was chosen.
		StringBuffer summary = new StringBuffer();

		if (failed > 0) {
			summary
					.append(MetaUtilities
							.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.Deployed.Failed.Header.fmt"),
									String.valueOf(failed), String.valueOf(total)));
			summary.append("\n\n");
			summary.append(failedMessage);
			summary.append("\n\n");
		}

		if (success > 0) {
			summary
					.append(MetaUtilities
							.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.Deployed.Success.Header.fmt"),
									String.valueOf(success), String
											.valueOf(total),
									dirInfo != null ? dirInfo.getPath() : ""));
			summary.append("\n\n");
			summary.append(okMessage);
			summary.append("\n\n");
		}

		SchedulerResultSet resultset = null;

		// A single job returns just its own line, without headers, together with job; several jobs
		// return the full summary with the total and the associated-jobs list.
		if (total == 1) {
			if (success == 1) {
				resultset = new SchedulerResultSet(
						1,
						okMessage.toString(), job);
			} else if (failed == 1) {
				resultset = new SchedulerResultSet(
						0,
						failedMessage.toString(), job);
			} else {
				resultset = new SchedulerResultSet(
						1, summary
								.toString(), job);
			}
		} else {
			if (failed > 0) {
				resultset = new SchedulerResultSet(
						0, summary
								.toString(), total, jobs);
			} else {
				resultset = new SchedulerResultSet(
						1, summary
								.toString(), total, jobs);
			}
		}

		return resultset;
	}

	/**
	 * Redeploys existing deployed jobs, taking job z from data.getDeployedJobs() for name z.
	 * Unlike deploy, the panel's preserve values can keep each job's previous batch server and
	 * folder. A declined name repair keeps the invalid name. Metadata is updated in place and
	 * committed, and the folder change is committed separately. Most failure lines name the job
	 * through djob.getName(), while the outer handlers use the requested name.
	 */
	private SchedulerResultSet redeployBatchJobs(DeployedJobInterface data) {
		Directory dir = null;

		StringBuffer okMessage = new StringBuffer();
		StringBuffer failedMessage = new StringBuffer();
		int success = 0;
		int failed = 0;

		String file = null;
		String[] files = data.getSourceFileNames();
		String name = null;
		String[] names = data.getDeployedJobNames();
		DisplayInfo job = null;
		// Supplies both the metadata to update and the job handed to the code generator and the
		// result set.
		List<JobInfo> jobs = data.getDeployedJobs();
		String jcl = data.getJCL();
		String fileContent = data.getFileContent();

		String spacer = "   ";
		int total = names.length;
		if (total == 1) {
			spacer = "";
		}

		// If the object requires a source file,
		// then ensure there are a matching number of files and jobs
		BatchServerInfo bsinfo = data.getBatchServer();

		// Uses the same pairing check as deploy: an empty files array, or one entry per name, is
		// accepted.
		if (BatchServerInfo.requiresSourceFile(bsinfo)) {
			if (files.length != 0 && files.length != total) {
				return new SchedulerResultSet(
						0,
						MetaUtilities.messageString(m_bundle
								.getString("ServerDeployedJobUtilities.ErrorMsg.UnmatchedFilesToJobs.fmt"),
								String.valueOf(total), String.valueOf(names.length)));
			}
		}

		for (int z = 0; z < total; z++) {
			boolean thisOkay = false;

			try {
				// Looked up at the start of each job, because preserve mode can replace bsinfo and
				// sc for a job.
				ServerComponent sc = MetaUtilities
						.getBatchServerComponent(bsinfo, m_serverUtil
								.getDefaultMdStore(), m_serverUtil
								.getDefaultMdRepository());
				name = names[z];

				// Response 2 adopts the repaired name; any other answer, or no prompt, keeps the
				// invalid name, and redeployment goes on.
				if (!DeployedJob.isValidName(name)) {
					String newname = MetaUtilities.makeValidJobName(name);

					int response = (m_prompt == null ? -1
							: m_prompt
									.warningMessageOKCancel(
											MetaUtilities
													.messageString(
															m_bundle
																	.getString("ServerDeployedJobUtilities.Warning.InvalidJobName.fmt"),
															name, newname),
											data.getTitle()));

					if (response == 2) {
						name = newname;
					}
				}

				// Wraps the deployed job at index z. Fewer deployed jobs than names throws
				// IndexOutOfBoundsException, which the runtime handler records against that name.
				DeployedJob djob = new DeployedJob(jobs.get(z),
						m_serverUtil.getDefaultMdStore(), m_serverUtil
								.getDefaultMdRepository());

				Job jobObject = djob.getJobObject();

				boolean preserveServer = false;

				// When the panel's preserve value is chosen as the batch server, each job keeps
				// the server it was deployed to, and bsinfo and sc switch to that server.
				if (data.getBatchServer().getName().compareTo(
						DeployJobPanel.BATCHSERVER_PRESERVE_PREVIOUS_VALUE) == 0) {
					preserveServer = true;
					bsinfo = MetaUtilities.getBatchServer(djob.getBatchServer());
					sc = MetaUtilities.getBatchServerComponent(bsinfo,
							m_serverUtil.getDefaultMdStore(), m_serverUtil
									.getDefaultMdRepository());
				}

				if ((jobs.size() - 1) < z) {
					job = null;
				} else {
					job = jobs.get(z);
				}

				if (files == null || files.length == 0
						|| (files.length - 1) < z) {
					file = null;
				} else {
					file = files[z];
				}

				// Without a source file, only the metadata of the deployed
				// job is updated.
				if (file != null) {
					String basename = null;
					String targetname = null;
					String srcname = null;
					String srcpath = null;
					String fullname = null;
					IWorkspace iworkspace = null;

					try {
						iworkspace = m_serverUtil
								.checkConnectionToWorkspaceServer(bsinfo,
										m_prompt);

						if (iworkspace == null) {
							String message = m_bundle
									.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToConnectToAppServer.txt");

							failed++;
							failedMessage
									.append(MetaUtilities
											.messageString(
													m_bundle
															.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
													spacer, djob.getName(),
													message));
							failedMessage.append("\n");
							continue;
						}
					} catch (CallbackCancelledException e) {
						String message = m_bundle
								.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToConnectToAppServer.UserAbort.txt");

						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
												spacer, djob.getName(), message));
						failedMessage.append("\n");
						continue;
					} catch (Exception ex) {
						String message = m_bundle
								.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToConnectToAppServer.txt");

						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
												spacer, djob.getName(), message));
						failedMessage.append("\n");
						continue;
					}

					IFileService rio = iworkspace.FileService();

					// The generator gets its application server here, before any file is touched;
					// its job is set just before generation.
					if (m_codegen != null) {
						m_codegen.setAppServer(m_serverUtil
								.getSASAppServerFromBatchServer(bsinfo));
					}

					String jclDirPath = null;

					// A new server choice takes the selected deployment directory and, when the
					// server needs a JCL file, the JCL path from the request. In preserve mode
					// both come from the existing deployment: the first directory of its source
					// file and of its JCL file. When no directory is found, dir keeps its value
					// from an earlier job, and a null dir fails the job below.
					if (!preserveServer) {
						dir = MetaUtilities.getDirectory(bsinfo, data
								.getSelectedDirectory(), m_serverUtil
								.getDefaultMdStore(), m_serverUtil
								.getDefaultMdRepository());

						if (dir == null) {
							String message = null;

							if (data.getNumberOfDirectories() == 0) {
								message = m_bundle
										.getString("ServerDeployedJobUtilities.ErrorMsg.NoDeploymentDirs.txt");
							} else {
								message = m_bundle
										.getString("ServerDeployedJobUtilities.ErrorMsg.MissingDeploymentDir.txt");
							}

							failed++;
							failedMessage
									.append(MetaUtilities
											.messageString(
													m_bundle
															.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
													spacer, djob.getName(),
													message));
							failedMessage.append("\n");
							continue;
						}

						if (BatchServerInfo.requiresJCLFile(bsinfo)) {
							jclDirPath = data.getJCLPath();
						}
					} else {
						File source = djob.getSourceCode();

						if (source != null) {
							List<?> directories = source.getDirectories();

							if (directories != null && !directories.isEmpty()) {
								dir = (Directory) directories.get(0);
							}
						} else {
							if (BatchServerInfo.requiresSourceFile(bsinfo)) {
								String message = m_bundle
										.getString("ServerDeployedJobUtilities.ErrorMsg.MissingRequiredSource.txt");

								failed++;
								failedMessage
										.append(MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
														spacer, djob.getName(),
														message));
								failedMessage.append("\n");
								continue;
							}
						}

						if (BatchServerInfo.requiresJCLFile(bsinfo)) {
							File jclsource = djob.getJCL();

							if (jclsource != null) {
								List<?> directories = jclsource
										.getDirectories();

								if (directories != null
										&& !directories.isEmpty()) {
									jclDirPath = ((Directory) directories
											.get(0)).getDirectoryName();
								}
							}
						}
					}

					boolean copyfile = false;

					try {
						// A DirectoryInfo is built from dir, so setFilePaths computes fullname
						// inside the directory the job is redeployed to.
						DirectoryInfo dinfo = new DirectoryInfo(dir.getName(),
								dir.getDirectoryName());
						dinfo.setId(dir.getId());

						List<String> values = setFilePaths(name, file, bsinfo,
								dinfo);

						boolean targetNameDiffers = (values.get(0).equals("true"));
						basename = values.get(1);
						targetname = values.get(2);
						srcname = values.get(3);
						srcpath = values.get(4);
						fullname = values.get(5);

						// The same copy rule as deploy applies without a generator; with a
						// generator nothing is copied, and the output goes to a path built from
						// the deployed file's metadata further down.
						if (m_codegen == null) {
							if (targetNameDiffers) {
								copyfile = true;
							} else {
								if (srcpath == null
										|| srcpath
												.compareTo(CommandUtilities
														.normalizePath(dir
																.getDirectoryName(),
																bsinfo
																		.getOperatingSystem())) != 0) {
									copyfile = true;
								}
							}
						}

						// New file content overwrites the user's source file, and a GenericError
						// here fails the job with its own message.
						if (fileContent != null) {
							try {
								CommandUtilities.saveToRemoteFile(rio, file,
										bsinfo.getOperatingSystem(),
										fileContent);
							} catch (GenericError ex) {
								String message = MetaUtilities.messageString(
										m_bundle
												.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToWriteContent.fmt"),
										file);
								failed++;
								failedMessage
										.append(MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
														spacer, djob.getName(),
														message));
								failedMessage.append("\n");
								continue;
							}
						}
					} catch (RuntimeException ex) {
						if (MetaUtilities.isDebug())
							ex.printStackTrace();

						String message = ex.getLocalizedMessage();

						if (message == null || message.length() == 0) {
							message = ex.toString();
						}

						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
												spacer, djob.getName(), message));
						failedMessage.append("\n");
						continue;
					}

					// The copy reads the whole source and writes it to fullname. A failed read
					// reports the source path, or a placeholder text when that path is empty,
					// where other save errors pass the exception message.
					if (copyfile) {
						try {
							String filename = srcname;
							if (srcpath != null) {
								filename = CommandUtilities.createFullPath(
										srcpath, srcname, bsinfo
												.getOperatingSystem());
							}

							StringBuffer contents = null;

							try {
								contents = CommandUtilities
										.readFromRemoteFile(rio, filename,
												bsinfo.getOperatingSystem());
							} catch (GenericError ge) {
								if (MetaUtilities.isDebug())
									ge.printStackTrace();

								String message = MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile2.fmt"),
												fullname != null ? fullname
														: srcname,
												filename != null
														&& filename.length() > 0 ? filename
														: "UNKNOWN_ORIGINAL_SOURCE_FILE");

								failed++;
								failedMessage
										.append(MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
														spacer, djob.getName(),
														message));
								failedMessage.append("\n");
								continue;
							}

							if (!CommandUtilities.saveToRemoteFile(rio,
									fullname, bsinfo.getOperatingSystem(),
									contents.toString())) {
								String message = MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.fmt"),
												fullname);

								failed++;
								failedMessage
										.append(MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
														spacer, djob.getName(),
														message));
								failedMessage.append("\n");
								continue;
							}
						} catch (GenericError ge) {
							String message = MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile2.fmt"),
											fullname != null ? fullname
													: srcname, ge
													.getLocalizedMessage());

							failed++;
							failedMessage.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
											spacer, djob.getName(), message));
							failedMessage.append("\n");
							continue;
						}
					}

					// The JCL file, base name plus ".jcl", is written into the directory found for
					// jclDirPath, or into "./" when none is found. It is filled from the template
					// with the target path and the deployed job's run-as value.
					if (jcl != null) {
						try {
							String jclName = basename + "." + "jcl";
							String strFullName = null;

							try {
								String dirString = "./";

								Directory jcldir = MetaUtilities
										.getDirectory(bsinfo, jclDirPath,
												m_serverUtil.getDefaultMdStore(),
												m_serverUtil.getDefaultMdRepository());

								if (jcldir != null) {
									dirString = jcldir.getDirectoryName();
								}

								strFullName = CommandUtilities.createFullPath(
										dirString, jclName, bsinfo
												.getOperatingSystem());
								String runas = djob.getRunAs();
								String jobjcl = DataStepProgramDeployer
										.GenerateJCLFromTemplate(fullname,
												runas, jcl);

								if (!CommandUtilities.saveToRemoteFile(rio,
										strFullName, bsinfo
												.getOperatingSystem(), jobjcl)) {
									String message = MetaUtilities
											.messageString(
													m_bundle
															.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.fmt"),
													strFullName);

									failed++;
									failedMessage
											.append(MetaUtilities
													.messageString(
															m_bundle
																	.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
															spacer,
															djob.getName(),
															message));
									failedMessage.append("\n");
									continue;
								}
							} catch (GenericError ge) {
								String message = MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile2.fmt"),
												strFullName, ge
														.getLocalizedMessage());

								failed++;
								failedMessage.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
												spacer, djob.getName(), message));
								failedMessage.append("\n");
								continue;
							}
						} catch (MdException e) {
							String message = e.getLocalizedMessage();

							if (message == null) {
								message = m_bundle
										.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToWrite.txt");
							}

							failed++;
							failedMessage.append(MetaUtilities.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
									spacer, djob.getName(), message));
							failedMessage.append("\n");
							continue;
						} catch (RemoteException e) {
							String message = e.getLocalizedMessage();

							failed++;
							failedMessage.append(MetaUtilities.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
									spacer, djob.getName(), message));
							failedMessage.append("\n");
							continue;
						} catch (RuntimeException e) {
							if (MetaUtilities.isDebug())
								e.printStackTrace();

							String message = e.getLocalizedMessage();

							if (message == null || message.length() == 0) {
								message = e.toString();
							}

							failed++;
							failedMessage.append(MetaUtilities.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
									spacer, djob.getName(), message));
							failedMessage.append("\n");
							continue;
						}
					}

					// The first File among the deployed job's source codes is repointed at the new
					// target: it gets the base name, targetname as its file name, and dir as its
					// only directory. destfile stays null when there is no such File.
					JFJob jfjob = djob.getDeployedJobObject();
					File jclFile = null;
					File destfile = null;

					Iterator<?> srcs = jfjob.getSourceCodes().iterator();
					while (srcs.hasNext()) {
						Object obj = srcs.next();

						if (!(obj instanceof File)) {
							continue;
						}

						destfile = (File) obj;
						destfile.setName(basename);
						destfile.setFileName(targetname);
						destfile.getDirectories().clear();
						destfile.getDirectories().add(dir);

						break;
					}

					// Without a generator, the original job's first source File is set to the
					// user's source name and directory.
					if (m_codegen == null) {
						File srcfile = null;

						srcs = jobObject.getSourceCodes().iterator();
						while (srcs.hasNext()) {
							Object obj = srcs.next();

							if (obj instanceof File) {
								srcfile = (File) obj;
								MetaUtilities.setFileSource(srcfile, srcname,
										srcpath, m_serverUtil
												.getDefaultMdStore(),
										m_serverUtil
												.getDefaultMdRepository());

								break;
							}
						}

						// The first File in the original job's source specifications is treated as
						// the JCL record, renamed to basename plus ".jcl" and moved into the
						// directory resolved from jclDirPath, where the JCL file was written.
						srcs = jobObject.getSourceSpecifications().iterator();
						while (srcs.hasNext()) {
							Object obj = srcs.next();

							if (obj instanceof File) {
								jclFile = (File) obj;
								jclFile.setName(basename);
								jclFile.setFileName(basename + "." + "jcl");
								jclFile.getDirectories().clear();

								Directory jcldir = MetaUtilities.getDirectory(
										bsinfo, jclDirPath, m_serverUtil
												.getDefaultMdStore(),
										m_serverUtil
												.getDefaultMdRepository());
								jclFile.getDirectories().add(jcldir);
								break;
							}
						}
					} else {
						// The generator writes to the name stored in the deployed file's metadata:
						// its file name plus its extension, with a dot added unless the extension
						// already starts with one. File name load with extension sas or .sas gives
						// load.sas, which is joined to dir when there is one.
						String codegen_filename = null;

						String nameStr = (destfile != null ? destfile
								.getFileName() : null);

						String ext = (destfile != null ? destfile
								.getFileExtension() : null);
						if (ext != null && ext.length() > 0) {
							if (ext.startsWith(".")) {
								nameStr = nameStr + ext;
							} else {
								nameStr = nameStr + "." + ext;
							}
						}

						String path = (dir != null ? dir.getDirectoryName()
								: null);

						if (path != null) {
							codegen_filename = CommandUtilities.createFullPath(
									path, nameStr, bsinfo.getOperatingSystem());
						} else {
							codegen_filename = nameStr;
						}

						// As in deploy, a marker text first proves the location is writable before
						// the generated source is written; here nothing is deleted in between.
						try {
							if (!CommandUtilities
									.saveToRemoteFile(
											rio,
											codegen_filename,
											bsinfo.getOperatingSystem(),
											"VERIFYING WRITE TO FILE")) {
								String message = MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.fmt"),
												codegen_filename);

								failed++;
								failedMessage
										.append(MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
														spacer, djob.getName(),
														message));
								failedMessage.append("\n");
								continue;
							}
						} catch (GenericError ge) {
							String message = MetaUtilities.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile2.fmt"),
									codegen_filename != null ? codegen_filename
											: srcname, ge.getLocalizedMessage());

							failed++;
							failedMessage.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
											spacer, djob.getName(), message));
							failedMessage.append("\n");
							continue;
						}

						m_codegen.setJob(job);
						String codegenResults = m_codegen.generateSource();

						try {
							if (!CommandUtilities.saveToRemoteFile(rio,
									codegen_filename, bsinfo
											.getOperatingSystem(),
									codegenResults)) {
								String message = MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.fmt"),
												codegen_filename);

								failed++;
								failedMessage
										.append(MetaUtilities
												.messageString(
														m_bundle
																.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
														spacer, djob.getName(),
														message));
								failedMessage.append("\n");
								continue;
							}
						} catch (GenericError ge) {
							String message = MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.ErrorMsg.SavingFile.Codegen.fmt"),
											codegen_filename, ge
													.getLocalizedMessage());

							failed++;
							failedMessage.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
											spacer, djob.getName(), message));
							failedMessage.append("\n");
							continue;
						}
					}

					// UpdateMetaObjects rewires the original and deployed jobs to the updated
					// files, directory and server. The result is renamed to the requested name and
					// committed, and only a successful commit marks this job as okay.
					djob = DataStepProgramDeployer.UpdateMetaObjects(jobObject,
							jfjob, destfile, jclFile, dir, sc, m_userContext,
							m_serverUtil.getDefaultMdFactory(), m_serverUtil
									.getDefaultMdStore(), m_serverUtil
									.getDefaultMdRepository());

					djob.getDeployedJobObject().setName(name);

					if (!djob.commitChangesWithNoValidation()) {
						String message = m_bundle
								.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToWrite.txt");
						failed++;
						failedMessage.append(MetaUtilities.messageString(
								m_bundle
										.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
								spacer, djob.getName(), message));
						failedMessage.append("\n");
						continue;
					}

					thisOkay = true;
				} else {
					// Without a source file, only the metadata is updated against the server
					// component, followed by the same rename and commit.
					try {
						JFJob jfjob = djob.getDeployedJobObject();
						djob = DataStepProgramDeployer.UpdateMetaObjects(
								jobObject, jfjob, sc, m_userContext,
								m_serverUtil.getDefaultMdFactory(), m_serverUtil
										.getDefaultMdStore(), m_serverUtil
										.getDefaultMdRepository());

						djob.getDeployedJobObject().setName(name);

						if (!djob.commitChangesWithNoValidation()) {
							String message = m_bundle
									.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToWrite.txt");
							failed++;
							failedMessage.append(MetaUtilities
									.messageString(
											m_bundle
													.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
											spacer, djob.getName(), message));
							failedMessage.append("\n");
							continue;
						}

						thisOkay = true;
					} catch (SchedulerException ex) {
						String message = ex.getLocalizedMessage();
						failed++;
						failedMessage.append(MetaUtilities
								.messageString(
										m_bundle
												.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
										spacer, djob.getName(), message));
						failedMessage.append("\n");
						continue;
					}
				}

				// Unless the folder choice is the panel's preserve value, the job moves to the
				// chosen folder in a second commit. The first commit has already been made, so a
				// job failing here is reported as failed while its server and file changes stay
				// saved.
				if (data.getSASFolder().getName()
						.compareTo(DeployJobPanel.FOLDER_PRESERVE_PREVIOUS_VALUE) != 0) {
					Tree folder = MetaUtilities.getFolder(data.getSASFolder(),
							m_serverUtil.getDefaultMdStore(), m_serverUtil
									.getDefaultMdRepository());

					if (folder == null) {
						String message = m_bundle
								.getString("ServerDeployedJobUtilities.ErrorMsg.NoFolderAssignedToDeployedJob.txt");
						failed++;
						failedMessage
								.append(MetaUtilities
										.messageString(
												m_bundle
														.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
												spacer, name, message));
						failedMessage.append("\n");
						continue;
					}

					if (djob != null) {
						djob.setFolder(folder);
						if (!djob.commitChangesWithNoValidation()) {
							String message = m_bundle
									.getString("ServerDeployedJobUtilities.ErrorMsg.UnableToWrite.txt");
							failed++;
							failedMessage.append(MetaUtilities.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.RedeployFail.fmt"),
									spacer, djob.getName(), message));
							failedMessage.append("\n");
							continue;
						}
					}
				}

				// thisOkay is set only after a successful commit, and every earlier failure leaves
				// through continue or an outer handler, so a true value here means the job
				// succeeded.
				if (thisOkay) {
					String message = null;
					String jobName = "";
					String djobName = "";
					String dirName = "";

					if (djob != null) {
						djobName = djob.getName();

						if (jobObject != null) {
							jobName = jobObject.getName();
						}
					}

					if (dir != null) {
						dirName = dir.getDirectoryName();
					}

					message = MetaUtilities
							.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.RedeploySucc.fmt"),
									spacer, jobName, djobName, dirName);

					success++;

					okMessage.append(message);
					okMessage.append("\n");
				}
			} catch (SchedulerException e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.RedeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (MdException e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.RedeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (RemoteException e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.RedeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (NotFound e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.RedeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (NoContext e) {
				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.RedeployFail.fmt"), spacer,
						name, e.getLocalizedMessage()));
				failedMessage.append("\n");
			} catch (RuntimeException e) {
				if (MetaUtilities.isDebug())
					e.printStackTrace();

				failed++;
				failedMessage.append(MetaUtilities.messageString(m_bundle
						.getString("ServerDeployedJobUtilities.RedeployFail.fmt"), spacer,
						name, e.toString()));
				failedMessage.append("\n");
			}
		}

		// The success section comes first. Its header names the directory left in dir by the last
		// job processed, or nothing when there is none or reading it fails.
		StringBuffer summary = new StringBuffer();

		if (success > 0) {
			String dirstring = "";
			try {
				if (dir != null) {
					dirstring = dir.getDirectoryName();
				}
			} catch (RemoteException ex) {
				dirstring = "";
			}

			summary
					.append(MetaUtilities
							.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.Redeployed.Success.Header.fmt"),
									String.valueOf(success), String
											.valueOf(total), dirstring));
			summary.append("\n\n");
			summary.append(okMessage);
			summary.append("\n\n");
		}

		if (failed > 0) {
			summary
					.append(MetaUtilities
							.messageString(
									m_bundle
											.getString("ServerDeployedJobUtilities.Redeployed.Failed.Header.fmt"),
									String.valueOf(failed), String.valueOf(total)));
			summary.append("\n\n");
			summary.append(failedMessage);
			summary.append("\n\n");
		}

		SchedulerResultSet resultset = null;
		// Several jobs give status 1 whether or not some failed; the failures appear only in the
		// summary text.
		if (total == 1) {
			if (success == 1) {
				resultset = new SchedulerResultSet(
						1,
						okMessage.toString(), job);
			} else if (failed == 1) {
				resultset = new SchedulerResultSet(
						0,
						failedMessage.toString(), job);
			} else {
				resultset = new SchedulerResultSet(
						1, summary
								.toString(), job);
			}
		} else {
			// The deployed jobs are copied into a List<DisplayInfo>, the element type deploy also
			// passes for this result set.
			List<DisplayInfo> infos = new ArrayList<DisplayInfo>();
			infos.addAll(jobs);
			resultset = new SchedulerResultSet(
					1, summary
							.toString(), total, infos);
		}

		return resultset;
	}

	/**
	 * Derives the names and paths for deploying job name from source file infile into directory
	 * dir. They come back as six strings in this order: whether the target name differs from the
	 * source name ("true" or "false"), base name, target file name, source file name, source
	 * directory or null, and full target path. A DATA_STEP server's target is the base name plus
	 * ".sas"; other servers use the base name itself, and an empty base name gives an empty
	 * target.
	 */
	protected List<String> setFilePaths(String name, String infile,
			BatchServerInfo bsinfo, DirectoryInfo dir) {
		List<String> returnValues = new ArrayList<String>();
		String file = normalizePath(infile, bsinfo.getOperatingSystem());

		// If the file was supplied with quotes, remove the quotes now.
		if (file.startsWith("\"") || file.startsWith("'")) {
			// Only the first character is checked, and the last character is dropped with it, so
			// /u/src/load.sas wrapped in double quotes becomes /u/src/load.sas.
			file = file.substring(1, file.length() - 1);
		}

		String basename = makeValidFileName(name);

		String targetname = "";
		if (basename != null && basename.length() > 0) {
			if (bsinfo.getType() == BatchServerInfo.DATA_STEP) {
				targetname = basename + ".sas";
			} else {
				targetname = basename;
			}
		}

		char pathseparator = getPathSeparator(bsinfo.getOperatingSystem());
		// Everything after the last separator is the source file name; with no separator,
		// lastIndexOf gives -1 and the whole string is used.
		String srcname = file.substring(file.lastIndexOf(pathseparator) + 1);

		String srcpath = null;

		// With "/" as the separator: /u/src/load.sas gives /u/src; src/load.sas, whose only
		// separator is also its last, keeps it and gives src/; /load.sas, with the separator at
		// index 0, and load.sas both give null.
		int lastindex = file.lastIndexOf(pathseparator);
		if (lastindex > 0) {
			int firstindex = file.indexOf(pathseparator);

			if (firstindex == lastindex) {
				srcpath = file.substring(0, lastindex + 1);
			} else {
				srcpath = file.substring(0, lastindex);
			}
		}

		boolean targetNameDiffers = false;
		// Joins the chosen directory's path with the target name according to the server's
		// operating system.
		String fullname = createFullPath(dir.getPath(), targetname, bsinfo
				.getOperatingSystem());

		// if targetname is the same as source code, then there is no need to
		// copy the src file again.
		if (targetname.compareTo(srcname) != 0) {
			// The comparison is exact, case included, and ignores directories, which the deploy
			// and redeploy loops compare separately.
			targetNameDiffers = true;
		}

		returnValues.add(String.valueOf(targetNameDiffers));
		returnValues.add(basename);
		returnValues.add(targetname);
		returnValues.add(srcname);
		returnValues.add(srcpath);
		returnValues.add(fullname);

		return returnValues;
	}

	/**
	 * For a batch server whose target OS is the JCL operating system, reads the template named by
	 * the server's command line and fills it with filepath; any other server gets null without a
	 * read. A read failure is rethrown as a new GenericError whose message wraps the original one,
	 * with the original kept as its cause.
	 */
	public static String GenerateJCLFromBatchServer(String filepath,
			ServerComponent batchserver, IFileService rio)
			throws RemoteException, MdException, GenericError {
		if (CommandUtilities.getTargetOSForBatchServer(batchserver) == BatchServerInfo.JCL_OPERATING_SYSTEM) {
			String template = CommandUtilities
					.getCommandLineFromBatchServer(batchserver);

			try {
				StringBuffer contents = CommandUtilities.readFromRemoteFile(
						rio, template, "", "open_ed-1047", 2);

				return DataStepProgramDeployer.GenerateJCLFromTemplate(
						filepath, contents.toString());
			} catch (GenericError ge) {
				GenericError neoGe = new GenericError(MetaUtilities
						.messageString(
								m_bundle
										.getString("ServerDeployedJobUtilities.ErrorMsg.JCLTemplateException.fmt"),
								ge.getLocalizedMessage()));
				neoGe.initCause(ge);
				throw neoGe;
			}
		}

		return null;
	}

	/**
	 * Reads the same template as the other overload but fills it twice, first with filename and
	 * then with filename and runas; read errors propagate unchanged.
	 */
	public static String GenerateJCLFromBatchServer(String filename,
			String runas, ServerComponent batchserver, IFileService rio)
			throws RemoteException, MdException, GenericError {
		if (CommandUtilities.getTargetOSForBatchServer(batchserver) == BatchServerInfo.JCL_OPERATING_SYSTEM) {
			String template = CommandUtilities
					.getCommandLineFromBatchServer(batchserver);

			StringBuffer contents = CommandUtilities
					.readFromRemoteFile(rio, template, "", "open_ed-1047", 2);

			template = DataStepProgramDeployer.GenerateJCLFromTemplate(
					filename, contents.toString());

			return DataStepProgramDeployer.GenerateJCLFromTemplate(filename,
					runas, template);
		}

		return null;
	}
}
