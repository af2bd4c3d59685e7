package com.beldelia.common.utils;

/**
 * Console output; every line goes through println(String), so SRLogger copies it into the logs.
 */
public class Debugger
{

/**
 * print, log and debug all go to standard output alike.
 */
public static void print(String text) { System.out.println(text); }

public static void log(String text) { System.out.println(text); }

public static void debug(String text) { System.out.println(text); }

/**
 * Always returns false so a caller can report and fail in one statement.
 */
public static boolean error(String text)
	{
	System.err.println(text);
	return false;
	}

public static void error(Throwable e) { System.err.println(Utils.exception(e)); }

/**
 * With an exception, debug writes to standard error, unlike debug with text.
 */
public static void debug(Exception e) { error(e); }

public static void exception(Exception e) { error(e); }

}
