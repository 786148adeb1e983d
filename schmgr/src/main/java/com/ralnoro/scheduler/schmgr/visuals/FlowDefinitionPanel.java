package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.XMLFactory;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/* ************************************************************************************************************************* */
/**
 * This class provides a panel showing the XML definition of a flow
 *
 */
public class FlowDefinitionPanel extends StandardPanel {

  private static final long serialVersionUID = 1L;
  private static final PluginResourceBundle m_bundle = new PluginResourceBundle(FlowDefinitionPanel.class);
  private FlowInfo m_flow;
  private JTextArea m_definition = new JTextArea();
  private JScrollPane m_pane = null;
  private String m_flowXML;

  /**
   * Contructor
   */
  public FlowDefinitionPanel() {
    // No flow is given, so the definition text area starts out empty.
    this(null);
  }

  /**
   * Parent constructor for the definition panel
   *
   * @param flow      flowinfo object
   */
  public FlowDefinitionPanel(FlowInfo flow) {
    // The flow must be stored before initialize(), because initialize() renders it through
    // setFlow().
    m_flow = flow;
    initialize();
  }

  /* *********************************************************************************************************************** */
  /* Functions                                                                                                               */
  /* *********************************************************************************************************************** */

  /**
   * Called when the editor needs to save changes and cleanup.
   */
  public void saveSettingsAndCleanUp() {
    super.saveSettingsAndCleanUp();
  }

  /**
   * Stashes the xml into the editor for later rendering
   * 
   * @param flow      flowinfo object
   * @return          true flag
   */
  public boolean setFlow(FlowInfo flow) {
    m_flow = flow;

    // A null flow clears the text to an empty string without calling XMLFactory, so this method
    // accepts null.
    if (m_flow != null)
      m_flowXML = XMLFactory.generateXML(m_flow);
    else
      m_flowXML = "";

    m_definition.setText(m_flowXML);
    // While the constructor is running the panel has no window yet, so this does nothing until the
    // panel is shown.
    resizeWindow();

    return true;
  }

  /* *********************************************************************************************************************** */
  /* Internal Functions                                                                                                      */
  /* *********************************************************************************************************************** */

  /**
   * This function itinitializes the widgets for this control
   */
  private void initialize() {
    JPanel topPanel = new JPanel();
    TitledBorder border = new TitledBorder(m_bundle.getString("FlowDefinitionPanel.BorderTitle.txt"));
    topPanel.setBorder(border);

    // The text goes into m_definition before the scroll pane wraps it. The changed flag is cleared
    // afterwards so the initial fill does not count as an edit.
    setFlow(m_flow);
    setDataChanged(false);

    // Scroll bars appear only when needed. Long XML lines scroll sideways rather than being cut
    // off.
    m_pane = new JScrollPane(m_definition, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    m_pane.setPreferredSize(new Dimension(350, 350));
    topPanel.add(m_pane);
    // The border panel gets the same 350 x 350 preferred size as the scroll pane it holds.
    topPanel.setPreferredSize(new Dimension(350, 350));
    add(topPanel);
  }

  /**
   * Completes any pending work associated with moving data to and from the view and model objects, and ensures that the information
   * created in the view is valid.
   *
   * @return boolean - true if the data in the view is valid, false if it is not valid.
   */
  public boolean validateData() {
    return true;
  }

  /**
   * Called by the parent dialog just prior to start up so that you can move model data to the view
   *
   * @return boolean - Returns true if the data was moved to the view successfully, false if it wasn't.
   */
  public boolean moveDataToView() {
    return true;
  }

  /**
   * Called when the parent clicks the OK Button of the Property Sheet. This allows you to perform actions if the OK Button is
   * pressed.
   *
   * @return boolean - true if the database was changed. false if no changes were made to the database.
   */
  public boolean onParentOK() {
    // Returns the superclass result unchanged.
    if (super.onParentOK()) {
      return true;
    }
    return false;
  }

  /**
   * This is called when the cancel button of the property Sheet is pressed by the user
   *
   * @return boolean
   */
  public boolean onParentCancel() {
    if (super.onParentCancel()) {
      return true;
    }
    return false;
  }

  /**
   * Forces the dialog this component is in to re pack to fit the new contents
   */
  public void resizeWindow() {
    // getTopLevelAncestor() returns null until the panel is inside a window. In that case no pack
    // is done.
    Window parentWindow = (Window) getTopLevelAncestor();
    if (parentWindow != null)
      parentWindow.pack();
  }
}
