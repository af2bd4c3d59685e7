/*
 * Loads the probe's server settings from a properties file and writes changed ones back. read
 * rebuilds the Properties object and copies host, port and language into the fields only after
 * they pass checks. setHost edits those loaded properties and saves them all, so keys read earlier
 * stay in the file.
 */
package com.beldelia.probe;

import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.SRCloser;
import com.beldelia.common.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ProbeConfiguration {
	public String language = "en";
	public String host = "";
	public int port = 0;
	public Properties properties;
	public boolean error = false;
	public String errorMessage = "";
	
	public String fileName = "";
	
	
	public ProbeConfiguration(String fileName) {
		this.fileName = fileName;
		properties = new Properties();
	}
	
	
	public CallResult read() {
		// Seeding "language" first lets a file without that key keep the current value, because
		// load only overrides keys it finds.
		properties = new Properties();
		properties.setProperty("language", language);
		
		FileInputStream ins = null;
		
		try {
			ins = new FileInputStream(fileName);
			properties.load(ins);
		
			// A missing server.host or server.port makes trim throw, and the catch returns that as
			// an error result.
			String host = properties.getProperty("server.host").trim();
			int port = Utils.toInt( properties.getProperty("server.port").trim());

			String language = properties.getProperty("language");
			if ("en".equals(language) || "tr".equals(language))
				this.language = language;

			properties.setProperty("language", this.language);
			
			// When the values are rejected, the earlier host and port fields stay as they were.
			if (host.length() < 2 || port < 1) {
				return CallResult.error("Host or port is not valid in " + fileName);
			}
			
			this.host = host; this.port = port;
		
		} catch (Exception e) {
			return CallResult.error(fileName + "not found:" + e.getMessage());
		} finally {
			SRCloser.close(ins);
		}
		
		return CallResult.success();
	}
	
	public CallResult setHost (String host, int port) {
		properties.setProperty("server.host", host);
		properties.setProperty("server.port", "" + port);
		this.host = host; this.port = port;
		
		return save();
	}
	
	private CallResult save() {
		try (FileOutputStream outs = new FileOutputStream(fileName)) {
			properties.store(outs, null);
			return CallResult.success();
		} catch (Exception e) {
			return CallResult.error(e.getMessage());
		}
	}
}
