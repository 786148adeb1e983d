package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.workspace.WAPropertyTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A modal sheet of property tabs, each titled with its name. Showing it fills each tab; OK
 * stores every tab when all of them validate, Cancel drops the edits. getReturnValue is 1 after
 * OK, 2 otherwise.
 */
public class PropertySheetDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private JTabbedPane m_tabs = new JTabbedPane();
	private List<WAPropertyTab> m_propertyTabs = new ArrayList<WAPropertyTab>();
	private int m_returnValue = 2;

	public PropertySheetDialog(Frame frame, String title)
	{
		super(frame, title, true);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> pressOK());
		cancel.addActionListener(e -> pressCancel());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(m_tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/** Adds a tab; a WAPropertyTab takes part in filling, validating and storing. */
	public void addTab(String title, Component tab)
	{
		m_tabs.addTab(title, tab);
		if (tab instanceof WAPropertyTab)
			m_propertyTabs.add((WAPropertyTab) tab);
	}

	public void addTab(WAPropertyTab tab)
	{
		addTab(tab.getName(), tab);
	}

	public void makeVisible()
	{
		for (WAPropertyTab tab : m_propertyTabs)
		{
			if (!tab.isStorePopulated())
				tab.populateStore();
			tab.moveDataToView();
			tab.setListeningForChanges(true);
		}
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public int getReturnValue()
	{
		return m_returnValue;
	}

	/** Stores every tab when all validate, then closes; stays open when one does not. */
	public void pressOK()
	{
		for (WAPropertyTab tab : m_propertyTabs)
		{
			if (!tab.validateData())
			{
				m_tabs.setSelectedComponent(tab);
				return;
			}
		}
		for (WAPropertyTab tab : m_propertyTabs)
			tab.onParentOK();
		m_returnValue = 1;
		close();
	}

	public void pressCancel()
	{
		for (WAPropertyTab tab : m_propertyTabs)
			tab.onParentCancel();
		close();
	}

	private void close()
	{
		for (WAPropertyTab tab : m_propertyTabs)
			tab.saveSettingsAndCleanUp();
		dispose();
	}
}
