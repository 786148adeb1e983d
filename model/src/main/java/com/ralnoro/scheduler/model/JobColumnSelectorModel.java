package com.ralnoro.scheduler.model;

/**
 * The columns of a table of deployed jobs: 0 name, 1 id, 2 created, 3 modified, 4 batch server,
 * 5 folder, 6 run as, 7 used in flows, 8 job id, 9 deployed by.
 */
public class JobColumnSelectorModel {

	private static final String PREFIX = "JobColumnSelectorModel";
	public static final int COLUMN_COUNT = 10;

	public static String getColumnNameForKey(int key) {
		return ColumnSelectorModel.columnName(PREFIX, key);
	}

	public static int getColumnKeyFromName(String name) {
		return ColumnSelectorModel.columnKey(PREFIX, COLUMN_COUNT, name);
	}
}
