package com.ralnoro.scheduler.schmgr.visuals;

import com.platform.LSFJobFlow.api.JFJob;
import com.platform.LSFJobFlow.ui.JFExceptionHandlerBean;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Lets the user edit a flow's default exception handlers through the LSF handler bean, shown as
 * the only component filling the panel.
 */
public class LSFExceptionHandler extends StandardPanel
	{

		private static final long serialVersionUID = 1L;
		private final static PluginResourceBundle m_bundle = new PluginResourceBundle(LSFExceptionHandler.class);

		private String m_xml;
		
		private JFJob m_lsfjob;
		private JFExceptionHandlerBean m_lsfbean;

		LSFExceptionHandler(ScheduleManager i_plugin, FlowInfo i_flow, SchedulerServerInfo i_schedulerserver) 
			throws SchedulerException
			{
				initialize(i_flow);
			}

		//
		// Load the flow's default exception handlers into
		// an editable LSF handler bean
		//
		private void initialize(FlowInfo i_flow)
			throws SchedulerException
			{
				try
					{
						// The job only carries the handler definitions that the bean displays and
						// edits.
						m_lsfjob = new JFJob("DEFAULTJOBNAME");
						//
						// Default exception and ABEND handler
						//
						m_xml = i_flow.getJobDefaultExceptionHandlers();
						// A null or empty definition loads no handlers, so the bean starts empty.
						if (null != m_xml)
							{
								if (!m_xml.isEmpty())
									{
										m_lsfjob.initHandlersFromDefinition(m_xml);
									}
							}

            m_lsfbean = new JFExceptionHandlerBean();
            m_lsfbean.setEditable(true);
            m_lsfbean.setSource(m_lsfjob);
  
            setLayout(new GridBagLayout());
            add(m_lsfbean, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(
                    0, 0, 0, 0), 0, 0));
					}
				catch (Exception e)
					{
						e.printStackTrace();
						// Any failure, including one during layout, reaches the caller as a
						// SchedulerException with the original as its cause.
						SchedulerException exception = new SchedulerException(m_bundle.getString("TimeEventDialog.UnableToInitialize.txt"));
						exception.initCause(e);
						throw exception;
					}
			}

		//
		// Return the handler definition XML
		//
		public String getHandlerXML()
			{
				// This holds the XML read from the flow until moveDataToStore succeeds, and the
				// bean's converted XML after that.
				return m_xml;
			}

		//
		// Dispose of this window; do not rely on
		// the framework to clean up
		//
		public void dispose()
			{
				// Settings are saved before the job and bean references are dropped.
				saveSettingsAndCleanUp();
				// Release internal object(s)
				//
				m_lsfjob = null;
				m_lsfbean = null;
			}

		// --------------------------------------------------------------------------
		// --------------------------------------------------------------------------
		// Actions
		// --------------------------------------------------------------------------
		// --------------------------------------------------------------------------
		public boolean moveDataToView()
			{
				//  Turn off the data change flag for this
				//   Dialog
				setDataChanged(false);
				return true;
			}

		//
		// Put user enterable data back into the object
		//
		public void moveDataToStore()
			{
				try
					{
					//
					// Get the exception handlers from the bean
					// and store the resulting XML.
					//
					m_lsfbean.updateHandlers();
					m_xml = m_lsfbean.convertHandlersToXML();
					}
				catch (Exception e)
					{
						e.printStackTrace();
					}
			}

		/*
		 * validateData function
		 * 
		 * Always valid; the LSF bean checks its own data.
		 */
		@Override
		public boolean validateData()
			{
				return true;
			}
	}
