/*
 * Parses command-line options into protected fields once, in the constructor, and then runs one
 * operation per public method on those fields, each returning an int code from the constants
 * below. Every operation opens its own metadata connection, resolves the repository id, and finds
 * servers, folders, directories, jobs or flows by name or id. The deploy methods copy source files
 * into a deployment directory through a workspace file service, then build and commit deployed-job
 * metadata or submit a job. The flow methods load a flow by id or name and report, import,
 * schedule, resubmit or delete it. Most failures are caught and turned into return codes, with
 * stack traces printed only in debug mode.
 */
package com.ralnoro.scheduler.cli;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.build.ImportFlowFromCSV;
import com.ralnoro.scheduler.api.build.ImportFlowFromSAS;
import com.ralnoro.scheduler.api.build.ImportFlowFromXML;
import com.ralnoro.scheduler.api.build.ImportFlowInterface;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.api.oma.BatchJob;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.oma.SubmitFlow;
import com.ralnoro.scheduler.api.oma.TimeEvent;
import com.ralnoro.scheduler.api.oma.TriggerEvent;
import com.ralnoro.scheduler.api.report.ReportFlowInterface;
import com.ralnoro.scheduler.api.report.ReportFlowToCSV;
import com.ralnoro.scheduler.api.report.ReportFlowToSAS;
import com.ralnoro.scheduler.api.report.ReportFlowToXML;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.services.connection.FatalConnectionFactoryException;
import com.ralnoro.services.connection.InvalidCredentialsException;
import com.ralnoro.services.security.ConnectionProfile;
import com.ralnoro.services.user.UserContextInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.CurrentPackage.NoContext;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

/**
 * The Methods that can be called from the command line.
 */
public class AppMethods
{
	/**
	 * Loaded once for the class; every user-visible message and usage line is looked up here by
	 * key, so a key missing from the bundle throws at the moment that message is needed.
	 */
	private static final java.util.ResourceBundle m_bundle = com.ralnoro.scheduler.api.oma.MetaUtilities.getMyResourceBundle( AppMethods.class );

	/**
	 * -verbose and -silent each set both flags, so whichever comes later on the command line wins;
	 * verbose adds progress notes, silent suppresses the per-file error lines on stderr.
	 */
	protected boolean m_verbose = false;
	protected boolean m_silent = false;
	
	/**
	 * Set by setConnectionProfile; a loaded profile overwrites the four metadata connection
	 * fields, and any -metaserver, -metaport, -metauser or -metapass given after -profile
	 * overwrites them again, because options are applied in order.
	 */
	protected ConnectionProfile m_connectionProfile;
	
	/**
	 * Metadata server connection settings, passed unchanged to makeOMRConnection by every
	 * operation; the port stays a String here while the other ports are parsed to int.
	 */
	protected String m_metaMachine;
	protected String m_metaPort;
	/**
	 * Resolved to a repository id at the start of each operation; whether it is non-null also
	 * decides between the private getFolder and MetaUtilities.getFolder when a folder is looked
	 * up.
	 */
	protected String m_metaRepositoryName;
	protected String m_metaUser;
	protected String m_metaPassword;
	
	/**
	 * Credentials for the workspace and scheduling connections; at each use the password is
	 * wrapped in a new SealedString, and a null password is passed on as null.
	 */
	protected String m_serverUser;
	protected String m_serverPassword;
	
	/**
	 * Scheduler host and port read only by submitRunnableBatchJob; -schedport must be numeric,
	 * otherwise Integer.parseInt throws NumberFormatException during argument parsing.
	 */
	protected String m_schedMachine;
	protected int    m_schedPort;
	/**
	 * Workspace server host and port, used to reach the file service for copies and for writing or
	 * reading reports.
	 */
	protected String m_workMachine;
	protected int    m_workPort;
	
	/**
	 * Set by -flow; used to find a flow by name, to name report files, and as the job name in
	 * submitRunnableBatchJob.
	 */
	protected String m_flowName;
	protected boolean m_delete = false;
	
	/**
	 * Chooses the report writer or importer in reportFlow; it stays -1 unless -xml, -sas or -csv
	 * is given, and -1 matches none of the switch cases.
	 */
	protected int     m_reportFormat = -1;
	/**
	 * True writes a report of an existing flow; -import sets it to false so reportFlow reads a
	 * file and builds a flow instead.
	 */
	protected boolean m_write        = true; //Used for report only
	/**
	 * Directory for written reports, and the base of the default import path when -import names no
	 * file.
	 */
	protected String  m_outputDir    = ".";
	protected String  m_infile;
	/**
	 * Passed to the importer's parse call as its limit on predecessors.
	 */
	protected int     m_maxPredecessors = 50; //Used for import/rebuild only
	
	/**
	 * Values stored in m_reportFormat by -xml, -sas and -csv respectively.
	 */
	protected final static int REPORT_XML = 0;
	protected final static int REPORT_SAS = 1;
	protected final static int REPORT_CSV = 2;

	/**
	 * Command text from -executeCmd, handed to the scheduler by submitRunnableBatchJob.
	 */
	protected String  m_command;
	/**
	 * Program and arguments for deployGenericBatchProgram; when scheduling, a null value yields
	 * ERROR_UNABLE_TO_SUBMIT_JOB.
	 */
	protected String  m_jobArgs = null;
	
	/**
	 * Compared case-insensitively with each scheduling server name; the first match is used.
	 */
	protected String  m_schedName;
	/**
	 * Trigger mode from -trigger; it stays -1 if the option is absent, and -1 matches none of the
	 * NOW, MANUAL or EVENT branches, so the deploy methods then build a job without running it.
	 */
	protected int     m_time = -1;
	/**
	 * Built by -trigger for every mode but read only on the EVENT path; -trigger X produces <Event
	 * Type="Time" Description="">X</Event>.
	 */
	protected String  m_timeEventXML;
	
	/**
	 * Values stored in m_time by -trigger.
	 */
	protected final static int NOW    = 0;
	protected final static int EVENT  = 1;
	protected final static int MANUAL = 2;
	
	/**
	 * With -jobid the deploy methods fetch this existing job through getAssociatedJob instead of
	 * creating a new job object.
	 */
	protected String     m_jobID = null; 
	/**
	 * Source file paths: one entry from -sysin, one per line from -infile, or the second field of
	 * each -redeploy line; in redeploy mode the entries line up by index with m_fileId and may be
	 * null.
	 */
	protected List<String>  m_fileName = null; 
	protected List<String>  m_fileId = null;
	/**
	 * Job name; -name sets it only while fewer than two file names are loaded, and -infile and
	 * -redeploy reset it to null, so -name has effect only when it comes after them and a single
	 * file is listed.
	 */
	protected String     m_name = null;
	protected String     m_dirName = null;
	/**
	 * Folder path; the private getFolder searches by the text after the last "/" and uses the full
	 * path only to tell apart folders sharing that name.
	 */
	protected String     m_folder = null;
	protected String     m_batchName = null;
	/**
	 * When set, the flow operations load the flow by this id and ignore m_flowName.
	 */
	protected String     m_flowID = null;

	protected boolean    m_validatePlatformComputing = false;
	
	//RETURN CODES
	public final static int OKAY 					    = 0;
	/**
	 * Codes returned by the public operations; 0 means success, and within one method a later
	 * failing step overwrites an earlier code.
	 */
	public final static int ERROR_CIRCULAR_DEPENDENCIES = 1;
	public final static int ERROR_NO_WORKSPACESERVER    = 2;
	public final static int ERROR_UNABLE_TO_SUBMIT_JOB  = 3;
	public final static int ERROR_UNABLE_TO_WRITE_REPORT= 4;
	public final static int ERROR_UNABLE_TO_BUILD_FLOW  = 5;
	public final static int ERROR_UNABLE_TO_WRITE_FILE  = 6;
	public final static int ERROR_UNABLE_TO_CREATE_JOB  = 7;
	public final static int ERROR_UNABLE_TO_DETERMINE_DIR  = 8;
	public final static int ERROR_DUPLICATE_JOB  	    = 9;
	public final static int ERROR_UNABLE_TO_SUBMIT_FLOW = 10;
	public final static int ERROR_FLOW_NOT_SCHEDULED    = 11;
	public final static int ERROR_UNABLE_TO_PARSE_FILE  = 12;
	public final static int ERROR_UNABLE_TO_UPDATE_FLOW = 13;
	public final static int ERROR_NO_BATCHSERVER        = 14;
	
	//UNEXPECTED EXCEPTIONS
	public final static int ERROR_UNEXPECTED_EXCEPTION  = 99;

