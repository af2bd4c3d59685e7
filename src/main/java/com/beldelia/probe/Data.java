package com.beldelia.probe;

/**
 * What the probe learned of its own host when it said hello.
 */
public class Data {
	/**
	 * Set by ServerConnector.sendHello after a successful local host lookup; empty until then.
	 */
	public static volatile String hostName = "";
	public static volatile String ip = "";
}
