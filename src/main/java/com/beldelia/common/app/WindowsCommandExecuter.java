package com.beldelia.common.app;

import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class WindowsCommandExecuter
{

	/**
	 * Runs the command and blocks until it exits; a non-zero exit code is reported as an error
	 * naming the command and the code. Its output is discarded, so no full pipe can hold it up.
	 */
	public static CallResult execute(String... command)
	{

		try
		{
			Process p = new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();

			int ex = p.waitFor();
			if (ex != 0)
			{
				return CallResult.error("WindowsCommandExecuter Error:" + String.join(" ", command) + " ExitCode:" + ex);
			}
			else
			{
				return CallResult.success();
			}
		}
		catch (Exception e)
		{
			return CallResult.error("WindowsCommandExecuter Error:" + e.getMessage());
		}
	}
	
	/**
	 * The wait is limited to timeOut milliseconds; a process still running then is killed, and the
	 * timeout ends up as an error.
	 */
	public static CallResult execute(long timeOut,String... command)
	{
		try
		{
			Process p = new ProcessBuilder(command).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();


			if (!p.waitFor(timeOut, TimeUnit.MILLISECONDS))
				p.destroyForcibly();
			

			int ex = p.exitValue();
			if (ex != 0)
			{
				return CallResult.error("WindowsCommandExecuter Error:" + String.join(" ", command) + " ExitCode:" + ex);
			}
			else
			{
				return CallResult.success();
			}
		}
		catch (Exception e)
		{
			return CallResult.error("WindowsCommandExecuter Error:" + e.getMessage());
		}
	}

	/**
	 * Only launches the process; it neither waits nor checks the exit code, so success means the
	 * process started.
	 */
	public static CallResult executeRuntime(String... command)
	{

		try
		{
			Runtime.getRuntime().exec(command);

		}
		catch (IOException e)
		{

			e.printStackTrace();
			return CallResult.error(e.getMessage());
		}

		return CallResult.success();
	}

	/**
	 * Runs the command and returns stdout followed by stderr, with line breaks dropped, as the
	 * result text on success or after the code on failure.
	 */
	public static CallResult executeWithResponse(String... command)
	{

		if (command == null || command.length < 1)
		{
			return CallResult.error("WindowsCommandExecuter Command is null");
		}
		
		String commandString = String.join(" ", command);

		try
		{
			Process p = new ProcessBuilder(command).start();

			
			// Standard error is read beside standard output, so neither pipe fills up while the
			// process runs.
			CompletableFuture<String> errors = CompletableFuture.supplyAsync(() -> output(p,true));
			String response = output(p,false) + errors.get();
			int ex = p.waitFor();
			
			if (ex == 0)
			{
				Debugger.print("WindowsCommandExecuter Success:" + commandString + " >>>" + response);
				return CallResult.success(response);
			}
			else
			{
				Debugger.error("WindowsCommandExecuter Error  Code:" + ex + "  > " + commandString + " >>>" + response);

				return CallResult.error("Code:" + ex + " " + response);
			}
			

		}
		catch (Exception e)
		{

			return CallResult.error("WindowsCommandExecuter Error:" + commandString + " >>>" + e.getMessage());
		}
	}

	/**
	 * Concatenates every line of the chosen stream without separators; a read failure returns the
	 * exception message in place of the output.
	 */
	private static String output(Process p,boolean error)
	{

		BufferedReader reader = null;
		InputStreamReader stream = null;
		try
		{

			InputStream input=null;
			if(error) {
				input=p.getErrorStream();
			}
			else {
				input=p.getInputStream();
			}
		
			stream = new InputStreamReader(input);
			reader = new BufferedReader(stream);

			String line = null;

			String output = "";

			try
			{
				while ((line = reader.readLine()) != null)
				{
					output = output + line;
				}
			}
			catch (Exception e)
			{
				return e.getMessage();
			}

			return output;
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

}
