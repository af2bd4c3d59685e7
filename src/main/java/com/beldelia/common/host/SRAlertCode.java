/*
 * Defines the numeric alert codes as int constants, matched against the code fields of SRAlert,
 * AlertSetting and SRAlertStatus. The values are not contiguous: several numbers in the range are
 * never assigned. name() gives display text for only three codes and an empty string for any other
 * value, including values defined here.
 */
package com.beldelia.common.host;

public class SRAlertCode {
	public static final int UNKNOWN = 0;
	public static final int OTHER = 1;
	/**
	 * Numbers 2 to 9 are not assigned; the specific codes start at 10.
	 */
	public static final int CPU5Min = 10;
	public static final int MEMORY = 11;
	public static final int DISK = 12;
	public static final int SERVICE_IS_NOT_RUNNING = 13;
	public static final int PING = 14;
	
	/**
	 * 15 is not assigned.
	 */
	public static final int INSTANCE_STATUS = 16;
	public static final int PORT_IS_NOT_REACHABLE = 17;
	public static final int PROBE_REJECTED = 18;
	public static final int PROBE_DISCONNECTED = 19;
	public static final int CANNOT_AUTOSTART_SERVICE = 20;
	public static final int SECURITY_AUDIT_CATCH = 21;

	public static final int RESTARTED = 22;
	/**
	 * 23 is not assigned between RESTARTED and this code.
	 */
	public static final int DATABASE_SYSTEM_CONNECT = 24;
	public static final int DATABASE_DATA_SIZE = 25;
	public static final int DATABASE_LOG_SIZE = 26;
	public static final int DATABASE_PING = 27;
	public static final int DATABASE_TENANT_CONNECT = 28;

	public static final int DATABASE_STATUS = 29;
	public static final int SWAP = 30;
	public static final int CPUHOUR1 = 31;
	
	public static final int UPTIME_TOO_LONG = 32;
	public static final int DISK_NOT_WRITABLE = 33;
	public static final int PROBE_REQUEST_TIMEOUT = 34;
	public static final int PROBE_INACTIVE = 35;
	public static final int PROBE_BLOCKED_REQUEST = 36;
	public static final int DISK_IS_REMOVED = 37;
	public static final int ABAP_WP_MAX_EXECUTION_TIME = 38;
	
	/**
	 * 39 is not assigned.
	 */
	public static final int OS_LIFETIME_ENDING = 40;
	public static final int VCENTER_CANNOT_CONNECT = 41;
	public static final int SCHEDULED_TASK_FAILED = 42;
	public static final int CPU1Min = 43;
	
	public static final int OLD_SERVER_VERSION = 44;
	public static final int OLD_PROBE_VERSION = 45;
	public static final int CANNOT_CHECK_NEW_VERSION = 46;	
	
	public static final int RFC_IS_NOT_CONNECTED = 47;
	public static final int RFC_SDF_MON_IS_NOT_WORKING = 48;
	
	public static final int SAP_CANCELLED_NONPERIODIC_JOB = 49;
	public static final int CANT_READ_SM37_JOBS	= 50;
	public static final int SAP_JOB_MAX_EXECUTION_TIME_EXCEEDED	= 51;
	
	public static final int SAP_OVERLAPPED_JOBS = 52;
	public static final int SAP_JOB_DELAY = 53;
	public static final int SAP_ALL_PERIODIC_JOBS_CANCELLED = 54;

	public static final int SAP_CANCELLED_JOB_COUNT_HIGH = 55;
	public static final int SAP_ABAP_RUNTIME_ERROR_COUNT_DAILY = 56;
	
	public static final int SAP_CANNOT_READ_ICM_STATUS = 57;
	public static final int SAP_ICM_NOT_RUNNING = 58;
	
	public static final int SAP_MAIL_ERROR_COUNT_DAILY = 59;
	public static final int SAP_UPDATE_ERROR_COUNT_DAILY = 60;
	
	/**
	 * 61 is not assigned.
	 */
	public static final int SAP_TABLE_LOCK_COUNT = 62;
	public static final int SAP_TABLE_LOCK_DATE = 63;
	
	public static final int SAP_ABAP_WP_STOPPED = 64;
	
	public static final int SAP_SYSTEM_MESSAGE = 65;
	public static final int SAP_BUFFER_HIT_RATIO = 66;
	public static final int SAP_MEMORY_ST02 = 67;
	
	/**
	 * The _FULL codes, 70 to 76, and the _MAX_EXECUTION codes, 90 to 96, use the same suffix
	 * order, so adding 20 maps a _FULL code to its counterpart; for example 72 maps to 92.
	 */
	public static final int SAP_ABAP_WP_UNKN_FULL = 70;
	public static final int SAP_ABAP_WP_DIA_FULL = 71;
	public static final int SAP_ABAP_WP_BTC_FULL = 72;
	public static final int SAP_ABAP_WP_UPD_FULL = 73;
	public static final int SAP_ABAP_WP_UPD2_FULL = 74;
	public static final int SAP_ABAP_WP_SP0_FULL = 75;
	public static final int SAP_ABAP_WP_ENQ_FULL = 76;
	
	public static final int SAP_ABAP_WP_UNKN_MAX_EXECUTION = 90;
	public static final int SAP_ABAP_WP_DIA_MAX_EXECUTION = 91;
	public static final int SAP_ABAP_WP_BTC_MAX_EXECUTION = 92;
	public static final int SAP_ABAP_WP_UPD_MAX_EXECUTION = 93;
	public static final int SAP_ABAP_WP_UPD2_MAX_EXECUTION = 94;
	public static final int SAP_ABAP_WP_SP0_MAX_EXECUTION = 95;
	public static final int SAP_ABAP_WP_ENQ_MAX_EXECUTION = 96;	

	/**
	 * The two maintenance codes stand apart at 200 and 201.
	 */
	public static final int MAINTENANCE_HOST = 200;
	public static final int MAINTENANCE_SYSTEM = 201;
	
	/**
	 * The codes from 220 on skip 226.
	 */
	public static final int SAP_RFC_DESTINATIN_PING_ERROR = 220;
	public static final int SAP_RFC_DESTINATIN_LOGON_ERROR = 221;
	public static final int SAP_TRUST_MANAGER_READ_ERROR = 222;
	public static final int SAP_TRUST_MANAGER_CERTIFICATE_EXPIRING = 223;
	public static final int SAP_TRUST_MANAGER_CERTIFICATE_EXPIRED = 224;
	public static final int DATABASE_ALERT = 225;
	public static final int SAP_INACTIVE_USERS = 227;
	public static final int SAP_TRUSTED_SYSTEM_ERROR = 228;
	public static final int SAP_RFC_FUNCTION_FAILED	= 229;
	public static final int SAP_SYSTEM_PARAMETER_CHANGED = 230;
	public static final int SAP_RFC_TABLE_READ_FAILED = 231;
	public static final int SAP_RFC_ERROR = 232;
	public static final int SAP_WSC_ERROR = 233;
	
	/**
	 * Only PING (14), DATABASE_PING (27) and DATABASE_STATUS (29) get text; every other code falls
	 * through to "", so callers that show a name must handle the empty result.
	 */
	public static String name(int code) {
		switch(code) {
			case PING: 	return "Host Ping";
			case DATABASE_PING: return "Database Ping";
			case DATABASE_STATUS: return "SAP-DB Connnection status";
			default: return "";
		}
	}
}