	/**
	 * The Constructor for the methods.
	 * @param saArgs  The command line arguments
	 */
	public AppMethods( String [] saArgs )
	{
		// Only parses options; no connection is opened until an operation method runs, and the
		// parser's boolean result is not checked.
		processCommandLineArguments( saArgs );
	}
	
	
	/**
	 * Used to deploy and schedule a SAS program to be run on a batch server using the Data Step Batch Server method.
	 * @param schedule  A boolean indicating if a job should be scheduled.
	 * @return         The return code.
	 */
	public int deployDataStepBatchProgram( boolean schedule )
	{
		// Holds the code of the most recent failing file; with several files, earlier failures are
		// only printed and the final file's error code is what the caller sees.
		int returncode = OKAY;
		
		try
		{
			MdFactory factory = new MdFactoryImpl();
			// Each operation opens its own metadata connection from the fields; no connection is
			// shared between method calls.
			factory.makeOMRConnection( m_metaMachine, m_metaPort, m_metaUser, m_metaPassword );
			
			String repos = factory.getRepositoryUtil().getRepositoryIDFromName( m_metaRepositoryName );
			// New metadata objects go into folderRepos while lookups keep using repos; it starts
			// equal to repos and changes below when a folder is found.
			String folderRepos = repos;
			
			MdObjectStore store = factory.createObjectStore();			
			
			IWorkspace workspace = null;
			
			IFileService rio = null;
			
			try
			{
				// If the workspace connection fails on credentials or in the connection factory,
				// the exception is swallowed and rio stays null, so each file that needs copying
				// later fails with ERROR_UNABLE_TO_WRITE_FILE instead of the whole call aborting.
				IWorkspaceServer iworkserver = new IWorkspaceServer( (ServerContext)null, "440196D4-90F0-11D0-9F41-00A024BB830C", m_workMachine, m_workPort);	
			
				if ( iworkserver.makeConnection( m_serverUser, ( m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) ) )			
				{
					workspace = iworkserver.getWorkspace();
				
					rio = workspace.FileService();			
				}
			}
			catch ( InvalidCredentialsException e )
			{
				if ( MetaUtilities.isDebug() )  e.printStackTrace();
			}
			catch ( FatalConnectionFactoryException e )
			{
				if ( MetaUtilities.isDebug() )  e.printStackTrace();
			}
			
			ServerComponent batchserver = null;
		
			// Picks the first batch server whose name matches m_batchName ignoring case;
			// -batchserver must therefore be supplied for this method.
			for ( Iterator it = MetaUtilities.getBatchServers( 1, store, repos ).iterator();  it.hasNext(); )
			{	
				ServerComponent sc = (ServerComponent)it.next();
			 
				if ( sc.getName().compareToIgnoreCase( m_batchName ) == 0 )
				{ 
					batchserver = sc;
					break;
				}
			}
			
			// Without a matching batch server no file is processed and ERROR_NO_BATCHSERVER is
			// returned.
			if ( batchserver != null )
			{
				int targetOS = com.ralnoro.scheduler.api.oma.CommandUtilities.getTargetOSForBatchServer( batchserver );
			
				Tree folder = null;
				
				// A folder that cannot be found, or whose name is ambiguous, only prints a trace
				// in debug mode; the default folder is tried next.
				if ( m_folder != null )
				{
					try
					{
						if ( m_metaRepositoryName != null )
						{
							folder = getFolder( m_folder, m_metaRepositoryName, store, repos );
						}
						else 
						{
							folder = MetaUtilities.getFolder( m_folder, store, repos );
						}
					}
					catch(Exception e)
					{
						if (MetaUtilities.isDebug())  e.printStackTrace();
					}
				}
				
				if ( folder == null )
				{
					try
					{
						folder = MetaUtilities.getDefaultFolder( store, repos );
					}
					catch (NotFound e)
					{
						if (MetaUtilities.isDebug())  e.printStackTrace();					
					}
					catch (NoContext e)
					{
						if (MetaUtilities.isDebug())  e.printStackTrace();
					}
				}
				
				if ( folder != null )
				{
					// The derived id is "A0000001." plus the first eight characters of the folder
					// id, so a folder id "ABCD1234.EF000001" gives "A0000001.ABCD1234"; the folder
					// id must have at least eight characters.
					folderRepos = "A0000001." + folder.getId().substring(0, 8);
				}
				
				Directory dir = null;
				
				// An explicit -deploymentdir is resolved once for all files; if it is not found in
				// metadata, dir stays null and each file falls back to matching its own source
				// directory.
				if ( m_dirName != null )
				{
					if ( MetaUtilities.isDebug() ) System.out.println( "m_dirName: " + m_dirName );
					dir = getDirectory( batchserver, targetOS, m_dirName, store, repos );
				}
				
				// m_fileName must have been filled by -sysin or -infile; after an -infile read
				// failure it is null.
				int numSrcfiles = m_fileName.size();
				
				for (int x=0; x < numSrcfiles; x++)
				{
					int rc = 0;
					String filename = m_fileName.get(x);
					
					// The normalized form is used only to detect surrounding quotes; when they
					// exist, filename becomes the normalized path without them, e.g.
					// "'/data/x.sas'" becomes /data/x.sas.
					String file = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizeFullPath( filename, com.ralnoro.scheduler.api.oma.CommandUtilities.getTargetOSForBatchServer( batchserver ) );
				
					if ( file.startsWith("\"") || file.startsWith("'") )
					{
						filename = file.substring( 1, file.length() -1 );
					}
					
					char pathseparator = com.ralnoro.scheduler.api.oma.CommandUtilities.getPathSeparator( targetOS );
					
					String basename = com.ralnoro.scheduler.api.oma.CommandUtilities.getFilenameForBatchServer( filename, batchserver );
					String srcpath = "";
					
					// The source directory keeps its trailing separator only when the path has
					// exactly one separator after position 0: C:\x.sas gives C:\, /data/x.sas
					// gives /data, and /x.sas, whose only separator is at index 0, gives an empty
					// path.
					int lastindex = filename.lastIndexOf( pathseparator );
					
					if ( lastindex > 0 )
					{
						int firstindex = filename.indexOf( pathseparator );
					
						if ( firstindex == lastindex )
						{
							srcpath = filename.substring( 0, lastindex + 1 );
						}
						else
						{
							srcpath = filename.substring( 0, lastindex );
						}
					}
					
					// Only the target base name is sanitized; the source is still read from the
					// unchanged filename, so the copy can carry a different name than the
					// original.
					if ( !MetaUtilities.isValidFilename( basename ) )
					{
						basename = MetaUtilities.replaceInvalidCharactersInFileName( basename );
					}

					
					// Without -name, or with several files, the job name comes from the base name
					// minus its last extension: report.v2.sas gives report.v2; m_name is
					// overwritten on every pass of the loop in that case.
					if ( m_name == null || numSrcfiles > 1 )
					{
						if ( basename.indexOf(".") >= 0 )
						{
							m_name = basename.substring(0, basename.lastIndexOf( '.' ));
						}
						else
						{
							m_name = basename;
						}
					}

					String normsrcpath = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( srcpath, targetOS );  

					// dir is declared outside the loop and never reset, so the directory matched
					// for the first file is reused for every later file.
					if ( dir == null && batchserver != null )
					{ 
						List dirs = MetaUtilities.getDirectoriesFromBatchServer( batchserver );
				
						try
						{
							// The batch server's directory list may be null; it is then treated as
							// empty.
							int numDirs = dirs != null ? dirs.size() : 0;
					
							for (int i = 0; i < numDirs; i++)
							{
								Directory tempdir = (Directory)dirs.get(i);
								
								String tempName = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( tempdir.getDirectoryName(), targetOS );
						
								if ( tempName.compareTo(normsrcpath) == 0 )
								{
									dir = tempdir;
									break;
								}
							}
						}
						catch (StringIndexOutOfBoundsException ex)
						{
							dir = null;						
						}
					}

					// With no deployment directory this file fails with
					// ERROR_UNABLE_TO_DETERMINE_DIR and is not deployed.
					if ( dir == null )
					{
						rc = ERROR_UNABLE_TO_DETERMINE_DIR;
					}
					else 
					{
						// When the source already sits in the deployment directory nothing is
						// copied; the note is printed only in verbose or debug mode.
						if ( com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( dir.getDirectoryName(), targetOS ).compareTo(normsrcpath) == 0)
						{
							if ( m_verbose || MetaUtilities.isDebug() )
							{
								String dir1 = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( dir.getDirectoryName(), targetOS );
								Object[] parms = { dir1 };
								String msg = java.text.MessageFormat.format( m_bundle.getString("AppMethods.Note.NoCopy.fmt"), parms);
								System.out.println( msg );
							}
						}
						else
						{				
							try
							{						
								// The copy reads the whole file through the file service and
								// writes it through the workspace into the deployment directory
								// under the sanitized base name; a missing file service or a
								// GenericError fails this file only.
								if ( rio != null )
								{							
									String targetname = com.ralnoro.scheduler.api.oma.CommandUtilities.createFullPath( dir.getDirectoryName(), basename, targetOS ); 
								
									StringBuffer contents = com.ralnoro.scheduler.api.oma.CommandUtilities.readFromRemoteFile( rio, filename, targetOS ); 
									
									if ( !com.ralnoro.scheduler.api.oma.CommandUtilities.saveToRemoteFile( workspace, targetname, targetOS, contents.toString() ) )
									{
										rc = ERROR_UNABLE_TO_WRITE_FILE;
									}				
								}
								else
								{
									rc = ERROR_UNABLE_TO_WRITE_FILE;					
								}
							}
							catch (com.ralnoro.iom.SASIOMDefs.GenericError ge)
							{
								if ( MetaUtilities.isDebug() )  ge.printStackTrace();
								rc = ERROR_UNABLE_TO_WRITE_FILE;
							}
						}
					
						if ( rc == 0 )
						{
							// Scheduling builds a BatchJob straight from the source filename and
							// submits it; no DeployedJob metadata is created on this path, and
							// scheduler stays null when no server name matched.
							if ( schedule )
							{
								ServerComponent scheduler = null;
			
								for ( Iterator it = MetaUtilities.getSchedulerServers( SchedulerServerInfo.ANY_SCHEDULE_SERVER, store, repos ).iterator();  it.hasNext(); )
								{	
									ServerComponent sc = (ServerComponent)it.next();
			 
									if ( sc.getName().compareToIgnoreCase( m_schedName ) == 0 )
									{ 
										scheduler = sc;
										break;
									}
								}
				
								if ( filename != null && batchserver != null  )
								{
									BatchJob job = new BatchJob(filename, factory, folderRepos, batchserver, scheduler, m_serverUser, (m_serverPassword != null ? new SealedString( m_serverPassword ) : null) );
									
									if (m_name != null)
									{
										job.getDeployedJob().setName( m_name );
									}
									
									if ( folder != null )
									{
										job.setFolder( folder ); 
									}
									
									// runNow's outcome does not change rc, while failing
									// runManually or runRecurring calls give
									// ERROR_UNABLE_TO_SUBMIT_JOB.
									if ( m_time == NOW )
									{							
										job.runNow();
									}
									else if ( m_time == MANUAL )
									{
										if ( job.runManually() != 0 )
										{
											rc = ERROR_UNABLE_TO_SUBMIT_JOB;			
										}
									}
									else  if ( m_time == EVENT )
									{
										// The recurring run is described by the XML that -trigger
										// wrapped around its argument.
										job.setTimeEventFromXML( m_timeEventXML );				
										if ( job.runRecurring() != 0)
										{
											rc = ERROR_UNABLE_TO_SUBMIT_JOB;			
										}
									}
								}
								else
								{
									rc = ERROR_UNABLE_TO_SUBMIT_JOB;			
								}
							}
							else
							{
								// Deploy-only path: a job named m_name already present in the
								// folder stops this file with ERROR_DUPLICATE_JOB before any
								// object is created.
								if ( MetaUtilities.doesJobExist( m_name, folder, store, repos ) )
								{
									rc = ERROR_DUPLICATE_JOB;			
								}	
								else
								{
									// targetfile describes the copy in the deployment directory,
									// created under folderRepos.
									File targetfile = MetaUtilities.createSourceCodeObject( basename, dir, store, folderRepos );
								
								
									String bname = null;
									String ext = null;
								
									// Splitting at the last dot gives job.sas the file name job
									// and extension sas; without a dot both stay as
									// createSourceCodeObject set them and bname stays null.
									if ( basename.indexOf(".") >= 0 )
									{
										bname = basename.substring(0, basename.lastIndexOf( '.' ));
										ext = basename.substring( basename.lastIndexOf( '.' ) + 1);
												
										targetfile.setFileName( bname );
										targetfile.setFileExtension( ext );
									}

									Job job = null;
								
									// With -jobid the existing job is reused and no object for the
									// original source file is created.
									if (m_jobID != null)
									{
										job = MetaUtilities.getAssociatedJob( m_jobID, store, folderRepos );
									}
									else
									{
										//Create a File object to reference the source code.
										Directory srcdir = MetaUtilities.getDirectoryFromPath( srcpath, store, repos );
								
										// A second File object points at the original source in
										// its own directory; the job references this one, while
										// the deployed job references the copy in targetfile.
										File sourcefile = MetaUtilities.createFileObject( basename, srcdir, store, folderRepos );
								
										if ( bname != null )
										{
											sourcefile.setFileName( bname );
											sourcefile.setFileExtension( ext );
										}

										//Create the user written job object
										ServerComponent server = com.ralnoro.scheduler.api.oma.CommandUtilities.getWorkspaceServerComponentFromBatchServer( batchserver );
									
										job = MetaUtilities.createUserWrittenJobObject( m_name, sourcefile, server, store, folderRepos );
										
										// The job's tree list is replaced, so the new job belongs
										// to the chosen folder only.
										if ( folder != null && job != null )
										{
											List<Tree> list = job.getTrees();	
											list.clear();
											list.add( folder );
										}
									}			
								
									if ( job != null )
									{
										if ( MetaUtilities.isDebug() )
										{
											System.out.println( "DEPLOYING: " + MetaUtilities.replaceInvalidCharactersInJobName (job.getName()) );
										}										
										
										// Links the job, the batch server and the deployed copy;
										// the null argument is passed through as given.
										com.ralnoro.scheduler.api.oma.DeployedJob djob = new com.ralnoro.scheduler.api.oma.DeployedJob( job, batchserver, null, targetfile, folderRepos );							
									
										// A -name that differs from the job's current name renames
										// the deployed job when a job was reused, otherwise the
										// new job's metadata object.
										if ( m_name != null && job.getName().compareTo( m_name ) != 0 )
										{
											if (m_jobID != null)
											{
												djob.setName( m_name );
											}
											else
											{
										 		djob.getMetadataObject().setName(m_name);
											}
										}
									
										// Must precede checkJCLGeneration, which reads the
										// deployment directory to place and name the generated JCL
										// file.
										djob.setDeploymentDirectory( dir.getDirectoryName() );
										
										// A JCL failure marks the file as failed; the folder is
										// still assigned, but the commit below is skipped because
										// rc is no longer OKAY.
										if ( !checkJCLGeneration( djob, rio ) )
										{
											rc = ERROR_UNABLE_TO_WRITE_FILE;
										}
										
										if ( folder != null )
										{
											if ( MetaUtilities.isDebug() )
											{
												System.out.println( "FOLDER: " + folder );
											}
											
											djob.setFolder( folder );
										}
								
										// Nothing is persisted unless every earlier step
										// succeeded; a failed commit maps to
										// ERROR_UNABLE_TO_CREATE_JOB.
										if ( rc == OKAY && !djob.commitChanges() )
										{
											if ( m_verbose || MetaUtilities.isDebug() )
											{
												System.out.println( m_bundle.getString("AppMethods.ErrorMsg.UnableToPersist.txt") );
											}	
									
											rc = ERROR_UNABLE_TO_CREATE_JOB;					
										}
									}
									else
									{
										rc = ERROR_UNABLE_TO_CREATE_JOB;					
									}
								}
							}
						}	
					}
		
					// Each failing file is reported on stderr with its path and code unless
					// -silent was given, and the loop continues with the next file.
					if ( rc != 0 )
					{
						returncode = rc;
					
						if ( !m_silent ) 
						{				
							Object[] parms = { filename , rc};
							String msg = java.text.MessageFormat.format( m_bundle.getString("AppMethods.ErrorMsg.FailedToDeploy.fmt"), parms);
							System.err.println( msg );
						}	
					}
				}
			}
			else
			{
				returncode = ERROR_NO_BATCHSERVER;		
			}
		}
		catch (RemoteException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			returncode = ERROR_UNEXPECTED_EXCEPTION;	
		}
		catch (MdException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			returncode = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (java.security.InvalidParameterException ipe)
		{
			returncode = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (SchedulerException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			returncode = ERROR_UNEXPECTED_EXCEPTION;
		}

		if ( MetaUtilities.isDebug() )  System.out.println( "DEPLOY RETURN CODE = " + returncode );
			
		return returncode;
	}

	/**
	 * Used to deploy and schedule a program with job arguments to be run on a batch server.
	 * @param schedule  A boolean indicating if a job should be scheduled.
	 * @return         The return code.
	 */
	public int deployGenericBatchProgram( boolean schedule )
	{
		// Unlike the data step variant, nothing is copied: the program is described entirely by
		// m_jobArgs, so no workspace connection is opened.
		int rc = OKAY;
		
		try
		{
			MdFactory factory = new MdFactoryImpl();		
		
			factory.makeOMRConnection( m_metaMachine, m_metaPort, m_metaUser, m_metaPassword );
			
			String repos = factory.getRepositoryUtil().getRepositoryIDFromName( m_metaRepositoryName );
			String folderRepos = repos;
			
			MdObjectStore store = factory.createObjectStore();			
			
			ServerComponent batchserver = null;
		
			for ( Iterator it = MetaUtilities.getBatchServers( 0, store, repos ).iterator();  it.hasNext(); )
			{	
				ServerComponent sc = (ServerComponent)it.next();
			 
				if ( sc.getName().compareToIgnoreCase( m_batchName ) == 0 )
				{ 
					batchserver = sc;
					break;
				}
			}
			
			if ( batchserver != null )
			{		
				// A job name is required here; without -name the method returns
				// ERROR_UNABLE_TO_CREATE_JOB before touching folders or jobs.
				if ( m_name != null )
				{
					Tree folder = null;
					
					if ( m_folder != null )
					{
						try
						{
							if ( m_metaRepositoryName != null )
							{
								folder = getFolder( m_folder, m_metaRepositoryName, store, repos );
							}
							else 
							{
								folder = MetaUtilities.getFolder( m_folder, store, repos );
							}
						}
						catch(Exception e)
						{
							if (MetaUtilities.isDebug())  e.printStackTrace();
						}
					}
				
					if ( folder == null )
					{
						try
						{
							folder = MetaUtilities.getDefaultFolder( store, repos );
						}
						catch (NotFound e)
						{
							if (MetaUtilities.isDebug())  e.printStackTrace();					
						}
						catch (NoContext e)
						{
							if (MetaUtilities.isDebug())  e.printStackTrace();
						}
					}
				
					if ( folder != null )
					{
						// Same derivation as in deployDataStepBatchProgram: "A0000001." plus the
						// first eight characters of the folder id.
						folderRepos = "A0000001." + folder.getId().substring(0, 8);
					}
			
					if ( schedule )
					{
						ServerComponent scheduler = null;
			
						for ( Iterator it = MetaUtilities.getSchedulerServers( SchedulerServerInfo.ANY_SCHEDULE_SERVER, store, repos ).iterator();  it.hasNext(); )
						{	
							ServerComponent sc = (ServerComponent)it.next();
			 
							if ( sc.getName().compareToIgnoreCase( m_schedName ) == 0 )
							{ 
								scheduler = sc;
								break;
							}
						}
				
						// Scheduling needs -jobargs; without it no job is built and
						// ERROR_UNABLE_TO_SUBMIT_JOB is returned.
						if ( m_jobArgs != null && batchserver != null  )
						{
							BatchJob job = new BatchJob();

							// The job is created from the name and arguments first, then given the
							// scheduler and credentials, before a folder or run mode is applied.
							job.createJob(null, batchserver, m_name, m_jobArgs, null, (UserContextInterface)null);
								
							job.setSchedulerInfo( scheduler, m_serverUser, ( m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) );
																
							if ( folder != null )
							{
								job.setFolder( folder ); 
							}
							
							if ( m_time == NOW )
							{							
								job.runNow();
							}
							else if ( m_time == MANUAL )
							{
								if ( job.runManually() != 0 )
								{
									rc = ERROR_UNABLE_TO_SUBMIT_JOB;			
								}
							}
							else  if ( m_time == EVENT )
							{
								job.setTimeEventFromXML( m_timeEventXML );				
								if ( job.runRecurring() != 0)
								{
									rc = ERROR_UNABLE_TO_SUBMIT_JOB;			
								}
							}
						}
						else
						{
							rc = ERROR_UNABLE_TO_SUBMIT_JOB;			
						}
					}
					else
					{
						// The duplicate check runs only on the deploy path, by name within the
						// chosen folder.
						if ( MetaUtilities.doesJobExist( m_name, folder, store, repos  ) )
						{
							rc = ERROR_DUPLICATE_JOB;			
						}	
						else
						{
							Job job = null;
								
							if (m_jobID != null)
							{
								job = MetaUtilities.getAssociatedJob( m_jobID, store, repos );
							}
							else
							{
								//Create the job object
								job = MetaUtilities.createJobObject( m_name, store, folderRepos );
																						
								if ( job != null )
								{
									// New jobs carry this transform role, set before the folder is
									// assigned and before the deployed job is committed.
									job.setTransformRole("SCHEDULER_BRIDGE_JOB");
								}
							
								if ( folder != null && job != null )
								{
									List<Tree> list = job.getTrees();	
									list.clear();
									list.add( folder );
								}
							}			
								
							if ( job != null )
							{
								// The deployed job records the job arguments in place of a target
								// file.
								com.ralnoro.scheduler.api.oma.DeployedJob djob = new com.ralnoro.scheduler.api.oma.DeployedJob( job, batchserver, null, m_jobArgs );								
								
								if ( folder != null )
								{
									djob.setFolder( folder );
								}
								
								if ( !djob.commitChanges() )
								{
									rc = ERROR_UNABLE_TO_CREATE_JOB;
								}
							}
							else
							{
								rc = ERROR_UNABLE_TO_CREATE_JOB;					
							}
						}
					}
				}
				else
				{
					rc = ERROR_UNABLE_TO_CREATE_JOB;					
				}

			}
			else
			{
				rc = ERROR_NO_BATCHSERVER;		
			}
		}
		catch (RemoteException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;	
		}
		catch (MdException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (java.security.InvalidParameterException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (SchedulerException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		
			
		return rc;
	}
	
	/**
	 * Used to regenerate the deployed SAS program using new source code and push the code to the server.
	 * @return         The return code.
	 */
	public int redeployDataStepBatchProgram( )
	{
		// Works per job id from m_fileId, pairing each with the m_fileName entry at the same
		// index; a missing name means the job's stored source is redeployed from its current
		// location.
		int returncode = OKAY;
		
		try
		{
			MdFactory factory = new MdFactoryImpl();
		
			factory.makeOMRConnection( m_metaMachine, m_metaPort, m_metaUser, m_metaPassword );
			
			String repos = factory.getRepositoryUtil().getRepositoryIDFromName( m_metaRepositoryName );
			
			MdObjectStore store = factory.createObjectStore();			
			
			IWorkspace workspace = null;
			
			IFileService rio = null;
			
			try
			{
				IWorkspaceServer iworkserver = new IWorkspaceServer( (ServerContext)null, "440196D4-90F0-11D0-9F41-00A024BB830C", m_workMachine, m_workPort);	
			
				if ( iworkserver.makeConnection( m_serverUser, ( m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) ) )			
				{
					workspace = iworkserver.getWorkspace();
				
					rio = workspace.FileService();			
				}
			}
			catch ( InvalidCredentialsException e )
			{
				if ( MetaUtilities.isDebug() )  e.printStackTrace();
			}
			catch ( FatalConnectionFactoryException e )
			{
				if ( MetaUtilities.isDebug() )  e.printStackTrace();
			}		
			
			// m_fileId must come from -redeploy or -redeployedjobid; after a -redeploy read
			// failure it is null.
			int numSrcfiles = m_fileId.size();
			
			for (int x=0; x < numSrcfiles; x++)
			{
				int rc = 0;
				
				String id  = m_fileId.get(x);
				
				String filename  = m_fileName != null ? m_fileName.get(x) : null;

				JFJob jfjob = MetaUtilities.getJFJob( id, store, repos );
			
				// jobObject is taken from this wrapper before the wrapper is replaced by
				// UpdateMetaObjects further on.
				com.ralnoro.scheduler.api.oma.DeployedJob djob = new com.ralnoro.scheduler.api.oma.DeployedJob( jfjob );
				
				Job jobObject = djob.getJobObject();
				
				File srcobj = null;
				File destfile = null;
				
				
				File jclsource = null;
				File jclFile = null;
				
				String jclDirPath = null;
				
				ServerComponent batchserver = null;
				BatchServerInfo bsinfo = null;					
				int targetOS = -1;
				
				Tree folder = null;
				// Stays null when no new file name is given, which later rebuilds filename from
				// the deployment directory and srcName.
				String normsrcpath = filename;
				String srcName = null;
				Directory dir = null;
				
				if ( filename != null )
				{
					if ( filename.startsWith("\"") || filename.startsWith("'") )
					{
						filename = filename.substring( 1, filename.length() -1 );
					}
					
					String file = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizeFullPath( filename, targetOS );
				
					char pathseparator = com.ralnoro.scheduler.api.oma.CommandUtilities.getPathSeparator( targetOS );
					
					String basename = com.ralnoro.scheduler.api.oma.CommandUtilities.getFilenameForBatchServer( file, batchserver );
					String srcpath = "";
					
					int lastindex = file.lastIndexOf( pathseparator );
					
					if ( lastindex > 0 )
					{
						int firstindex = file.indexOf( pathseparator );
					
						if ( firstindex == lastindex )
						{
							srcpath = file.substring( 0, lastindex + 1 );
						}
						else
						{
							srcpath = file.substring( 0, lastindex );
						}
					}
					
					if ( !MetaUtilities.isValidFilename( basename ) )
					{
						basename = MetaUtilities.replaceInvalidCharactersInFileName( basename );
					}

					// srcName is -name for a single job, otherwise the base name without its last
					// extension.
					if ( m_name != null && numSrcfiles <= 1 )
					{
						srcName = m_name;
					}
					else if ( basename.indexOf(".") >= 0 )
					{
						srcName = basename.substring(0, basename.lastIndexOf( '.' ));  
					}
					else 
					{
						srcName = basename;
					}
				
					normsrcpath = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( srcpath, targetOS );  
				}
				else
				{					
					// Without a new file name the job's stored source is reused; if it has none,
					// the method returns at once with ERROR_UNABLE_TO_DETERMINE_DIR, skipping any
					// remaining ids.
					srcobj = djob.getSourceCode();
				
					if ( srcobj == null )
					{
						return ERROR_UNABLE_TO_DETERMINE_DIR;
					}
				
					String srcExt = null;
				
					srcName = srcobj.getFileName();
				
					srcExt = srcobj.getFileExtension();
				
					// Name and extension are joined with a dot unless the extension already starts
					// with one: prog and sas give prog.sas.
					if ( srcExt != null && srcExt.length() > 0 )
					{
						if ( srcExt.startsWith(".") )  //THIS SHOULD NEVER HAPPEN
						{
							srcName = srcName + srcExt;
						}
						else
						{
							srcName = srcName + "." + srcExt;
						}
					}
				}
				
				// break find_batch_server leaves only this if-statement, so processing continues
				// with batchserver and bsinfo still null.
				find_batch_server:				
				if ( m_batchName != null )
				{
					for ( Iterator it = MetaUtilities.getBatchServers( 1, store, repos ).iterator();  it.hasNext(); )
					{	
						ServerComponent sc = (ServerComponent)it.next();
			 
						if ( sc.getName().compareToIgnoreCase( m_batchName ) == 0 )
						{ 
							batchserver = sc;
							
							break;
						}
					}
				
					// No batch server of that name: leave the server details unset
					if ( batchserver == null )
					{
						break find_batch_server;
					}
				
					targetOS = com.ralnoro.scheduler.api.oma.CommandUtilities.getTargetOSForBatchServer( batchserver );
				
					bsinfo = new BatchServerInfo(batchserver.getName(), batchserver.getClassIdentifier(), targetOS );
					bsinfo.setId( batchserver.getId() );	
				}
				else
				{
					// Without -batchserver the job keeps the batch server it was deployed to.
					batchserver = djob.getBatchServer();
			
					targetOS = com.ralnoro.scheduler.api.oma.CommandUtilities.getTargetOSForBatchServer( batchserver );
					
					bsinfo = new BatchServerInfo(batchserver.getName(), batchserver.getClassIdentifier(), targetOS );
					bsinfo.setId( batchserver.getId() );
				}				
		
				// Directory choice: -deploymentdir first; otherwise the first directory of the
				// stored source; when -batchserver names a server, a directory with that same path
				// is looked up on it.
				if ( m_dirName != null )
				{
					dir = MetaUtilities.getDirectory( bsinfo, m_dirName, store, repos );
				}
				
				else if ( m_batchName == null )
				{
					File source = djob.getSourceCode();
					List directories = source.getDirectories();
					
					if ( directories != null && !directories.isEmpty() )
					{
						dir = (Directory)directories.get(0);
					}
				}
				else
				{
					File source = djob.getSourceCode();
					List directories = source.getDirectories();
					
					Directory temp = null;
					
					if ( directories != null && !directories.isEmpty() )
					{
						temp = (Directory)directories.get(0);
					}
					
					if ( temp != null )
					{
						dir = MetaUtilities.getDirectory( bsinfo, temp.getDirectoryName(), store, repos );
					}
					
				}
	
	
				// For target OS code 2 the existing JCL file's first directory is kept so the JCL
				// can be rewritten there with the same code.
				if ( targetOS == 2 )
				{
					jclsource = djob.getJCL();
				
					if ( jclsource != null )
					{
						List directories = jclsource.getDirectories();
					
						if ( directories != null && !directories.isEmpty() )
						{
							Directory jcltemp = (Directory)directories.get(0);
			
							jclDirPath = jcltemp.getDirectoryName();
						}
					}
				}
				
				
				// Example: deployment directory /deploy and srcName prog.sas give the source path
				// createFullPath builds from those two, while no directory leaves just prog.sas.
				if ( normsrcpath == null )
				{
					if ( dir != null )
					{
						filename = com.ralnoro.scheduler.api.oma.CommandUtilities.createFullPath( dir.getDirectoryName(), srcName, targetOS );
					}
					else
					{
						filename = srcName;
					}
				}
				
				// Folder lookup failures are ignored and leave the job's folder unchanged.
				if ( m_folder != null )
				{
					try
					{
						if ( m_metaRepositoryName != null )
						{
							folder = getFolder( m_folder, m_metaRepositoryName, store, repos );
						}
						else 
						{
							folder = MetaUtilities.getFolder( m_folder, store, repos );
						}
					}
					catch(Exception e)
					{
						if (MetaUtilities.isDebug())  e.printStackTrace();
					}
					
					if ( folder != null )
					{
						if ( MetaUtilities.isDebug() )
						{
							System.out.println( "FOLDER: " + folder );
						}
	
						djob.setFolder( folder );
					}							
				}
				
				// Missing server or directory sets returncode directly instead of rc, so no
				// per-job error line is printed for those cases.
				if ( batchserver != null ) 	
				{
					if ( dir != null )
					{
						DirectoryInfo dinfo = new DirectoryInfo(dir.getName(), dir.getDirectoryName() );
						dinfo.setId( dir.getId() );
				
						String name = m_name;
						
						// With several jobs, or without -name, each job keeps its current name.
						if ( m_name == null || numSrcfiles > 1 )
						{
							name = djob.getName();
						}				
						// setFilePaths returns a positional list; indexes 1 to 4 hold the
						// sanitized name, the target file name, the source file name and the
						// source directory.
						List values = setFilePaths( name, filename, bsinfo, dinfo );

						String basename = (String)values.get(1);
						String targetname  = (String)values.get(2);
						String srcname  = (String)values.get(3);
						String srcpath = (String)values.get(4);				
					
						boolean copyfile = true;
					
						// If the source directory already equals the deployment directory the copy
						// is skipped and only a verbose note is printed.
						if ( com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( dir.getDirectoryName(), targetOS ).compareTo(srcpath) == 0)
						{
							copyfile = false;
							if ( m_verbose || MetaUtilities.isDebug() )
							{
								String dir1 = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( dir.getDirectoryName(), targetOS );
								Object[] parms = { srcname, dir1 };
								String msg = java.text.MessageFormat.format( m_bundle.getString("AppMethods.Note.NoCopy.fmt"), parms);
								System.out.println( msg );
							}					
						}					
						
						if ( copyfile )
						{
							try
							{
								if ( rio != null )
								{							
									// Reads the original file through the file service and writes
									// it to the deployment directory under the target name, which
									// for data step servers is the sanitized name plus .sas.
									StringBuffer contents = com.ralnoro.scheduler.api.oma.CommandUtilities.readFromRemoteFile( rio, filename, targetOS );
								
									String target = com.ralnoro.scheduler.api.oma.CommandUtilities.createFullPath( dir.getDirectoryName(), targetname, targetOS );
				
									if ( !com.ralnoro.scheduler.api.oma.CommandUtilities.saveToRemoteFile( workspace, target, targetOS, contents.toString() ) )
									{
										rc = ERROR_UNABLE_TO_WRITE_FILE;
									}				
									else
									{
										if ( MetaUtilities.isDebug() )
										{
											String s1 = "Copying the source file from filename to target";
											String s2 = "filename is: " + filename;
											String s3 = "target is: " + target;
										
											System.out.println( s1 );
											System.out.println( s2 );
											System.out.println( s3 );
										}											
									}
								}
								else
								{
									rc = ERROR_UNABLE_TO_WRITE_FILE;					
								}
							}
							catch (com.ralnoro.iom.SASIOMDefs.GenericError ge)
							{
								if ( MetaUtilities.isDebug() )  ge.printStackTrace();
								rc = ERROR_UNABLE_TO_WRITE_FILE;
							}
						}
						
						// jclFile keeps the JCL object for UpdateMetaObjects; JCL is regenerated
						// only when the job already has one.
						File jclObj = jclFile = djob.getJCL();
						
						if ( jclObj != null )
						{
							try
							{												
								// The JCL file is named after the sanitized job name, for example
								// load gives load.jcl, and placed in jclDirPath with target OS
								// code 2.
								String jclName = basename + ".jcl";
							
								String strFullName = com.ralnoro.scheduler.api.oma.CommandUtilities.createFullPath( jclDirPath, jclName, 2 );
								
								String runas = djob.getRunAs();
								
								if ( rio != null )
								{
									String cmd = com.ralnoro.scheduler.api.oma.CommandUtilities.getCommandLineFromBatchServer( batchserver);
								
									// Common arguments come from the job's CommonArgs property,
									// falling back to the batch server's when the job's value is
									// null or blank.
									String commonArgs = MetaUtilities.getProperty( jfjob, "CommonArgs" );
									
									if ( commonArgs == null || commonArgs.trim().length() <= 0)
									{
										commonArgs = MetaUtilities.getProperty( batchserver, "CommonArgs" );
									}
									
									String jobcmdargs = MetaUtilities.getProperty( jfjob, "CmdArgs" );
								
									if ( MetaUtilities.isDebug() )
									{
										String s1 = "command is: " + cmd;
										String s2 = "common arguments are: " + commonArgs;
										String s3 = "job arguments are: " + jobcmdargs;

										System.out.println( s1 );
										System.out.println( s2 );
										System.out.println( s3 );
									}
								
									// The template is filled with the batch server command line,
									// the common and job arguments and the run-as user; a null
									// result or a failed save gives ERROR_UNABLE_TO_WRITE_FILE.
									String jcl = com.ralnoro.scheduler.api.oma.DeployedJob.generateJCLFromTemplate( rio, cmd, commonArgs, jobcmdargs, runas, strFullName );

									if ( jcl != null )
									{
										if ( !com.ralnoro.scheduler.api.oma.CommandUtilities.saveToRemoteFile( rio, strFullName, 2, jcl ) )
										{
											if ( MetaUtilities.isDebug() ) System.out.println("Unable to save the JCL file to server.");
	
											rc = ERROR_UNABLE_TO_WRITE_FILE;
										}
									}
									else
									{
										if ( MetaUtilities.isDebug() ) System.out.println("Failed to generate the JCL file from the template.");
									
										rc = ERROR_UNABLE_TO_WRITE_FILE;
									}
								}
								else
								{
									if ( MetaUtilities.isDebug() ) System.out.println("Unable to obtain the FileService.");
									
									rc = ERROR_UNABLE_TO_WRITE_FILE;
								}
							}
							catch (com.ralnoro.iom.SASIOMDefs.GenericError ge)
							{
								if ( MetaUtilities.isDebug() )  ge.printStackTrace();
								rc = ERROR_UNABLE_TO_WRITE_FILE;
							}
						}
						
	
				
						// Metadata changes only when the copy and JCL steps succeeded.
						if ( rc == 0 )
						{
							// Only the first File among the job's source codes is updated; its
							// directories are replaced by the deployment directory.
							for ( Iterator srcs = jfjob.getSourceCodes().iterator(); srcs.hasNext(); )
							{
								Object obj = srcs.next();
							
								if ( obj instanceof File )
								{
									destfile = (File)obj;
									
									// Splits the target name at its last dot, so load.sas gives
									// load and sas; the target name must contain a dot.
									String bname = targetname.substring(0, targetname.lastIndexOf( '.' ));
									String ext = targetname.substring( targetname.lastIndexOf( '.' ) + 1);
													
									destfile.setFileName( bname );
									destfile.setFileExtension( ext );
									
									destfile.setName( basename );
							
									List directories = destfile.getDirectories();
								
									directories.clear();							
									directories.add( dir );
									
									break;
								}
							}
						

	
						    if ( MetaUtilities.isDebug() )
							{
								System.out.println( "REDEPLOYING: " + MetaUtilities.replaceInvalidCharactersInJobName (djob.getName()) );
							}
							
											
							// UpdateMetaObjects returns a new DeployedJob that replaces djob, and
							// the chosen name is set on its deployed object before the commit.
							djob = DataStepProgramDeployer.UpdateMetaObjects( jobObject, jfjob, destfile, jclFile, dir, batchserver, null, factory, store, repos );		
						
							djob.getDeployedJobObject().setName( name );
								
							if ( !djob.commitChanges() )
							{
								if ( m_verbose || MetaUtilities.isDebug() )
								{
									System.out.println( m_bundle.getString("AppMethods.ErrorMsg.UnableToPersist.txt") );
								}	
							
								rc = ERROR_UNABLE_TO_CREATE_JOB;					
							}
						}	
					}
					else
					{
						returncode = ERROR_UNABLE_TO_DETERMINE_DIR;
					}
				}
				else
				{
					returncode = ERROR_NO_BATCHSERVER;		
				}
		
				// Any nonzero code becomes the overall result, and the failing job's file name is
				// printed unless -silent was given.
				if ( rc != 0 )
				{
					returncode = rc;
				
					if ( !m_silent ) 
					{				
						Object[] parms = { filename , rc};
						String msg = java.text.MessageFormat.format( m_bundle.getString("AppMethods.ErrorMsg.FailedToReDeploy.fmt"), parms);
						System.err.println( msg );
					}	
				}
			}
		}
		catch (RemoteException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			returncode = ERROR_UNEXPECTED_EXCEPTION;	
		}
		catch (MdException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			returncode = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (java.security.InvalidParameterException ipe)
		{
			returncode = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (SchedulerException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			returncode = ERROR_UNEXPECTED_EXCEPTION;
		}

		if ( MetaUtilities.isDebug() )  System.out.println( "REDEPLOY RETURN CODE = " + returncode );
			
		return returncode;
	}	
	
	/**
	 * Submits m_command under the name m_flowName directly to the scheduler at m_schedMachine and
	 * m_schedPort with no metadata connection; a negative id means the submission failed, and each
	 * caught exception is printed unless -silent.
	 */
	public int submitRunnableBatchJob( )
	{
		int rc = OKAY;
		
		try
		{
			long id = com.ralnoro.scheduler.api.servers.lsf.LSFScheduler.submitRerunableBatchJobNow( m_flowName, m_command, m_schedMachine, String.valueOf(m_schedPort), m_serverUser, (m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) );

			if ( MetaUtilities.isDebug() ) System.out.println("submitJob: " + id);

			if (id < 0)
		        rc = ERROR_UNABLE_TO_SUBMIT_JOB;
		}
		catch(javax.security.auth.login.LoginException e)
		{
			if(!m_silent)
		        System.err.println(e.toString());
			if (MetaUtilities.isDebug())  e.printStackTrace();
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch(SchedulerException e)
		{
			if(!m_silent)
		        System.err.println(e.toString());
			if (MetaUtilities.isDebug())  e.printStackTrace();
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch(com.platform.LSFJobFlow.api.JFException e)
		{
			if(!m_silent)
		        System.err.println(e.toString());
			if (MetaUtilities.isDebug())  e.printStackTrace();
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch(IOException e)
		{
			if(!m_silent)
		        System.err.println(e.toString());
			if (MetaUtilities.isDebug())  e.printStackTrace();
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
	    
		return rc;
	}


	/**
	 * Used to write a report of a flow, or to build a flow from an imported report file.
	 */
	public int reportFlow( ) 
	{
		// Both directions need the workspace connection; if it cannot be made the method returns
		// ERROR_NO_WORKSPACESERVER without reading or writing anything.
		int rc = OKAY;
				
		try
		{
			MdFactory factory = new MdFactoryImpl();
			factory.makeOMRConnection( m_metaMachine, m_metaPort, m_metaUser, m_metaPassword );
		
			String repos = factory.getRepositoryUtil().getRepositoryIDFromName( m_metaRepositoryName );
		
		    MdObjectStore store = factory.createObjectStore( );
			IWorkspaceServer iworkserver = new IWorkspaceServer( (ServerContext)null, "440196D4-90F0-11D0-9F41-00A024BB830C", m_workMachine, m_workPort);	
			
			IWorkspace workspace = null;
			
			if ( iworkserver.makeConnection( m_serverUser, ( m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) ) )
			{
				workspace = iworkserver.getWorkspace();
				
				if ( m_write )
				{
					// Write mode: the flow is found by name and written to m_outputDir in the
					// chosen format through the workspace.
					DeployedFlow flow = getFlow( m_flowName, factory, store, repos );
					
					Object o = null;
					
					switch(m_reportFormat)
					{
						case REPORT_XML: o = new ReportFlowToXML( flow, m_flowName, m_outputDir, workspace);						
										 break;
						case REPORT_SAS: o = new ReportFlowToSAS( flow, m_flowName, m_outputDir, workspace);						
										 break;								 
						case REPORT_CSV: o = new ReportFlowToCSV( flow, m_flowName, m_outputDir, workspace);						
										 break;								 		
					}
					
					if ( !( (ReportFlowInterface)o).writeFlow() )
					{
						rc = ERROR_UNABLE_TO_WRITE_REPORT;
					}
				}
				else
				{
					Object o = null;
					
					switch(m_reportFormat)
					{
						case REPORT_XML: 
										// Default import paths: -outputDir /out with -flow Daily
										// gives /out/Daily.xml, /out/Daily for the SAS format, or
										// /out/Daily.csv; the default is stored in m_infile and
										// kept for later calls.
										if ( m_infile == null ) //Use outputdir and flowName
										{
											m_infile = m_outputDir + "/" + m_flowName + ".xml";
										}
										// Only the XML importer receives the server credentials.
										o = new ImportFlowFromXML( m_infile, workspace, store, repos, m_serverUser, (m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) );			
										break;
										
						case REPORT_SAS: 
										if ( m_infile == null ) //Use outputdir and flowName (no ext)
										{
											m_infile = m_outputDir + "/" + m_flowName;
										}
										o = new ImportFlowFromSAS( m_infile, workspace, store, repos );						
										break;		
										
						case REPORT_CSV: 
										if ( m_infile == null ) //Use outputdir and flowName
										{
											m_infile = m_outputDir + "/" + m_flowName + ".csv";
										}
										o = new ImportFlowFromCSV( m_infile, workspace, store, repos );						
										break;								 		
					}
					
					// A false parse result gives ERROR_UNABLE_TO_PARSE_FILE and no flow is
					// created.
					if ( ((ImportFlowInterface)o).parse( m_maxPredecessors ) )
					{
						FlowInfo info = ((ImportFlowInterface)o).getFlowInfo();
				
						// Drops the first nine characters of a repository id longer than eight, so
						// ABCDEFGH.12345678 gives 12345678.
						String reposID = repos.length() > 8 ? repos.substring( 9 ) : repos;
	
						// The scheduling server is the one named in the imported file, not
						// -scheduler.
						Scheduler scheduler = MetaUtilities.getSchedulingServer( info.getScheduler(), store );
			
						DeployedFlow flow = new DeployedFlow( info, scheduler, store, reposID );
						
						if ( m_folder != null )
						{
							try
							{
								Tree folder = null;
								
								if ( m_metaRepositoryName != null )
								{
									folder = getFolder( m_folder, m_metaRepositoryName, store, repos );
								}
								else 
								{
									folder = MetaUtilities.getFolder( m_folder, store, repos );
								}
							
								// The default folder is used only when the named folder is not
								// found and the imported flow has no location of its own; any
								// exception leaves the flow's folder as the import set it.
								if ( folder == null && info.getLocation() == null)
								{
									try
									{
										folder = MetaUtilities.getDefaultFolder( store, repos );
									}
									catch (NotFound e)
									{
										if (MetaUtilities.isDebug())  e.printStackTrace();					
									}
									catch (NoContext e)
									{
										if (MetaUtilities.isDebug())  e.printStackTrace();
									}
								}
								
								if ( folder != null )
								{
									flow.setFolder( folder );
								}
							}
							catch(Exception e)
							{
								if (MetaUtilities.isDebug())  e.printStackTrace();
							}						
						}				
				
						// A failed commit gives ERROR_UNABLE_TO_BUILD_FLOW.
						if ( !flow.commitChanges() )
						{
							rc = ERROR_UNABLE_TO_BUILD_FLOW;					
						}
					}
					else
					{
						rc = ERROR_UNABLE_TO_PARSE_FILE;					
					}
				}
			}
			else
			{
				rc = ERROR_NO_WORKSPACESERVER;
			}
		}
		catch (java.security.InvalidParameterException ipe)
		{
			// An InvalidParameterException from building or committing the flow is reported as
			// ERROR_CIRCULAR_DEPENDENCIES.
			if ( MetaUtilities.isDebug() )  ipe.printStackTrace();

			rc = ERROR_CIRCULAR_DEPENDENCIES;
		}
		catch (InvalidCredentialsException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (FatalConnectionFactoryException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (RemoteException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (MdException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (IOException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (SchedulerException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}

		return rc;
	}
	
	
	/**
	 * Used to schedule a JFJob.
	 */
	public int rescheduleFlow( ) 
	{
		// Resubmits an existing flow with its current trigger and then commits it without
		// validation; the commit runs even after a failed submit, and a failed commit overrides
		// that code with ERROR_UNABLE_TO_UPDATE_FLOW.
		int rc = OKAY;
		
		try
		{
			MdFactory factory = new MdFactoryImpl();
			factory.makeOMRConnection( m_metaMachine, m_metaPort, m_metaUser, m_metaPassword );

			String repos = factory.getRepositoryUtil().getRepositoryIDFromName( m_metaRepositoryName );
		
		    MdObjectStore store = factory.createObjectStore( );
		    		
			DeployedFlow flow = null;
			
			if ( m_flowID != null )
			{
				JFJob jfjob = MetaUtilities.getJFJob( m_flowID, store, repos );

				flow = new DeployedFlow( jfjob, store );
			}
			else
			{			
				flow = getFlow( m_flowName, factory, store, repos );
			}
			
			SubmitFlow submitter = new SubmitFlow( flow );
		
			if ( !submitter.batchSubmit( m_serverUser, ( m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) ) )
			{
				rc = ERROR_UNABLE_TO_SUBMIT_FLOW;
			}
			if ( !flow.commitChangesWithNoValidation() )
			{
				rc = ERROR_UNABLE_TO_UPDATE_FLOW;					
			}
		}
		catch (UnsupportedOperationException uoe)
		{
			// An UnsupportedOperationException from submitting or committing is reported as
			// ERROR_FLOW_NOT_SCHEDULED.
			if ( MetaUtilities.isDebug() )  uoe.printStackTrace();

			rc = ERROR_FLOW_NOT_SCHEDULED;
		}		
		catch (java.security.InvalidParameterException ipe)
		{
			if ( MetaUtilities.isDebug() )  ipe.printStackTrace();

			rc = ERROR_CIRCULAR_DEPENDENCIES;
		}
		catch (RemoteException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (MdException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (SchedulerException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}

		return rc;
	}

	public int scheduleFlow( ) 
	{
		int rc = OKAY;
		
		try
		{
			MdFactory factory = new MdFactoryImpl();
			factory.makeOMRConnection( m_metaMachine, m_metaPort, m_metaUser, m_metaPassword );

			String repos = factory.getRepositoryUtil().getRepositoryIDFromName( m_metaRepositoryName );
	
		    MdObjectStore store = factory.createObjectStore( );
		    		
			DeployedFlow flow = null;
			
			if ( m_flowID != null )
			{
				JFJob jfjob = MetaUtilities.getJFJob( m_flowID, store, repos );

				flow = new DeployedFlow( jfjob, store );
			}
			else
			{
				flow = getFlow( m_flowName, factory, store, repos );
			}
			
			Scheduler scheduler = null;
			
			// With -scheduler the named server is used, and a name that matches none leaves
			// scheduler null; without it the flow's own scheduling server is used.
			if ( m_schedName != null )
			{
				ServerComponent scomponent = null;

				for ( Iterator it = MetaUtilities.getSchedulerServers( SchedulerServerInfo.ANY_SCHEDULE_SERVER, store, repos ).iterator();  it.hasNext(); )
				{	
					ServerComponent sc = (ServerComponent)it.next();
	 
					if ( sc.getName().compareToIgnoreCase( m_schedName ) == 0 )
					{
						scomponent = sc;
						break;
					}
				}
	
				if ( scomponent != null )
				{
					scheduler = MetaUtilities.getSchedulingServer( scomponent );
				}
			}
			else
			{
				scheduler = flow.getSchedulingServer();
			}

			if ( m_time == NOW )
			{
				// NOW and MANUAL attach a trigger event labelled from the bundle and tagged RunNow
				// or Manual.
				TriggerEvent runNow = new TriggerEvent( scheduler, m_bundle.getString("DeployedFlow.RunOnce.txt"), "RunNow" );
				flow.setTriggerEvent( runNow );
			}
			else if ( m_time == MANUAL )
			{
				TriggerEvent manual = new TriggerEvent( scheduler, m_bundle.getString("DeployedFlow.Manual.txt"), "Manual" );
				flow.setTriggerEvent( manual );
			}
			else if ( m_time == EVENT )
			{
				TimeEvent te = new TimeEvent();
		
				// The time event is parsed from the -trigger XML; without a recurrence the flow
				// gets no trigger and the code is ERROR_FLOW_NOT_SCHEDULED.
				te.initFromXML( m_timeEventXML, scheduler );
		
				IRecurrenceInfo recurrence = te.getInfo().getRecurrence();
		
				if ( recurrence != null )
				{
					String hours = te.getHours();
					String minutes = te.getMinutes();
					int duration = te.getDuration();
		    	
					// An existing calendar for the recurrence is reused, otherwise one is created;
					// the new event copies hours, minutes and duration and runs as the calendar's
					// owner.
					Calendar cal = scheduler.getCalendar( recurrence );
		
					if ( cal == null )
					{
						cal = scheduler.createCalendar( recurrence );
					}
		
					TimeEvent event = new TimeEvent( scheduler );
		
					event.setHours(hours);
					event.setMinutes(minutes);
					event.setCalendar(cal);
					event.setUser(cal.getOwner());
					event.setDuration( duration );
	    		
					TriggerEventInfo trigger= new TriggerEventInfo(event.getInfo(), scheduler.getServerComponent() );

					flow.setTriggerEvent( trigger );
				}
				else
				{
					rc = ERROR_FLOW_NOT_SCHEDULED;
				}
			}
			else
			{
				rc = ERROR_FLOW_NOT_SCHEDULED;
			}
			
			// Submission and commit run even when rc already holds ERROR_FLOW_NOT_SCHEDULED, and a
			// failure there replaces that code.
			SubmitFlow submitter = new SubmitFlow( flow );
		
			if ( !submitter.batchSubmit( m_serverUser, ( m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) ) )
			{
				rc = ERROR_UNABLE_TO_SUBMIT_FLOW;
			}
			if ( !flow.commitChangesWithNoValidation() )
			{
				rc = ERROR_UNABLE_TO_UPDATE_FLOW;					
			}
		}
		catch (UnsupportedOperationException uoe)
		{
			if ( MetaUtilities.isDebug() )  uoe.printStackTrace();

			rc = ERROR_FLOW_NOT_SCHEDULED;
		}		
		catch (java.security.InvalidParameterException ipe)
		{
			if ( MetaUtilities.isDebug() )  ipe.printStackTrace();

			rc = ERROR_CIRCULAR_DEPENDENCIES;
		}
		catch (RemoteException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (MdException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (SchedulerException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}

		return rc;
	}
	
	/**
	 * Used to delete the Flow from metadata (without removing from the specified scheduler server) 
	 */
	public int deleteFlowFromMetadataOnly( ) 
	{
		// Returns OKAY whenever flow.delete() and the lookups throw none of the caught exceptions.
		int rc = OKAY;
		
		try
		{
			MdFactory factory = new MdFactoryImpl();
			factory.makeOMRConnection( m_metaMachine, m_metaPort, m_metaUser, m_metaPassword );
			
			String repos = factory.getRepositoryUtil().getRepositoryIDFromName( m_metaRepositoryName );
		
		    MdObjectStore store = factory.createObjectStore( );
		    		
			DeployedFlow flow = null;
			
			if ( m_flowID != null )
			{
				JFJob jfjob = MetaUtilities.getJFJob( m_flowID, store, repos );

				flow = new DeployedFlow( jfjob, store );
			}
			else
			{
				flow = getFlow( m_flowName, factory, store, repos );
			}
			
			flow.delete(); //NEED TO CHECK FOR LACK OF ERROR
		}
		catch (UnsupportedOperationException uoe)
		{
			if ( MetaUtilities.isDebug() )  uoe.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}		
		catch (java.security.InvalidParameterException ipe)
		{
			if ( MetaUtilities.isDebug() )  ipe.printStackTrace();

			rc = ERROR_CIRCULAR_DEPENDENCIES;
		}
		catch (RemoteException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (MdException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (SchedulerException e)
		{
			if ( MetaUtilities.isDebug() )  e.printStackTrace();
	
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}

		return rc;
	}
	
	/**
	 * Checks the version of every scheduling server of the PLATFORM_SCHEDULE_SERVER kind; a
	 * failing check sets ERROR_UNEXPECTED_EXCEPTION but the loop still checks the rest, and an
	 * empty list yields OKAY.
	 */
	public int validatePlatformComputingSchedulingServer()
	{
		int rc = OKAY;
		
		try 
		{
			MdFactory factory = new MdFactoryImpl();
			factory.makeOMRConnection( m_metaMachine, m_metaPort, m_metaUser, m_metaPassword );
			
			String repos = factory.getRepositoryUtil().getRepositoryIDFromName( m_metaRepositoryName );
		
		    MdObjectStore store = factory.createObjectStore( );
	        
		    List servers = com.ralnoro.scheduler.api.oma.MetaUtilities.getSchedulerServers( SchedulerServerInfo.PLATFORM_SCHEDULE_SERVER, store, repos );
			
		    Iterator i = servers.iterator();
			
		    while ( i.hasNext() ) 
		    {
				ServerComponent sc = (ServerComponent)i.next();

				if ( !LSFScheduler.validateVersion(sc,  m_serverUser, (m_serverPassword != null ? new SealedString( m_serverPassword ) : null ) ) )
			    {
		    		rc = ERROR_UNEXPECTED_EXCEPTION;
			    }
			}
	    } 
	    catch (SchedulerException e) 
	    {
			if(!m_silent)
		        System.err.println(e.toString());
			if (MetaUtilities.isDebug())  e.printStackTrace();
			rc = ERROR_UNEXPECTED_EXCEPTION;
	    }
	    catch (RemoteException e)
		{
			if(!m_silent)
		        System.err.println(e.toString());
			if (MetaUtilities.isDebug())  e.printStackTrace(); 
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
		catch (MdException e)
		{
			if(!m_silent)
		        System.err.println(e.toString());
			if (MetaUtilities.isDebug())  e.printStackTrace(); 
			rc = ERROR_UNEXPECTED_EXCEPTION;
		}
	    return rc;
	}

	/**
	 * Process the command line arguments
	 * @param saArgs The array of command line arguments
	 * @return Did the Argument processing complete successfully
	 */
	private boolean processCommandLineArguments(String[] saArgs)
	{
		// One pass in order, so a later option overwrites an earlier one; options taking a value
		// consume the next element through ++iArg, unknown options are skipped, and the result is
		// always true.
		int nArgs = saArgs.length;
		
		if ( MetaUtilities.isDebug() ) System.out.println( "**COMMANDLINE_START**");
		for (int iArg = 0; iArg < nArgs; iArg++)
		{
			if ( MetaUtilities.isDebug() )
			{
				// The debug echo shows an option together with the next element when that element
				// does not start with "-".
				String nextarg = iArg+1 < nArgs ? saArgs[iArg+1] : null;
					
				if ( nextarg != null && !nextarg.startsWith("-") )
				{
					System.out.println(saArgs[iArg] + " " + nextarg);				}
				else
				{
					System.out.println(saArgs[iArg]);
				}
			}
			
			if (saArgs[iArg].equalsIgnoreCase("-profile"))
			{
				String profile = saArgs[++iArg];
				
				// If the profile cannot be loaded the metadata fields are left as they are.
				setConnectionProfile( profile );
				
				if ( m_connectionProfile != null )
				{
				
				m_metaMachine    = m_connectionProfile.getProperty("host");
				m_metaPort       = m_connectionProfile.getProperty("port");
				m_metaUser       = m_connectionProfile.getProperty("userid");
				m_metaPassword   = m_connectionProfile.getProperty("password");			
				
				}
			}
			else if (saArgs[iArg].equalsIgnoreCase("-metaserver"))
			{
				m_metaMachine = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-metaport"))
			{
				m_metaPort = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-metauser"))
			{
				m_metaUser = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-metapass"))
			{
				m_metaPassword = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-metarepository"))
			{
				m_metaRepositoryName = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-scheduler"))
			{
				m_schedName = saArgs[++iArg];				
			}
			else if (saArgs[iArg].equalsIgnoreCase("-batchserver"))
			{
				m_batchName = saArgs[++iArg];				
			}

			else if (saArgs[iArg].equalsIgnoreCase("-schedmachine"))
			{
				m_schedMachine = saArgs[++iArg];				
			}
			else if (saArgs[iArg].equalsIgnoreCase("-schedport"))
			{			
				m_schedPort = Integer.parseInt( saArgs[++iArg] );
			}
			
			else if (saArgs[iArg].equalsIgnoreCase("-servermachine"))
			{			
				m_workMachine = saArgs[++iArg];				
			}
			else if (saArgs[iArg].equalsIgnoreCase("-serverport"))
			{			
				m_workPort = Integer.parseInt( saArgs[++iArg] );
			}
			
			else if (saArgs[iArg].equalsIgnoreCase("-username"))
			{
				m_serverUser = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-password"))
			{			
				m_serverPassword = saArgs[++iArg];
			}
	
			else if (saArgs[iArg].equalsIgnoreCase("-outputDir"))
			{			
				m_outputDir = saArgs[++iArg];
			}
	
			else if (saArgs[iArg].equalsIgnoreCase("-flow"))
			{			
				m_flowName = saArgs[++iArg];
			}
	
			else if (saArgs[iArg].equalsIgnoreCase("-delete"))
			{			
				m_delete = true;
			}
									
			else if (saArgs[iArg].equalsIgnoreCase("-xml"))
			{			
				m_reportFormat = REPORT_XML;
			}
			else if (saArgs[iArg].equalsIgnoreCase("-sas"))
			{			
				m_reportFormat = REPORT_SAS;
			}
			else if (saArgs[iArg].equalsIgnoreCase("-csv"))
			{			
				m_reportFormat = REPORT_CSV;
			}						
			else if (saArgs[iArg].equalsIgnoreCase("-import"))
			{			
				// Importing needs a file name and switches reportFlow from writing to importing.
				m_infile = saArgs[++iArg];
				
				m_write = false;
				
			}						
			else if (saArgs[iArg].equalsIgnoreCase("-executeCmd"))
			{			
				m_command = saArgs[++iArg];
				
			}
			else if (saArgs[iArg].equalsIgnoreCase("-sysin"))
			{		
				// -sysin replaces any earlier list with a single entry.
				m_fileName = new ArrayList<String>();
				  
				m_fileName.add( saArgs[++iArg]);
			}
			else if (saArgs[iArg].equalsIgnoreCase("-infile"))
			{			
				// Reads the whole file with the platform default charset, splits it on "\n" and
				// cuts each line at its first "\r", so CRLF files work; blank lines inside the
				// file become empty names, while trailing empty lines are dropped by split.
				String infile = saArgs[++iArg];
				
				m_fileName = new ArrayList<String>();
				
				m_name = null;
				
				try ( InputStream is = new FileInputStream( infile ) )
				{
			
					InputStreamReader in = new InputStreamReader(is);
		
					char[] dataBuffer = new char[1024];

					StringBuffer buffer = new StringBuffer();

					int charsRead = in.read( dataBuffer );
		
					// read returns -1 at end of input, which ends the loop.
					while( charsRead > 0 )
					{
						buffer.append(dataBuffer, 0, charsRead);

						charsRead = in.read( dataBuffer );
					}
		
					String [] lines = buffer.toString().split("\n");
					
					for (int i=0; i < lines.length; i++)
					{
						String fname = lines[i];
						
						if ( fname.indexOf('\r') > -1 )
						{
							int index = fname.indexOf('\r');
							
							fname = fname.substring(0, index);							
						}
						
						m_fileName.add( fname );
					}
				}
				catch ( FileNotFoundException e)
				{
					// A missing or unreadable list file leaves m_fileName null.
					m_fileName = null;				

					if (MetaUtilities.isDebug())  e.printStackTrace();
				}
				catch ( IOException e)
				{
					m_fileName = null;
					
					if (MetaUtilities.isDebug())  e.printStackTrace();
				}
			}	
			else if (saArgs[iArg].equalsIgnoreCase("-redeployedjobid"))
			{		
				// A single id with no file name; the redeploy then pairs it with m_fileName, which
				// only -sysin or -infile can fill here.
				m_fileId = new ArrayList<String>();
				
				m_fileId.add( saArgs[++iArg]);
			}
			
			else if (saArgs[iArg].equalsIgnoreCase("-redeploy"))
			{			
				// Each line holds an id and an optional path separated by ";", for example
				// JOBID;/src/prog.sas; a line without ";" adds a null path, so that job's stored
				// source is reused.
				String infile = saArgs[++iArg];
				
				m_fileId = new ArrayList<String>();
				m_fileName = new ArrayList<String>();
				
				m_name = null;
				
				try ( InputStream is = new FileInputStream( infile ) )
				{
			
					InputStreamReader in = new InputStreamReader(is);
		
					char[] dataBuffer = new char[1024];

					StringBuffer buffer = new StringBuffer();

					int charsRead = in.read( dataBuffer );
		
					while( charsRead > 0 )
					{
						buffer.append(dataBuffer, 0, charsRead);

						charsRead = in.read( dataBuffer );
					}
		
					String [] lines = buffer.toString().split("\n");
					
					for (int i=0; i < lines.length; i++)
					{
						String fname = lines[i];
						
						if ( fname.indexOf('\r') > -1 )
						{
							int index = fname.indexOf('\r');
							
							fname = fname.substring(0, index);							
						}
						
						String [] tokens = fname.split(";");
						
						m_fileId.add( tokens[0] );
						
						String filename = tokens.length > 1 ? tokens[1] : null;
						
						m_fileName.add( filename );
					}
				}
				catch ( FileNotFoundException e)
				{
					// A read failure nulls m_fileId but leaves m_fileName with whatever entries
					// were already added.
					m_fileId = null;				

					if (MetaUtilities.isDebug())  e.printStackTrace();
				}
				catch ( IOException e)
				{
					m_fileId = null;
					
					if (MetaUtilities.isDebug())  e.printStackTrace();
				}
			}
			else if (saArgs[iArg].equalsIgnoreCase("-jobargs"))
			{			
				m_jobArgs = saArgs[++iArg];
			}			
			else if (saArgs[iArg].equalsIgnoreCase("-trigger"))
			{			
				// NOW and MANUAL are recognized ignoring case; any other value is taken as the
				// text of a time event.
				String arg = saArgs[++iArg];
				
				if ( arg.compareToIgnoreCase("NOW") == 0 )
				{
					m_time = NOW;
				}
				else if ( arg.compareToIgnoreCase("MANUAL") == 0 )
				{
					m_time = MANUAL;
				}
				else
				{
					m_time = EVENT;
				}
				
				m_timeEventXML = "<Event Type=\"Time\" Description=\"\">" + arg + "</Event>";				
			}
			else if (saArgs[iArg].equalsIgnoreCase("-folder"))
			{			
				m_folder = saArgs[++iArg];
			}
		
			else if (saArgs[iArg].equalsIgnoreCase("-deploymentdir"))
			{			
				m_dirName = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-jobid"))
			{			
				m_jobID = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-name"))
			{			
				// When two or more file names are already loaded, -name does not consume its
				// value, so that value is examined as an option on the next pass and skipped
				// unless it matches one.
				if ( m_fileName == null || m_fileName.size() < 2 )
				{
					m_name = saArgs[++iArg];
				}	
			}
			else if (saArgs[iArg].equalsIgnoreCase("-flowid"))
			{			
				m_flowID = saArgs[++iArg];
			}
			else if (saArgs[iArg].equalsIgnoreCase("-validatePlatformComputing"))
			{			
				m_validatePlatformComputing = true;
			}
			
			
			else if (saArgs[iArg].equalsIgnoreCase("-usage"))
			{	
				// Prints the usage text to stderr; parsing continues with the remaining options.
				System.err.println(m_bundle.getString("AppMain.Usage0.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage1.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage2.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage3.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage4.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage5.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage6.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage7.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage8.txt"));

				System.err.println(m_bundle.getString("AppMain.Usage.MetaServer.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage.AppServer.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage.SchServer.txt"));
				
				
				System.err.println(m_bundle.getString("AppMain.Usage.ReportFlow.txt"));				
				System.err.println(m_bundle.getString("AppMain.Usage.DeployJob.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage.RedeployJob.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage.BuildFlow.txt"));
			
				System.err.println(m_bundle.getString("AppMain.Usage.FailOverCmd.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage.SchedJob.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage.SchedFlow.txt"));
				System.err.println(m_bundle.getString("AppMain.Usage.ReschedFlow.txt"));
			
			}
			else if (saArgs[iArg].equalsIgnoreCase("-verbose"))
			{	
				m_verbose = true;				
				m_silent       = false;				
			}
			else if (saArgs[iArg].equalsIgnoreCase("-silent"))
			{	
				m_verbose = false;
				m_silent = true;
			}
		}
		
		if ( MetaUtilities.isDebug() ) System.out.println( "**COMMANDLINE_END**");
		
		return true;
	}
	
	
	/**
	 * Queries JFJob objects whose Name equals the given name, inserted into the XMLSELECT as
	 * given, and keeps the first with transform role SCHEDULER_FLOW; when none qualifies, the
	 * DeployedFlow is built around null.
	 */
	private static DeployedFlow getFlow( String name, MdFactory factory, MdObjectStore store, String repos ) throws RemoteException, MdException
	{
		JFJob flow = null;
	
		String selectXML = "<XMLSELECT search=\"*[@Name='" + name + "']\"/>";
		
		// The flags value 8584 is passed through to the query as given.
		List list = factory.getOMIUtil().getMetadataObjectsSubset( store, repos, "JFJob", 8584, selectXML );

		for ( Iterator i = list.iterator(); i.hasNext(); )
		{
			JFJob jfjob = (JFJob)i.next();
		
			String role = jfjob.getTransformRole();
			
			if ( role.compareTo("SCHEDULER_FLOW") == 0 )
			{
				flow = jfjob;
				break;
			}
		}
		
		return new DeployedFlow( flow, store );	
	}

	
	/**
	 * Walks from the batch server to the first logical server using it, then to that server's
	 * first server context, and searches the context's data packages for a Directory.
	 */
	private static Directory getDirectory( ServerComponent batchserver, int targetOS, String dirpath, MdStore store, String repos ) throws MdException, RemoteException 
	{
		if ( batchserver == null )
		{
			return null;
		}
		
		LogicalServer ls = (LogicalServer)batchserver.getUsedByComponents().get(0);
		
		if ( ls == null )
		{
			return null;
		}
		
		ServerContext sc = (ServerContext)ls.getUsedByComponents().get(0);
		
		if ( sc == null )
		{
			return null;
		}

		AssociationList temp = sc.getDataPackages();
		
		String normDirpath = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( dirpath, targetOS );
		
		if ( MetaUtilities.isDebug() )  System.out.println( "SEARCHING METADATA FOR DIRECTORY (" + normDirpath + ")" );
		
		// A value counts as a path when it contains "/", or for target OS code 2 contains ")"
		// after position 0, or for code 3 contains "]" after position 0; /deploy is matched by
		// normalized directory path, while DeployDir is matched exactly against each directory's
		// Name.
		if ( (normDirpath.indexOf("/") >=0) || (targetOS == 2 && normDirpath.indexOf(")") > 0) ||  (targetOS == 3 && normDirpath.indexOf("]") > 0 )  )
		{
		
			if ( MetaUtilities.isDebug() )  System.out.println( "SEARCHING METADATA FOR DIRECTORY BY PATH(" + normDirpath + ")" );
		
			int listsize = temp.size();
		
			for (int i = 0; i < listsize; i++)
			{
				if ( temp.get(i) instanceof Directory )
				{
					Directory dir = (Directory)temp.get(i);
					String dirname = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizePath( dir.getDirectoryName(), targetOS );
					
					if ( MetaUtilities.isDebug() )  System.out.println( "FOUND DIRECTORY BY PATH(" + dirname + ")" );
				
					if ( dirname.compareTo(normDirpath) == 0 )
					{
						return dir;
					}
				}
			}		
		}
		
		//I THINK WE SHOULD BE ABLE TO SKIP THIS IN ALL CASES (UNLESS THE NAME=DIR PATH)
		else
		{				
			if ( MetaUtilities.isDebug() )  System.out.println( "SEARCHING METADATA FOR DIRECTORY BY NAME (" + dirpath + ")" );
		
			int listsize = temp.size();
		
			for (int i = 0; i < listsize; i++)
			{
				if ( temp.get(i) instanceof Directory )
				{
					Directory dir = (Directory)temp.get(i);
					String dirname = dir.getName(); //IS VALUE ALWAYS SAME AS dir.getDirectoryName()?
					
					if ( MetaUtilities.isDebug() )  System.out.println( "FOUND DIRECTORY BY NAME(" + dirname + ")" );
				
					if ( dirname.compareTo(dirpath) == 0 )
					{
						return dir;
					}
				}
			}
		}
				
		/*MISSING FUNCTIONALITY... IF DIR CANNOT BE LOCATED ATTEMPT TO INSTANTIATE A NEW DIR OBJECT*/
		
		if ( MetaUtilities.isDebug() )  System.err.println( "CANNOT FIND DIRECTORY IN METADATA" );
	
		// Returns null when no directory matches; nothing is created.
		return null;
	}
	

	/**
	 * For a path such as /Shared/Jobs, Tree objects named Jobs are queried: one hit is returned,
	 * none throws NotFound, and several are disambiguated by comparing each folder's full location
	 * with the whole path, throwing NoContext when none equals it.
	 */
	private static Tree getFolder( String name, String repository, MdObjectStore store, String repos ) throws MdException, RemoteException, NotFound, NoContext
	{
		List trees;
       
		// Passed through to the query as given.
		int flags = 392;
       
		MdFactory factory = store.getFactory();
       
		String folder = name.substring( name.lastIndexOf("/") + 1);
		
		String xmlSelect = "<XMLSELECT search=\"@Name = '" + folder + "'\"/>";

		trees = new ArrayList();
		trees.addAll(factory.getOMIUtil().getMetadataObjectsSubset( store, repos, "Tree", flags, xmlSelect, false));
       
		int count = trees.size();
       
		if ( count == 1 )
		{
			return (Tree)trees.get(0);
		}
		else if(  count == 0 )
		{
			NameComponent[] nameComponent = { new NameComponent(name, "Tree") };
			throw new NotFound( NotFoundReason.missing_node, nameComponent );
		}

		for ( int i=0; i < trees.size(); i++)
		{
			Tree tree = (Tree)trees.get(i);
		
			String folderLocation = MetaUtilities.getFolderLocation( tree );
		
			if ( folderLocation != null && folderLocation.compareTo(name) == 0 )
			{
				return tree;				
			}
		}
		
		Object[] parms = { repository, name};
		String msg = java.text.MessageFormat.format( m_bundle.getString("AppMethods.ErrorMsg.MultipleFoldersOfSameName.fmt"), parms);
		throw new NoContext( msg );
	}	  


	/**
	 * Acts only when the batch server's target OS is JCL_OPERATING_SYSTEM and the job has no JCL
	 * object yet: it creates JCL file metadata in the deployment directory, generates the JCL text
	 * and saves it; otherwise it returns true, and any exception gives false.
	 */
	private Boolean checkJCLGeneration( com.ralnoro.scheduler.api.oma.DeployedJob djob, IFileService rio ) throws SchedulerException
	{
		try
		{
			ServerComponent batchserver = djob.getBatchServer();
			
			if ( com.ralnoro.scheduler.api.oma.CommandUtilities.getTargetOSForBatchServer( batchserver ) == BatchServerInfo.JCL_OPERATING_SYSTEM )
			{
				File jclObj = djob.getJCL();
				
				if( jclObj == null ) 
				{
					String basename = djob.getName();
			
					// Yields jcl, the extension without its dot, as setFileExtension stores it.
					String jclext = ".jcl".substring(1);
			
					// The repository id is built like folderRepos, from the first eight characters
					// of the job id.
					String repos = "A0000001." + djob.getId().substring(0, 8);			
					Directory dir = MetaUtilities.getDirectoryFromPath( djob.getDeploymentDirectory(), djob.getStore(), repos );				

					// When the deployment path has no Directory in metadata, one named after the
					// batch server is created and given that path.
					if ( dir == null )
					{
						String dirname = batchserver.getName();
						dir = MetaUtilities.createDirectoryObject( dirname, djob.getStore(), repos );
						
						if ( dir != null )
						{
							dir.setDirectoryName( djob.getDeploymentDirectory() );
						}
					}

					jclObj = MetaUtilities.createSourceCodeObject( basename, dir, djob.getStore(), djob.getId().substring(0,8) );

					jclObj.setFileName(basename);
					jclObj.setFileExtension(jclext);
			
					// The JCL object is attached before the file is written; on failure the caller
					// sees false and skips the commit.
					djob.setJCL( jclObj );
					
					try
					{						
						String jclName = basename + ".jcl";
							
						// The JCL file lives in the deployment directory as name.jcl, built with
						// target OS code 2.
						String strFullName = com.ralnoro.scheduler.api.oma.CommandUtilities.createFullPath( djob.getDeploymentDirectory(), jclName, 2 );
						
						String runas = djob.getRunAs();
								
						if ( rio != null )
						{		
							String cmd = com.ralnoro.scheduler.api.oma.CommandUtilities.getCommandLineFromBatchServer( batchserver);
							JFJob jfjob = djob.getDeployedJobObject();

							String commonArgs = MetaUtilities.getProperty( jfjob, "CommonArgs");
								
							// Job CommonArgs win; the batch server's value is used when the job's
							// is null or blank.
							if ( commonArgs == null || commonArgs.trim().length() <= 0 )
							{								
								commonArgs = MetaUtilities.getProperty( batchserver, "CommonArgs" );
							}								
								
							String jobcmdargs = MetaUtilities.getProperty( jfjob, "CmdArgs" );

							if ( MetaUtilities.isDebug() )
							{
								String s1 = "command is: " + cmd;
								String s2 = "common arguments are: " + commonArgs;
								String s3 = "job arguments are: " + jobcmdargs;

								System.out.println( s1 );
								System.out.println( s2 );
								System.out.println( s3 );
							}
								
							String jcl = com.ralnoro.scheduler.api.oma.DeployedJob.generateJCLFromTemplate( rio, cmd, commonArgs, jobcmdargs, runas, strFullName );
							
							if ( jcl != null )
							{
								if ( !com.ralnoro.scheduler.api.oma.CommandUtilities.saveToRemoteFile( rio, strFullName, 2, jcl ) )
								{
									if ( MetaUtilities.isDebug() )  System.out.println( "Unable to save the JCL file to server.");									
									return false;
								}
							}
							else
							{
								if ( MetaUtilities.isDebug() )  System.out.println( "Failed to generate the JCL file from the template.");
								return false;
							}
						}
						else
						{
							if ( MetaUtilities.isDebug() )  System.out.println("Unable to obtain the FileService.");
							return false;
						}
					}	
					catch (com.ralnoro.iom.SASIOMDefs.GenericError ge)
					{
						if ( MetaUtilities.isDebug() )  ge.printStackTrace();
						return false;
					}
				}
			}
		}
		catch ( Exception ex )
		{
			if ( MetaUtilities.isDebug() )  ex.printStackTrace();
			return false;
		}
	
		return true;
	}

	/**
	 * Used to load the connection profile based on the specified profile name.
	 * @param profile  The login profile name
	 */
	public void setConnectionProfile(String profile)
	{
		// On an IOException the profile becomes null, so -profile leaves the metadata connection
		// fields untouched.
		try
		{
			m_connectionProfile = ConnectionProfile.loadProfile(profile);
		}
		catch(java.io.IOException e)
		{
			if (MetaUtilities.isDebug())  e.printStackTrace();
			
			m_connectionProfile = null;
		}
	}	


	/**
	 * Returns six strings by position: whether the target name differs from the source name, the
	 * sanitized name, the target file name, the source file name, the source directory or null,
	 * and the full target path in the given directory.
	 */
	protected List<String> setFilePaths( String name, String infile, BatchServerInfo bsinfo, DirectoryInfo dir)
	{
		List<String> returnValues = new ArrayList<String>();
		
		String file = com.ralnoro.scheduler.api.oma.CommandUtilities.normalizeFullPath( infile, bsinfo.getOperatingSystem() );
		
		// Surrounding quotes are removed from the normalized path before it is split.
		if ( file.startsWith("\"") || file.startsWith("'") )
		{
			file = file.substring( 1, file.length() -1 );
		}
		
		String basename = MetaUtilities.replaceInvalidCharactersInFileName( name );
		
		String targetname = "";
		
		if ( basename != null && basename.length() > 0 )
		{
			// Data step servers get a .sas target, so load becomes load.sas; other server types
			// use the sanitized name alone, and an empty name leaves the target empty.
			if ( bsinfo.getType() == BatchServerInfo.DATA_STEP )
			{
				targetname = basename + ".sas";
			}
			else 
			{
				targetname = basename;
			}
		}			
		
		char pathseparator = com.ralnoro.scheduler.api.oma.CommandUtilities.getPathSeparator( bsinfo.getOperatingSystem() ); 
		
		// With no separator lastIndexOf gives -1, so the whole path is taken as the source file
		// name.
		String srcname = file.substring( file.lastIndexOf(pathseparator) + 1 );
		
		String srcpath = null;
		
		// Same rule as in the deploy methods: /data/x.sas gives /data, C:\x.sas gives C:\, and a
		// path with no separator after position 0 gives null.
		int lastindex = file.lastIndexOf( pathseparator );
		
		if ( lastindex > 0 )
		{
			int firstindex = file.indexOf( pathseparator );
			
			if ( firstindex == lastindex )
			{
				srcpath = file.substring( 0, lastindex + 1 );
			}
			else
			{
				srcpath = file.substring( 0, lastindex );
			}
		}
		
		boolean rc = false;
		
		String fullname = com.ralnoro.scheduler.api.oma.CommandUtilities.createFullPath( dir.getPath(), targetname, bsinfo.getOperatingSystem() );
		
		// "true" when the target name differs from the source file name, for example load.sas
		// against load_v1.sas.
		if ( targetname.compareTo( srcname )  != 0 )
		{
			rc = true;
		}
		
		returnValues.add( String.valueOf(rc) );
		returnValues.add( basename );
		returnValues.add( targetname );		
		returnValues.add( srcname );
		returnValues.add( srcpath );		
		returnValues.add( fullname );		
		
		return returnValues;
	}		  
}
