/*
 * Carries an error flag and message; the factories build an error, a success with a message, or a
 * plain success whose message is empty.
 */
package com.beldelia.common.event;

public class SREvent
{

	public boolean error = false;
	public String message = "";


	public static SREvent error(String message)
	{



		SREvent event = new SREvent();
		event.error = true;
		event.message = message;
		return event;
	}

	public static SREvent success(String message)
	{

		SREvent event = new SREvent();
		event.message = message;
		return event;
	}

	public static SREvent success()
	{

		return new SREvent();
	}
}
