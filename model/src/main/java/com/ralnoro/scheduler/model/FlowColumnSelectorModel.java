package com.ralnoro.scheduler.model;

/**
 * The columns of a table of flows: 0 name, 1 number of jobs, 2 created, 3 modified, 4 last run,
 * 5 id, 6 scheduling server, 7 folder, 8 scheduled by.
 */
public class FlowColumnSelectorModel extends ColumnSelectorModel {

	private static final String PREFIX = "FlowColumnSelectorModel";
	public static final int COLUMN_COUNT = 9;

	public FlowColumnSelectorModel(int sortColumn) {
		super(PREFIX, COLUMN_COUNT, sortColumn);
	}

	public static String getColumnNameForKey(int key) {
		return columnName(PREFIX, key);
	}

	public static int getColumnKeyFromName(String name) {
		return columnKey(PREFIX, COLUMN_COUNT, name);
	}
}
