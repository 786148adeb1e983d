/*
 * Edits seven scheduler settings held on a shared UserOptions object, using three text fields and
 * four check boxes. The constructor builds every control through _initialize, so all control
 * fields are set before moveDataToView or moveDataToStore is called. moveDataToView copies the
 * options into the controls. moveDataToStore copies them back and persists them with saveExisting.
 * validateData and doDataExchange both return true without checks, so nothing in this tab rejects
 * an empty or malformed path.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.schmgr.UserOptions;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This is a tab on the options dialog for the platform computing scheduler
 * settings: flow definition directory, default standard output and error
 * files, and scheduling flags.
 */
public class PlatformComputingOptionsTab extends WAPropertyTab {
	private static final long serialVersionUID = 1L;

	// Reference to the plugin's resource bundle
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(
			PlatformComputingOptionsTab.class);

	/**
	 * Only the reference passed to the constructor is kept, so moveDataToStore writes into the
	 * caller's options object.
	 */
	private UserOptions m_userOptions;

	/**
	 * These three fields hold paths as free text, and no code in this tab checks them.
	 */
	private JTextField m_flowOutputDir;
	private JTextField m_defaultStdout;
	private JTextField m_defaultStderr;
	/**
	 * Each of the four check boxes maps to one boolean option, which is read in moveDataToView and
	 * written in moveDataToStore.
	 */
	private JCheckBox m_timezone;
	private JCheckBox m_appServerResource;
	private JCheckBox m_portableTimeEvent;
	private JCheckBox m_scoping;

	public PlatformComputingOptionsTab(UserOptions userOptions) {
		super();
		m_userOptions = userOptions;

		// Set the tab text in the localized language.
		setName(m_bundle.getString("PlatformComputingOptionsTab.Name.txt"));
		// Specify what to display when F1 (Help) is pressed
		setHelpProduct("scheduler");
		setHelpTopic("platform_sched_tab");

		// Call the method that initializes and creates the UI components
		_initialize();
	}

	// Copies the stored options onto the tab's controls
	public void moveDataToView() {
		// The tooltip repeats the value so a path wider than the field can still be read in full.
		// It is set only here, so it does not follow later typing.
		m_flowOutputDir.setText(m_userOptions.getFlowDefinitionDirectory());
		m_flowOutputDir.setToolTipText(m_userOptions
				.getFlowDefinitionDirectory());
		m_defaultStdout.setText(m_userOptions.getDefaultStandardOutfile());
		m_defaultStdout.setToolTipText(m_userOptions.getDefaultStandardOutfile());
		m_defaultStderr.setText(m_userOptions.getDefaultStandardErrfile());
		m_defaultStderr.setToolTipText(m_userOptions.getDefaultStandardErrfile());
		m_timezone.setSelected(m_userOptions.isTimezoneOrientationToClient());
		m_appServerResource.setSelected(m_userOptions.isAppServerResource());
		m_portableTimeEvent.setSelected(m_userOptions.usePortableTimeEvent());
		m_scoping.setSelected(m_userOptions.useFlowScoping());
	}

	/**
	 * All seven values are written before saveExisting runs, so the save includes each of them.
	 * Text is stored exactly as typed, including an empty string.
	 */
	public void moveDataToStore() {
		// Set the data in the stored object
		m_userOptions.setFlowDefinitionDirectory(m_flowOutputDir.getText());
		m_userOptions.setDefaultStandardOutfile(m_defaultStdout.getText());
		m_userOptions.setDefaultStandardErrfile(m_defaultStderr.getText());
		m_userOptions.setTimezoneOrientationToClient(m_timezone.isSelected());
		m_userOptions.setAppServerResource(m_appServerResource.isSelected());
		m_userOptions.setPortableTimeEvent(m_portableTimeEvent.isSelected());
		m_userOptions.setFlowScoping(m_scoping.isSelected());
		m_userOptions.saveExisting();
		return;
	}

	// No validation is needed; always returns true
	public boolean validateData() {
		return true;
	}

	/**
	 * Does nothing; always returns true.
	 * 
	 * @param saveToModel
	 *            direction of the exchange (unused)
	 */
	public boolean doDataExchange(boolean saveToModel) {
		return true;
	}

