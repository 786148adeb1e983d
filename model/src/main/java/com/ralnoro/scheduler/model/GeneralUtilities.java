package com.ralnoro.scheduler.model;

import java.util.Locale;
import java.util.ResourceBundle;

import com.ralnoro.text.Message;

/**
 * String helpers of the model.
 */
public class GeneralUtilities {

	/** Replaces every occurrence of from in src by to; a null src gives null. */
	public static String replaceString(String src, String from, String to) {
		return src == null ? null : src.replace(from, to);
	}

	/** The text of a key of the model's PropertyBundle for the locale, formatted with args. */
	static String text(Locale locale, String key, Object... args) {
		String strClassName = GeneralUtilities.class.getName();
		String strBundlePath = strClassName.substring(0, strClassName.lastIndexOf('.')) + ".PropertyBundle";
		return Message.format(ResourceBundle.getBundle(strBundlePath, locale), key, args);
	}
}
