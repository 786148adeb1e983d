package com.ralnoro.scheduler.visuals.swing;

import javax.swing.JPanel;

/**
 * A panel shown in a StandardDialog or another panel. The dialog calls moveDataToView when the
 * panel is set, validateData and onParentOK when OK is pressed, onParentCancel on Cancel and
 * saveSettingsAndCleanUp when it closes. Subclasses override the steps they take part in.
 */
public class StandardPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private boolean m_dataChanged = false;
	private boolean m_listening = false;

	public StandardPanel()
	{
	}

	public boolean validateData()
	{
		return true;
	}

	public boolean moveDataToView()
	{
		return true;
	}

	public boolean moveViewToData()
	{
		return true;
	}

	public boolean onParentOK()
	{
		return moveViewToData();
	}

	public boolean onParentCancel()
	{
		return true;
	}

	public void saveSettingsAndCleanUp()
	{
	}

	/** Marks the data changed; ignored unless the panel is listening for changes. */
	public void setDataChanged(boolean changed)
	{
		if (m_listening || !changed)
			m_dataChanged = changed;
	}

	public void setListeningForChanges(boolean listening)
	{
		m_listening = listening;
	}
}
