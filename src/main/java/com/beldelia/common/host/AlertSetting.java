/*
 * Holds thresholds for one monitored item at four levels, 1 info to 4 fatal, with defaults,
 * delivery flags and a check period. A negative threshold switches its level off. getType maps a
 * measured value to the highest level whose threshold it reaches, and getTypeReverse does the same
 * for values that alert by falling to or below a threshold. init() must run after the thresholds
 * change, because it caches maxType, min and max, which anyAlert reads.
 */
package com.beldelia.common.host;

import com.beldelia.common.data.Periods;
import com.beldelia.common.data.SRPeriod;
import com.beldelia.common.utils.Time;
import com.beldelia.common.utils.Utils;

public class AlertSetting {
	public long id = 0;
	public long hostID = 0;
	
	public volatile long info = 0;
	public volatile long warning = 0;
	public volatile long critical = 0;
	public volatile long fatal = 0;
	
	public long defaultInfo = 0;
	public long defaultWarning = 0;
	public long defaultCritical = 0;
	public long defaultFatal = 0;
	
	public String group = "";
	public long itemID = 0;
	public String itemType = "";
	public String itemKey = "";
	private String type = "";
	public int code = 0;
	public String name = "";
	
	public volatile boolean sendSMS = true;
	public volatile boolean sendCall = true;
	public volatile boolean sendMail = true;
	
	public volatile long value = 0;

	public volatile byte maxType = 1;
	public boolean inited = false;
	private volatile long min = 0;
	private volatile long max = 0;
	public boolean wait = false;
	public byte level = 1;
	
	public SRPeriod period = Periods.NONE;
	public long timeout = Time.MS_MINUTE;
	
	/**
	 * Joins host id, item type, item id, item key and code with underscores into one lookup key.
	 */
	public String hash() {
		return hostID + "_" + itemType + "_"+itemID + "_"+itemKey + "_"+code;
	}
	
	// 1 = info, 2 = warning, 3 = critical, 4 = fatal
	public long get(byte type) {
		switch(type) {
			case 1:		return info;
			case 2:		return warning;
			case 3:		return critical;
			case 4:		return fatal;
		}
		return 0;
	}
	
	/**
	 * max below zero means every threshold is negative and switched off; otherwise the value must
	 * be strictly above the smallest non-negative threshold. Example: info 50, warning 80,
	 * critical -1, fatal 95 gives min 50, so 60 alerts but 50 does not.
	 */
	public boolean anyAlert(double value) {
		if (max<0)
			return false;
		return (value>min);
	}
	
	/**
	 * Levels are tried from fatal down. Example: info 50, warning 80, critical 90, fatal -1 and
	 * value 85: fatal is skipped, 85 is below 90, 85 reaches 80, so the result is 2.
	 */
	public byte getType(long value) {
		if (fatal>-1 && value>=fatal)			return 4;
		if (critical>-1 && value>=critical)		return 3;
		if (warning>-1 && value>=warning)		return 2;
		if (info>-1 && value>=info)				return 1;
		return 0;
	}
	
	public byte getTypeReverse(long value) {
		if (fatal>-1 && value<=fatal)			return 4;
		if (critical>-1 && value<=critical)		return 3;
		if (warning>-1 && value<=warning)		return 2;
		if (info>-1 && value<=info)				return 1;
		return 0;
	}
	
	public boolean allIgnored() {
		return (fatal<0 && critical<0 && warning<0 && info<0);
	}
	
	/**
	 * maxType is the highest level with a threshold above zero, so a threshold of 0 is treated as
	 * unset here even though getType treats it as reachable; with none set it falls back to 1.
	 */
	public void init() {
		if (fatal>0) 				maxType = 4;
		else if (critical>0)		maxType = 3;
		else if (warning>0)			maxType = 2;
		else 						maxType = 1;	
		this.inited = true;
		min = minLong(info, warning, critical, fatal);
		max = Utils.maxLong(info, warning, critical, fatal);
	}
	
	// smallest non-negative value, negative thresholds are ignored
	private long minLong(long... values) {
		// If every value is negative the result stays Long.MAX_VALUE.
		long min = Long.MAX_VALUE;
		for(long v: values) {
			if (v<0)
				continue;
			if (v<min) min = v;
		}
		return min;
	}
	
	public String toString() {
		return "AlertSetting["+code+"] I:"+info + " W:" + warning + " C:"+critical + " F:"+fatal + " MaxType:"+maxType + " Name:"+this.name;
	}

	/**
	 * wait is true only for the exact text "wait"; a null type throws a NullPointerException.
	 */
	public void setType(String type) {
		this.type = type;
		this.wait = type.equals("wait");
	}
	
	public String getType() {
		return type;
	}	
}
