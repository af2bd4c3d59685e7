package com.beldelia.probe;

import com.beldelia.common.app.SRApp;
import com.beldelia.common.data.Periods;
import com.beldelia.common.utils.SRLogger;
import com.beldelia.probe.host.Alerts;
import com.beldelia.probe.host.Host;

import java.io.File;

/**
 * The Probe's start. It works in the current folder: config.ini, logs/ and data/logs.db.
 */
public class ProbeManager extends SRApp {
	public ProbeConfiguration config = new ProbeConfiguration("config.ini");
	public SRLogger logger;
	public Host host = new Host();
	public Alerts alerts;
	private volatile ServerConnector connector;

	public ProbeManager() {
		name = "BeldeLia Probe";
		// mkdirs does nothing when a folder already exists.
		new File("logs").mkdirs();
		new File("data").mkdirs();
		logger = new SRLogger(this);
		Periods.init();
		// The result is not checked; ServerConnector reads the file again on every connect
		// attempt.
		config.read();
		alerts = new Alerts(host);
		// Built last because its threads start at once and reach logger, alerts and config through
		// main().
		connector = new ServerConnector(this, config);
	}

	/**
	 * SRLogger asks for this from its first pass, which can come before the connector exists.
	 */
	@Override
	public String status() {
		if (connector == null)
			return "Starting";
		String server = connector.getHost() + " : " + connector.getPort();
		if (connector.isConnected())
			return "Connected to " + server;
		return "Not connected to " + server;
	}

	public static void main(String[] args) {
		// main returns at once; the RequestManager thread, which is not a daemon, keeps the
		// process running.
		new ProbeManager();
	}
}