	/**
	 * Lays the controls out in four grid columns. Rows 0 to 2 put a label in column 0 and a text
	 * field spanning columns 1 to 3. Rows 3 to 6 give each check box all four columns, and row 7
	 * is a filler.
	 */
	private void _initialize() {
		m_flowOutputDir = new JTextField();
		String label = m_bundle.getString("PlatformComputingOptionsTab.FlowOutputDir.Label.txt");
		// Util splits the bundle string into display text and a mnemonic, and setLabelFor makes
		// that mnemonic move focus to the paired field.
		JLabel l = new JLabel(Util.getLabelWithoutMnemonic(label));
		l.setDisplayedMnemonic(Util.getDisplayedMnemonic(label));
		l.setToolTipText(m_bundle.getString("PlatformComputingOptionsTab.FlowOutputDir.ToolTip.txt"));
		l.setLabelFor(m_flowOutputDir);
		
		m_defaultStdout = new JTextField();
		label = m_bundle.getString("PlatformComputingOptionsTab.Stdout.Label.txt");
		JLabel ls = new JLabel(Util.getLabelWithoutMnemonic(label));
		ls.setDisplayedMnemonic(Util.getDisplayedMnemonic(label));
		ls.setToolTipText(m_bundle.getString("PlatformComputingOptionsTab.Stdout.ToolTip.txt"));
		ls.setLabelFor(m_defaultStdout);
		
		m_defaultStderr = new JTextField();
		label = m_bundle.getString("PlatformComputingOptionsTab.Stderr.Label.txt");
		JLabel le = new JLabel(Util.getLabelWithoutMnemonic(label));
		le.setDisplayedMnemonic(Util.getDisplayedMnemonic(label));
		le.setToolTipText(m_bundle.getString("PlatformComputingOptionsTab.Stderr.ToolTip.txt"));
		le.setLabelFor(m_defaultStderr);
		
		m_timezone = new JCheckBox(m_bundle.getString("PlatformComputingOptionsTab.TimezoneOrientation.txt"));
		m_timezone.setToolTipText(m_bundle.getString("PlatformComputingOptionsTab.TimezoneOrientation.ToolTip.txt"));

		m_appServerResource = new JCheckBox(m_bundle.getString("PlatformComputingOptionsTab.AppServerResource.txt"));
		m_appServerResource.setToolTipText(m_bundle.getString("PlatformComputingOptionsTab.AppServerResource.ToolTip.txt"));
		
		m_portableTimeEvent = new JCheckBox(m_bundle.getString("PlatformComputingOptionsTab.PortableTimeEvent.txt"));
		m_portableTimeEvent.setToolTipText(m_bundle.getString("PlatformComputingOptionsTab.PortableTimeEvent.ToolTip.txt"));

		m_scoping = new JCheckBox(m_bundle.getString("PlatformComputingOptionsTab.Scoping.txt"));
		m_scoping.setToolTipText(m_bundle.getString("PlatformComputingOptionsTab.Scoping.ToolTip.txt"));

		setLayout(new GridBagLayout());
		// Labels have weightx 0.0 and text fields 1.0, so any extra width goes entirely to the
		// text fields, which fill it horizontally.
		add(l, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						5, 5, 0, 0), 0, 0));
		add(m_flowOutputDir, new GridBagConstraints(1, 0, 3, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		add(ls, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0), 0, 0));
		add(m_defaultStdout, new GridBagConstraints(1, 1, 3, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		add(le, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0), 0, 0));
		add(m_defaultStderr, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		// Each check box starts at column 0 with gridwidth 4, so it spans the whole row, including
		// the label column.
		add(m_timezone, new GridBagConstraints(0, 3, 4, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		add(m_appServerResource, new GridBagConstraints(0, 4, 4, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		add(m_portableTimeEvent, new GridBagConstraints(0, 5, 4, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		add(m_scoping, new GridBagConstraints(0, 6, 4, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 0), 0, 0));
		// Every row, this one included, has weighty 1.0, so extra height is split evenly among
		// rows 0 to 7. This empty label fills both ways and takes row 7's share at the bottom.
		add(new JLabel(), new GridBagConstraints(0, 7, 4, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(
						5, 5, 0, 0), 0, 0));
	}

}
