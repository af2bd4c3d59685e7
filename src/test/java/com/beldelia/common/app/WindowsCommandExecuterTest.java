package com.beldelia.common.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
		assertEquals("Code:3 outerr", failed.message);
		assertTrue(WindowsCommandExecuter.executeWithResponse().error);
	}

	@Test
	void aCommandPastItsTimeoutFails() {
		assertFalse(WindowsCommandExecuter.execute(5000, "true").error);
		assertTrue(WindowsCommandExecuter.execute(200, "sleep", "5").error);
	}
}
