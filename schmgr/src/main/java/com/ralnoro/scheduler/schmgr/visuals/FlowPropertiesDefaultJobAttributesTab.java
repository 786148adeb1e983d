/*
 * A Swing property tab that edits the default attributes a flow gives its jobs: e-mail
 * notification, environment variables, queue, priority and, for one scheduler class, exception
 * handlers. The constructor builds every widget through initialize, filling them from the flow's
 * FlowInfo, then setPanelEnabled enables each part according to what the flow's scheduler
 * supports. The combo listeners keep m_jobpriority and m_jobqueue in step with the user's choice.
 * doDataExchange(false) loads the view through populateStore and moveDataToView.
 * doDataExchange(true) runs moveDataToStore, which copies every part back into the ServerFlowInfo
 * and commits it.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.visuals.swing.EnvironmentVariablesPanel;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class FlowPropertiesDefaultJobAttributesTab extends WAPropertyTab
{
	private static final long						serialVersionUID	= 1L;
	private static final PluginResourceBundle		m_bundle			= new PluginResourceBundle(FlowPropertiesDefaultJobAttributesTab.class);
	/**
	 * Used for the main frame, the scheduler connection check and the maximum job priority lookup.
	 */
	private ScheduleManager							m_schmgr;
	private Frame									m_frame;
	private ServerFlowInfo							m_info;
	private SchedulerServerInfo						m_scheduler;
	/**
	 * Holds the error text that initialize puts into the SchedulerException when the tab cannot be
	 * built.
	 */
	private String									m_message			= "";
	/**
	 * When set, this tab is told of every change through setDataChanged(true).
	 */
	private WAPropertyTab							m_dependentTab		= null;

	private StandardPanel							m_pnlMisc;
	private JComboBox								m_priority;
	private JLabel									m_lblpriority;

	private JComboBox								m_queues;
	private JLabel									m_lblqueues;

	/**
	 * The queue written back as the job default; it stays null when no queue list is loaded and no
	 * stored default is read.
	 */
	private String									m_jobqueue;

	/**
	 * The priority written back as the job default: the combo index 0 to 4 once the user picks
	 * one, otherwise the value read from the flow.
	 */
	private int										m_jobpriority;

	private EnvironmentVariablesPanel				m_pnlEnvironmentVariables;
	private JobEmailNotificationPanel				m_pnlEmailNotificationPanel;
	private LSFExceptionHandler						m_pnlExceptionHandlers;

	public FlowPropertiesDefaultJobAttributesTab(ScheduleManager plugin, ServerFlowInfo flow) throws SchedulerException
	{
		m_schmgr = plugin;
		m_frame = plugin.getMainFrame();
		m_info = flow;
		// Can be null; setPanelEnabled then disables every part, and the exception handler panel
		// is never built.
		m_scheduler = flow.getInfo().getScheduler();

		// Help Url
		setHelpProduct("shared");
		setHelpTopic("jobprop_tab");

		// Build the display
		initialize();

		// Set the panels availability
		setPanelEnabled();

	}

	/**
	 * Calls super first and then drops the references to the plugin, flow and widgets. Methods
	 * such as moveDataToView and setDataChanged dereference these fields, so they cannot run after
	 * this.
	 */
	public void saveSettingsAndCleanUp()
	{
		super.saveSettingsAndCleanUp();

		m_schmgr = null;
		m_frame = null;
		m_info = null;
		m_message = null;
		m_dependentTab = null;

		m_pnlMisc = null;

  		m_priority = null;
		m_lblpriority = null;

		m_queues = null;
		m_lblqueues = null;

		m_pnlEnvironmentVariables = null;
		m_pnlEmailNotificationPanel = null;
	}

	/**
	 * Builds all widgets inside one try block and builds the e-mail panel last. That panel is
	 * therefore non-null only when every earlier step finished, and the check after the catch
	 * blocks uses this as the success test.
	 */
	public void initialize() throws SchedulerException
	{
		String c_txt;
		JLabel topDesc = new JLabel(m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Description.txt"));

		try
		{
			FlowInfo info = m_info.getInfo();

			m_pnlMisc = new StandardPanel();

			// Priority
			String top = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Priority.TopLabel.txt");
			String high = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Priority.HighLabel.txt");
			String normal = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Priority.NormalLabel.txt");
			String medium = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Priority.MediumLabel.txt");
			String low = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Priority.LowLabel.txt");

			m_priority = new JComboBox();
			m_priority.setToolTipText(m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Priority.ToolTip.txt"));
			// Item order defines the stored values: combo index 0 to 4 is written back as priority
			// 0 to 4, so the list must keep this order.
			m_priority.addItem(top); 
			m_priority.addItem(high); 
			m_priority.addItem(normal);
			m_priority.addItem(medium); 
			m_priority.addItem(low); 
					
			c_txt = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Priority.txt");
			m_lblpriority = new JLabel(Util.getLabelWithoutMnemonic(c_txt));
			m_lblpriority.setDisplayedMnemonic(Util.getDisplayedMnemonic(c_txt));
			m_lblpriority.setLabelFor(m_priority);
			
			// Maps the stored priority to an entry: 0 top, 1 high, 3 medium, 4 low, and anything
			// else (2, -1, 7) normal. The listener is added only after this selection, so a stored
			// 7 stays in m_jobpriority until the user picks an entry.
			m_jobpriority = info.getJobDefaultPriority();
			switch (m_jobpriority)
			{
				case 0:
					m_priority.setSelectedItem(top);
					break;

				case 1:
					m_priority.setSelectedItem(high);
					break;

				case 3:
					m_priority.setSelectedItem(medium);
					break;

				case 4:
					m_priority.setSelectedItem(low);
					break;

				default:
					m_priority.setSelectedItem(normal);
					break;
			}
			m_priority.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// The selected index is the priority; -1 comes only when nothing is selected.
					switch (m_priority.getSelectedIndex())
					{
						case 0:
							m_jobpriority = 0;
							break;

						case 1:
							m_jobpriority = 1;
							break;

						case 2:
							m_jobpriority = 2;
							break;

						case 3:
							m_jobpriority = 3;
							break;

						case 4:
							m_jobpriority = 4;
							break;

						default:
							m_jobpriority = -1;
							break;
					}
				}
			});

		  	// Queues
		  	m_queues = new JComboBox();
			c_txt = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Queues.txt"); 
			m_queues.setToolTipText(m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Queues.ToolTip.txt"));
			m_lblqueues = new JLabel(Util.getLabelWithoutMnemonic(c_txt));
			m_lblqueues.setDisplayedMnemonic(Util.getDisplayedMnemonic(c_txt));
			m_lblqueues.setLabelFor(m_queues);
			// Registered before getQueues fills the model; getQueues also sets m_jobqueue itself
			// after choosing the initial selection.
			m_queues.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					m_jobqueue = (String)m_queues.getSelectedItem();
				}
			});

			// Schedule manager - must be able to connect to scheduler.
			SchedulerServerInfo scheduler = m_info.getInfo().getScheduler();
			if(scheduler != null)
			{
				// Both helpers dereference m_scheduler, which comes from the same flow info as the
				// scheduler tested here.
				getJobPriority();
				getQueues(m_info);
			}
			else
			{
				m_lblpriority.setEnabled(false);
				m_priority.setEnabled(false);
				m_lblqueues.setEnabled(false);
				// The empty model leaves the queue list blank, and m_jobqueue keeps its null
				// value.
				m_queues.setModel(new DefaultComboBoxModel());
				m_queues.setEnabled(false);
			}

			m_pnlMisc.setLayout(new GridBagLayout());
		
			// Row 0 holds the queue label and combo, row 1 the priority pair; each combo starts at
			// column 1, spans 10 columns and stretches horizontally.
			GridBagConstraints lblqueues_gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
			GridBagConstraints queues_gbc = new GridBagConstraints(1, 0, 10, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);

			GridBagConstraints lblpriority_gbc = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
			GridBagConstraints priority_gbc = new GridBagConstraints(1, 1, 10, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);

			m_pnlMisc.setBorder(new EtchedBorder());
			m_pnlMisc.setLayout(new GridBagLayout());
	
			m_pnlMisc.setBorder(new EtchedBorder());
			
			m_pnlMisc.add(m_lblqueues, lblqueues_gbc);
			m_pnlMisc.add(m_queues, queues_gbc);
			
			m_pnlMisc.add(m_lblpriority, lblpriority_gbc);
			m_pnlMisc.add(m_priority, priority_gbc);
	
			// Exception handlers are only offered for this scheduler class
			if(m_scheduler != null && m_scheduler.getClassId().equals("a1661499-5d7d-4fcc-8fc3-c6509853e116"))
			{
				try
				{
					// Uses the same FlowInfo and scheduler as the other parts, so the handlers it
					// edits belong to this flow.
					m_pnlExceptionHandlers = new LSFExceptionHandler(m_schmgr, info, scheduler);
					m_pnlExceptionHandlers.setEnabled(true);
				}
				catch(SchedulerException e)
				{
					// The panel is left out if it can't be built
					m_pnlExceptionHandlers = null;
				}
			}
			else
			{
				m_pnlExceptionHandlers = null;
			}

			// The environment variables travel as one string, and moveDataToStore writes them back
			// in the same form.
			String list = info.getJobDefaultEnvironmentVariables();
			m_pnlEnvironmentVariables = new EnvironmentVariablesPanel(m_frame, list);

	        m_pnlEmailNotificationPanel = new JobEmailNotificationPanel(info);
		}
		catch (NullPointerException ex)
		{
			// A null anywhere while reading the flow gets a fixed localized message instead of the
			// exception's own text.
			ex.printStackTrace();
			m_message = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.UnableToReadFlowInformation.txt");
		}
		catch (RuntimeException ex)
		{
			ex.printStackTrace();
			m_message = ex.getLocalizedMessage();
			// Some exceptions carry no message, so toString keeps the thrown error from being
			// empty.
			if (m_message == null)
			{
				m_message = ex.toString();
			}
		}
		// The exception reaches the constructor's caller, so no tab is created when building
		// failed.
		if (m_pnlEmailNotificationPanel == null)
			throw new SchedulerException(m_message);

		// Tab layout
		GridBagConstraints description_gbc = new GridBagConstraints(0, 0, 8, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0);
		// Environment variables fill columns 0-3 over rows 1-5. On the right in columns 4-7,
		// e-mail takes row 1, queue and priority rows 2-3, and exception handlers rows 4-5.
		GridBagConstraints environment_gbc = new GridBagConstraints(0, 1, 4, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(40, 0, 0, 0), 0, 0);
        GridBagConstraints email_gbc = new GridBagConstraints(4, 1, 4, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(40, 0, 0, 0), 0, 0);
        GridBagConstraints misc_gbc = new GridBagConstraints(4, 2, 4, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0);
        GridBagConstraints except_gbc = new GridBagConstraints(4, 4, 4, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0);

		setLayout(new GridBagLayout());
		add(topDesc, description_gbc);
		add(m_pnlEnvironmentVariables, environment_gbc);	// Middle left
		add(m_pnlEmailNotificationPanel, email_gbc);	// Middle right
		add(m_pnlMisc, misc_gbc);
		if(m_pnlExceptionHandlers != null)
		{
			add(m_pnlExceptionHandlers, except_gbc);
		}
	}

	/**
	 * true saves the widgets into the flow and false loads the flow into the widgets; the result
	 * is always true.
	 */
	public boolean doDataExchange(boolean bSaveToModel)
	{
		if (bSaveToModel)
		{
			moveDataToStore();
		}
		else
		{
			populateStore();

			moveDataToView();
		}
		return true;
	}

	/**
	 * Only the first call does anything: it marks the store as populated, with change listening
	 * switched off around the step. The widgets themselves were already filled in initialize.
	 */
	public void populateStore()
	{
		if (isStorePopulated())
		{
			return;
		}

		setListeningForChanges(false);

		setStorePopulated(true);
		setListeningForChanges(true);
	}

	public void moveDataToView()
	{
		// Runs first so reloading starts from an unchanged state; passing false skips the
		// connection check that only a true value triggers.
		setDataChanged(false);

		m_pnlEmailNotificationPanel.moveDataToView();

		{
			m_pnlEnvironmentVariables.moveDataToView();
		}

		if(m_pnlExceptionHandlers != null)
		{
			m_pnlExceptionHandlers.moveDataToView();
		}

		// Set the panels availability
		setPanelEnabled();
	}

	public void moveDataToStore()
	{
		// Job default e-mail notification
		m_pnlEmailNotificationPanel.moveViewToData();
	    // This is the FlowInfo handed to the panel in initialize, which moveViewToData has just
	    // updated.
	    FlowInfo info = m_pnlEmailNotificationPanel.getInfo();
		m_info.setJobDefaultEmailNotification(info);

    	{
    		// Job default environment variables
    		m_pnlEnvironmentVariables.moveViewToData();
    		String vars = m_pnlEnvironmentVariables.getVariableList();
    		m_info.setJobDefaultEnvironmentVariables(vars);
	    }

		if(m_pnlExceptionHandlers != null)
		{
			m_pnlExceptionHandlers.moveDataToStore();
			String xml = m_pnlExceptionHandlers.getHandlerXML();
			m_info.setJobDefaultExceptionHandlers(xml);
		}
		// Job default priority
		m_info.setJobDefaultPriority(m_jobpriority);
	
		// Job default queue
		m_info.setDefaultQueue(m_jobqueue);

		// Runs last so the commit includes every setter above.
		m_info.commitChangesToOMR();
	}

	public boolean validateData()
	{
		// Stops at the first part that fails; the e-mail panel shows its own message when it
		// rejects the input.
		if (m_pnlMisc.validateData() == false || m_pnlEmailNotificationPanel.validateData() == false || m_pnlEnvironmentVariables.validateData() == false)
		{
			return false;
		}
		if(m_pnlExceptionHandlers != null)
		{
			// Reached only when the other three parts passed.
			return m_pnlExceptionHandlers.validateData();
		}
		return true;
	}

	public void onParentCancel()
	{
		super.onParentCancel();
	}

	public void onParentOK()
	{
		super.onParentOK();
	}

	public void setDependentTab(WAPropertyTab tab)
	{
		m_dependentTab = tab;
	}

	/**
	 * For true, it checks the scheduler connection again, recomputes enablement and forwards the
	 * change to the dependent tab before the base class records it; false goes straight to the
	 * base class.
	 */
	public void setDataChanged(boolean bDataChanged)
	{
		if (bDataChanged)
		{
			m_schmgr.checkSchedulerConnectionForFlowEvents(m_info);					// Chance to get scheduler specific information

			setPanelEnabled();

			if (m_dependentTab != null)
			{
				m_dependentTab.setDataChanged(bDataChanged);
			}
		}
		super.setDataChanged(bDataChanged);
	}

	/**
	 * Enable / disable GUI widgets based upon the state of other widgets and
	 * the scheduler capabilities.
	 */

	private void setPanelEnabled()
	{
		if(m_scheduler != null) // without a scheduler nothing can be changed
		{
			// Job Default Email Notification
			if (m_scheduler.isJobDefaultEmailNotificationSupported())
			{
				m_pnlEmailNotificationPanel.setEnabled(true);
			}
			else
			{
				m_pnlEmailNotificationPanel.setEnabled(false);
			}
	
			// Job Default Environment Variables
				if (m_scheduler.isJobDefaultEnvironmentVariablesSupported())
				{
					m_pnlEnvironmentVariables.setEnabled(true);
				}
				else
				{
					m_pnlEnvironmentVariables.setEnabled(false);
				}	
				
			// This panel is only built when m_scheduler is non-null, so the branch with no
			// scheduler does not need to touch it.
			if(m_pnlExceptionHandlers != null)
			{
				m_pnlExceptionHandlers.setEnabled(true);
			}
	
			// Queues
			if(m_scheduler.areQueues())
			{			
				m_lblqueues.setEnabled(true);
				m_queues.setEnabled(true);
			}	
			else
			{
				m_lblqueues.setEnabled(false);
				m_queues.setEnabled(false);
			}

			// priority
			if ((m_scheduler.isJobDefaultPrioritySupported()) && ((m_schmgr.getMaxJobPriority(m_scheduler) != -1)))
			{
				m_lblpriority.setEnabled(true);
				m_priority.setEnabled(true);
			}
			else
			{
				m_lblpriority.setEnabled(false);
				m_priority.setEnabled(false);
			}
		}
		else
		{
			// Job Default Email Notification
			m_pnlEmailNotificationPanel.setEnabled(false);
	
			// Job Default Environment Variables
			m_pnlEnvironmentVariables.setEnabled(false);
				
			// Queues
			m_lblqueues.setEnabled(false);
			m_queues.setEnabled(false);
		
			// priority
			m_lblpriority.setEnabled(false);
			m_priority.setEnabled(false);
		}
	}
	
	/**
	 * Enables the priority widgets only if <code>m_scheduler</code> reports a
	 * positive maximum job priority.
	 */

	private void getJobPriority()
	{
		// With no positive maximum, the user cannot change the priority, and m_jobpriority keeps
		// the value read from the flow.
		int max = m_schmgr.getMaxJobPriority(m_scheduler);

		if(max > 0)
		{
			m_lblpriority.setEnabled(true);
			m_priority.setEnabled(true);	
		}
		else
		{
			m_lblpriority.setEnabled(false);
			m_priority.setEnabled(false);
		}
	}

	/**
	 * Requires m_scheduler to be non-null; initialize calls it only in that case.
	 */
	private void getQueues(ServerFlowInfo info)
	{
		if(m_scheduler.areQueues())
		{  		
	 		if(!m_schmgr.checkSchedulerConnectionForFlowEvents(info)) 	// Chance to get scheduler specific information
	 		{
	 			MessageUtil.displayMessage(m_frame, m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.UnableToConnectToScheduler.txt"), m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Title.txt"), JOptionPane.WARNING_MESSAGE);
	 		}
		}

		// The warning does not stop this step. If the queues cannot be read, the combo is left
		// empty and disabled, and m_jobqueue takes the flow's stored default queue.
		List<?> queues = null;
		try
		{
			// On failure queues stays null, so the branch below empties and disables the combo.
			queues = info.getQueues(m_scheduler);
		}
		catch(SchedulerException ex)
		{
			// No queues are shown
			m_jobqueue = m_info.getDefaultQueue();
		}
		
		if((queues != null) && (queues.size() > 0))
		{
	  		// A DefaultComboBoxModel built from a non-empty array selects its first entry. A
	  		// stored default that is not in the list is ignored by the non-editable combo: for
	  		// queues normal and night with default batch, normal stays selected and becomes
	  		// m_jobqueue.
	  		m_queues.setModel(new DefaultComboBoxModel(queues.toArray()));
			String defaultqueue = m_info.getDefaultQueue();
	     	if(defaultqueue != null)
	 		{
	 			m_queues.setSelectedItem(defaultqueue);
	 		}
			// The cast requires the scheduler's queue list to hold strings.
			m_jobqueue = (String)m_queues.getSelectedItem();
	 		m_lblqueues.setEnabled(true);
	 		m_queues.setEnabled(true);
		}
		else
		{
			m_lblqueues.setEnabled(false);
	    	m_queues.setModel(new DefaultComboBoxModel());
	    	m_queues.setEnabled(false);
		}
	}

	/**
	 * Edits the job default e-mail settings of one FlowInfo. Stored levels map to the criteria
	 * combo as 0 to index 0 (starts), 4 to index 1 (ends) and 1 to index 2 (start and end); -1
	 * means no notification.
	 */
	private class JobEmailNotificationPanel extends StandardPanel
	{
		private static final long	serialVersionUID		= 1L;
		private FlowInfo 			mc_flow;

		private JCheckBox			mc_notify;
		private JLabel				mc_whenLabel;
		private JComboBox			mc_when;
		private JLabel				mc_userLabel;
		private JTextField			mc_user;

		public JobEmailNotificationPanel(FlowInfo info)
		{
			mc_flow = info;
			__initialize();
		}

		public void saveSettingsAndCleanUp()
		{
			super.saveSettingsAndCleanUp();
			
			mc_notify = null;
			mc_whenLabel = null;
			mc_when = null;
			mc_userLabel = null;
			mc_user = null;
		}

		public FlowInfo getInfo()
		{
			return mc_flow;
		}

		private void __initialize()
		{
			setLayout(new GridBagLayout());

			mc_notify = new JCheckBox(m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.CheckBox.NotifyLabel.txt"));

			String starts = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.Criteria.StartsLabel.txt");
			String ends = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.Criteria.EndsLabel.txt");
			String startend = m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.Criteria.StartEndLabel.txt");

			mc_when = new JComboBox();
			mc_when.addItem(starts);
			mc_when.addItem(ends);
			mc_when.addItem(startend);

			mc_whenLabel = new JLabel(m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.Criteria.Label.txt"));
			mc_whenLabel.setToolTipText(m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.Criteria.ToolTip.txt"));
			mc_whenLabel.setLabelFor(mc_when);

			mc_userLabel = new JLabel(m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.User.Label.txt"));

			mc_user = new JTextField();
			mc_user.setToolTipText(m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.User.ToolTip.txt"));
			mc_userLabel.setLabelFor(mc_user);

			// Any level other than 0, 4 or 1, including -1, leaves the first item, starts,
			// selected.
			int level = mc_flow.jobDefaultEmailNotificationLevel();
			switch (level)
			{
				case 0:
					mc_when.setSelectedItem(starts);
					break;

				case 4:
					mc_when.setSelectedItem(ends);
					break;

				case 1:
					mc_when.setSelectedItem(startend);
					break;
			}

			String address = mc_flow.jobDefaultEmailAddress();
			mc_user.setText(address);

			mc_notify.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setWidgets();
				}
			});

			GridBagConstraints notify_gbc = new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0), 0, 0);

			GridBagConstraints whenlabel_gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0);
			GridBagConstraints when_gbc = new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0);

			GridBagConstraints userlabel_gbc = new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0);
			GridBagConstraints user_gbc = new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0);

			GridBagConstraints filler_gbc = new GridBagConstraints(0, 3, 2, 50, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

			setBorder(new EtchedBorder());

			add(mc_notify, notify_gbc);
			add(mc_whenLabel, whenlabel_gbc);
			add(mc_when, when_gbc);
			add(mc_userLabel, userlabel_gbc);
			add(mc_user, user_gbc);
			add(new JLabel(), filler_gbc);
		}

		/**
		 * Only the checkbox follows the flag; the criteria and address widgets then follow the
		 * checkbox state through setWidgets.
		 */
		public void setEnabled(boolean flag)
		{
			mc_notify.setEnabled(flag);
			setWidgets();
		}

		public boolean moveDataToView()
		{
			// A level of -1 clears the checkbox; other levels check it, and only 0, 1 and 4 change
			// the combo selection.
			int level = mc_flow.jobDefaultEmailNotificationLevel();
			if (level != -1)
			{
				mc_notify.setSelected(true);
				switch (level)
				{
					case 0:
						mc_when.setSelectedIndex(0);
						break;
					
					case 1:
						mc_when.setSelectedIndex(2);
						break;

					case 4:
						mc_when.setSelectedIndex(1);
						break;

				}
			}
			else
			{
				mc_notify.setSelected(false);
			}

			String user = mc_flow.jobDefaultEmailAddress();
			// A null address keeps whatever text the field already holds.
			if (user != null)
			{
				mc_user.setText(user);
			}

			setWidgets();
			return true;
		}

		public boolean moveViewToData()
		{
			if (mc_notify.isSelected())
			{
				// Turns the combo index back into a stored level, the inverse of moveDataToView:
				// index 1 (ends) is saved as level 4 and index 2 as level 1.
				switch (mc_when.getSelectedIndex())
				{
					case 0:
						mc_flow.setJobDefaultEmailNotification(true, 0, mc_user.getText());
						break;

					case 1:
						mc_flow.setJobDefaultEmailNotification(true, 4, mc_user.getText());
						break;

					case 2:
						mc_flow.setJobDefaultEmailNotification(true, 1, mc_user.getText());
						break;
				}
			}
			else
			{
				// The typed address is still passed on, together with level -1, when notification
				// is off.
				mc_flow.setJobDefaultEmailNotification(false, -1, mc_user.getText());
			}

			return true;
		}

		public boolean validateData()
		{
			if (mc_notify.isSelected())
			{
				String user = mc_user.getText();
				// Only an empty address fails; an address of blanks passes.
				if ((user == null) || (user.length() < 1))
				{
					MessageUtil.displayMessage(m_frame, m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.NoUserGiven.txt"), m_bundle.getString("FlowPropertiesDefaultJobAttributesTab.Email.Title.txt"), JOptionPane.OK_OPTION, -1);
					return false;
				}
			}

			return true;
		}

		//////////////////////////////////////////////
		//
		// Private Methods
		//
		//////////////////////////////////////////////

		private void setWidgets()
		{
			// Criteria and address widgets can only be edited while notification is checked.
			if (mc_notify.isSelected())
			{
				mc_whenLabel.setEnabled(true);
				mc_when.setEnabled(true);

				mc_userLabel.setEnabled(true);
				mc_user.setEnabled(true);
			}
			else
			{
				mc_whenLabel.setEnabled(false);
				mc_when.setEnabled(false);

				mc_userLabel.setEnabled(false);
				mc_user.setEnabled(false);
			}

			invalidate();
		}
	}

}
