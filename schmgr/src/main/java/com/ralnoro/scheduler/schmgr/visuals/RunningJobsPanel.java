package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class shows a list of running jobs which are active on the
 * server.
 */
public class RunningJobsPanel extends StandardPanel {
	private static final long serialVersionUID = 1L;
	
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(RunningJobsPanel.class);

	// The list of jobs which are currently running on the server
	private JList m_list;
	// The model of running jobs shown in the JList above
	private DefaultListModel m_model;
	// Scroll pane which includes the JList above
	private JScrollPane m_pane = null;
	// list of action listeners
	private ArrayList<ActionListener> m_actionList = null;
	
	/**
	 * Null after the no-argument constructor until setJobs is called.
	 */
	private List<RunHistory> m_jobs;

	public RunningJobsPanel() {
		super();
		initialize();
	}
	
	public RunningJobsPanel(List<RunHistory> jobs ) {
		super();
		m_jobs = jobs; 
		initialize();
	}

	public void saveSettingsAndCleanUp() {
		super.saveSettingsAndCleanUp();
	}
	
	/**
	 * Clears and resets the list of running jobs displayed and adds the
	 * given jobs to the list for selection
	 * @param jobs list of running jobs
	 * @return always true
	 */
	public boolean setJobs(List<RunHistory> jobs) {
		// jobs must not be null; its iterator is used straight away. The model is cleared first so
		// repeated calls replace entries instead of adding duplicates.
		m_jobs = jobs;
		m_model.clear();
		Iterator<RunHistory> itr = m_jobs.iterator();
		while (itr.hasNext()) {
			RunHistory info = itr.next();
			m_model.addElement(info);
		}
		// Repacks the window so it fits the new list.
		resizeWindow();
		return true;
	}
	
	@SuppressWarnings("unchecked")
	/**
	 * Initializes the panel's UI controls.
	 */
	private void initialize() {
		JPanel panel = new JPanel();
		TitledBorder tb =  new TitledBorder(m_bundle.getString("RunningJobsPanel.BorderTitle.txt"));
		panel.setBorder(tb);
		m_model = new DefaultListModel();
		setDataChanged(false);
		
		// the no-argument constructor leaves the job list unset
		if (m_jobs != null) {
			Iterator<RunHistory> itr = m_jobs.iterator();
			while (itr.hasNext()) {
				RunHistory info = itr.next();
				m_model.addElement(info);
			}
		}
		m_list = new JList(m_model);
		// At most one running job can be selected at a time.
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_pane = new JScrollPane(m_list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		m_pane.setPreferredSize(new Dimension(350,200));
		m_list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				
			}
		});
		panel.add(m_pane);
		panel.setPreferredSize(new Dimension(350,200));
		add(panel);
		
	}

	public boolean validateData() {
		return true;
	}

	
	public boolean moveDataToView() {
		return true;
	}

	/**
	 * Called when the user presses the OK button on the parent.
	 * 
	 * RETURN: true if successful, false otherwise
	 */
	public boolean onParentOK() {
		if (super.onParentOK()) {
			return true;
		}
		return false;
	}

	/**
	 * Called when the user presses the CANCEL button on the parent.
	 * 
	 * RETURN: true if successful, false otherwise
	 */
	public boolean onParentCancel() {
		if (super.onParentCancel()) {
			return true;
		}
		return false;
	}

	
	public void resizeWindow() {
	     // Null until the panel is added to a window, so calling this earlier does nothing.
	     Window topLvl = (Window) getTopLevelAncestor();
	     if (topLvl != null) {
	    	topLvl.pack();
	     }
	}
	
  
}
