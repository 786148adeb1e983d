package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.api.servers.sasjfs.SASJFScheduler;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.visuals.swing.EnvironmentVariablesPanel;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class shows the job specific advance properties for the SASJFS scheduler:
 * the command line of the job, the list of job queues and the job's environment variables.
 */
public class SASJFSAdvancePropertiesPanel extends StandardPanel {
	
	private static final long serialVersionUID = 1L;

	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(SASJFSAdvancePropertiesPanel.class);
	/**
	 * Localized placeholder shown first in the queue list. It also stands for "no queue chosen"
	 * and is never sent to the scheduler as a queue name.
	 */
	private static String m_selectOne = m_bundle.getString("SASJFSAdvancePropertiesPanel.SelectOne.txt");
	
	private ScheduleManager m_schmgr;
	private JobInfo m_job = null;
	private SASJFScheduler m_scheduler = null;
	
	private JTextField m_command = new JTextField();
	private JComboBox m_queues = new JComboBox();
	private EnvironmentVariablesPanel m_envVars;
	
	/**
	 * Starts as the placeholder, so an untouched combo yields no queue.
	 */
	private String m_queue = m_selectOne;
	/**
	 * Only setSchedulerResource sets this, and only to true. A later call without the flag leaves
	 * an earlier true in place.
	 */
	private boolean m_restartable = false;
	
	/**
	 * These values come from setSchedulerResource and go back unchanged to
	 * createSchedulerResource, so settings this panel cannot edit survive a round trip.
	 */
	private Map<String, String> m_environmentVars = new HashMap<String,String>();
	private List<String> m_requiredTags = new ArrayList<String>();
	private Map<String, Double> m_requiredResources = new HashMap<String, Double>();
	private Map<String, Double> m_consumedResources = new HashMap<String, Double>();
	private Map<String, Double> m_limits = new HashMap<String, Double>();
	
	
	
	
	/**
	 * Class constructor
	 * @param plugin the schedule manager plugin
	 * @param job instance of a job whose advance properties are to be edited in the UI
	 * @param sch a reference to the underlying SASJFSscheduler instance
	 */
	public SASJFSAdvancePropertiesPanel(ScheduleManager plugin, JobInfo job, SASJFScheduler sch) {
		super();
		m_schmgr = plugin;
		m_job = job;
		m_scheduler = sch;
		initialize();
	}
	
