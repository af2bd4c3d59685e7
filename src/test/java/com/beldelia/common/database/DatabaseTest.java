/*
 * Exercises DatabaseSQLite against a real file, database-test.db, rebuilt before each test with
 * one items table. It covers binding, reads with and without rows, error results, JSON output,
 * table names, the log tables that LogDBUpdater makes, and the delayed query queue.
 */
package com.beldelia.common.database;

import static com.beldelia.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.beldelia.common.utils.Jackson;
import com.fasterxml.jackson.databind.JsonNode;

class DatabaseTest {
	DatabaseSQLite db;

	@BeforeEach
	void open() throws Exception {
		// Deleting first makes every test start from an empty database, whatever an earlier run
		// left behind.
		Files.deleteIfExists(Path.of("database-test.db"));
		db = new DatabaseSQLite("database-test.db");
		assertFalse(db.connect().error);
		assertTrue(db.isConnected());
		db.executeStructuralQuery("create table items (b integer, i integer, l integer, s text, n text)");
	}

	@AfterEach
	void close() {
		db.close();
	}

	@Test
	void executeBindsEachTypeAndNullAsEmptyText() throws Exception {
		assertFalse(db.execute("insert into items values (?,?,?,?,?)", (byte) 7, 8, 9L, "nine", null).error);
		QueryResult result = db.select("select b,i,l,s,n,typeof(n) from items");
		assertTrue(result.next());
		assertEquals(7, result.getByte("b"));
		assertEquals(8, result.getInt("i"));
		assertEquals(9L, result.getLong("l"));
		assertEquals("nine", result.getString("s"));
		// These are read through the raw result set because typeof shows that null was stored as
		// empty text, not as SQL NULL.
		assertEquals("", result.rst.getString("n"));
		assertEquals("text", result.rst.getString(6));
		result.close();
	}

	@Test
	void readsOnRowsAndOnNoRows() {
		db.execute("insert into items (i,s) values (?,?)", 42, "answer");
		assertEquals(42, db.selectID("select i from items where s=?", "answer"));
		assertEquals("answer", db.getFirstString("select s from items where i=?", 42));
		assertTrue(db.doesExist("select 1 from items where i=?", 42));

		// With no rows, selectID gives 0, getFirstString gives an empty string and doesExist gives
		// false.
		assertEquals(0, db.selectID("select i from items where s=?", "none"));
		assertEquals("", db.getFirstString("select s from items where i=?", 1));
		assertFalse(db.doesExist("select 1 from items where i=?", 1));
		assertFalse(db.select("select * from items where i=?", 42).isEmpty());
		assertTrue(db.select("select * from items where i=?", 1).isEmpty());
	}

	@Test
	void sqlErrorsGiveErrorResults() {
		QueryResult write = db.execute("insert into missing values (?)", 1);
		assertTrue(write.error);
		// The error text must name the table, here "missing".
		assertTrue(write.errorMessage.contains("missing"));
		assertTrue(db.select("select nothing from missing").error);
		assertTrue(db.executeStructuralQuery("create table").error);
		JsonNode json = Jackson.create(db.selectAsJSON("select * from missing"));
		assertFalse(json.path("success").asBoolean());
		// selectAsJSON reports a failure as JSON with success false and an error that starts with
		// "Database Error:".
		assertTrue(json.path("error").asText().startsWith("Database Error:"));
	}

	@Test
	void toJsonGivesRowsAndCountAndMasksPasswords() {
		db.executeStructuralQuery("create table users (name text, pass text)");
		db.execute("insert into users values (?,?)", "ada", "secret");
		db.execute("insert into users values (?,?)", "bob", "hunter2");
		JsonNode json = Jackson.create(db.select("select name, pass from users order by name").toJSON().toString());
		assertEquals(2, json.path("rowcount").asInt());
		assertEquals("ada", json.path("rows").get(0).path("name").asText());
		// The pass column is masked as ***** in every row, and no raw password appears anywhere in
		// the text.
		assertEquals("*****", json.path("rows").get(0).path("pass").asText());
		assertEquals("*****", json.path("rows").get(1).path("pass").asText());
		assertFalse(json.toString().contains("secret"));
	}

	@Test
	void tablesAreListedAndNamedAsStored() {
		db.executeStructuralQuery("create table MixedCase (x integer)");
		String tables = Jackson.create(db.getAllTables()).path("tables").toString();
		// On failure, the message shows the whole tables array.
		assertTrue(tables.contains("{\"n\":\"MixedCase\"}") && tables.contains("{\"n\":\"items\"}"), tables);
		// Lookup ignores case but returns the name as created; an absent table gives an empty
		// string.
		assertEquals("MixedCase", db.safeTableName("mixedcase"));
		assertEquals("", db.safeTableName("absent"));
	}

	@Test
	void logTablesAreCreatedOnceWithOneSignalRow() {
		new LogDBUpdater(db);
		// A second updater on the same database must neither fail nor add a second signal row.
		new LogDBUpdater(db);
		assertEquals("srl_logs", db.safeTableName("srl_logs"));
		assertEquals(1, db.selectID("select count(*) from srl_signal"));
		// The one signal row starts with tm set to 100.
		assertEquals(100, db.selectID("select tm from srl_signal"));
	}

	@Test
	void queuedQueryRunsOnTheNextPass() {
		// With a 200 ms wait, the query stays queued past the immediate check and must run within
		// the five-second wait.
		db.queue.setWait(200);
		db.queue(new SRQuery("insert into items (i,s) values (?,?)", 5, "queued"));
		assertFalse(db.doesExist("select 1 from items where s='queued'"));
		waitFor("the queued insert", 5000, () -> db.doesExist("select 1 from items where s='queued'"));
	}
}
