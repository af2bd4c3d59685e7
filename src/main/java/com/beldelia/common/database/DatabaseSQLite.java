/*
 * Implements the database base class over SQLite through JDBC, using the file path both as name
 * and in the jdbc:sqlite URL. connect() loads the driver, opens the connection, sets the connected
 * flag and starts the SRQueryQueue built in the constructor. execute() and select() bind
 * parameters by their runtime type. execute() closes its statement, while select() leaves the
 * result set open and registers it so Database.tick() can close it later. selectID(),
 * getFirstString() and doesExist() wrap select() and close their result themselves, and close()
 * releases results and the connection before the queue.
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

	public SRQueryQueue queue;
	
	public DatabaseSQLite(String path) {

		name = path;
		connectionString = "jdbc:sqlite:" + name;
		// The queue is created here but started only in connect(), once a connection exists.
		queue = new SRQueryQueue(this);
	}

	public CallResult connect() {
		
		Debugger.print("Connecting Database:"+name);
		try {
			// Loading the class registers the SQLite driver with DriverManager before
			// getConnection looks it up.
			Class.forName("org.sqlite.JDBC");
			conn = DriverManager.getConnection(connectionString);
			if (conn == null) {
				System.err.println("Cannot connect to database");
				return CallResult.error("Cannot connect to database:"+name);
			}
			// connected is set only on success; a failure returns an error CallResult and leaves
			// the flag as it was.
			connected = true;
			queue.start();
			Debugger.print("Connected:"+name);
		} catch (Exception e) {
			e.printStackTrace();
			return CallResult.error(e.getMessage(),e);
		}
		return CallResult.success();
	}

	public QueryResult execute(String statement, Object... params) {

		QueryResult result = new QueryResult();
		PreparedStatement ps = null;
		String type = "String";
		try {

			ps = conn.prepareStatement(statement);
			// JDBC slots start at 1, so params[i] goes to slot i+1; a null becomes "" bound as a
			// String, and types without a case fall to setString, e.g. (5, 7L, 2.5) binds
			// setInt(1,5), setLong(2,7), setString(3,"2.5").
			for (int i = 0; params != null && i < params.length; i++) {
				Object param = params[i];
				type = "String";
				if (param != null)
					type = param.getClass().getSimpleName();
				else
					param = "";
				switch (type) {
				case "Byte":
					ps.setByte(i + 1, (Byte) param);
					break;
				case "Integer":
					ps.setInt(i + 1, (Integer) param);
					break;
				case "Long":
					ps.setLong(i + 1, (Long) param);
					break;
				case "String":
				default:
					ps.setString(i + 1, String.valueOf(param));
					break;
				}
			}
			// Suits statements that return no rows, and the statement is closed at once since
			// nothing is read from it.
			ps.executeUpdate();
			ps.close();
			result.error = false;
		} catch (Exception e) {
			result.error = true;
			result.errorMessage = e.getMessage();
			result.exception = e;
			// On failure the statement is closed here, and the exception comes back inside the
			// result instead of being thrown.
			SRCloser.close(ps);
			Debugger.debug(name+" - "+e.getMessage() + " " + statement);
		}
		return result;
	}

	/**
	 * Runs an unparameterised query; the statement and result set stay open and are not added to
	 * results, so the caller must close them.
	 */
	public QueryResult selectDirect(String query) {
		QueryResult result = new QueryResult();
		result.query = query;
		try {
			result.statement = conn.createStatement();
			result.rst = result.statement.executeQuery(query);
		} catch (Exception e) {
			result.errorMessage = e.getMessage();
			result.error = true;
		}
		return result;
	}
	
	@Override
	public QueryResult select(String query, Object... params) {
		QueryResult result = new QueryResult();
		result.query = query;
		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement(query);
			result.statement = ps;
			Object param = null;
			for (int i = 0; params != null && i < params.length; i++) {
				param = params[i];
				// Like execute, a null parameter is bound as the empty string.
				if (param == null)
					param = "";
				switch (param.getClass().getSimpleName()) {
				case "Byte":
					ps.setByte(i + 1, (Byte) param);
					break;
				case "Integer":
					ps.setInt(i + 1, (Integer) param);
					break;
				case "Long":
					ps.setLong(i + 1, (Long) param);
					break;
				case "String":
				default:
					ps.setString(i + 1, String.valueOf(param));
					break;
				}
			}
			result.rst = ps.executeQuery();
			// Registering the result lets tick() close it after DatabaseStatementClearPeriod if
			// the caller never does; failed selects are not registered.
			this.results.add(result);
			result.error = false;
		} catch (Exception e) {
			e.printStackTrace();
			result.errorMessage = e.getMessage();
			System.err.println(result.errorMessage);
			// A failed select is closed at once, so callers must check error before reading rst.
			result.close();
			result.error = true;
		}
		return result;
	}

	/**
	 * Returns 0 for a query error, an empty result or an exception, so callers cannot tell these
	 * apart from a stored value of 0.
	 */
	@Override
	public long selectID(String statement, Object... params) {

	  QueryResult result=null;
		try {
			result = select(statement, params);
			if (result.error) {
				return 0;
			}
			if (!result.rst.next()) {
				return 0;
			}
			return result.rst.getLong(1);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(result!=null)result.close();
		}
		return 0;
	}


	/**
	 * Reads only the first column of the first row, returning "" on error, no row, SQL NULL or an
	 * exception.
	 */
	public String getFirstString(String statement, Object... params) {
		QueryResult result = select(statement, params);
		if (result.error) {
			Debugger.error(result.errorMessage);
			return "";
		}
		try {
			if (!result.rst.next()) return "";
			String res=result.rst.getString(1);
			if(res==null)return "";
			return res;
		} catch (Exception e) {
			Debugger.debug(e);
		}finally {
			if(result!=null)result.close();
		}
		return "";
	}

	public String selectAsJSON(String query, Object... params) {
		QueryResult result = select(query, params);
		if (result.error) {
			result.close();
			return JsonUtils.error("Database Error:"+result.errorMessage);
		}
		// On success the result is not closed here; it stays in results until tick() releases it.
		return result.toJSON().toString();
	}

	/**
	 * True only when the query yields at least one row; errors and exceptions give false.
	 */
	public boolean doesExist(String statement, Object... params) {
		QueryResult result = select(statement, params);
		if (result.error) return false;
		try {
			return result.rst.next();
		} catch (Exception e) {}
		finally {
			result.close();
		}
		return false;
	}

	/**
	 * Runs a statement with no parameters through a plain Statement, as LogDBUpdater does for
	 * CREATE TABLE; the Statement is closed whether or not execution fails.
	 */
	public QueryResult executeStructuralQuery(String statement) {
		QueryResult result = new QueryResult();
		Statement state = null;
		try {
			state = conn.createStatement();
			state.execute(statement);
		} catch (Exception e) {
			result.error = true;
			result.errorMessage = e.getMessage();
		} finally {
			SRCloser.close(state);
		}
		return result;
	}

	@Override
	public DatabaseSQLite setConnectionError(String message) {
		this.connected = false;
		this.connectionError = message;
		return this;
	}
	
	/**
	 * Compares case-insensitively with the table names from the metadata and returns the stored
	 * spelling, e.g. "SRL_LOGS" gives "srl_logs" when that table exists; gives "" when none
	 * matches or on error.
	 */
	public String safeTableName(String name) {
		ResultSet rs = null;
		try {
			DatabaseMetaData md = conn.getMetaData();
			rs = md.getTables(null, null, null, null);
			while (rs.next()) {
				String tbl = rs.getString("Table_NAME");
				if(tbl.equalsIgnoreCase(name))return tbl;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			SRCloser.close(rs);
		}
		return "";
	}

	/**
	 * Each table becomes a "table" node holding its name under "n" in the "tables" array; any
	 * failure returns a JsonUtils error instead of partial output.
	 */
	public String getAllTables() {
		SRJson json=new SRJson();
		SRJsonNode tables=new SRJsonNode("tables");
		json.add(tables);
		tables.asArray();
		try {
			DatabaseMetaData md = conn.getMetaData();
			ResultSet rs = md.getTables(null, null, null, null);
			while (rs.next()) {
				SRJsonNode table=new SRJsonNode("table");
				table.add("n",rs.getString("Table_NAME"));
				tables.addToArray(table);
			}
			rs.close();
		}catch (Exception e) {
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
	public void queueAll(List<SRQuery> list) {
		queue.addAll(list);
	}

	@Override
	public boolean isConnected() {
		return connected;
	}


	/**
	 * Only clears the flag; the connection stays open until close().
	 */
	@Override
	public void disconnect() {
		connected=false;
	}


	/**
	 * Nothing to do here because connect() already starts the queue.
	 */
	@Override
	public void startQueue() {
		//do nothing
	}


	/**
	 * Always reports true, whatever super.close() returned; the queue is disposed after the
	 * connection is closed.
	 */
	@Override
	public boolean close() {
		super.close();
		queue.dispose();
		return true;
	}

}
