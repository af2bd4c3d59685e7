/*
 * Tracks whether an alert is active under a hash, with start and last-check times. A null or blank
 * hash never matches, so equals(String) is true only when both sides hold the same text; it
 * overloads Object.equals and does not override it.
 */
package com.beldelia.common.host;

public class SRAlertStatus {
	public String hash = "";
	public volatile boolean active = false;
	public volatile boolean check = false;
	public int code = 0;
	public AlertSetting as = null;
	
	public volatile long start = 0;
	public volatile long lastCheck = 0;
	
	public boolean check() {
		return (hash != null && !hash.isBlank());
	}
	
	public void setHash(String hash) {
		if (hash==null) hash = "";
		this.hash = hash;
	}
	
	public boolean equals(String hash) {
		if (this.hash == null || this.hash.isBlank()) return false;
		if (hash == null || hash.isBlank()) return false;
		return this.hash.equals(hash);
	}

}
