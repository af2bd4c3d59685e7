/*
 * Runs real shell commands through WindowsCommandExecuter and pins its rules. A non-zero exit, a
 * missing program or a timeout gives an error result, and executeWithResponse joins output lines
 * without separators and puts error output after them. Large output on both streams must not stall
 * the command. The commands need sh, head and tr.
 */
package com.beldelia.common.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.beldelia.common.utils.CallResult;

class WindowsCommandExecuterTest {

	@Test
	void exitCodeDecidesTheResult() {
		assertFalse(WindowsCommandExecuter.execute("true").error);
		CallResult failed = WindowsCommandExecuter.execute("false");
		assertTrue(failed.error);
		assertTrue(failed.message.endsWith("false ExitCode:1"));
		assertTrue(WindowsCommandExecuter.execute("no-such-command-here").error);
	}

	@Test
	void responseCarriesOutputThenErrors() {
		CallResult ok = WindowsCommandExecuter.executeWithResponse("sh", "-c", "echo one; echo two");
		assertFalse(ok.error);
		assertEquals("onetwo", ok.message);
		CallResult failed = WindowsCommandExecuter.executeWithResponse("sh", "-c", "echo out; echo err >&2; exit 3");
		assertTrue(failed.error);
		// The expected text is Code:3, then stdout, then stderr, with the line breaks gone.
		assertEquals("Code:3 outerr", failed.message);
		assertTrue(WindowsCommandExecuter.executeWithResponse().error);
	}

	@Test
	void outputPastThePipeBufferDoesNotHoldTheCommandUp() {
		// Each stream gets 200000 bytes, more than typical pipe buffers hold, so the command
		// finishes only if both streams are read while it runs.
		String out = "head -c 200000 /dev/zero | tr '\\0' a; ", err = "head -c 200000 /dev/zero | tr '\\0' b >&2";
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			assertFalse(WindowsCommandExecuter.execute("sh", "-c", out + err).error);
			CallResult response = WindowsCommandExecuter.executeWithResponse("sh", "-c", out + err);
			assertEquals("a".repeat(200000) + "b".repeat(200000), response.message);
		});
	}

	@Test
	void aCommandPastItsTimeoutFails() {
		assertFalse(WindowsCommandExecuter.execute(5000, "true").error);
		// The leading int is a timeout in milliseconds, and 200 ms is far below the five-second
		// sleep.
		assertTrue(WindowsCommandExecuter.execute(200, "sleep", "5").error);
	}
}
