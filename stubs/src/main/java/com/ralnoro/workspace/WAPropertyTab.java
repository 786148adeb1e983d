/*
 * Stand-in for the console host's WAPropertyTab: one tab of a property sheet. The sheet shows the
 * tab's name as its title, fills its store and then its view, calls validateData and onParentOK
 * when the user presses OK (which stores the tab's data), onParentCancel on Cancel, and
 * saveSettingsAndCleanUp when it closes. While the tab listens for changes, any edit the user
 * makes in its text fields, check boxes, radio buttons or combo boxes marks its data changed.
 */
package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public abstract class WAPropertyTab extends JPanel
{
	private static final long serialVersionUID = 1L;

	protected boolean m_bDataChanged = false;
	private boolean m_bStorePopulated = false;
	private boolean m_bListening = false;
	private Map<Component, Runnable> m_unwatch = new HashMap<Component, Runnable>();

	public abstract void moveDataToView();

	public abstract void moveDataToStore();

	public abstract boolean validateData();

	public void populateStore()
	{
		setStorePopulated(true);
	}

	public boolean isStorePopulated()
	{
		return m_bStorePopulated;
	}

	public void setStorePopulated(boolean populated)
	{
		m_bStorePopulated = populated;
	}

	public void setDataChanged(boolean bDataChanged)
	{
		m_bDataChanged = bDataChanged;
	}

	/** Starts or stops marking the data changed on edits in the tab's components. */
	public void setListeningForChanges(boolean listening)
	{
		m_bListening = listening;
		if (listening)
			watch(this);
	}

	/** The sheet's OK: stores the data. */
	public void onParentOK()
	{
		moveDataToStore();
		setDataChanged(false);
	}

	/** The sheet's Cancel: stops listening; the changed flag tells whether edits were dropped. */
	public void onParentCancel()
	{
		m_bListening = false;
	}

	/** Stops listening and lets go of the watched components. */
	public void saveSettingsAndCleanUp()
	{
		m_bListening = false;
		for (Runnable unwatch : m_unwatch.values())
			unwatch.run();
		m_unwatch.clear();
	}

	/** The stand-in shows no help, so it keeps no help product or topic. */
	public void setHelpProduct(String product)
	{
	}

	public void setHelpTopic(String topic)
	{
	}

	/** An edit counts only while the component has the focus, that is when the user makes it. */
	private void changed(Component c)
	{
		if (m_bListening && c.isFocusOwner())
			setDataChanged(true);
	}

	private void watch(Container parent)
	{
		for (Component c : parent.getComponents())
		{
			if (m_unwatch.containsKey(c))
				continue;
			m_unwatch.put(c, () -> {});
			if (c instanceof JTextComponent)
			{
				Document doc = ((JTextComponent) c).getDocument();
				DocumentListener l = new DocumentListener()
				{
					public void insertUpdate(DocumentEvent e)
					{
						changed(c);
					}

					public void removeUpdate(DocumentEvent e)
					{
						changed(c);
					}

					public void changedUpdate(DocumentEvent e)
					{
						changed(c);
					}
				};
				doc.addDocumentListener(l);
				m_unwatch.put(c, () -> doc.removeDocumentListener(l));
			}
			else if (c instanceof JToggleButton || c instanceof JComboBox)
			{
				ActionListener l = e -> changed(c);
				if (c instanceof JToggleButton)
				{
					((JToggleButton) c).addActionListener(l);
					m_unwatch.put(c, () -> ((JToggleButton) c).removeActionListener(l));
				}
				else
				{
					((JComboBox<?>) c).addActionListener(l);
					m_unwatch.put(c, () -> ((JComboBox<?>) c).removeActionListener(l));
				}
			}
			if (c instanceof Container)
				watch((Container) c);
		}
	}
}
