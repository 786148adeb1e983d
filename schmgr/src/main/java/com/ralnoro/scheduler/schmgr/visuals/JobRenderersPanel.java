/*
 * Shows job renderer entries in a titled, scrollable, single-selection list inside a
 * StandardPanel. The list reads from a DefaultListModel, which setJobRenderers clears and refills
 * before it repacks the enclosing window to fit. Both constructors store the initial list and then
 * call initialize, which creates the model before it fills it. Validation and the OK and Cancel
 * hooks defer to StandardPanel.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.Dimension;
import java.awt.Window;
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

public class JobRenderersPanel extends StandardPanel
	{
		private static final long serialVersionUID = 1L;
		private final static PluginResourceBundle m_bundle = new PluginResourceBundle(JobRenderersPanel.class);
		// GUI fields
		private List<JobRendererInfo> m_renderers = null;
		/**
		 * Built on m_model, so any change setJobRenderers makes to the model shows in this list
		 * with no further call.
		 */
		private JList m_list;
		private DefaultListModel m_model;
		private JScrollPane m_pane = null;
		

		// --------------------------------------------------------------------------
		// --------------------------------------------------------------------------
		// Methods
		// --------------------------------------------------------------------------
		// --------------------------------------------------------------------------
		public JobRenderersPanel()
			{
				// A null list gives an empty model, which setJobRenderers can fill later.
				this(null);
			}
		public JobRenderersPanel(List<JobRendererInfo>i_renderers)
			{
				// This must be stored before initialize runs, because initialize reads m_renderers
				// to fill the model.
				m_renderers = i_renderers;
				initialize();
			}

		@Override
		public void saveSettingsAndCleanUp()
			{
				super.saveSettingsAndCleanUp();
			}

		//
		// Set the renderers associated with this dialog
		//
		public boolean setJobRenderers(List<JobRendererInfo> i_renderers)
			{
				// The model is cleared and refilled. A null list leaves it empty but still repacks
				// the window. The method always returns false.
				m_renderers = i_renderers;
				m_model.clear();
				if (null != m_renderers)
					{
						Iterator<JobRendererInfo> it = m_renderers.iterator();
						while (it.hasNext())
							{
								JobRendererInfo info = it.next();
								m_model.addElement(info);
							}
					}
				resizeWindow();
				return false;
			}

		// main GUI configuration ----------------------------------------------------------------------------------------------------
		//
		// Build the graphical interface
		//
		private void initialize()
			{
				JPanel topPanel = new JPanel();
				TitledBorder border = new TitledBorder(m_bundle.getString("JobRenderersPanel.BorderTitle.txt"));
				topPanel.setBorder(border);
				// The model has to exist before the setJobRenderers call below, which clears it
				// and adds to it.
				m_model = new DefaultListModel();
				setDataChanged(false);
				// The panel is not yet inside a window here, so resizeWindow finds no top-level
				// ancestor and skips the pack.
				setJobRenderers(m_renderers);
				m_list = new JList<JobRendererInfo>(m_model);
				m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

				//
				// The scrollbars appear only when space is insufficient.
				m_pane = new JScrollPane(m_list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				// The pane and topPanel both ask for 350 by 200 pixels.
				m_pane.setPreferredSize(new java.awt.Dimension(350, 200));

				m_list.addListSelectionListener(new ListSelectionListener()
					{
						public void valueChanged(ListSelectionEvent e)
							{
							}
					});

				topPanel.add(m_pane);
				topPanel.setPreferredSize(new java.awt.Dimension(350, 200));
				this.add(topPanel);
			}

		// --------------------------------------------------------------------------
		// --------------------------------------------------------------------------
		// Reimplemented Actions
		// --------------------------------------------------------------------------
		// --------------------------------------------------------------------------
		@Override
		public boolean validateData()
			{
				return (true);
			}

		public boolean moveDataToView()
			{
				return (true);
			}

		@Override
		public boolean onParentOK()
			{
				// This passes on the superclass result unchanged.
				if (super.onParentOK())
					return true;
				return false;
			}
		@Override
		public boolean onParentCancel()
			{
				if (super.onParentCancel())
					return true;
				return false;
			}

		public void resizeWindow()
			{
				Window parentWindow = (Window) this.getTopLevelAncestor();

				// Null while the panel has not been added to a window; pack then sizes the window
				// to the new list contents.
				if (null != parentWindow)
					{
						parentWindow.pack();
					}

			}

	}
