/*
 * Wraps one SQLite connection, opened from a file name, and runs statements against it: execute
 * for updates, select and its helpers for reads, and a query queue for deferred work. select binds
 * parameters by runtime type and registers each successful result in the inherited results list.
 * selectID, getFirstString and doesExist build on select, close the result before returning, and
 * map any failure to 0, an empty string or false. The queue is created with the object, started
 * only once connect succeeds, and disposed by close after the base close.
 */
package com.beldelia.common.database;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.JsonUtils;
import com.beldelia.common.utils.SRCloser;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

public class DatabaseSQLite extends Database {

	/**
	 * Deferred-query queue bound to this database; created in the constructor, started by connect
	 * and disposed by close.
	 */
	public SRQueryQueue queue;

	public DatabaseSQLite(String name) {
		this.name = name;
		// The JDBC URL is the prefix plus the name, so the name serves as the SQLite file path,
		// e.g. "app.db" gives "jdbc:sqlite:app.db".
		this.connectionString = "jdbc:sqlite:" + this.name;
		this.queue = new SRQueryQueue(this);
	}

	@Override
	public CallResult connect() {

		Debugger.print("Connecting Database:" + this.name);

		try {
			// Loads the driver class explicitly; if it is not on the classpath this throws and
			// connect returns an error result.
			Class.forName("org.sqlite.JDBC");
			conn = DriverManager.getConnection(connectionString);

			if (conn == null) {
				System.err.println("Cannot connect to database");
				return CallResult.error("Cannot connect to database:" + this.name);
			}
			connected = true;

			queue.start();
			Debugger.print("Connected:" + this.name);
		} catch (Exception e) {
			e.printStackTrace();
			return CallResult.error(e.getMessage(), e);
		}
		return CallResult.success();
	}

	/**
	 * Binds each parameter by its runtime class to position a + 1, since JDBC indexes start at 1.
	 * A null is bound as the empty string, and any type other than String, Byte, Integer or Long
	 * is bound as its String.valueOf text. The statement is closed on both paths, and failures are
	 * returned in the result rather than thrown.
	 */
	@Override
	public QueryResult execute(String query, Object... params) {
		QueryResult result = new QueryResult();
		PreparedStatement prep = null;
		try {
			prep = conn.prepareStatement(query);

			for (int a = 0; a < params.length; a++) {
				Object val = params[a];
				String type = "String";
				if (val != null)
					type = val.getClass().getSimpleName();
				else
					val = "";

				switch (type) {
					case "String" -> prep.setString((a + 1), String.valueOf(val));
					case "Byte" -> prep.setByte((a + 1), (byte) val);
					case "Integer" -> prep.setInt((a + 1), (int) val);
					case "Long" -> prep.setLong((a + 1), (long) val);
					default -> prep.setString((a + 1), String.valueOf(val));
				}
			}
			prep.executeUpdate();
			prep.close();
			result.error = false;
		} catch (Exception e) {
			result.error = true;
			result.errorMessage = e.getMessage();
			result.exception = e;
			SRCloser.close(prep);
			Debugger.debug(e.getMessage() + " " + query);
		}
		return result;
	}

	/**
	 * Runs an unparameterized query with a plain Statement; unlike select, the result is not added
	 * to results, so the caller owns closing it.
	 */
	public QueryResult selectDirect(String query) {
		QueryResult result = new QueryResult();
		result.query = query;
		try {
			result.statement = conn.createStatement();
			result.rst = result.statement.executeQuery(query);
			return result;
		} catch (Exception e) {
			result.errorMessage = e.getMessage();
			result.error = true;
			return result;
		}
	}

	/**
	 * On success the open result is also added to the inherited results list; on failure it is
	 * closed here and returned with error set, so callers must check error before reading rst.
	 */
	@Override
	public QueryResult select(String query, Object... params) {
		QueryResult result = new QueryResult();
		result.query = query;
		try {
			PreparedStatement prep = conn.prepareStatement(query);
			result.statement = prep;

			for (int a = 0; a < params.length; a++) {
				Object val = params[a];
				// Like execute, a null value is bound as the empty string.
				if (val == null)
					val = "";
				switch (val.getClass().getSimpleName()) {
					case "String" -> prep.setString((a + 1), String.valueOf(val));
					case "Byte" -> prep.setByte((a + 1), (byte) val);
					case "Integer" -> prep.setInt((a + 1), (int) val);
					case "Long" -> prep.setLong((a + 1), (long) val);
					default -> prep.setString((a + 1), String.valueOf(val));
				}
			}
			result.rst = prep.executeQuery();
			this.results.add(result);
			result.error = false;

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result.errorMessage = e.getMessage();
			System.err.println(result.errorMessage);
			result.close();
			result.error = true;
			return result;
		}
	}

