/*
 * Keeps a registry of named polling intervals, each an SRPeriod whose key is a parameter name and
 * whose time is in milliseconds. The static fields build the SRPeriod objects when the class
 * loads. init() copies most of them into the concurrent periods map under their key, and get() and
 * list() read that map. Before init() runs the map is empty, so get() returns NONE for every key.
 * The map holds the same objects as the fields, so a change to an entry's time made through the
 * map is also seen through the field, and the reverse.
 */
package com.beldelia.common.data;

import com.beldelia.common.utils.Time;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Periods {

	/**
	 * Each field is public, static and non-final, so assigning a new SRPeriod to one after init()
	 * leaves the map still pointing at the old object.
	 */
	public static SRPeriod HOST_PING=new SRPeriod("param-period-host-ping",Time.MS_SECONDS_30);
	public static SRPeriod UNKNOWN=new SRPeriod("param-period-unknown",Time.MS_HOUR);
	public static SRPeriod NONE=new SRPeriod("param-period-none",Time.MS_HOUR);
	public static SRPeriod SAP_RUNTIME_ERROR_CHECK=new SRPeriod("param-period-sap-runtime-error-check",Time.MS_SECONDS_30);
	public static SRPeriod SCHEDULED_TASK =new SRPeriod("param-period-scheduled-task",Time.MS_SECONDS_30);
	public static SRPeriod DISK=new SRPeriod("param-period-disk",Time.MS_MINUTE);
	public static SRPeriod OS_LIFETIME=new SRPeriod("param-period-os-lifetime",Time.MS_DAY);
	public static SRPeriod CPU=new SRPeriod("param-period-cpu", Time.MS_SECONDS_30);  
	public static SRPeriod MAINTENANCE=new SRPeriod("param-period-maintenance", Time.MS_MINUTE);  
	/**
	 * MEMORY and SWAP are the same object as CPU, so a change to CPU.time also changes them, and
	 * they share CPU's key, giving one map entry for all three.
	 */
	public static SRPeriod MEMORY=CPU;
	public static SRPeriod SWAP=CPU;
	public static SRPeriod CHECK_PROBE_CONNECTION =new SRPeriod("param-period-check-probe-connection",Time.MS_SECONDS_30);  
	public static SRPeriod SAP_WORKPROCESS_TABLE_CHECK =new SRPeriod("param-period-sap-wp-table-check",Time.MS_SECONDS_30);
	public static SRPeriod SAP_PROCESS_CHECK =new SRPeriod("param-period-sap-process-check",Time.MS_SECONDS_30); 
	public static SRPeriod DB_STATUS_CHECK =new SRPeriod("param-period-db-status-check",Time.MS_SECONDS_30);  
	public static SRPeriod DB_CONNECTION_CHECK =new SRPeriod("param-period-db-connection-check",Time.MS_SECONDS_30); 
	/**
	 * The interval is written out: 24*60*60*1000 gives 86,400,000 ms, one day.
	 */
	public static SRPeriod DB_LICENSE_CHECK =new SRPeriod("param-period-db-license-check",24*60*60*1000); 
	public static SRPeriod DB_USAGE_CHECK=new SRPeriod("param-period-db-usage-check",Time.MS_MINUTE_5); 
	public static SRPeriod DB_CPU_MEMORY_CHECK=new SRPeriod("param-period-db-cpu-memory-check",Time.MS_MINUTE); 
	public static SRPeriod DB_ALERT_CHECK=new SRPeriod("param-period-db-alert-check",Time.MS_MINUTE_5); 
	public static SRPeriod DB_PORT_CHECK=new SRPeriod("param-period-db-port-check",Time.MS_SECONDS_30); 
	public static SRPeriod HOST_PORT_SCAN=new SRPeriod("param-period-host-port-scan",Time.MS_MINUTE);
	public static SRPeriod VCENTER_ALARM_CHEK=new SRPeriod("param-period-vcenter-alarm-check",Time.MS_MINUTE);
	public static SRPeriod VCENTER_HOST_DISCOVERY=new SRPeriod("param-period-vcenter-host-discovery",Time.MS_MINUTE_5);
	public static SRPeriod VCENTER_UPDATE_HOST_VALUES=new SRPeriod("param-period-vcenter-update-host-values",Time.MS_MINUTE_5);
	public static SRPeriod DISK_WRITE_CHECK=new SRPeriod("param-period-disk-write-check",Time.MS_MINUTE_5);
	public static SRPeriod CHECK_SERVICE=new SRPeriod("param-period-service-check",Time.MS_MINUTE_5);
	public static SRPeriod CHECK_LATEST_VERSION=new SRPeriod("param-period-check-latest-beldelia-version",Time.MS_MINUTE);
	public static SRPeriod CHECK_SAP_RFC_CONNECTION=new SRPeriod("param-period-check-sap-rfc-connection",Time.MS_MINUTE);
	/**
	 * CHECK_SAP_SYSTEM_REPORTS and BELDELIA_LICENSE_CHECK are likewise left out of init.
	 */
	public static SRPeriod CHECK_SAP_SYSTEM_REPORTS=new SRPeriod("param-period-check-sap-system-reports",Time.MS_HOUR_5);
	public static SRPeriod CHECK_RFC_SDF_MON=new SRPeriod("param-period-check-rfc-sdf-mon",Time.MS_HOUR);
	public static SRPeriod SAP_SM37_BACKGROUND_JOBS=new SRPeriod("param-period-check-sap-jobs",Time.MS_MINUTE);
	public static SRPeriod SAP_SM37_STORE_JOBS=new SRPeriod("param-period-sap-store-jobs",Time.MS_MINUTE);
	public static SRPeriod SAP_SM37_CANCELLED_JOB_ALERT_CONTROL=new SRPeriod("param-period-cancelled-sap-jobs",Time.MS_MINUTE);
	public static SRPeriod SAP_ICM_CONTROL=new SRPeriod("param-period-sap-icm-control",Time.MS_MINUTE);
	public static SRPeriod SAP_MAIL_ERROR_CHECK=new SRPeriod("param-period-sap-mail-error-control",Time.MS_MINUTE); 
	public static SRPeriod SAP_UPDATE_ERROR_CHECK=new SRPeriod("param-period-sap-update-error-control",Time.MS_MINUTE); 
	public static SRPeriod SAP_REMOVE_OLD_JOB_LOGS_FROM_BELDELIA_DATABASE=new SRPeriod("param-period-remove-old-job-logs",Time.MS_DAY);
	public static SRPeriod SAP_TABLE_LOCK_COUNT=new SRPeriod("param-period-sap-table-lock-count",Time.MS_MINUTE);
	public static SRPeriod SAP_TABLE_LOCK_DATE=new SRPeriod("param-period-sap-table-lock-date",Time.MS_MINUTE);
	/**
	 * 1000*60*60*5 is computed in int arithmetic as 18,000,000 ms, five hours, well under
	 * Integer.MAX_VALUE, so nothing overflows before the value widens to long.
	 */
	public static SRPeriod BELDELIA_LICENSE_CHECK=new SRPeriod("param-period-beldelia-license-check",1000*60*60*5);
	public static SRPeriod SAP_SOST_WAIT_CHECK=new SRPeriod("param-period-sap-sost-waiting",Time.MS_MINUTE);
	public static SRPeriod SAP_WORKLOAD_DATA_COLLECTOR=new SRPeriod("param-period-sap-workload-collector",Time.MS_HOUR);
	/**
	 * Not passed to init(), like SAP_INACTIVE_USERS and SAP_TRUSTED_SYSTEMS, so get() with its key
	 * returns NONE instead of this object.
	 */
	public static SRPeriod SAP_RFC_DESTINATION_CHECKER_UPDATE=new SRPeriod("param-period-sap-rfc-destination-checker-update",Time.MS_HOUR);
	public static SRPeriod SAP_RFC_DESTINATION_CHECKER_CHECK=new SRPeriod("param-period-sap-rfc-destination-checker-check",Time.MS_MINUTE);
	public static SRPeriod SAP_STRUST_CHECK=new SRPeriod("param-period-sap-strust-check",Time.MS_MINUTE);
	public static SRPeriod SAP_CHECK_SYSTEM_MESSAGES=new SRPeriod("param-period-sap-check-system-messages",Time.MS_MINUTE_5);
	public static SRPeriod SAP_BUFFER_HITRATIO=new SRPeriod("param-period-sap-check-buffer-hit-ratio",Time.MS_MINUTE);
	public static SRPeriod SAP_INACTIVE_USERS=new SRPeriod("param-period-sap-check-inactive_users",Time.MS_DAY);
	public static SRPeriod SAP_TRUSTED_SYSTEMS=new SRPeriod("param-period-sap-check-trusted-systems",Time.MS_MINUTE);
	/**
	 * 60*1000*10 gives 600,000 ms, ten minutes.
	 */
	public static SRPeriod SAP_SYSTEM_PARAMETERS=new SRPeriod("param-period-sap-system-parameters",60*1000*10);
	public static SRPeriod SAP_CCMS_ST06=new SRPeriod("param-period-sap-check-ccms-st06",Time.MS_SECONDS_10);
	

	/**
	 * Keyed by SRPeriod.key; being a ConcurrentHashMap, it lets other threads call get() and
	 * list() while add() puts entries, without a ConcurrentModificationException.
	 */
	public static ConcurrentHashMap<String, SRPeriod> periods=new ConcurrentHashMap<String, SRPeriod>();
	
	/**
	 * Calling it again puts the same objects under the same keys again, so a repeat call changes
	 * nothing unless an entry was replaced in between.
	 */
	public static void init() {
		add(HOST_PING,UNKNOWN,NONE,SAP_RUNTIME_ERROR_CHECK,SCHEDULED_TASK,MAINTENANCE,
				DISK,OS_LIFETIME,CPU,MEMORY,SWAP,CHECK_PROBE_CONNECTION,SAP_WORKPROCESS_TABLE_CHECK,SAP_PROCESS_CHECK,
				DB_STATUS_CHECK,DB_CONNECTION_CHECK,DB_LICENSE_CHECK,DB_USAGE_CHECK,DB_CPU_MEMORY_CHECK,DB_PORT_CHECK,HOST_PORT_SCAN,
				VCENTER_ALARM_CHEK,VCENTER_HOST_DISCOVERY,VCENTER_UPDATE_HOST_VALUES,
				DISK_WRITE_CHECK,CHECK_SERVICE,CHECK_LATEST_VERSION,
				CHECK_RFC_SDF_MON,SAP_SM37_BACKGROUND_JOBS,SAP_SM37_STORE_JOBS,SAP_SM37_CANCELLED_JOB_ALERT_CONTROL,
				SAP_ICM_CONTROL,SAP_MAIL_ERROR_CHECK,SAP_UPDATE_ERROR_CHECK,SAP_REMOVE_OLD_JOB_LOGS_FROM_BELDELIA_DATABASE,
				SAP_TABLE_LOCK_COUNT,SAP_TABLE_LOCK_DATE,CHECK_SAP_RFC_CONNECTION,SAP_SOST_WAIT_CHECK,SAP_WORKLOAD_DATA_COLLECTOR,SAP_RFC_DESTINATION_CHECKER_CHECK,
				SAP_STRUST_CHECK,DB_ALERT_CHECK,SAP_CHECK_SYSTEM_MESSAGES,SAP_BUFFER_HITRATIO,SAP_SYSTEM_PARAMETERS,SAP_CCMS_ST06);
	}
	
	/**
	 * Unregistered keys give NONE rather than null, so callers need no null check; a null key
	 * still throws NullPointerException, because ConcurrentHashMap rejects null keys.
	 */
	public static SRPeriod get(String key) {
		SRPeriod period=periods.get(key);
		if(period==null) return NONE;
		return period;
	}
	
	/**
	 * Returns a fresh ArrayList snapshot whose order follows the map's hash iteration, not
	 * declaration order; each key appears once, so CPU, MEMORY and SWAP add one element.
	 */
	public static ArrayList<SRPeriod> list(){
		ArrayList<SRPeriod> list=new ArrayList<SRPeriod>();
		for (Map.Entry<String,SRPeriod> entry : periods.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}
	
	/**
	 * put overwrites on an equal key, so the last item with a key wins; in init() the only items
	 * that share a key are the same object.
	 */
	private static void add(SRPeriod...items) {
		for (SRPeriod srPeriod : items) {
			periods.put(srPeriod.key,srPeriod);
		}
	}
}