	/**
	 * Initializes the panel's UI controls
	 */
	private void initialize() {
		String text = m_bundle.getString("SASJFSAdvancePropertiesPanel.CommandLabel.txt");
		JLabel label = new JLabel(Util.getLabelWithoutMnemonic(text));
		label.setDisplayedMnemonic(Util.getDisplayedMnemonic(text));
		label.setLabelFor(m_command);
		
		String qs = m_bundle.getString("SASJFSAdvancePropertiesPanel.Queues.txt");
		m_queues.setToolTipText(m_bundle.getString("SASJFSAdvancePropertiesPanel.Queues.ToolTip.txt"));
		JLabel lblqueues = new JLabel(Util.getLabelWithoutMnemonic(qs));
		lblqueues.setDisplayedMnemonic(Util.getDisplayedMnemonic(qs));
		lblqueues.setLabelFor(m_queues);
		// The placeholder goes before the server's queues. A null or empty list leaves an empty,
		// disabled combo.
		List<String> qlist = m_scheduler.getQueues();
		if (qlist != null && qlist.size() > 0) {
			List<String> dq = new ArrayList<String>();
			dq.add(m_selectOne);
			dq.addAll(qlist);
			m_queues.setModel(new DefaultComboBoxModel(dq.toArray()));
			m_queues.setSelectedItem(m_selectOne);
			lblqueues.setEnabled(true);
			m_queues.setEnabled(true);
		} else {
			lblqueues.setEnabled(false);
			m_queues.setModel(new DefaultComboBoxModel());
			m_queues.setEnabled(false);
		}
		// Added after the initial selection, so m_queue is already the placeholder. Later
		// selections, including setSelectedItem in setSchedulerResource, update it.
		m_queues.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				m_queue = (String) m_queues.getSelectedItem();
			}
			
		});
	
		// Read the variables from the job's scheduler resources
		String def = m_job.getSchedulerResources();
		// Stays null when the job's resources have no "Variables:" section.
		List<String> configFiles = null;
		String filelist = m_scheduler.getDefinitionString(def, "Variables:");
		if (filelist != null)
			configFiles = m_scheduler.getStringListFromDefinitionString(filelist);
		// panel which allows editing of the environment variables and their values
		m_envVars = new EnvironmentVariablesPanel(m_schmgr.getMainFrame(), configFiles);
		
		GridBagConstraints c1 = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		GridBagConstraints c2 = new GridBagConstraints(1, 0, 10, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		GridBagConstraints c_1 = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.NONE, new Insets(0,0,0,0), 0,0);
		GridBagConstraints c_2 = new GridBagConstraints(1, 1, 10, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		// The variables panel starts in column 1 and spans 11 columns, lining up with the fields
		// rather than the labels.
		GridBagConstraints c3 = new GridBagConstraints(1, 2, 11, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0);
		setLayout(new GridBagLayout());
		
		m_command.setPreferredSize(new Dimension(300,20));
		
		add(label, c1);
		add(m_command, c2);
		add(lblqueues, c_1);
		add(m_queues, c_2);
		add(m_envVars, c3);
		
	}

	/**
	 * Returns the command line for the job which is being edited
	 * @return String command line in text format
	 */
	public String getCommandLine() {
		return m_command.getText();
	}

	/**
	 * Sets the command line on this panel for display 
	 * @param cmd the command line for the job in text format
	 * @return boolean always true
	 */
	public boolean setCommandLine(String cmd) {
		m_command.setText(cmd);
		return true;
	}
	
	
	/**
	 * Returns the runas id (user id on the host) for the job which is being edited
	 * @return String userid in text format
	 */
	public String getRunAs() {
		// Reads from the job, so this must not be called after onParentOK or onParentCancel has
		// cleared m_job.
		return m_job.getUserId();
	}

	/**
	 * Sets the runas (userid to run the job on the host) on the job being edited 
	 * @param runas userid context in which the job needs to be executed on the host server
	 * @return boolean always true
	 */
	public boolean setRunAs(String runas) {
		m_job.setUserId(runas);
		return true;
	}
	
	
	
	/**
	 * Builds the resource string from the current state. The placeholder becomes a null queue.
	 * Variables are read fresh from the variables panel and replace any map parsed earlier.
	 */
	public String getSchedulerResource() {
		String queue = null;
		if (m_queue != null && !m_queue.equals(m_selectOne))
		  queue = m_queue;
		
		m_environmentVars = m_envVars.getVariableMap();
		
		return m_scheduler.createSchedulerResource(queue, m_restartable, m_environmentVars, m_requiredTags,
				m_requiredResources, m_consumedResources, m_limits);
	}

	
	/**
	 * Returns false only for null input. Each section replaces its field only when present; absent
	 * sections keep their previous values.
	 */
	public boolean setSchedulerResource(String schres) {
		if (schres == null) return false;
		
		String queue = m_scheduler.getDefinitionString(schres, "Queue:");
		
		if (queue != null) {
			// On this non-editable combo, a queue name missing from the list leaves the current
			// selection, and so m_queue, unchanged.
			m_queues.setSelectedItem(queue);
		}
		
		String restart = m_scheduler.getDefinitionString(schres, "Restartable:");
		// Only the exact lowercase text "true" counts.
		if (restart != null && restart.equals("true")) m_restartable = true;
		
		String vars = m_scheduler.getDefinitionString(schres, "Variables:");
		if (vars != null) {
			m_environmentVars = m_scheduler.getStringMapFromDefinitionString(vars);
		}
		
		String tags = m_scheduler.getDefinitionString(schres, "Tags:");
		if (tags != null) {
		   m_requiredTags = m_scheduler.getStringListFromDefinitionString(tags);	
		}
		
		
		String reqRes = m_scheduler.getDefinitionString(schres, "RequiredResources:");
		if (reqRes != null) { 
			m_requiredResources = m_scheduler.getDoubleMapFromDefinitionString(reqRes);
		}
		
		String consRes = m_scheduler.getDefinitionString(schres, "ConsumedResources:");
		if (consRes != null) {
			m_consumedResources = m_scheduler.getDoubleMapFromDefinitionString(consRes);
		}
		
		String limits = m_scheduler.getDefinitionString(schres, "Limits:");
		if (limits != null) {
			m_limits = m_scheduler.getDoubleMapFromDefinitionString(limits);
		}
		
		return true;
	}
	
	
	/**
	 * Only the command line follows this flag; the queue combo and variables panel keep their
	 * state.
	 */
	public void setEditable(boolean val) {
		 m_command.setEditable(val);
	}
	
	
	/**
	 * Called when the user presses the OK button on the parent; releases the
	 * job reference.
	 * 
	 * RETURN: true if successful, false otherwise
	 */
	public boolean onParentOK() {
		if (super.onParentOK()) {
			// Drops the job reference once the parent accepts; the job-backed getters and setters
			// must not be used afterwards.
			m_job = null;
			return true;
		}
		return false;
	}

	/**
	 * Called when the user presses the CANCEL button on the parent; releases
	 * the job reference.
	 * 
	 * RETURN: true if successful, false otherwise
	 */
	public boolean onParentCancel() {
		if (super.onParentCancel()) {
			m_job = null;
			return true;
		}
		return false;
	}

}
