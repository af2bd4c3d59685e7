package com.beldelia.common.utils;

/**
 * Closes anything closeable; null is allowed and a failing close is ignored.
 */
public class SRCloser
{

public static void close(AutoCloseable closeable)
	{
	if (closeable==null) { return; }
	// A failing close is swallowed, so later closes in a sequence still run.
	try { closeable.close(); } catch (Exception ex) {}
	}

}
