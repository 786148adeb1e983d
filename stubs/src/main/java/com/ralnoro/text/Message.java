/*
 * Stand-in for the outside text library's Message class: only the member this project calls.
 * It formats a bundle's pattern with java.text.MessageFormat.
 */
package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class Message {
	/** Formats the pattern stored under key in bundle with args, in the bundle's locale. */
	public static String format(ResourceBundle bundle, String key, Object[] args) {
		return new MessageFormat(bundle.getString(key), bundle.getLocale()).format(args);
	}
}