	/**
	 * Returns the first column of the first row as a long, or 0 when the query fails, finds no row
	 * or throws.
	 */
	@Override
	public long selectID(String query, Object... params) {
		QueryResult result = null;
		try {
			result = select(query, params);
			if (result.error)
				return 0L;

			if (!result.rst.next())
				return 0L;

			return result.rst.getLong(1);
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		} finally {
			if (result != null)
				result.close();
		}
	}

	/**
	 * Returns "" on query error, no row, a SQL NULL value or an exception.
	 */
	@Override
	public String getFirstString(String query, Object... params) {
		QueryResult result = this.select(query, params);
		if (result.error) {
			Debugger.error(result.errorMessage);
			return "";
		}
		try {
			if (result.rst.next() == false)
				return "";

			String string = result.rst.getString(1);
			if (string == null)
				return "";

			return string;
		} catch (Exception e) {
			Debugger.debug(e);
			return "";
		} finally {
			if (result != null)
				result.close();
		}
	}

	@Override
	public String selectAsJSON(String query, Object... params) {
		QueryResult result = this.select(query, params);
		if (result.error) {
			result.close();
			return JsonUtils.error("Database Error:" + result.errorMessage);
		}
		return result.toJSON().toString();
	}

	/**
	 * True when the query returns at least one row; errors count as false.
	 */
	@Override
	public boolean doesExist(String query, Object... params) {
		QueryResult result = this.select(query, params);
		if (result.error)
			return false;
		try {
			if (result.rst.next())
				return true;
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			result.close();
		}
	}

	@Override
	public boolean executeStructuralQuery(String query) {
		Statement statement = null;
		try {
			statement = conn.createStatement();
			statement.execute(query);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			SRCloser.close(statement);
		}
	}

	/**
	 * Marks the database disconnected and stores the message, returning this for chaining.
	 */
	@Override
	public DatabaseSQLite setConnectionError(String error) {
		this.connected = false;
		this.connectionError = error;
		return this;
	}

	/**
	 * Looks up a table by case-insensitive name and returns its stored spelling, e.g. "users"
	 * finds "Users"; returns "" when nothing matches or metadata fails.
	 */
	@Override
	public String safeTableName(String name) {
		ResultSet allTables = null;
		try {
			DatabaseMetaData dbMeta = this.conn.getMetaData();
			allTables = dbMeta.getTables(null, null, null, null);

			while (allTables.next()) {
				String table = allTables.getString("Table_NAME");
				if (table.equalsIgnoreCase(name)) {
					return table;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SRCloser.close(allTables);
		}
		return "";
	}

	/**
	 * Produces JSON with a "tables" array holding one node per table, whose "n" key is the table
	 * name.
	 */
	@Override
	public String getAllTables() {

		SRJson json = new SRJson();
		SRJsonNode nodes = new SRJsonNode("tables");
		json.add(nodes);
		nodes.asArray();

		try {
			DatabaseMetaData dbMeta = this.conn.getMetaData();
			ResultSet allTables = dbMeta.getTables(null, null, null, null);

			while (allTables.next()) {
				SRJsonNode node = new SRJsonNode("table");
				node.add("n", allTables.getString("Table_NAME"));
				nodes.addToArray(node);
			}
			allTables.close();

		} catch (Exception e) {
			e.printStackTrace();
			return JsonUtils.error("Error while getting database list");
		}

		return json.toString();
	}

	@Override
	public void queue(SRQuery query) {
		queue.add(query);
	}

	@Override
	public void queueAll(List<SRQuery> queries) {
		queue.addAll(queries);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void disconnect() {
		this.connected = false;
	}

	@Override
	public void startQueue() {
	}

	@Override
	public boolean close() {
		super.close();
		queue.dispose();
		return true;
	}
}
