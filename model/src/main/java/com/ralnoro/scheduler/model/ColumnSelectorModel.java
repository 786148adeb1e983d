package com.ralnoro.scheduler.model;

import java.util.Locale;

/**
 * The columns a table of flows or jobs can show, by key (0 to count - 1) and by name (from the
 * model's PropertyBundle, key "<prefix>.Column<key>.txt"), and the column the table is sorted by.
 * Filter rules name their column by that name.
 */
abstract class ColumnSelectorModel {

	private final String m_prefix;
	private final int m_count;
	private int m_sortColumn;

	protected ColumnSelectorModel(String prefix, int count, int sortColumn) {
		m_prefix = prefix;
		m_count = count;
		m_sortColumn = sortColumn;
	}

	public int getColumnCount() {
		return m_count;
	}

	public String getColumnName(int key) {
		return columnName(m_prefix, key);
	}

	public int getSortColumn() {
		return m_sortColumn;
	}

	public void setSortColumn(int key) {
		m_sortColumn = key;
	}

	static String columnName(String prefix, int key) {
		return GeneralUtilities.text(Locale.getDefault(), prefix + ".Column" + key + ".txt");
	}

	/** The key of the column of that name, or -1 when no column has it. */
	static int columnKey(String prefix, int count, String name) {
		for (int key = 0; key < count; key++)
			if (columnName(prefix, key).equals(name))
				return key;
		return -1;
	}
}
