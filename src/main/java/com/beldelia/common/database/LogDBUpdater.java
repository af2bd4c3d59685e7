/*
 * Creates the logging tables srl_logs and srl_signal when the connected database lacks them, then
 * makes sure srl_signal holds a starting row. The constructor runs update() at once; if db.conn is
 * not open, update() catches the failure and returns false, which the constructor ignores.
 * update() reads fresh metadata, and createTables() compares it with the required table map and
 * issues each missing CREATE TABLE. init() then seeds the signal row.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.Debugger;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class LogDBUpdater {

	private Database db;
	private HashMap<String, String> tables = new HashMap<String, String>();
	private DatabaseMetaData meta;

	public LogDBUpdater(Database db) {
		this.db = db;
		update();
	}

	public boolean update() {
		try {
		meta = db.conn.getMetaData();
		return createTables();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean createTables() throws Exception {

		tables.put("srl_logs",
				"CREATE TABLE IF NOT EXISTS srl_logs ( "+
				"id integer PRIMARY KEY, "+
				"tm integer default 0, "+
				"type integer default 0,  "+
				"msg TEXT default NULL"+
				");");
		
		tables.put("srl_signal",
					"CREATE TABLE IF NOT EXISTS srl_signal ( "+
					"tm integer default 0,  "+
					"status TEXT default NULL,  "+
					"info TEXT default NULL"+
					");");
		

		HashMap<String, Boolean> found = new HashMap<String, Boolean>();
		// Names are stored as the metadata reports them, and the later containsKey lookup is
		// case-sensitive.
		try (ResultSet rs = meta.getTables(null, null, null, null)) {
			while (rs.next()) {
				found.put(rs.getString("Table_NAME"), true);
			}
		}

		for (Map.Entry<String, String> entry : tables.entrySet()) {
			String name = entry.getKey();
			if (found.containsKey(name))
				continue;// table is ok
			String sql = entry.getValue();
			QueryResult result = db.executeStructuralQuery(sql);
			// The first failed CREATE ends the run with false; any table not yet reached is not
			// attempted, and init() does not run.
			if (result.error) {
				return false;
			}
			Debugger.print("Stats Table Created:" + name);
		}
		try {
			updateColumns();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!init())
			return false;
		return true;
	}

	private boolean init() {
		// selectID gives 0 for no rows or a failed query, so an empty srl_signal, or a first tm
		// below 1, leads to inserting a row with tm 100.
		if (db.selectID("select tm from srl_signal") < 1) {
			QueryResult result = db.execute("insert into srl_signal(tm,status,info) values(100,'','');");
			if (result.error) {
				System.err.println("LOG DB Error:"+result.errorMessage);
				return false;
			}
		}
		return true;
	}

	private boolean updateColumns()  throws Exception {
		return true;
	}

}
