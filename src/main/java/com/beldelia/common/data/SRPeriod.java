/*
 * Pairs a parameter key with an interval in milliseconds, keeping the constructor's interval in
 * defaultTime while the volatile time may change later.
 */
package com.beldelia.common.data;

public class SRPeriod {

	//values in ms
	public volatile long time=0;
	public volatile String key="";
	public long defaultTime=0;
	
	public SRPeriod(String key,long time){
		this.key=key;
		this.time=time;
		this.defaultTime=time;
	}
	@Override
	public String toString() {
		return ""+time;
	}
}
