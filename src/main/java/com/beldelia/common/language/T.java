package com.beldelia.common.language;

/**
 * Texts are written in English in the code, and no other language exists, so a text is its own
 * translation.
 */
public class T {

	/**
	 * The same value comes back, null included.
	 */
	public static String t(String text) {
		return text;
	}
}
