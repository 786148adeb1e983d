/*
 * A modal dialog that gathers a deployment request and passes itself, as DeployedJobInterface, to
 * the deployer from the server utilities. The constructor loads the server list once, and the
 * directory list is refilled whenever the server selection changes. validateData turns the folder
 * text into m_sasFolder, which getSASFolder returns, so the deployer has to run after a successful
 * validation, as onOK does. The last server, folder and source directory are read from the user
 * options and written back after a deployment.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DeployedJobInterface;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobDeployerInterface;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.schmgr.UserOptions;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Deploys program files as jobs: the batch server to run them, the deployment directory of that
 * server, the metadata folder of the new jobs and the files, one path a line. Each job is named
 * after its file without the extension. It is what the deployer reads the request from.
 */
public class DeployJobsDialog extends StandardDialog implements DeployedJobInterface
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(DeployJobsDialog.class);

	private ScheduleManager m_schmgr;
	private UserOptions m_options;
	private JComboBox<BatchServerInfo> m_servers = new JComboBox<BatchServerInfo>();
	private JComboBox<DirectoryInfo> m_directories = new JComboBox<DirectoryInfo>();
	private JTextField m_folder = new JTextField(30);
	private JTextArea m_files = new JTextArea(6, 40);
	/**
	 * Stays null until validateData finds the folder, and it is reset on every validation.
	 */
	private SASFolder m_sasFolder;
	private boolean m_deployed = false;
	/**
	 * The grid row for the next addRow call. Each call increments it, so rows appear in the order
	 * the constructor adds them.
	 */
	private int m_row = 0;

	public DeployJobsDialog(ScheduleManager schmgr)
	{
		super(schmgr.getMainFrame(), m_bundle.getString("DeployJobsDialog.Title.txt"), true);
		m_schmgr = schmgr;
		m_options = schmgr.getUserOptions();
		try
		{
			// Data step servers and command line servers share one list, with the data step
			// servers first.
			for (int type : new int[] { BatchServerInfo.DATA_STEP, BatchServerInfo.COMMAND_LINE })
			{
				List<BatchServerInfo> list = schmgr.getServerUtilities().getBatchServers(type, -1);
				// A null list counts as empty.
				for (BatchServerInfo bs : list == null ? new ArrayList<BatchServerInfo>() : list)
				{
					m_servers.addItem(bs);
					// Selects the server used last time. If no name matches, the combo keeps its
					// first added item as the selection.
					if (bs.getName().equals(m_options.getLastBatchServer()))
						m_servers.setSelectedItem(bs);
				}
			}
		}
		catch (RemoteException ex)
		{
			// After a remote failure the dialog still opens, showing whatever servers were added
			// before the error.
			MessageUtil.displayMessage(schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		// Registered after loading, so the selections made while loading fire nothing. The
		// explicit call below fills the directories for the initial server.
		m_servers.addActionListener(e -> fillDirectories());
		fillDirectories();
		String folder = m_options.getLastFolderLocation();
		m_folder.setText(folder != null ? folder : ScheduleManager.getDefaultFolder());
		JButton browse = new JButton(m_bundle.getString("DeployJobsDialog.Browse.txt"));
		browse.addActionListener(e -> {
			SASFolder f = m_schmgr.browseSASFolders(m_folder.getText());
			if (f != null)
				m_folder.setText(f.getLocation());
		});
		JButton addFiles = new JButton(m_bundle.getString("DeployJobsDialog.AddFiles.txt"));
		addFiles.addActionListener(e -> chooseFiles());
		StandardPanel panel = new StandardPanel();
		panel.setLayout(new GridBagLayout());
		addRow(panel, "BatchServer", m_servers, null);
		addRow(panel, "Directory", m_directories, null);
		addRow(panel, "Folder", m_folder, browse);
		addRow(panel, "Files", new JScrollPane(m_files), addFiles);
		setMainPanel(panel);
		setHelpProduct("scheduler");
		setHelpTopic("window_deploy_job");
	}

	private void addRow(StandardPanel panel, String key, JComponent field, JButton button)
	{
		Insets in = new Insets(3, 5, 3, 5);
		panel.add(new JLabel(m_bundle.getString("DeployJobsDialog." + key + ".txt")),
			new GridBagConstraints(0, m_row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, in, 0, 0));
		// Only the field column has weight 1, so it takes all extra width. The label and button
		// columns keep their natural size.
		panel.add(field, new GridBagConstraints(1, m_row, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		if (button != null)
			panel.add(button, new GridBagConstraints(2, m_row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, in, 0, 0));
		m_row++;
	}

	private void fillDirectories()
	{
		// Cleared first so that a server change never leaves the previous server's directories
		// behind. With no server selected, the list stays empty.
		m_directories.removeAllItems();
		BatchServerInfo bs = getBatchServer();
		if (bs != null)
			for (DirectoryInfo dir : bs.getDirectories())
				m_directories.addItem(dir);
	}

	private void chooseFiles()
	{
		JFileChooser chooser = new JFileChooser(m_options.getLastSourceDirectory());
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		for (File f : chooser.getSelectedFiles())
			m_files.append((m_files.getText().length() == 0 || m_files.getText().endsWith("\n") ? "" : "\n") + f.getPath() + "\n");
		m_options.setLastSourceDirectory(chooser.getCurrentDirectory().getPath());
	}

	protected boolean validateData()
	{
		String message = null;
		// The checks run in order and only the first failure is shown. The folder is looked up
		// only when a server and files are present, so m_sasFolder is set only in that case.
		if (getBatchServer() == null)
			message = m_bundle.getString("DeployJobsDialog.NoBatchServer.txt");
		else if (getSourceFileNames().length == 0)
			message = m_bundle.getString("DeployJobsDialog.NoFiles.txt");
		else if ((m_sasFolder = m_schmgr.getFolder(m_folder.getText().trim())) == null)
			message = m_bundle.messageString("DeployJobsDialog.NoFolder.fmt", m_folder.getText());
		if (message == null)
			return true;
		MessageUtil.displayMessage(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/** Deploys the files and remembers the choices for the next deployment. */
	protected boolean onOK() throws SchedulerException
	{
		if (!validateData())
			return false;
		JobDeployerInterface deployer = m_schmgr.getServerUtilities().getDeployedJobUtilities(m_schmgr, null);
		SchedulerResultSet results = deployer.deploy(this);
		// The result counts as deployed only when it is non-null with a non-zero return value. A
		// null result or a zero leaves isDeployed false.
		m_deployed = results != null && results.getReturnValue() != 0;
		// The choices are saved whether or not jobs were made. The deployment directory is saved
		// only when one is selected.
		m_options.setLastBatchServer(getBatchServer().getName());
		m_options.setLastFolderLocation(m_sasFolder.getLocation());
		if (getSelectedDirectory() != null)
			m_options.setLastDeploymentDirectory(getSelectedDirectory().getName());
		m_options.saveExisting();
		return true;
	}

	/** True when the deployer made jobs. */
	public boolean isDeployed()
	{
		return m_deployed;
	}

	// DeployedJobInterface

	public BatchServerInfo getBatchServer()
	{
		return (BatchServerInfo) m_servers.getSelectedItem();
	}

	public SASFolder getSASFolder()
	{
		return m_sasFolder;
	}

	public DirectoryInfo getSelectedDirectory()
	{
		return (DirectoryInfo) m_directories.getSelectedItem();
	}

	public int getNumberOfDirectories()
	{
		return m_directories.getItemCount();
	}

	public String[] getSourceFileNames()
	{
		List<String> files = new ArrayList<String>();
		// Blank lines and surrounding spaces are dropped. For example, "  a.sas \n\n b.sas" yields
		// {"a.sas", "b.sas"}.
		for (String line : m_files.getText().split("\n"))
			if (line.trim().length() > 0)
				files.add(line.trim());
		return files.toArray(new String[0]);
	}

	public String[] getDeployedJobNames()
	{
		String[] files = getSourceFileNames();
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++)
		{
			String name = new File(files[i]).getName();
			// Strips only the last extension, and only when the dot is not the first character. So
			// "report.sas" becomes "report", "x.tar.gz" becomes "x.tar", and ".profile" stays
			// whole.
			names[i] = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
		}
		return names;
	}

	/** New jobs run for no other job. */
	public List<DisplayInfo> getAssociatedJobs()
	{
		return new ArrayList<DisplayInfo>();
	}

	/** New jobs replace no deployed job. */
	public List<JobInfo> getDeployedJobs()
	{
		return new ArrayList<JobInfo>();
	}

	/** The program text comes from the files. */
	public String getFileContent()
	{
		return null;
	}

	public String getJCL()
	{
		BatchServerInfo bs = getBatchServer();
		// Only servers that need a JCL file get a template from the deployer utilities. All others
		// get null.
		return BatchServerInfo.requiresJCLFile(bs)
			? m_schmgr.getServerUtilities().getDeployedJobUtilities(m_schmgr, null).getJCLTemplate(bs) : null;
	}

	public String getJCLPath()
	{
		return m_schmgr.getServerUtilities().getJCLDir(getBatchServer());
	}

	public String GenerateJCLFromTemplate(String filepath, String template)
	{
		// Passes the call straight to the data step deployer's static generator.
		return DataStepProgramDeployer.GenerateJCLFromTemplate(filepath, template);
	}
}
