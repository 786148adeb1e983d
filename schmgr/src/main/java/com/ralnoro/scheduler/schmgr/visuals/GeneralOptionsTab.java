/*
 * Maps one UserOptions object onto a single-column form with twelve check boxes and one integer
 * field for the maximum predecessors per job. moveDataToView copies each option into its widget.
 * validateData checks the integer field. moveDataToStore copies every widget back and then calls
 * saveExisting on the same UserOptions. The tab keeps no copy of the values between these calls,
 * so edits live only in the widgets until they are stored. The silent catch in moveDataToStore
 * counts on validateData having refused a bad number before it.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.schmgr.UserOptions;
import com.ralnoro.workspace.WAIntTextField;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The general options: rescheduling, which menu entries are offered, warnings, source file
 * checks, the default list filters and the most predecessors a job may have on import.
 */
public class GeneralOptionsTab extends WAPropertyTab
{
	private static final long serialVersionUID = 1L;
	/**
	 * m_bundle is static because box is static and is called from the instance field initializers
	 * below. Static fields are set before any instance field, so the bundle exists when the first
	 * box is made.
	 */
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(GeneralOptionsTab.class);

	private UserOptions m_options;
	/**
	 * Each label comes from the key "GeneralOptionsTab." + key + ".txt", e.g. "AutoReschedule"
	 * gives "GeneralOptionsTab.AutoReschedule.txt".
	 */
	private JCheckBox m_autoReschedule = box("AutoReschedule");
	private JCheckBox m_logfilePrefixed = box("LogfilePrefixed");
	private JCheckBox m_import = box("Import");
	private JCheckBox m_console = box("Console");
	private JCheckBox m_validateCmdline = box("ValidateCmdline");
	private JCheckBox m_warnings = box("Warnings");
	private JCheckBox m_flowWarnings = box("FlowWarnings");
	private JCheckBox m_errorOnDelete = box("ErrorOnDelete");
	private JCheckBox m_checkFilename = box("CheckFilename");
	private JCheckBox m_filenameWarnOnly = box("FilenameWarnOnly");
	private JCheckBox m_allFlows = box("AllFlows");
	private JCheckBox m_allJobs = box("AllJobs");
	private WAIntTextField m_maxPredecessors = new WAIntTextField(false);

	public GeneralOptionsTab(UserOptions options)
	{
		m_options = options;
		setName(m_bundle.getString("GeneralOptionsTab.Name.txt"));
		setHelpProduct("scheduler");
		setHelpTopic("general_tab");
		// Zero rows with one column lets the grid take any number of rows, each as tall as the
		// others.
		setLayout(new GridLayout(0, 1));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The boxes appear top to bottom in this array's order, one per grid row.
		for (JCheckBox b : new JCheckBox[] { m_autoReschedule, m_logfilePrefixed, m_import, m_console, m_validateCmdline,
			m_warnings, m_flowWarnings, m_errorOnDelete, m_checkFilename, m_filenameWarnOnly, m_allFlows, m_allJobs })
			add(b);
		// The label and the number field share this last row, half the width each.
		JPanel row = new JPanel(new GridLayout(1, 2));
		row.add(new JLabel(m_bundle.getString("GeneralOptionsTab.MaxPredecessors.txt")));
		row.add(m_maxPredecessors);
		add(row);
	}

	private static JCheckBox box(String key)
	{
		return new JCheckBox(m_bundle.getString("GeneralOptionsTab." + key + ".txt"));
	}

	public void moveDataToView()
	{
		m_autoReschedule.setSelected(m_options.isAutoRescheduleFlow());
		m_logfilePrefixed.setSelected(m_options.isLogfilePrefixedWithFlowname());
		m_import.setSelected(m_options.isImportActivated());
		m_console.setSelected(m_options.isConsoleActivated());
		m_validateCmdline.setSelected(m_options.isValidateCmdlineActivated());
		m_warnings.setSelected(m_options.showWarnings());
		m_flowWarnings.setSelected(m_options.showFlowWarnings());
		m_errorOnDelete.setSelected(m_options.errorOnDeletionFromScheduler());
		m_checkFilename.setSelected(m_options.sourceFilenameCheckCharacters());
		m_filenameWarnOnly.setSelected(m_options.sourceFilenameCheckWarning());
		m_allFlows.setSelected(m_options.isDefaultFlowsAll());
		m_allJobs.setSelected(m_options.isDefaultJobsAll());
		m_maxPredecessors.setValue(m_options.getMaximumPredecessorsPerJob());
	}

	public void moveDataToStore()
	{
		m_options.setAutoRescheduleFlow(m_autoReschedule.isSelected());
		m_options.setLogfilePrefixedWithFlowname(m_logfilePrefixed.isSelected());
		m_options.setImportActivated(m_import.isSelected());
		m_options.setConsoleActivated(m_console.isSelected());
		m_options.setValidateCmdlineActivated(m_validateCmdline.isSelected());
		m_options.setShowWarnings(m_warnings.isSelected());
		m_options.setShowFlowWarnings(m_flowWarnings.isSelected());
		m_options.setErrorOnDeletionFromScheduler(m_errorOnDelete.isSelected());
		m_options.setSourceFilenameCheckCharacters(m_checkFilename.isSelected());
		m_options.setSourceFilenameCheckWarning(m_filenameWarnOnly.isSelected());
		m_options.setDefaultFlowsRule(m_allFlows.isSelected());
		m_options.setDefaultJobsRule(m_allJobs.isSelected());
		// getValue2 throws IllegalIntegerException when the text is not a whole number. In that
		// case the stored maximum keeps its old value, and the check box values above are still
		// saved.
		try
		{
			m_options.setMaximumPredecessorsPerJob(m_maxPredecessors.getValue2());
		}
		catch (WAIntTextField.IllegalIntegerException ex)
		{
			// validateData has refused the value already
		}
		// Runs once, after every setter, so one save writes all the changed options together.
		m_options.saveExisting();
	}

	/** The most predecessors must be a whole number above 0. */
	public boolean validateData()
	{
		try
		{
			// Only a value of 1 or more passes. For example, 0 or -3 falls through to the error
			// dialog, and so does text that is not a whole number.
			if (m_maxPredecessors.getValue2() > 0)
				return true;
		}
		catch (WAIntTextField.IllegalIntegerException ex)
		{
			// reported below
		}
		// The error dialog is titled with the tab's name and is shown over this tab.
		JOptionPane.showMessageDialog(this, m_bundle.getString("GeneralOptionsTab.InvalidMaxPredecessors.txt"), getName(),
			JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
