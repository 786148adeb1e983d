package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.console.visuals.ToolTipStrippingJPopupMenu;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/* ************************************************************************************************************************* */
/**
 * This class provides a panel showing flow history information
 *
 */
public class FlowHistoriesPanel extends StandardPanel {

  private static final long serialVersionUID = 1L;
  private static final PluginResourceBundle m_bundle = new PluginResourceBundle(FlowHistoriesPanel.class);
  private JList m_list;
  private DefaultListModel m_model;
  private JScrollPane m_pane = null;
  private ActionListener m_callback = null;
  private ActionListener m_actionTrigger = null;
  private ActionListener m_actionKill = null;
  private ActionListener m_actionStdout = null;
  private ActionListener m_actionStderr = null;
  private List<FlowHistory> m_histories;

  /**
   * Parent constructor for the flow histories panel
   * 
   * @param histories   - list of flow histories to show
   * @param triggerAL   - ActionListener for the Trigger action
   * @param killAL      - ActionListener for the Kill action
   * @param stdoutAL    - ActionListener for the Stdout action
   * @param stderrAL    - ActionListener for the Stderr action
   */
  public FlowHistoriesPanel(List<FlowHistory> histories, ActionListener triggerAL, ActionListener killAL, ActionListener stdoutAL, ActionListener stderrAL) {
    // All fields are set before initialize(), which fills the list from m_histories and keeps the
    // listeners for the popup actions.
    m_histories = histories;
    m_actionTrigger = triggerAL;
    m_actionKill = killAL;
    m_actionStdout = stdoutAL;
    m_actionStderr = stderrAL;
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
   * The flag is ignored, so this panel stays read-only whatever is passed.
   */
  public void setEditable(boolean flag) {
    return;
  }

  /**
   * Replaces the histories shown in the list
   * 
   * @param histories list of FlowHistory objects
   * @return          true flag
   */
  public boolean setHistories(List<FlowHistory> histories) {
    m_histories = histories;

    // Clearing first means each call replaces the rows instead of adding to them. A null list
    // leaves the list empty.
    m_model.clear();

    if (m_histories != null) {
      Iterator<FlowHistory> it = m_histories.iterator();
      while (it.hasNext()) {
        // Rows are added in the list's iteration order. Duplicate entries become separate rows.
        FlowHistory info = it.next();
        m_model.addElement(info);
      }
    }

    resizeWindow();

    return true;
  }

  public void setListener(ActionListener acl) {
    m_callback = acl;
  }

  public void removeListener() {
    m_callback = null;
  }

  /* *********************************************************************************************************************** */
  /* Internal Functions                                                                                                      */
  /* *********************************************************************************************************************** */

  /**
   * This function itinitializes the widgets for this control
   */
  private void initialize() {
    JPanel topPanel = new JPanel();
    TitledBorder border = new TitledBorder(m_bundle.getString("FlowHistoriesPanel.BorderTitle.txt"));
    topPanel.setBorder(border);

    // The model must exist before setHistories(), which clears and fills it. The JList is created
    // afterwards, on the already filled model.
    m_model = new DefaultListModel();
    setDataChanged(false);

    setHistories(m_histories);

    m_list = new JList(m_model);
    // With single selection there is at most one selected history, which the popup menu and the
    // callback act on.
    m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_list.addMouseListener(new cMouseListener());

    m_pane = new JScrollPane(m_list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    m_pane.setPreferredSize(new Dimension(350, 350));

    // Every selection event is passed on, including those fired while the selection is still
    // adjusting. A callback can therefore see the same value more than once.
    m_list.addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        ActionEvent ae;

        // With no listener set, selection changes are not reported. The event source is the
        // selected FlowHistory; a cleared selection is not reported.
        Object selected = m_list.getSelectedValue();
        if (null != m_callback && null != selected) {
          ae = new ActionEvent(selected, ActionEvent.ACTION_PERFORMED, null);
          m_callback.actionPerformed(ae);
        }
      }

    });

