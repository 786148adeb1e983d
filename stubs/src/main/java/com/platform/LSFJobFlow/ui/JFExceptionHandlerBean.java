// Stand-in for the platform job-flow client's exception-handler editor
// (com.platform.LSFJobFlow.ui). It edits the handlers of a job in a two-column table.
package com.platform.LSFJobFlow.ui;

import com.platform.LSFJobFlow.api.JFJob;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a job's exception handlers as rows {exception, action}; the user may add rows by typing
 * into the empty last row.
 */
public class JFExceptionHandlerBean extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final DefaultTableModel m_model = new DefaultTableModel(new Object[] { "Exception", "Action" }, 0);
	private final JTable m_table = new JTable(m_model);
	private boolean m_editable;
	private JFJob m_job;

	public JFExceptionHandlerBean()
	{
		super(new BorderLayout());
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	public void setEditable(boolean editable)
	{
		m_editable = editable;
		m_table.setEnabled(editable);
	}

	public void setSource(JFJob job)
	{
		m_job = job;
		m_model.setRowCount(0);
		for (String[] handler : job.getHandlers())
			m_model.addRow(handler);
		if (m_editable)
			m_model.addRow(new Object[] { "", "" });
	}

	/**
	 * Copies the table's complete rows back to the job.
	 */
	public void updateHandlers()
	{
		if (m_table.isEditing())
			m_table.getCellEditor().stopCellEditing();
		List<String[]> handlers = new ArrayList<String[]>();
		for (int row = 0; row < m_model.getRowCount(); row++)
		{
			String exception = String.valueOf(m_model.getValueAt(row, 0)).trim();
			String action = String.valueOf(m_model.getValueAt(row, 1)).trim();
			if (exception.length() > 0 && action.length() > 0)
				handlers.add(new String[] { exception, action });
		}
		m_job.setHandlers(handlers);
	}

	public String convertHandlersToXML()
	{
		return m_job.getHandlersDefinition();
	}
}
