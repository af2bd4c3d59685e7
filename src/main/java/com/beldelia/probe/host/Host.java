package com.beldelia.probe.host;

/**
 * The host the probe runs on; its alerts carry this id.
 */
public class Host {
	/**
	 * Starts at 0, so alerts built before it is set carry host id 0.
	 */
	public int id = 0;
}