    topPanel.add(m_pane);
    topPanel.setPreferredSize(new Dimension(350, 350));
    add(topPanel);
  }

  /**
   * Forces the dialog this component is in to re pack to fit the new contents
   */
  public void resizeWindow() {
    // getTopLevelAncestor() returns null until the panel is in a window. In that case no pack is
    // done.
    Window parentWindow = (Window) getTopLevelAncestor();
    if (parentWindow != null)
      parentWindow.pack();
  }

  /**
   * Completes any pending work associated with moving data to and from the view and model objects, and ensures that the information
   * created in the view is valid.
   *
   * @return boolean - true if the data in the view is valid, false if it is not valid.
   */
  public boolean validateData() {
    /*
     * nothing to validate
     */
    return true;
  }

  /**
   * Called by the parent dialog just prior to start up so that you can move model data to the view
   *
   * @return boolean - true if the data was moved to the view successfully, false if it wasn't.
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

  /* *********************************************************************************************************************** */
  /* Mouse Listener and Event Handler                                                                                        */
  /* *********************************************************************************************************************** */

  /**
   * This class is responsible for handling mouse events on the list. If we detect the right mouse click then we present the right
   * click popup menu
   */
  private class cMouseListener implements MouseListener {

    public void mousePressed(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
      // The menu opens on release of the right button (button 3). It always acts on the current
      // selection; with no selection (index -1) no menu is shown.
      if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
        int selectedRow = m_list.getSelectedIndex();

        if (selectedRow != -1) {
          JPopupMenu popMenu;
          FlowHistory flow;

          flow = (FlowHistory) m_list.getSelectedValue();
          popMenu = _buildPopupMenu(flow);
          popMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    }

    /**
     * Build the popup menu for this component
     * 
     * @return the desired popup menu
     */
    protected JPopupMenu _buildPopupMenu(FlowHistory flow) {

      // For a null flow an empty menu is returned, so the caller can always show it.
      JPopupMenu popMenu = new ToolTipStrippingJPopupMenu();

      if (flow == null)
        return popMenu;

      // Each action keeps the history it was built for. Selecting another row later does not
      // change which flow these items act on.
      Action triggerAction = new SetMyAction(flow, m_actionTrigger, m_bundle.getString("FlowHistoriesPanel.Action.Trigger.txt"));
      popMenu.add(triggerAction);

      Action killAction = new SetMyAction(flow, m_actionKill, m_bundle.getString("FlowHistoriesPanel.Action.Kill.txt"));
      popMenu.add(killAction);

      Action stdoutAction = new SetMyAction(flow, m_actionStdout, m_bundle.getString("FlowHistoriesPanel.Action.Stdout.txt"));
      popMenu.add(stdoutAction);

      Action stderrAction = new SetMyAction(flow, m_actionStderr, m_bundle.getString("FlowHistoriesPanel.Action.Stderr.txt"));
      popMenu.add(stderrAction);

      return popMenu;
    }

  }

  /* *********************************************************************************************************************** */
  /* Action Handler                                                                                                          */
  /* *********************************************************************************************************************** */

  /**
   * Popup menu action that passes its flow history on to the given listener
   */
  private class SetMyAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    ActionListener m_action;
    FlowHistory m_flow;

    /**
     * The title is the raw resource text. setMenuItem() splits it into the label and the mnemonic.
     */
    public SetMyAction(FlowHistory flow, ActionListener action, String title) {
      m_action = action;
      m_flow = flow;
      setMenuItem(title);
    }

    /**
     * set the menu item name and mnemonic.
     * 
     * @param title - the menu item name as storeed in the properties file
     */
    private void setMenuItem(String title) {
      // this will strip out & and return just the label.
      putValue(Action.NAME, Util.getLabelWithoutMnemonic(title));
      // this will return just the mnemonic character.
      putValue(Action.MNEMONIC_KEY, Util.getDisplayedMnemonic(title));
    }

    /**
     * Handle clicking on the menu item
     * 
     * @param ae the event
     */
    public void actionPerformed(ActionEvent ae) {
      // The event source is the flow history, not the menu item. Listeners read the chosen
      // FlowHistory from getSource().
      ActionEvent e = new ActionEvent(m_flow, ActionEvent.ACTION_PERFORMED, null);

      m_action.actionPerformed(e);
    }

  }

}
