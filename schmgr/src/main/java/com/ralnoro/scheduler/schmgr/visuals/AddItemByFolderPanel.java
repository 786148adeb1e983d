package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.scheduler.model.CompareDisplayInfoObjects;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.visuals.swing.JobPropertiesPanel;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.swing.models.CollectionToListModelAdapter;
import com.ralnoro.swing.visuals.dualselector.DualListSelector;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The type of panel used to allow the user to add items to a flow by selecting
 * the items via a folder.
 */
public class AddItemByFolderPanel extends StandardPanel {
	private static final long serialVersionUID = 1L;

	private static final ResourceBundle m_bundle;
	
	private ActionListener m_jobPropertiesListener = null;
	private ScheduleManager m_schmgr;
  private Frame m_frame;
  private JLabel m_lblDescription;
  private JLabel m_folderlabel;
  private JTextField m_folder = new JTextField();
  private JButton m_btnSelectFolder = new JButton();
  private ListSelector m_dualJobList;
  private TreeSet<JobInfo> m_sourceJobList = null;
  private List<JobInfo> m_joblist = null;
  private TreeSet<JobInfo> m_targetJobList = null;
  private CollectionToListModelAdapter m_sourceModel = new CollectionToListModelAdapter();
  private CollectionToListModelAdapter m_targetModel = new CollectionToListModelAdapter();
  private JButton m_btnProperties;
  
  private FlowInfo m_flow;
  private ArrayList<JobInfo> m_addedItems; 

	static {
		String strClassName = AddItemByFolderPanel.class.getName();
		String strPackageName = strClassName.substring(0,strClassName.lastIndexOf('.'));
		String strBundlePath = strPackageName + ".PropertyBundle";
		// The bundle is named after this package plus ".PropertyBundle". If it is missing, loading
		// this class fails.
		m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
	}
  
	public AddItemByFolderPanel(ScheduleManager schmgr, FlowInfo flow) {
    m_schmgr = schmgr;
    m_frame = schmgr.getMainFrame();
    m_flow = flow;
    __initialize(m_bundle.getString("AddItemByFolderPanel.Description.txt"));    
	}

  /**
   * After this call, most fields are null and the panel cannot be shown again. m_addedItems and
   * m_schmgr are kept, so getAddedItems still returns the last saved selection.
   */
  public void saveSettingsAndCleanUp() {
    m_lblDescription = null;
    m_folder = null;
    m_btnSelectFolder = null;
    m_dualJobList = null;
    m_sourceJobList = null;
    m_joblist = null;
    m_targetJobList = null;
    m_sourceModel = null;
    m_targetModel = null;
    m_frame = null;
    m_btnProperties = null;
    m_flow = null;
    m_frame = null;
  }
  
