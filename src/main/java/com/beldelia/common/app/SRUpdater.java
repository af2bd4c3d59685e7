/*
 * Fetches the latest updater jar into the working directory and, as a separate thread, runs a
 * platform update script with the download host as its argument. check downloads the jar
 * synchronously and reports success only if the file exists afterwards. update starts the thread,
 * whose run waits, then launches a batch file on Windows or a shell script elsewhere. Script
 * output goes to files under logs, and errors are logged or returned as CallResults instead of
 * thrown.
 */
package com.beldelia.common.app;

import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.SRCloser;
import com.beldelia.common.utils.Time;
import com.beldelia.common.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SRUpdater extends Thread {
	protected SRApp app;
	private String host = "downloads.example";

	/**
	 * A null or empty host keeps the default.
	 */
	public SRUpdater(SRApp app, String host) {
		this.app = app;
		this.setName("BeldeLia-SRUpdater " + app.name);
		if (host != null && !host.isEmpty()) {
			this.host = host;
		}
	}

	public CallResult check() {
		Debugger.log("SRUpdater.Checking... CurrentVersion:" + app.version);
		try {

			CallResult res = downloadUpdater();
			if (res.error)
				return res;
		} catch (Exception e) {
			return CallResult.error(e.getMessage());
		}
		return CallResult.success();
	}

	/**
	 * A Thread can be started only once, so a second call gets IllegalThreadStateException and
	 * returns it as an error result.
	 */
	public synchronized CallResult update() {
		Debugger.log("SRUpdater.update");
		try {
			this.start();
		} catch (Exception e) {
			return CallResult.error(e.getMessage());
		}
		return CallResult.success();
	}

	private CallResult downloadUpdater() {
		// Only the default host is fetched over HTTPS; any other host is used with plain HTTP.
		String protocol = "http";
		if (host.equals("downloads.example"))
			protocol = "https";

		CallResult fileRes = downloadFile(protocol + "://" + host + "/files/downloads/updater/latest/Updater.jar", "Updater.jar");

		if (fileRes.error)
			return fileRes;

		File updaterFile = new File("Updater.jar");
		if (updaterFile.exists() == false)
			return CallResult.error("Updater doesn't exist");

		return CallResult.success();
	}

	private CallResult downloadFile(String URL, String filename) {
		// The timestamp query makes each request URL distinct, so a cached copy of an older jar is
		// not served.
		URL += "?v=" + System.currentTimeMillis();
		Debugger.log("Downloading:" + URL);
		// The download goes to a "_temp" file first, so the existing file is replaced only after a
		// non-empty download finishes.
		String temp = filename + "_temp";
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		try {
			URL url = new URL(URL);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.addRequestProperty("User-Agent", "Mozilla/4.0");
			con.setReadTimeout(30000);
			con.setConnectTimeout(30000);
			in = new BufferedInputStream(con.getInputStream());
			fout = new FileOutputStream(temp);

			final byte[] data = new byte[1024];
			int count;
			long totalRead = 0;
			while ((count = in.read(data, 0, 1024)) != -1) {
				fout.write(data, 0, count);
				totalRead += count;
			}

			if (totalRead < 1)
				return CallResult.error("Cannot download file:" + filename);

			File targetFile = new File(temp);
			if (!targetFile.isFile() || !targetFile.exists())
				return CallResult.error("File Does not exist:" + temp);

			// Both streams are closed before the move so the temp file is fully written and no
			// longer held open.
			SRCloser.close(in);
			SRCloser.close(fout);

			File dst = new File(filename);

			Files.move(targetFile.toPath(), dst.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

			Debugger.log("Downloaded:" + filename);

			return CallResult.success();
		} catch (Exception e) {
			return CallResult.error(e.getMessage());
		} finally {
			SRCloser.close(in);
			SRCloser.close(fout);
		}
	}

	public void run() {
		Utils.sleep(Time.MS_SECONDS);

		Debugger.log("Updating... Current Version:" + app.version);

		if (Utils.isWindows())
			this.command("BeldeLiaProbeUpdate.bat", false, host);
		else
			this.command("autoupdatestart.sh", true, host);
	}

	/**
	 * With fullPath the script is given as an absolute path inside the working directory;
	 * otherwise the bare name is resolved by the system. The extra params follow the script name
	 * as arguments.
	 */
	private void command(String filename, boolean fullPath, String... params) {
		Debugger.print("SRUpdater.command:" + filename);
		try {

			String workingDirectory = java.nio.file.Path.of("").toAbsolutePath().toString();

			File dir = new File(workingDirectory);

			Debugger.log("Updater Started:" + workingDirectory);

			List<String> commandList = new ArrayList<String>();
			if (fullPath)
				commandList.add(workingDirectory + File.separator + filename);
			else
				commandList.add(filename);

			for (String extra : params)
				commandList.add(extra);

			ProcessBuilder p = new ProcessBuilder(commandList);
			// Runs in the current working directory, with stdout and stderr written to files under
			// logs.
			p.directory(dir);
			p.redirectError(new File("logs/updateerror.txt"));
			p.redirectOutput(new File("logs/updatelog.txt"));

			Process proc = p.start();
			Debugger.print("PID:" + proc.pid());
			Debugger.print("IsAlive:" + proc.isAlive());
			int exitCode = proc.waitFor();

			Debugger.log("Update script called:" + exitCode);

			String s_out = loadStream(proc.getInputStream());
			String s_error = loadStream(proc.getErrorStream());

			Debugger.log("\nStandard Output:\n");
			Debugger.log(s_out);
			Debugger.log("\nStandard Error:\n");
			Debugger.log(s_error);
		} catch (Exception e) {
			Debugger.log(e.getMessage());
		}
	}

	/**
	 * Joins the stream's lines with "\n"; a read error returns a message in place of the text.
	 */
	private String loadStream(InputStream s) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(s));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
				sb.append(line).append("\n");
			return sb.toString();
		} catch (Exception e) {
			return "Cannot read stream " + e.getMessage();
		}
	}

}
