/*
 * Runs external commands through ProcessBuilder and reports the outcome as a CallResult, where
 * exit code 0 means success. execute waits for the process while discarding its output.
 * executeWithResponse collects standard output and standard error through the private output
 * helper and returns them together. No exception escapes; each one becomes an error result.
 */
package com.beldelia.common.app;

import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.CompletableFuture;

public class WindowsCommandExecuter {

	public static CallResult execute(String... command) {
		try {
			// The output is discarded, so no full pipe can hold the process up.
			ProcessBuilder pb = new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD);
			Process process = pb.start();
			int exitCode = process.waitFor();
			if (exitCode != 0)
				return CallResult.error("WindowsCommandExecuter Error:" + String.join(" ", command) + " ExitCode:" + exitCode);
			return CallResult.success();
		} catch (Exception e) {
			return CallResult.error("WindowsCommandExecuter Error:" + e.getMessage());
		}
	}

	/**
	 * Returns stdout followed by stderr as one string, e.g. out "ok" and err "warn" give "okwarn";
	 * a nonzero exit yields an error whose message starts with "Code:" and the exit code.
	 */
	public static CallResult executeWithResponse(String... command) {

		if (command == null || command.length < 1)
			return CallResult.error("WindowsCommandExecuter Command is null");

		String cmd = String.join(" ", command);

		try {
			ProcessBuilder pb = new ProcessBuilder(command);
			Process process = pb.start();
			// Standard error is read beside standard output, so neither pipe fills up while the
			// process runs.
			CompletableFuture<String> errors = CompletableFuture.supplyAsync(() -> output(process, true));
			String resposne = output(process, false) + errors.get();
			int exitCode = process.waitFor();

			if (exitCode == 0) {
				Debugger.print("WindowsCommandExecuter Success:" + cmd + " >>>" + resposne);
				return CallResult.success(resposne);
			} else {
				Debugger.error("WindowsCommandExecuter Error  Code:" + exitCode + "  > " + cmd + " >>>" + resposne);
				return CallResult.error("Code:" + exitCode + " " + resposne);
			}
		} catch (Exception e) {
			return CallResult.error("WindowsCommandExecuter Error:" + cmd + " >>>" + e.getMessage());
		}
	}

	/**
	 * Reads the chosen stream to its end and joins the lines with no separator, so line breaks are
	 * lost; a read failure returns the exception message as if it were output.
	 */
	private static String output(Process proc, boolean isError) {
		try {
			InputStream is;
			if (isError)
				is = proc.getErrorStream();
			else
				is = proc.getInputStream();

			StringBuilder sb = new StringBuilder();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			return e.getMessage();
		}
	}

}
