/*
 * Static helpers with no shared state: parsing that falls back to 0, sleeping, SHA-256 hex,
 * joining, date text, a maximum, file-name cleaning and stack-trace text. The date formatters are
 * made anew on each call.
 */
package com.beldelia.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HexFormat;
import java.util.stream.Collectors;

public class Utils
{

/**
 * Text that is not a number, null included, gives 0.
 */
public static int toInt(String text)
	{
	// Trimming first lets " 42 " give 42, and a value out of int range such as "3000000000" also
	// gives 0.
	try { return Integer.parseInt(text.trim()); } catch (Exception ex) { return 0; }
	}

public static long toLong(String text)
	{
	try { return Long.parseLong(text.trim()); } catch (Exception ex) { return 0; }
	}

public static void sleep(long ms)
	{
	// An interrupt ends the sleep early, and the flag is set again so the caller's thread can
	// still see it.
	try { Thread.sleep(ms); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
	}

public static boolean isWindows()
	{
	return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

/**
 * SHA-256 of the UTF-8 text as lower-case hex.
 */
public static String hash(String text)
	{
	try
		{
		MessageDigest digest=MessageDigest.getInstance("SHA-256");
		// SHA-256 is a required algorithm on every Java platform, so the exception path is not
		// expected to run.
		return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) { throw new IllegalStateException(ex); }
	}

public static String join(String separator,Collection<?> items)
	{
	return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
	}

public static String date() { return date(System.currentTimeMillis()); }

public static String date(long time)
	{
	// Formats in the JVM's default time zone with a 24-hour clock.
	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

public static String dateFileName()
	{
	return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

public static long maxLong(long... values)
	{
	// With no values the loop never runs and Long.MIN_VALUE is returned.
	long max=Long.MIN_VALUE;
	for (long v: values) { if (v>max) max=v; }
	return max;
	}

/**
 * Keeps letters, digits, dot, dash and underscore; anything else becomes an underscore.
 */
public static String sanitize(String text)
	{
	return text.replaceAll("[^A-Za-z0-9._-]","_");
	}

public static String exception(Throwable e)
	{
	StringWriter writer=new StringWriter();
	e.printStackTrace(new PrintWriter(writer));
	return writer.toString();
	}

}
