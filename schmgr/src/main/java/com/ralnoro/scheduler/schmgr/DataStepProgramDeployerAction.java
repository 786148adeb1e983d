/*
 * Action that starts deploying a new job from the New menu rather than from a popup. Its main
 * frame is captured when the action is built. When triggered, it shows a busy cursor and calls the
 * plugin's deploy with no program info. A return code of 1 clears NewFlowDialog's cache. Errors
 * raised by deploy are shown as error dialogs; anything else is reported as a warning. The cursor
 * is restored afterwards.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.schmgr.visuals.NewFlowDialog;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * DataStepProgramDeployerAction.java manages Scheduler UI support for deploying a
 * new job
 */
public class DataStepProgramDeployerAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(DataStepProgramDeployerAction.class);
    private Frame m_frame;
    private ScheduleManager m_plugin;

	public DataStepProgramDeployerAction(ScheduleManager p)
	{
		// Captured once, so the busy cursor and all dialogs use the frame current at construction.
		m_frame = p.getMainFrame();
		m_plugin = p;

		// show the SAS Mnemonic character in the menu text
		String nameText = m_bundle.getString("DataStepProgramDeployerAction.Name.txt");
		putValue(NAME, Util.getLabelWithoutMnemonic(nameText));
		putValue(MNEMONIC_KEY, Util.getDisplayedMnemonic(nameText));
		
		putValue(SMALL_ICON, IconUtil.getIcon(IconUtil.ACTION_DeployJob));
		putValue(SHORT_DESCRIPTION, m_bundle.getString("DataStepProgramDeployerAction.Description.txt"));
	}
	
	/**
	 * Call only once the action will no longer fire, because actionPerformed dereferences m_frame.
	 */
	public void dispose()
	{
		m_frame = null;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae)
	{
		m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  
		try
		{
            launchDeployedJobDialog();
		} 
		catch (Exception ex) 
		{
            ex.printStackTrace(); // debug
            String message = ex.getLocalizedMessage();
            // An exception with a null or empty message, for example a bare NullPointerException,
            // is shown by its toString text, which at least names its class.
            if (message == null || message.length() == 0)
            {
                message = ex.toString();
            }
			MessageUtil.displayMessage(
			    m_frame, 
			    m_bundle.messageString("DataStepProgramDeployerAction.ErrorMsg.UnableToExecute.fmt", new String[]{message}), 
			    m_bundle.getString("DataStepProgramDeployerAction.ErrorMsg.Title.txt"),
			    JOptionPane.WARNING_MESSAGE,
                JOptionPane.DEFAULT_OPTION
            );
		} 

		// Placed after the try/catch so the default cursor returns on both the normal path and the
		// caught-exception path.
		m_frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));		
	}
	
    /**
     * launchDeployedJobDialog() 
     */
    private void launchDeployedJobDialog()
    {
        try 
        {
            // null server program info: deploy as from the new menu (not popup menu)
            int rc;
            // Passing null tells deploy there is no server program info, which marks this as a
            // deployment from the New menu.
            rc = m_plugin.deploy(null);
            // Only return code 1 clears the cached data in NewFlowDialog; every other code leaves
            // it unchanged.
            if (rc == 1)
            {
            	NewFlowDialog.clearCache();
            }
        } 

        catch (Exception se) 
        {
            MessageUtil.displayMessage(
                    m_frame, 
                    se.getMessage(), 
                    m_bundle.getString("DataStepProgramDeployerAction.ErrorMsg.Title.txt"),
                    JOptionPane.ERROR_MESSAGE,
                    JOptionPane.DEFAULT_OPTION
                );
                
        }
    }

}
