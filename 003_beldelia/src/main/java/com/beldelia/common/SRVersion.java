/*
 * Holds the program's version as a public, mutable static string.
 */
package com.beldelia.common;

public class SRVersion {

	public static String version ="0.1.137";

}
