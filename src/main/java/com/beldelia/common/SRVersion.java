/*
 * Holds the version string as a public static field that any code can reassign.
 */
package com.beldelia.common;

public class SRVersion {

	public static String version="0.1.145";
}
