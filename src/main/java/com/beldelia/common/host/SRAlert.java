/*
 * Holds one alert for a host, system, instance or database: its message, severity type,
 * notification times and flags, and the AlertSetting it came from. It carries two hashes: hash
 * includes the type and trace file, while messageHash leaves them out, so alerts that differ only
 * in severity share a messageHash. Activation fills status.hash with the messageHash unless a hash
 * is given. clone copies an alert under another type and recomputes both hashes. active() needs a
 * non-null setting, because it measures lastActivity against the setting's period.
 */
package com.beldelia.common.host;

import com.beldelia.common.utils.Time;
import com.beldelia.common.utils.Utils;

import java.util.HashMap;

public class SRAlert {
	public long id = 0;
	public byte type = 0;
	public byte availabilityType = 0;
	public long itemID = 0;
	
	public String message = "";
	public String details = "";
	
	public long createTime = 0;
	public long eventTime = 0;
	public long statusChangeTime = 0;

	public int SID = 0;
	public String scode = "";
	public String instanceNr = "";
	
	public int hostID = 0;
	public String hostName = "";
	public String hostIP = "";
	public int port = 0;
	public long instanceID = 0;
	
	public String exceptionMessage = "";
	public String stackTrace = "";
	
	public SRAlertStatus status = new SRAlertStatus();
	public String traceFile = "";
	
	public long mailSent = 0;
	public long mailCreated = 0;
	public long smsSent = 0;
	public long callSent = 0;
	
	public int dbID = 0;
	public String dbName = "";

	public long notified = 0;
	
	public String hash = "";
	public String messageHash = "";
	
	public long ignored = 0;
	public long ignoreDuration = Time.MS_WEEK;
	public String info = "";
	
	public volatile boolean fromProbe = false;
	public volatile boolean sentToServer = false;
	
	public int code = 0;
	public boolean maintenance = false;

	public volatile boolean sendMail = true;
	public volatile boolean sendSMS = true;
	public volatile boolean sendCall = true;

	public long lastActivity = 0;
	public AlertSetting setting= null;
	
	public long updated = 0;
	public HashMap<Long, Long> gids = new HashMap<>();
	
	/**
	 * createTime and eventTime start equal; both hashes stay empty until setType or hash() runs.
	 */
	public SRAlert(int code, AlertSetting alertSetting) {
		this.code = code;
		this.setting = alertSetting;
		createTime = System.currentTimeMillis();
		eventTime = createTime;
	}
	
	/**
	 * If the alert has no status hash yet, hash() is run only when messageHash is still empty,
	 * which also refreshes hash, and the messageHash becomes the status hash.
	 */
	public SRAlert activate() {
		if (status.hash.isEmpty()) {
			if (messageHash.isEmpty()) hash();
			status.hash = messageHash;
		}
		status.active = true;
		return this;
	}
	
	/**
	 * The given hash is stored as is, so null or blank values replace an existing one.
	 */
	public SRAlert activate(String hash) {
		status.hash = hash;
		status.active = true;
		return this;
	}
	
	public boolean active() {
		if (!status.active) return false;
		// inactive once no activity was seen for one period plus a 90 second grace time
		boolean notRunning = lastActivity < System.currentTimeMillis() - (setting.period.time + Time.MS_MINUTE + Time.MS_SECONDS_30);
		// Example: with a period of 300000 ms the alert stays active while its last activity is
		// within the last 390000 ms.
		if (notRunning) return false;
		return true;
	}
	
	public boolean error() {
		// Only type values of 2 and above count as errors.
		return type>1;
	}
	
	public String toString() {
		return "ALERT:" + SRAlertType.name(type) + " "+this.SID + " " + this.hostName + " ["+this.instanceNr +"]" + " "+this.message + " " + this.details; 
	}
	
