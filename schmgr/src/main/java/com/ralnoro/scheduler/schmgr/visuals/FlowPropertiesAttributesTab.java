package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.visuals.swing.FlowCompletionPanel;
import com.ralnoro.scheduler.visuals.swing.FlowEmailNotificationPanel;
import com.ralnoro.scheduler.visuals.swing.SchedulerServerPanel;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.workspace.WAPropertyTab;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.EtchedBorder;

/**
 * This class provides the Attributes Tab
 * 
 */
public class FlowPropertiesAttributesTab extends WAPropertyTab {
  /* *********************************************************************************************************************** */
  /* Local Data                                                                                                              */
  /* *********************************************************************************************************************** */
  /**
   * version identifier
   */
  private static final long serialVersionUID = 1L;

  private static final PluginResourceBundle m_bundle = new PluginResourceBundle(FlowPropertiesAttributesTab.class);

  /**
   * This panel contains the schedulers
   */
  private SchedulerServerPanel m_pnlSchedulerServerPanel;

  /**
   * This panel contains the email notification settings
   */
  private FlowEmailNotificationPanel m_pnlEmailNotificationPanel;

  /**
   * This panel contains the checkboxes panel
   */
  private StandardPanel m_pnlCheckBoxes;

  /**
   * The exclusive check box
   */
  private JCheckBox m_chkboxExclusive;

  /**
   * The save layout check box
   */
  private JCheckBox m_chkboxSaveLayout;

  /**
   * This panel contains the scheduler completion panel
   */
  private FlowCompletionPanel m_pnlFlowCompletionPanel;

  /**
   * The schedule manager handling listening for connections
   */
  private ScheduleManager m_schmgr;

  /**
   * The main frame for this attributes tab
   */
  private Frame m_frame;

  /**
   * The flow information for which we are setting the attributes
   */
  private ServerFlowInfo m_info;

  /**
   * The message that we return upon error
   */
  private String m_message = "";

  /**
   * used for interaction with visuals
   */
  private ArrayList<SchedulerServerInfo> m_serverList = new ArrayList<SchedulerServerInfo>();

  /**
   * a tab that is affected by this tab
   */
  private WAPropertyTab m_dependentTab = null;

  /* *********************************************************************************************************************** */
  /* Construction                                                                                                            */
  /* *********************************************************************************************************************** */
  /**
   * Constructor for the FlowPropertiesAttributesTab class. Creates an instance of the Property Tab container
   * 
   * @param plugin      ScheduleManager Plugin
   * @param flow        the flow whose attributes are shown
   * 
   * @throws SchedulerException
   */
  public FlowPropertiesAttributesTab(ScheduleManager plugin, ServerFlowInfo flow) throws SchedulerException {
    // The order matters. The fields are read by initialize(), layOutWidgets() adds the panels that
    // initialize() built, and the enable states depend on the server panel's selection.
    super();

    m_schmgr = plugin;
    m_frame = plugin.getMainFrame();
    m_info = flow;

    // These select the help page opened from this tab.
    setHelpProduct("shared");
    setHelpTopic("attr_tab");

    initialize();
    if (m_pnlEmailNotificationPanel == null)
      throw new SchedulerException(m_message);
    layOutWidgets();
    setFlowCompleteEnabled();
    setEmailNotificationEnabled();
    setExclusiveEnabled();
  }

  /* *********************************************************************************************************************** */
  /* Functions                                                                                                               */
  /* *********************************************************************************************************************** */
  /**
   * Called when the editor needs to save changes and cleanup.
   */
  public void saveSettingsAndCleanUp() {
    super.saveSettingsAndCleanUp();
    // Only the scheduler server panel gets its own cleanup call; the other panels are only
    // dropped. After the fields are nulled below, the tab cannot be used again.
    m_pnlSchedulerServerPanel.saveSettingsAndCleanUp();

    m_pnlSchedulerServerPanel = null;
    m_pnlEmailNotificationPanel = null;
    m_pnlFlowCompletionPanel = null;
    m_pnlCheckBoxes = null;
    m_chkboxExclusive = null;
    m_chkboxSaveLayout = null;
    m_frame = null;
    m_info = null;
    m_message = null;
    m_serverList = null;
  }

