package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.schmgr.UserOptions;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.WAIntTextField;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This is a tab on the options dialog for the SASJFS scheduler. It lets the
 * user set the status check timeout and the status check cycle.
 */
public class SASJFSchedulerOptionsTab extends WAPropertyTab {
	private static final long serialVersionUID = 1L;

	// Reference to the plugin's resource bundle
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(
			SASJFSchedulerOptionsTab.class);

	/**
	 * Used only as the parent frame of the validation error message.
	 */
	private ScheduleManager m_schmgr;
	private UserOptions m_userOptions;

	private WAIntTextField m_statusCheckTimeout;
	private WAIntTextField m_statusCheckCycle;

	/**
	 * Creates the options tab.
	 * 
	 * @param plugin plugin instance
	 * @param userOptions user options edited by this tab
	 */
	public SASJFSchedulerOptionsTab(ScheduleManager plugin, UserOptions userOptions) {
		super();
		m_schmgr = plugin;
		m_userOptions = userOptions;

		// Set the tab text in the localized language.
		setName(m_bundle.getString("SASJFSchedulerOptionsTab.Name.txt"));
		// Specify what to display when F1 (Help) is pressed
		setHelpProduct("scheduler");
		setHelpTopic("sasjfs_sched_tab");

		// Call the method that initializes and creates the UI components
		_initialize();
	}

	// Copies the stored options onto the tab's controls
	public void moveDataToView() {
		m_statusCheckTimeout.setValue(m_userOptions.getStatusCheckTimeout());
		m_statusCheckCycle.setValue(m_userOptions.getStatusCheckCycle());
	}

	// The values were already set on the options in validateData
	public void moveDataToStore() {
		// Relies on validateData having already run: the entered values were set on the options
		// there, and this only saves them.
		m_userOptions.saveExisting();
	}

	// Parses the entered integers and sets them on the options.
	// Returns false and shows an error message if a value is not a valid integer.
	public boolean validateData() {
		try
		{
			// Values are parsed and stored one at a time. If the cycle is invalid, the timeout has
			// already been set on the options even though false is returned.
			m_userOptions.setStatusCheckTimeout(m_statusCheckTimeout.getValue2());

            m_userOptions.setStatusCheckCycle(m_statusCheckCycle.getValue2());
		}
		catch(WAIntTextField.IllegalIntegerException iie)
		{
		    // Shows the parse error in a dialog titled with the tab name and keeps the dialog open
		    // by returning false.
		    MessageUtil.displayMessage(m_schmgr.getMainFrame(), iie.getLocalizedMessage(), m_bundle.getString("SASJFSchedulerOptionsTab.Name.txt"), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
			return false;
		}
		return true;
	}

	/**
	 * Does nothing; always returns true.
	 */
	public boolean doDataExchange(boolean saveToModel) {
		// Values move only through validateData, moveDataToView and moveDataToStore.
		return true;
	}

	private void _initialize() {

		m_statusCheckTimeout = new WAIntTextField(false);
		m_statusCheckTimeout.setToolTipText(m_bundle.getString("SASJFSchedulerOptionsTab.StatusCheckTimeout.ToolTip.txt"));
		String timeout = m_bundle.getString("SASJFSchedulerOptionsTab.StatusCheckTimeoutLabel.txt");
		JLabel timeoutLabel = new JLabel(Util.getLabelWithoutMnemonic(timeout));
		timeoutLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(timeout));
		timeoutLabel.setToolTipText(m_bundle.getString("SASJFSchedulerOptionsTab.StatusCheckTimeout.ToolTip.txt"));
		timeoutLabel.setLabelFor(m_statusCheckTimeout);
		
		m_statusCheckCycle = new WAIntTextField(false);
		m_statusCheckCycle.setToolTipText(m_bundle.getString("SASJFSchedulerOptionsTab.StatusCheckCycle.ToolTip.txt"));
		String cycle = m_bundle.getString("SASJFSchedulerOptionsTab.StatusCheckCycleLabel.txt");
		JLabel cycleLabel = new JLabel(Util.getLabelWithoutMnemonic(cycle));
		cycleLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(cycle));
		cycleLabel.setToolTipText(m_bundle.getString("SASJFSchedulerOptionsTab.StatusCheckCycle.ToolTip.txt"));
		cycleLabel.setLabelFor(m_statusCheckCycle);
		
		setLayout(new GridBagLayout());
		// Labels have weightx 0.0, so the integer fields take all spare width.
		add(timeoutLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		add(m_statusCheckTimeout, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		add(cycleLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		add(m_statusCheckCycle, new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
		// Empty filler in the last row that takes a share of spare height, keeping the fields
		// toward the top.
		add(new JLabel(), new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
	}
}
