/*
 * Binary byte-size constants, used here as file-size thresholds.
 */
package com.beldelia.common.utils;

public class SRBytes
{
public static final long KB=1024;
public static final long MB=1024*1024;
public static final long GB=1024*1024*1024;
public static final long MB_100=100*1024*1024;

}