  /**
   * This function itinitializes the widgets for this control
   * 
   * @return void
   */
  public void initialize() {
    try {
      // Every scheduler is copied into m_serverList. The one whose name matches the flow's server
      // name, ignoring case, is preselected.
      List<?> list = m_info.getListOfSchedulers();

      String t = m_info.getServerName();
      SchedulerServerInfo dinfo = null;

      for (Iterator<?> i = list.iterator(); i.hasNext();) {
        SchedulerServerInfo sinfo = (SchedulerServerInfo) i.next();

        m_serverList.add(sinfo);

        // A null server name or no match leaves dinfo null, so no server is preselected. If
        // several names match, the last one wins.
        if (t != null && t.equalsIgnoreCase(sinfo.getName()))
          dinfo = sinfo;
      }

      // The panel which shows all the schedulers
      m_pnlSchedulerServerPanel = new SchedulerServerPanel(m_serverList, dinfo);
      // The server panel is disabled, so the scheduler is shown but cannot be changed from this
      // tab.
      m_pnlSchedulerServerPanel.setEnabled(false);

      FlowInfo info = m_info.getInfo();

      m_pnlFlowCompletionPanel = new FlowCompletionPanel(m_frame, info);

      m_pnlCheckBoxes = new StandardPanel();
      m_pnlCheckBoxes.setBorder(new EtchedBorder());
      m_pnlCheckBoxes.setLayout(new GridBagLayout());

      m_chkboxExclusive = new JCheckBox(m_bundle.getString("FlowPropertiesAttributesTab.Exclusive.txt"));
      m_chkboxSaveLayout = new JCheckBox(m_bundle.getString("FlowPropertiesAttributesTab.SaveLayout.txt"));

      // Each check box sits in column 0. An empty label fills column 1 so the boxes stay at the
      // left edge.
      m_pnlCheckBoxes.add(m_chkboxExclusive, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      m_pnlCheckBoxes.add(new JLabel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      m_pnlCheckBoxes.add(m_chkboxSaveLayout, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
          GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      m_pnlCheckBoxes.add(new JLabel(), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST,
          GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      m_pnlEmailNotificationPanel = new FlowEmailNotificationPanel(m_frame, info);

    } catch (RemoteException ex) {
      // Errors are not rethrown here; the message is kept in m_message, and the constructor
      // reports it when the panels could not be built.
      m_message = ex.getLocalizedMessage();
    } catch (NullPointerException ex) {
      ex.printStackTrace();
      m_message = m_bundle.getString("FlowPropertiesAttributesTab.UnableToReadFlowInformation.txt");
    } catch (RuntimeException ex) {
      ex.printStackTrace();
      m_message = ex.getLocalizedMessage();

      // Some exceptions have no message, so toString() gives at least the class name.
      if (m_message == null)
        m_message = ex.toString();
    }
  }

  /**
   * This function lays out the widgets into the UI.
   * 
   * @return void
   */
  private void layOutWidgets() {
    // Grid plan: the scheduler row spans columns 0-6 at row 0. Completion takes columns 0-3 over
    // rows 1-10. Check boxes take columns 4-6 at row 1, and email takes columns 4-6 over rows
    // 2-10.
    GridBagConstraints scheduler_gbc = new GridBagConstraints(0, 0, 7, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0);
    GridBagConstraints completion_gbc = new GridBagConstraints(0, 1, 4, 10, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0);
    GridBagConstraints checkboxes_gbc = new GridBagConstraints(4, 1, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0);
    GridBagConstraints email_gbc = new GridBagConstraints(4, 2, 3, 9, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(5, 0, 0, 0), 0, 0);

    setLayout(new GridBagLayout());

    add(m_pnlSchedulerServerPanel, scheduler_gbc);
    add(m_pnlFlowCompletionPanel, completion_gbc);
    add(m_pnlCheckBoxes, checkboxes_gbc);
    add(m_pnlEmailNotificationPanel, email_gbc);
  }

  /**
   * Controls data exchange between view and model objects.
   * 
   * @param bSaveToModel if this is true then the data will flow from the view to the model. It this is false then data will flow from
   *                     the model to the view.
   * 
   * @return boolean - true if successful. false if errors were encountered in the doDataExchange method.
   */
  public boolean doDataExchange(boolean bSaveToModel) {
    // Saving moves view data to the store. Loading first fills the store and then the view. The
    // result is always true.
    if (bSaveToModel)
      moveDataToStore();
    else {
      populateStore();
      moveDataToView();
    }

    return true;
  }

  /**
   * This function populates the view with data from the store. This method should be overrided by the inheriting class
   * 
   * @return void
   */
  public void populateStore() {
    // The store is filled only once, and change listening is off while the flag is set.
    if (isStorePopulated() == true)
      return;

    setListeningForChanges(false);

    setStorePopulated(true);

    setListeningForChanges(true);
  }

  /**
   * Moves data from the store into the view.
   * 
   * @return void
   */
  public void moveDataToView() {
    // The changed flag is cleared before the widgets are filled from the flow.
    setDataChanged(false);
    m_pnlFlowCompletionPanel.moveDataToView();
    m_pnlEmailNotificationPanel.moveDataToView();

    m_chkboxExclusive.setSelected(m_info.getInfo().hasExclusive());
    m_chkboxSaveLayout.setSelected(m_info.getInfo().saveLayout());

    // Enable states are applied again after the new values are shown, since they depend on the
    // selected server.
    setFlowCompleteEnabled();
    setEmailNotificationEnabled();
    setExclusiveEnabled();
  }

  /**
   * Moves data from the view into the model object.
   * 
   * @return void
   */
  public void moveDataToStore() {
    // Each subpanel first copies its view into its own FlowInfo, which is then merged into m_info.
    // The commit runs only after all four settings are set.
    m_pnlEmailNotificationPanel.moveViewToData();
    FlowInfo info = m_pnlEmailNotificationPanel.getInfo();
    m_info.setEmailNotification(info);

    m_pnlFlowCompletionPanel.moveViewToData();
    FlowInfo info2 = m_pnlFlowCompletionPanel.getInfo();
    m_info.setCompletionLevel(info2);

    m_info.setExclusive(m_chkboxExclusive.isSelected());
    m_info.setSaveLayout(m_chkboxSaveLayout.isSelected());

    m_info.commitChangesToOMR();
  }

  /**
   * This function validates the view's data.
   * 
   * @return boolean - true if the data in the view is valid, false if it is not valid.
   */
  public boolean validateData() {
    // The email and completion panels are checked only when the selected server supports them,
    // which is also when they are enabled. With no server selected, only the server panel is
    // checked.
    if (m_pnlSchedulerServerPanel.validateData() == false)
      return false;

    SchedulerServerInfo ssi = m_pnlSchedulerServerPanel.getSelectedServer();

    if (ssi != null && ssi.isEmailNotificationSupported() == true)
      if (m_pnlEmailNotificationPanel.validateData() == false)
        return false;

    if (ssi != null && ssi.isAdvanceFlowCompletionCriteriaSupported() == true)
      if (m_pnlFlowCompletionPanel.validateData() == false)
        return false;

    return true;
  }

  /**
   * This is called when the cancel button of the property Sheet is pressed by the user
   * 
   * @return void
   */
  public void onParentCancel() {
    // The superclass runs first, and only then is the changed flag read.
    super.onParentCancel();

    if (super.m_bDataChanged == true) {
      try {
        // refresh() reloads the flow and drops unsaved edits. Failures are only printed, and the
        // tab is still marked changed.
        m_info.refresh();
      } catch (RemoteException ex) {
        ex.printStackTrace();
      } catch (SchedulerException ex) {
        ex.printStackTrace();
      }

      // Marking the tab changed repeats the connection check, resets the enable states and flags
      // the dependent tab.
      setDataChanged(true);
    }
  }

  /**
   * Called when the parent clicks the OK Button of the Property Sheet. This allows you to perform actions if the OK Button is pressed.
   */
  public void onParentOK() {
    // call the super class and allow it to handle the OK button grunt work
    super.onParentOK();
  }

  /**
   * Sets the dependent tab. This changes the other tab when this tab changes
   * 
   * @param tab the tab to be set to dirty if this tab changes
   * @return void
   */
  public void setDependentTab(WAPropertyTab tab) {
    m_dependentTab = tab;
  }

  /**
   * This is used to indicate that data on the sheet has changed.
   * 
   * @param bDataChanged - true if data was changed, false if data wasn't changed.
   */
  public void setDataChanged(boolean bDataChanged) {
    // Only a true value does work here. A false value just clears the flag in the superclass, and
    // the dependent tab is never cleared from here.
    if (bDataChanged) {
      m_schmgr.checkSchedulerConnectionForFlowEvents(m_info);
      setFlowCompleteEnabled();
      setEmailNotificationEnabled();
      setExclusiveEnabled();

      // Without a dependent tab, only this tab is marked changed.
      if (m_dependentTab != null)
        m_dependentTab.setDataChanged(bDataChanged);
    }

    super.setDataChanged(bDataChanged);
  }

  /**
   * Set the flow completion panel enable based on the selected scheduler server
   * 
   * @return void
   */
  private void setFlowCompleteEnabled() {
    // Enabled only when a server is selected and it supports advanced completion criteria.
    // Otherwise disabled.
    SchedulerServerInfo ssi = m_pnlSchedulerServerPanel.getSelectedServer();

    if (ssi != null && ssi.isAdvanceFlowCompletionCriteriaSupported() == true)
      m_pnlFlowCompletionPanel.setEnabled(true);
    else
      m_pnlFlowCompletionPanel.setEnabled(false);

  }

  /**
   * Set the email notification panel enable based on the selected scheduler server
   * 
   * @return void
   */
  private void setEmailNotificationEnabled() {
    SchedulerServerInfo ssi = m_pnlSchedulerServerPanel.getSelectedServer();

    // With no selected server, email notification is disabled.
    if (ssi != null && ssi.isEmailNotificationSupported() == true)
      m_pnlEmailNotificationPanel.setEnabled(true);
    else
      m_pnlEmailNotificationPanel.setEnabled(false);
  }

  /**
   * Set the Exclusive Check Box enable based on the selected scheduler server
   * 
   * @return void
   */
  private void setExclusiveEnabled() {
    SchedulerServerInfo ssi = m_pnlSchedulerServerPanel.getSelectedServer();

    // With no selected server, or one without exclusive support, the check box is disabled but
    // keeps its value.
    if (ssi != null && ssi.isExclusiveSupported() == true)
      m_chkboxExclusive.setEnabled(true);
    else
      m_chkboxExclusive.setEnabled(false);
  }
}
