/*
 * Callback receiving the SREvent that reports a finished operation.
 */
package com.beldelia.common.event;

public interface SREventListener
{

	public void completed(SREvent event);
}
