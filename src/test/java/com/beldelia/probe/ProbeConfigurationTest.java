/*
 * Tests ProbeConfiguration.read and setHost against a scratch configuration-test.ini in the
 * working folder. read trims the values and fills host, port, file port and language. On a missing
 * file, a bad host or a bad port it returns an error and leaves the fields unchanged. setHost
 * writes a file that a fresh instance reads back.
 */
package com.beldelia.probe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.beldelia.common.utils.CallResult;

class ProbeConfigurationTest {

	/**
	 * Writes the text to the scratch file and seeds marker values, so each test can tell whether
	 * read replaced a field or kept it.
	 */
	static ProbeConfiguration read(String text) throws Exception {
		Files.writeString(Path.of("configuration-test.ini"), text);
		ProbeConfiguration config = new ProbeConfiguration("configuration-test.ini");
		config.host = "kept";
		config.port = 1;
		config.filePort = 2;
		return config;
	}

	@Test
	void readsAValidFile() throws Exception {
		// The spaces around the host value are trimmed away.
		ProbeConfiguration config = read("server.host= monitor.example \nserver.port=8300\nserver.fileport=8080\n");
		assertFalse(config.read().error);
		assertEquals("monitor.example", config.host);
		assertEquals(8300, config.port);
		assertEquals(8080, config.filePort);

		// Without server.fileport, a successful read sets filePort to 0 rather than keeping the
		// seeded 2.
		config = read("server.host=monitor.example\nserver.port=8300\n");
		assertFalse(config.read().error);
		assertEquals(0, config.filePort);
	}

	@Test
	void aMissingFileOrABadHostOrPortKeepsTheFields() throws Exception {
		// A one-letter host, a non-numeric port and a missing host each make read fail, and all
		// three fields keep their seeded values.
		for (String text : new String[] { "server.host=m\nserver.port=8300\n", "server.host=monitor\nserver.port=x\n",
				"server.port=8300\n" }) {
			ProbeConfiguration config = read(text);
			assertTrue(config.read().error, text);
			assertEquals("kept", config.host);
			assertEquals(1, config.port);
			assertEquals(2, config.filePort);
		}
		ProbeConfiguration missing = new ProbeConfiguration("no-such-file.ini");
		CallResult result = missing.read();
		assertTrue(result.error);
		// The error message names the file that could not be read.
		assertTrue(result.message.contains("no-such-file.ini"));
	}

	@Test
	void onlyEnglishOrTurkishReplaceTheLanguage() throws Exception {
		ProbeConfiguration config = read("server.host=monitor\nserver.port=1\nlanguage=tr\n");
		config.read();
		assertEquals("tr", config.language);
		// Rewrites the file under the same instance; de is not accepted, so language keeps tr from
		// the previous read.
		Files.writeString(Path.of("configuration-test.ini"), "server.host=monitor\nserver.port=1\nlanguage=de\n");
		config.read();
		assertEquals("tr", config.language);
		Files.writeString(Path.of("configuration-test.ini"), "server.host=monitor\nserver.port=1\nlanguage=en\n");
		config.read();
		assertEquals("en", config.language);
	}

	@Test
	void setHostWritesWhatReadGivesBack() throws Exception {
		// Starts with no file, so setHost must create it.
		Files.deleteIfExists(Path.of("configuration-test.ini"));
		ProbeConfiguration config = new ProbeConfiguration("configuration-test.ini");
		assertFalse(config.setHost("monitor.example", 8300, 8080).error);
		ProbeConfiguration again = new ProbeConfiguration("configuration-test.ini");
		assertFalse(again.read().error);
		assertEquals("monitor.example", again.host);
		assertEquals(8300, again.port);
		assertEquals(8080, again.filePort);

		// The two-argument setHost changes host and port, and the stored file port 8080 stays as
		// it was.
		assertFalse(again.setHost("other.example", 8400).error);
		ProbeConfiguration third = new ProbeConfiguration("configuration-test.ini");
		third.read();
		assertEquals("other.example", third.host);
		assertEquals(8080, third.filePort);
	}
}
