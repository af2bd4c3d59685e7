package com.beldelia.common.data;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of polling intervals, all in milliseconds, looked up by their parameter key.
 */
public class Periods {

	public static SRPeriod HOST_PING=new SRPeriod("param-period-host-ping",30000);
	public static SRPeriod UNKNOWN=new SRPeriod("param-period-unknown",3600000);
	public static SRPeriod NONE=new SRPeriod("param-period-none",3600000);
	public static SRPeriod SAP_RUNTIME_ERROR_CHECK=new SRPeriod("param-period-sap-runtime-error-check",30000);
	public static SRPeriod SCHEDULED_TASK =new SRPeriod("param-period-scheduled-task",30000);
	public static SRPeriod DISK=new SRPeriod("param-period-disk",60000);
	/**
	 * 1000*60*60*24 = 86,400,000 ms, one day; int arithmetic, which stays below the int limit
	 * here.
	 */
	public static SRPeriod OS_LIFETIME=new SRPeriod("param-period-os-lifetime",1000*60*60*24);
	public static SRPeriod CPU=new SRPeriod("param-period-cpu", 30000);  
	public static SRPeriod MAINTENANCE=new SRPeriod("param-period-maintenance", 60000);  
	/**
	 * MEMORY and SWAP are the same object as CPU, so changing one interval changes all three.
	 */
	public static SRPeriod MEMORY=CPU;
	public static SRPeriod SWAP=CPU;
	public static SRPeriod CHECK_PROBE_CONNECTION =new SRPeriod("param-period-check-probe-connection",30000);  
	public static SRPeriod SAP_WORKPROCESS_TABLE_CHECK =new SRPeriod("param-period-sap-wp-table-check",30000);
	public static SRPeriod SAP_PROCESS_CHECK =new SRPeriod("param-period-sap-process-check",30000); 
	public static SRPeriod DB_STATUS_CHECK =new SRPeriod("param-period-db-status-check",30000);  
	public static SRPeriod DB_CONNECTION_CHECK =new SRPeriod("param-period-db-connection-check",30000); 
	public static SRPeriod DB_LICENSE_CHECK =new SRPeriod("param-period-db-license-check",24*60*60*1000); 
	public static SRPeriod DB_USAGE_CHECK=new SRPeriod("param-period-db-usage-check",5*60*1000); 
	public static SRPeriod DB_CPU_MEMORY_CHECK=new SRPeriod("param-period-db-cpu-memory-check",1*60*1000); 
	public static SRPeriod DB_ALERT_CHECK=new SRPeriod("param-period-db-alert-check",5*60*1000); 
	public static SRPeriod DB_PORT_CHECK=new SRPeriod("param-period-db-port-check",30000); 
	public static SRPeriod HOST_PORT_SCAN=new SRPeriod("param-period-host-port-scan",60000);
	public static SRPeriod VCENTER_ALARM_CHEK=new SRPeriod("param-period-vcenter-alarm-check",60000);
	public static SRPeriod VCENTER_HOST_DISCOVERY=new SRPeriod("param-period-vcenter-host-discovery",300000);
	public static SRPeriod VCENTER_UPDATE_HOST_VALUES=new SRPeriod("param-period-vcenter-update-host-values",300000);
	public static SRPeriod DISK_WRITE_CHECK=new SRPeriod("param-period-disk-write-check",300000);
	public static SRPeriod CHECK_SERVICE=new SRPeriod("param-period-service-check",300000);
	public static SRPeriod CHECK_LATEST_VERSION=new SRPeriod("param-period-check-latest-beldelia-version",60000);
	public static SRPeriod CHECK_SAP_RFC_CONNECTION=new SRPeriod("param-period-check-sap-rfc-connection",60000);
	/**
	 * CHECK_SAP_SYSTEM_REPORTS and BELDELIA_LICENSE_CHECK are likewise left out of init.
	 */
	public static SRPeriod CHECK_SAP_SYSTEM_REPORTS=new SRPeriod("param-period-check-sap-system-reports",1000*60*60*5);
	public static SRPeriod CHECK_RFC_SDF_MON=new SRPeriod("param-period-check-rfc-sdf-mon",1000*60*60*1);
	public static SRPeriod SAP_SM37_BACKGROUND_JOBS=new SRPeriod("param-period-check-sap-jobs",60000);
	public static SRPeriod SAP_SM37_STORE_JOBS=new SRPeriod("param-period-sap-store-jobs",60000);
	public static SRPeriod SAP_SM37_CANCELLED_JOB_ALERT_CONTROL=new SRPeriod("param-period-cancelled-sap-jobs",60000);
	public static SRPeriod SAP_ICM_CONTROL=new SRPeriod("param-period-sap-icm-control",60000);
	public static SRPeriod SAP_MAIL_ERROR_CHECK=new SRPeriod("param-period-sap-mail-error-control",60000); 
	public static SRPeriod SAP_UPDATE_ERROR_CHECK=new SRPeriod("param-period-sap-update-error-control",60000); 
	public static SRPeriod SAP_REMOVE_OLD_JOB_LOGS_FROM_BELDELIA_DATABASE=new SRPeriod("param-period-remove-old-job-logs",1000*60*60*24*1);
	public static SRPeriod SAP_TABLE_LOCK_COUNT=new SRPeriod("param-period-sap-table-lock-count",60000);
	public static SRPeriod SAP_TABLE_LOCK_DATE=new SRPeriod("param-period-sap-table-lock-date",60000);
	public static SRPeriod BELDELIA_LICENSE_CHECK=new SRPeriod("param-period-beldelia-license-check",1000*60*60*5);
	public static SRPeriod SAP_SOST_WAIT_CHECK=new SRPeriod("param-period-sap-sost-waiting",60000);
	public static SRPeriod SAP_WORKLOAD_DATA_COLLECTOR=new SRPeriod("param-period-sap-workload-collector",1000*60*60);
	/**
	 * Built here but not passed to add in init, so get with its key returns NONE.
	 */
	public static SRPeriod SAP_RFC_DESTINATION_CHECKER_UPDATE=new SRPeriod("param-period-sap-rfc-destination-checker-update",1000*60*60);
	public static SRPeriod SAP_RFC_DESTINATION_CHECKER_CHECK=new SRPeriod("param-period-sap-rfc-destination-checker-check",60*1000);
	public static SRPeriod SAP_STRUST_CHECK=new SRPeriod("param-period-sap-strust-check",60*1000);
	public static SRPeriod SAP_CHECK_SYSTEM_MESSAGES=new SRPeriod("param-period-sap-check-system-messages",60*1000*5);
	public static SRPeriod SAP_BUFFER_HITRATIO=new SRPeriod("param-period-sap-check-buffer-hit-ratio",60*1000);
	public static SRPeriod SAP_INACTIVE_USERS=new SRPeriod("param-period-sap-check-inactive_users",60*1000*60*24); // 24 hrs
	public static SRPeriod SAP_TRUSTED_SYSTEMS=new SRPeriod("param-period-sap-check-trusted-systems",60*1000);
	public static SRPeriod SAP_SYSTEM_PARAMETERS=new SRPeriod("param-period-sap-system-parameters",60*1000*10);
	public static SRPeriod SAP_CCMS_ST06=new SRPeriod("param-period-sap-check-ccms-st06",1000*10);
	

	/**
	 * Filled only by init; before init runs every get returns NONE.
	 */
	public static ConcurrentHashMap<String, SRPeriod> periods=new ConcurrentHashMap<String, SRPeriod>();
	
	/**
	 * Registers each period under its key; a repeated key overwrites the earlier entry.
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
	 * Unknown or unregistered keys fall back to NONE (one hour) instead of null, so callers never
	 * need a null check.
	 */
	public static SRPeriod get(String key) {
		SRPeriod period=periods.get(key);
		if(period==null) return NONE;
		return period;
	}
	
	/**
	 * Returns a fresh list in no fixed order, since the map is a hash map; aliases such as MEMORY
	 * and CPU appear once because they share a key.
	 */
	public static ArrayList<SRPeriod> list(){
		ArrayList<SRPeriod> list=new ArrayList<SRPeriod>();
		for (Map.Entry<String,SRPeriod> entry : periods.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}
	
	/**
	 * Puts each item by its key, replacing any period already stored under that key.
	 */
	private static void add(SRPeriod...items) {
		for (SRPeriod srPeriod : items) {
			periods.put(srPeriod.key,srPeriod);
		}
	}
}
