/*
 * Shared polling intervals in milliseconds for host, probe and database checks. The fields are
 * public, non-final and volatile, so any thread may change an interval and other threads see the
 * new value on their next read.
 */
package com.beldelia.common.data;

public class Periods {

	// HOSTS
	public static volatile long HOST_PING = 30 * 1000; // 30 sec
	public static volatile long SAP_RUNTIME_ERROR_CHECK = 60 * 1000;
	public static volatile long SCHEDULED_TASK = 30 * 1000; // 30 sec

	public static volatile long DISK = 60 * 1000; // 60 sec
	/**
	 * 60 * 1000 * 60 * 24 = 86,400,000 ms, one day.
	 */
	public static volatile long OS_LIFETIME = 60 * 1000 * 60 * 24;
	public static volatile long CPU = 10 * 1000; // 10 sec
	/**
	 * Copied from CPU once at class load; changing CPU later leaves MEMORY and SWAP unchanged.
	 */
	public static volatile long MEMORY = CPU; // 10 sec
	public static volatile long SWAP = CPU; // 10 sec

	// PROBE
	public static volatile long CHECK_PROBE_CONNECTION = 30 * 1000; // 30 sec
	public static volatile long SAP_WORKPROCESS_TABLE_CHECK = 30 * 1000; // 30 sec
	public static volatile long SAP_PROCESS_CHECK = 30 * 1000; // 30 sec

	public static volatile long DB_STATUS_CHECK = 30 * 1000; // 30 sec
	public static volatile long DB_CONNECTION_CHECK = 30 * 1000; // 30 sec
	public static volatile long DB_LICENSE_CHECK = 24 * 60 * 60 * 1000; // 24 hour
	public static volatile long DB_USAGE_CHECK = 5 * 60 * 1000; // 5 min
	public static volatile long DB_CPU_MEMORY_CHECK = 60 * 1000; // 1 min

	public static volatile long DB_PORT_CHECK = 30 * 1000; // 30 sec

	public static volatile long HOST_PORT_SCAN = 60 * 1000;
	public static volatile long VCENTER_ALARM_CHEK = 60 * 1000;
	/**
	 * 300 * 1000 ms is five minutes.
	 */
	public static volatile long VCENTER_HOST_DISCOVERY = 300 * 1000;

	public static volatile long VCENTER_UPDATE_HOST_VALUES = 300 * 1000;

	public static volatile long DISK_WRITE_CHECK = 300 * 1000;
	public static volatile long CHECK_SERVICE = 300 * 1000;

}
