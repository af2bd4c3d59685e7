/*
 * Holds one log record: a message, its time and a type byte, INFO 0 or ERROR 1, plus numeric ids
 * and names that tie it to other records.
 */
package com.beldelia.common.database;

public class SRLogEntry {
	
	public static final byte INFO = 0;
	public static final byte ERROR = 1;
	
	public long time = 0;
	public String message = "";
	public byte type = INFO;
	public long id = 0;
	public long sid;
	public String scode; 
	public long hid;
	public String hostName;
	public long iid;
	public String instanceName;
	
	public SRLogEntry() {	}
	
	public SRLogEntry(byte type, long time, String message) {
		this.type = type;
		this.time = time;
		this.message = message;
	}
}
