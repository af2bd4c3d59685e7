package com.beldelia.probe;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * One "id|command|data" message from the server; json is the data parsed, or null when the data
 * is not JSON. The answer goes back under the same id.
 */
public class Request {
	/**
	 * Stays 0 for messages the probe starts itself, such as hello.
	 */
	public long id = 0;
	public String command = "";
	public String data = "";
	public JsonNode json = null;
	public String response = "";
	/**
	 * True makes send use a 4-byte length, lifting writeUTF's 65535-byte limit.
	 */
	public boolean big = false;
}
