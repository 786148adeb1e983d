package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders items by name without regard to case, then by name, then by id, so that two items of one
 * name but different ids both stay in a sorted set. Missing values sort first.
 */
public class CompareDisplayInfoObjects implements Comparator<DisplayInfo>, Serializable {
	private static final long serialVersionUID = 1L;

	private static final Comparator<String> BY_TEXT = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder()));

	public int compare(DisplayInfo a, DisplayInfo b) {
		int result = BY_TEXT.compare(a.getName(), b.getName());
		return result != 0 ? result : BY_TEXT.compare(a.getId(), b.getId());
	}
}
