package com.beldelia.probe.viewer;

import com.beldelia.common.database.DatabaseSQLite;
import com.beldelia.common.database.LogDBUpdater;
import com.beldelia.common.database.QueryResult;
import com.beldelia.common.database.SRLogEntry;
import com.beldelia.common.language.T;
import com.beldelia.common.utils.Time;
import com.beldelia.common.utils.Utils;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * The Probe Viewer's start. It reads the probe's data/logs.db in the same folder: new srl_logs
 * rows go to the window once a second, and srl_signal tells whether the probe is running.
 */
public class ProbeViewer implements Runnable {
	/**
	 * The default server port, shown until config.ini is read.
	 */
	public int port = 8300;
	private GUIMain gui;
	private DatabaseSQLite db;
	private long lastID = 0;

	public ProbeViewer() {
		// The folder has to exist before the database file can be opened in it.
		new File("data").mkdirs();
		db = new DatabaseSQLite("data/logs.db");
		db.connect();
		// This sets up the log tables when they are missing, so the polling queries work on a
		// fresh folder.
		new LogDBUpdater(db);
		// The window opens with the last hundred lines; the rest come as the probe writes them.
		lastID = db.selectID("select max(id) from srl_logs") - 100;
		gui = new GUIMain(this);
		// The thread starts after the window exists, because the first pass already writes to it.
		new Thread(this, "BeldeLia-ProbeViewer").start();
	}

	@Override
	public void run() {
		while (true) {
			readLogs();
			readSignal();
			Utils.sleep(Time.MS_SECONDS);
		}
	}

	private void readLogs() {
		// At most 500 rows a pass; a longer backlog drains over several one-second passes.
		QueryResult result = db.select("select id,tm,type,msg from srl_logs where id>? order by id limit 500", lastID);
		while (result.next()) {
			// lastID follows the id order, so the next pass starts just after the last row shown.
			lastID = result.getLong("id");
			gui.log(new SRLogEntry(result.getByte("type"), result.getLong("tm"), result.getString("msg")));
		}
		result.close();
	}

	/**
	 * The probe writes its signal every five seconds, so an older one means it has stopped.
	 */
	private void readSignal() {
		QueryResult result = db.select("select tm,status from srl_signal");
		// A missing row counts as not running, as does a signal 20 seconds old or more.
		boolean running = result.next() && System.currentTimeMillis() - result.getLong("tm") < Time.MS_SECONDS_20;
		// The status is read before close; only the running case has a row to read it from.
		String status = running ? result.getString("status") : T.t("Probe is not running");
		result.close();
		// This runs on the polling thread, so the window update is handed to the Swing thread.
		SwingUtilities.invokeLater(() -> gui.status(status, running));
	}

	public static void main(String[] args) {
		new ProbeViewer();
	}
}
