/*
 * Millisecond and second duration constants, plus a per-instance gate whose elapsed reports when
 * an interval has passed since its last true result.
 */
package com.beldelia.common.utils;

public class Time
{
public static final long MS_SECONDS=1000;
public static final long MS_SECONDS_10=10000;
public static final long MS_SECONDS_20=20000;
public static final long MS_SECONDS_30=30000;
public static final long MS_MINUTE=1000*60;
public static final long MS_MINUTE_2=1000*120;
public static final long MS_MINUTE_5=1000*300;
public static final long MS_HOUR=1000*60*60;
public static final long MS_HOUR_2=1000*60*60*2;
public static final long MS_HOUR_5=1000*60*60*5;
public static final long MS_DAY=1000*60*60*24;
public static final long MS_WEEK=MS_DAY*7;
public static final long MS_MONTH=MS_DAY*30;
public static final long MS_YEAR=MS_DAY*365;

public static final long SECONDS_DAY=3600*24;
public static final long SECONDS_HOUR=3600*1;
public static final long SECONDS_MINUTE=60;
public static final long SECONDS_WEEK=3600*24*7;
public static final long SECONDS_MONTH=3600*24*30;

private long last=0;

//true when more than ms passed since the last true result
public boolean elapsed(long ms)
	{
	long now=System.currentTimeMillis();
	// last starts at 0, so the first call is true; with ms=1000 and a true at t, a call at t+1000
	// is false and one at t+1001 is true, since last moves only on true.
	if (last<now-ms) { last=now; return true; }
	return false;
	}

}