	/**
	 * Copies most fields, but id, ignored, ignoreDuration, updated and sentToServer keep their
	 * defaults, and both hashes come from setType. The gids map is shared rather than copied, so
	 * changes through either alert show in both. status is a fresh object that gets only the hash
	 * and the active flag.
	 */
	public SRAlert clone(byte t) {
		SRAlert al = new SRAlert(this.code, this.setting);
		al.availabilityType = this.availabilityType;
		al.createTime = this.createTime;
		al.callSent = this.callSent;
		al.dbID = this.dbID;
		al.dbName = this.dbName;
		al.details = this.details;
		al.eventTime = this.eventTime;
		al.exceptionMessage = this.exceptionMessage;
		al.fromProbe = this.fromProbe;
		al.hostID = this.hostID;
		al.hostIP = this.hostIP;
		al.hostName = this.hostName;
		al.info = this.info;
		al.instanceID = this.instanceID;
		al.instanceNr = this.instanceNr;
		al.itemID = this.itemID;
		al.lastActivity = this.lastActivity;
		al.mailCreated = this.mailCreated;
		al.mailSent = this.mailSent;
		al.message = this.message;
		al.notified = this.notified;
		al.port = this.port;
		al.scode = this.scode;
		al.sendCall = this.sendCall;
		al.sendMail = this.sendMail;
		al.sendSMS = this.sendSMS;
		al.SID = this.SID;
		al.stackTrace = this.stackTrace;
		al.status.setHash(this.status.hash);
		al.status.active = this.status.active;
		al.gids = this.gids;
		al.statusChangeTime = this.statusChangeTime;
		al.traceFile = this.traceFile;
		al.maintenance = this.maintenance;
		al.setType(t);
		return al;
	}
	
	public String typeHash(byte t) {
		// A throwaway clone gives the hash this alert would have under type t without changing
		// this alert.
		return clone(t).hash;
	}
	
	public String typeName() {
		return SRAlertType.name(type);
	}
	
	public void setType(byte t) {
		type = t;
		hash();
	}
	
	public void hash() {
		// Operands are joined as text, from the empty string on, so the order of fields changes
		// the hash.
		hash = Utils.hash("" + type + SID + instanceNr + message + details + traceFile + instanceID + dbID + hostID + port + code);
		messageHash();
	}
	
	public String messageHash() {
		// type and traceFile are left out, so changing the severity keeps this hash.
		messageHash = Utils.hash(SID + instanceNr + message + details + instanceID + dbID + hostID + port + code);
		return messageHash;
	}
	
	/**
	 * Returns the milliseconds left of the ignore window: 0 when the alert is not ignored or has
	 * no duration, negative once the window has passed. Example: ignored at T with a one-week
	 * duration, checked at T plus eight days, gives minus one day.
	 */
	public long ignoreRemaining() {
		if (ignored<1) return 0;
		if (ignoreDuration<1) return 0;
		return (ignored + ignoreDuration - System.currentTimeMillis());
	}
	
	public boolean ignoreEnded() {
		// A not-ignored alert returns 0 from ignoreRemaining, so it reports false here.
		if (this.ignoreRemaining()<0)
			return true;
		return false;
	}

	/**
	 * Fills a blank status hash from messageHash alone, leaving hash unchanged.
	 */
	public String generateStatusHash() {
		if (status.hash.isBlank())
			status.hash = messageHash();
		return status.hash;
	}

	public String gids() {
		if (gids.isEmpty())
			return "";
		// Only the keys are joined; the map values play no part here.
		return Utils.join(",", gids.keySet());
	}
	
	/**
	 * Adds to the existing keys without clearing them and skips entries that Utils.toLong turns
	 * into values below 1; each new key gets 0 as its value.
	 */
	public void setGIDs(String gids) {
		if (gids==null || gids.isBlank())
			return;
		String[] split = gids.split(",");
		for(String gid: split) {
			long l = Utils.toLong(gid);
			if (l<1l) continue;
			this.gids.put(l, 0l);
		}
	}

	/**
	 * SID wins over hostID; with neither above zero every such alert falls into the group "-".
	 */
	public String groupKey() {
		if (SID>0)
			return "s_" + SID;
		if (hostID > 0)
			return "h_"+hostID;
		return "-";			
	}
	
	public String lastActivityDate() {
		return Utils.date(lastActivity);
	}
	
}