  private void __initialize(String header) {
    // This runs before the selector is built at 125, so it must pass false; moveDataToView would
    // use the selector while it is still null.
    setLists(m_flow.getLocation(), false);
    m_lblDescription = new JLabel(header);
    // Initialize GUI components.
    String folderText = m_bundle.getString("AddItemByFolderPanel.FolderLabel.txt");
    m_folderlabel = new JLabel(Util.getLabelWithoutMnemonic(folderText));
		m_folderlabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(folderText));
		m_folderlabel.setLabelFor(m_folder);
    m_folder. setText(m_flow.getLocation());
    m_folder.setEditable(false);
    String selectText = m_bundle.getString("AddItemByFolderPanel.Select.txt");
    m_btnSelectFolder.setText(Util.getLabelWithoutMnemonic(selectText));
    m_btnSelectFolder.setMnemonic(Util.getDisplayedMnemonic(selectText));
    m_btnSelectFolder.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(selectText));
    
    // Add listener for when selects a folder
    ActionListener selectFolderListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Browsing starts at the folder currently shown. A null result leaves the folder, the
        // lists and the selections unchanged.
        SASFolder folder = m_schmgr.browseSASFolders(AddItemByFolderPanel.this.m_folder.getText());
        if (folder != null) {
  				String name = folder.getLocation();
  				AddItemByFolderPanel.this.setFolder(name);
  				AddItemByFolderPanel.this.setLists(name, true);
  			}
      }
    };
    m_btnSelectFolder.addActionListener(selectFolderListener);
    m_btnSelectFolder.setVisible(true);
    
    // Do not display the target controls.
    m_dualJobList = new ListSelector();
    // Only the source and target lists and the move buttons remain. Dragging items between the
    // lists is turned off.
    m_dualJobList.setTargetControlsVisible(false);
    m_dualJobList.setDragAndDropEnabled(false);
    // Use the default action buttons styles.
    m_dualJobList.setAlternatingSingleButtonStyle(false);
    m_dualJobList.setAlternatingMultipleButtonStyle(false);
    
    
    setLayout(new GridBagLayout());
    
    int width;
    int height;
    // Non-numeric size entries fall back to 600 x 300. A missing key still throws
    // MissingResourceException.
    try{
    	width = Integer.valueOf(m_bundle.getString("AddItemByFolderPanel.width.txt")).intValue();
    	height = Integer.valueOf(m_bundle.getString("AddItemByFolderPanel.height.txt")).intValue();
    }catch (NumberFormatException ex){
    	width = 600;
    	height = 300;
    }
    m_dualJobList.setPreferredSize(new Dimension(width, height));
    
    // Define constraints for GUI components
    GridBagConstraints gbc_description = 
    	new GridBagConstraints(0,0,5,1,0.0,0.0,GridBagConstraints.WEST,
                             GridBagConstraints.NONE, new Insets(5,5,0,0),0,0);
    GridBagConstraints gbc_folderLabel =
    	new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,
                          GridBagConstraints.NONE, new Insets(7,5,0,0),0,0);
    // A weight of 4 against the button's 1 gives most of the extra row width to the folder field.
    GridBagConstraints gbc_folder = 
    	new GridBagConstraints(1,2,3,1,4.0,1.0,GridBagConstraints.WEST,
                          GridBagConstraints.HORIZONTAL, new Insets(7,0,0,5),0,0);
    GridBagConstraints gbc_selectFolder = 
    	new GridBagConstraints(4,2,1,1,1.0,1.0,GridBagConstraints.WEST,
                             GridBagConstraints.NONE, new Insets(5,0,0,5),0,0);
    // The selector spans all five columns and grows in both directions, so it takes the extra
    // space when the dialog is resized.
    GridBagConstraints gbc_dualJobList = 
    	new GridBagConstraints(0,4,5,1,1.0,1.0,GridBagConstraints.WEST,
    			                         GridBagConstraints.BOTH, new Insets(20,20,15,0),0,0);
    GridBagConstraints gbc_properties = 
    	new GridBagConstraints(0,10,1,1,0.0,0.0,GridBagConstraints.WEST,
    			                GridBagConstraints.NONE, new Insets(5,20,0,0),0,0);
 
    add(m_lblDescription, gbc_description);
    add(m_folderlabel, gbc_folderLabel);
    add(m_folder, gbc_folder);
    add(m_btnSelectFolder, gbc_selectFolder);
    add(m_dualJobList, gbc_dualJobList);
    
    String propertiesString = m_bundle.getString("AddItemByFolderPanel.JobProperties.txt");
		m_btnProperties = new JButton(Util.getLabelWithoutMnemonic(propertiesString));
		m_btnProperties.setMnemonic(Util.getDisplayedMnemonic(propertiesString));
		m_btnProperties.setDisplayedMnemonicIndex(Util.getDisplayedMnemonicIndex(propertiesString));
		m_btnProperties.setToolTipText(m_bundle.getString("AddItemByFolderPanel.JobProperties.ToolTip.txt"));
		m_btnProperties.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				btnPropertiesOnclicked();
			}
		});
    add(m_btnProperties, gbc_properties);
    m_btnProperties.setEnabled(false);
  }
  
  /**
   * Set the folder location for the DualListSelector
   * @param folder the folder to return values for
   * @param moveDataToView boolean value to move data view, useful when just need 
   * to create values needed
   * @return boolean value to state success of setting list
   */
  private boolean setLists(String folder, boolean moveDataToView){
    m_joblist = m_schmgr.getAvailableJobsSubflowsByLocation(folder, m_flow.getJobs());
    // The target set is replaced on every call, so picking another folder discards anything
    // already moved to the target list.
    m_targetJobList = new TreeSet<JobInfo>(new CompareDisplayInfoObjects());
    if (moveDataToView)
      return moveDataToView();
    return true;
  }
  
  /**
   * Get list of the items added when the panel was active
   * @return the list of new items to add to the list
   */
  public List<JobInfo> getAddedItems(){
    // This is null until moveViewToData has run.
    return m_addedItems;
  }
  
  /**
	 * Move the available and selected job lists to the view of this panel.
	 */
  public boolean moveDataToView() {
    setListeningForChanges(true);
    // The TreeSet orders items with CompareDisplayInfoObjects. Items that this comparator treats
    // as equal are kept only once.
    m_sourceJobList = new TreeSet<JobInfo>(new CompareDisplayInfoObjects());
    m_sourceJobList.addAll(m_joblist);
    
    m_sourceModel.setModel(m_sourceJobList);
    m_targetModel.setModel(m_targetJobList);
    
    m_dualJobList.setModel(m_sourceModel);
    m_dualJobList.setTargetModel(m_targetModel);
    return true;
  }
  
  /**
   * Move the specified data from the source and target lists passed in. 
   * This replaces the contents of the source and target lists. 
   * @param available the items for the source list
   * @param selected the items for the target list
   * @return boolean value to state success of saving data to list
   */
  public boolean moveDataToView(List<JobInfo> available, List<JobInfo> selected) {
  	// Both sets are rebuilt from the given lists, but m_joblist is not updated. A later
  	// moveDataToView() call restores the folder's available list.
  	m_sourceJobList = new TreeSet<JobInfo>(new CompareDisplayInfoObjects());
  	m_sourceJobList.addAll(available);
  	m_targetJobList = new TreeSet<JobInfo>(new CompareDisplayInfoObjects());
  	m_targetJobList.addAll(selected);
    m_sourceModel.setModel(m_sourceJobList);
    m_targetModel.setModel(m_targetJobList);
    m_dualJobList.setModel(m_sourceModel);
    m_dualJobList.setTargetModel(m_targetModel);
    return true;
  }
  /**
	 * Save the user's selections. 
	 */
  public boolean moveViewToData() {
    // An empty selection returns false and leaves the flow untouched. Otherwise the items are
    // appended to the list returned by m_flow.getJobs(), and the result of addAll is returned.
    m_addedItems = new ArrayList<JobInfo>(m_targetJobList);
    if (m_addedItems.size() == 0)
      return false;
    List existingJobs = m_flow.getJobs();
    return existingJobs.addAll(m_addedItems);
  }

  /**
	 * Do all validations necessary to ensure the integrity of the data in the View. 
	 */
  public boolean validateData() {
    // Rejects the selection when two target items share a name. Checking stops at the first repeat
    // and shows a single error. For example, targets A, B, A report A.
    ArrayList<String> jobsProcessed = new ArrayList<String>();
    Iterator<JobInfo> i = m_targetJobList.iterator();
    while (i.hasNext()) {
      JobInfo job = i.next();
      String jobname = job.getName();
      if (jobsProcessed.contains(jobname)) {
        String errorMessage = MessageFormat.format(m_bundle.getString("AddItemByFolderPanel.DuplicateJobname.Message.fmt"), jobname);
        MessageUtil.displayMessage(m_frame, errorMessage,
						  m_bundle.getString("AddItemByFolderPanel.Title.txt"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      jobsProcessed.add(jobname);
    }
    return true;
  }

  //Getters and setters
  
  /**
   * Return the directory containing the items to add
   * @return directory to location of the items to add
   */
  public String getFolder(){
    return m_folder.getText();
  }
  
  /**
   * Set the folder used to populate the selectors for job lists
   * @param name folder to display
   * @return boolean value to state status of method
   */
  public boolean setFolder(String name){
    m_folder.setText(name);
    m_folder.setToolTipText(name);
    // Old and new values differ (false, true), so listeners on "setText" are notified on every
    // call, even when the name has not changed.
    m_folder.firePropertyChange("setText", false, true);
    return true;
  }
  
  /**
   * Sets the Action listener used when the job properties button is pressed
   * @param actL listener to use when button is pressed
   */
	public void setPropertiesListener(ActionListener actL){
		m_jobPropertiesListener = actL;
		// The properties button is enabled only here. A listener set here takes over from the
		// built-in properties dialog.
		m_btnProperties.setEnabled(true);
	}
	
	/**
	 * Action listener for the job properties button
	 */
	private void btnPropertiesOnclicked(){
		JobInfo info = m_dualJobList.getSelected();
		// Nothing selected in either list
		if (info == null)
			return;
		String title = MessageFormat.format(m_bundle.getString("AddItemByFolderPanel.JobProperties.Title.fmt"), info.getName());
		if (m_jobPropertiesListener != null){
			try{
				// The selected JobInfo is passed as the event source, and the listener reads it
				// from there.
				m_jobPropertiesListener.actionPerformed(new ActionEvent(info, ActionEvent.ACTION_PERFORMED, null));			
			} catch (RuntimeException rte){
				// Some exceptions carry no message, so toString gives the user at least the
				// exception type.
				String message = rte.getLocalizedMessage();
				if (message == null || message.length() == 0)
					message = rte.toString();
				MessageUtil.displayMessage(m_frame, message, title, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
			}
		} else {
			if (info instanceof JobInfo){
				JobInfo jinfo = info;
				JobPropertiesPanel panel = new JobPropertiesPanel(jinfo);
				StandardDialog dlg = new StandardDialog(m_frame, title, true);
				dlg.setMainPanel(panel);
				dlg.setHelpProduct("scheduler");
				dlg.setHelpTopic("window_job_properties");
				dlg.makeVisible();
			} else {
				String message = m_bundle.getString("AddItemByFolderPanel.JobProperties.NotAvailable.txt");
				MessageUtil.displayMessage(m_frame, message, title, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
			}
		}
	}
  
	/**
	 * Class used to override the default labels and tool tips of the selector
	 */
  protected class ListSelector extends DualListSelector {
		private static final long serialVersionUID = 1L;
		JList m_sourceList;
    JList m_targetList;
    
    public ListSelector(){
      String sourceText = m_bundle.getString("AddItemByFolderPanel.SourceLabel.txt");
      sourceLabel.setText(Util.getLabelWithoutMnemonic(sourceText));
      sourceLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(sourceText));

      String targetText = m_bundle.getString("AddItemByFolderPanel.TargetLabel.txt");
      targetLabel.setText(Util.getLabelWithoutMnemonic(targetText));
      targetLabel.setDisplayedMnemonic(Util.getDisplayedMnemonic(targetText));
      
      rightButton.setToolTipText(m_bundle.getString("AddItemByFolderPanel.RightButton.ToolTip.txt"));
      allRightButton.setToolTipText(m_bundle.getString("AddItemByFolderPanel.AllRightButton.ToolTip.txt"));
      leftButton.setToolTipText(m_bundle.getString("AddItemByFolderPanel.LeftButton.ToolTip.txt"));
      allLeftButton.setToolTipText(m_bundle.getString("AddItemByFolderPanel.AllLeftButton.ToolTip.txt"));
      
    	getSourceComponent().setToolTipText(m_bundle.getString("AddItemByFolderPanel.SourceList.ToolTip.txt"));
      getTargetComponent().setToolTipText(m_bundle.getString("AddItemByFolderPanel.TargetList.ToolTip.txt"));
      
      __initialize();
    }
    
    /**
     * When items are selected in both lists, the source list's selection is returned. The result
     * is null when either list is not a JList.
     */
    public JobInfo getSelected(){
      if (m_sourceList != null && m_targetList != null){
        if (m_sourceModel.getSize() > 0 && m_sourceList.getSelectedIndex() >= 0)
          return (JobInfo)m_sourceList.getSelectedValue();
        if (m_targetModel.getSize() > 0 && m_targetList.getSelectedIndex() >= 0)
          return (JobInfo)m_targetList.getSelectedValue();
      }
      return null;
    }
    
    /**
     * This is called at the end of the constructor, after the superclass has created the source
     * and target components.
     */
    public void __initialize() {
      if (getSourceComponent() instanceof JList)
        m_sourceList = (JList)getSourceComponent();
      if (getTargetComponent() instanceof JList)
        m_targetList = (JList)getTargetComponent();
    }

  }
}
