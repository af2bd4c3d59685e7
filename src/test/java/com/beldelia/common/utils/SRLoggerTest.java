/*
 * Tests SRLogger.json paging against a fresh data/logs.db that is filled straight through the
 * logger's database. Each test parses the returned JSON with Jackson and checks, in turn, how the
 * limit is kept in range, which way a page runs from its start time, the hasprevious and hasnext
 * flags, and the type filter.
 */
package com.beldelia.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.beldelia.common.app.SRApp;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Pages through srl_logs rows written at base, base+1, ... base+29; odd rows are errors.
 */
class SRLoggerTest {
	static SRLogger logger;
	/**
	 * One hour back, so every test row from base to base+29 lies in the past.
	 */
	static long base = System.currentTimeMillis() - 3600000;

	@BeforeAll
	static void fill() throws Exception {
		// Removing the old database keeps rows from earlier runs out of the exact counts checked
		// below.
		Files.deleteIfExists(Path.of("data/logs.db"));
		new File("data").mkdirs();
		new File("logs").mkdirs();
		logger = new SRLogger(new SRApp() {
			@Override
			public String status() {
				return "testing";
			}
		});
		for (int i = 0; i < 30; i++)
			logger.database().execute("insert into srl_logs (tm,type,msg) values (?,?,?)", base + i, (byte) (i % 2), "line " + i);
	}

	/**
	 * Narrows type and direction to bytes for json; direction 0 pages to older rows and 1 to newer
	 * ones, as the tests below show.
	 */
	static JsonNode page(long start, int type, int direction, int limit) {
		return Jackson.create(logger.json(start, (byte) type, (byte) direction, limit));
	}

	@Test
	void limitIsKeptBetweenTenAndFiveHundred() {
		// A limit of 3 is raised to 10. A limit of 100000 is cut to 500, but only the 30 rows
		// older than base+30 come back.
		JsonNode small = page(base + 30, 0, 0, 3);
		assertEquals(10, small.path("limit").asInt());
		assertEquals(10, small.path("logs").size());
		JsonNode large = page(base + 30, 0, 0, 100000);
		assertEquals(500, large.path("limit").asInt());
		assertEquals(30, large.path("logs").size());
	}

	@Test
	void olderPagesGoBackFromStart() {
		// Older rows come newest first, so a start of base+30 gives base+29 down to base+20, and
		// older rows remain.
		JsonNode page = page(base + 30, 0, 0, 10);
		assertEquals(base + 29, page.path("logs").get(0).path("d").asLong());
		assertEquals(base + 20, page.path("logs").get(9).path("d").asLong());
		assertTrue(page.path("hasprevious").asBoolean());

		// Only base+0 to base+4 lie before base+5, so the page holds five rows and nothing older
		// remains.
		JsonNode first = page(base + 5, 0, 0, 10);
		assertEquals(5, first.path("logs").size());
		assertFalse(first.path("hasprevious").asBoolean());
		assertFalse(page(0, 0, 0, 10).path("hasnext").asBoolean());
	}

	@Test
	void newerPagesGoForwardFromStart() {
		// Newer pages start just after the start time and run oldest first: base+9 gives base+10
		// through base+19, with rows left on both sides.
		JsonNode page = page(base + 9, 0, 1, 10);
		assertEquals(base + 10, page.path("logs").get(0).path("d").asLong());
		assertEquals(base + 19, page.path("logs").get(9).path("d").asLong());
		assertTrue(page.path("hasnext").asBoolean());
		assertTrue(page.path("hasprevious").asBoolean());
	}

	@Test
	void typeFiltersTheLines() {
		// Type 1 keeps only the odd rows; the newest of them is row 29.
		JsonNode errors = page(base + 30, 1, 0, 10);
		assertEquals(10, errors.path("logs").size());
		for (JsonNode line : errors.path("logs"))
			assertEquals(1, line.path("t").asInt());
		assertEquals("line 29", errors.path("logs").get(0).path("m").asText());
	}
}
