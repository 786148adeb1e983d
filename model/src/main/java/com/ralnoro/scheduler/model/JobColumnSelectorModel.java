package com.ralnoro.scheduler.model;

/**
 * The columns of a table of deployed jobs: 0 name, 1 id, 2 created, 3 modified, 4 batch server,
 * 5 folder, 6 run as, 7 used in flows, 8 job id, 9 deployed by.
 */
public class JobColumnSelectorModel extends ColumnSelectorModel {

	private static final String PREFIX = "JobColumnSelectorModel";
	public static final int COLUMN_COUNT = 10;

	public JobColumnSelectorModel(int sortColumn) {
		super(PREFIX, COLUMN_COUNT, sortColumn);
	}

	public static String getColumnNameForKey(int key) {
		return columnName(PREFIX, key);
	}

	public static int getColumnKeyFromName(String name) {
		return columnKey(PREFIX, COLUMN_COUNT, name);
	}
}
