/*
 * Base class for database back ends, holding the JDBC connection, a connected flag and a queue of
 * open query results. tick() closes queued results once their age reaches
 * DatabaseStatementClearPeriod. dispose() closes all of them at once, and close() calls it before
 * closing the connection. Subclasses supply the query, queueing and connection methods. Static
 * helpers map short type codes to display names and strip quotes from text.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Time;
import com.beldelia.common.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Database {

	public static final String HANA = "hdb";
	public static final String ASE = "syb";
	public static final String ORACLE = "ora";
	public static final String DB2 = "db6";
	public static final String MAXDB = "ada";
	public static final String MSSQL = "mss";
	public static final String SQLITE = "sqlite";
	public static final String MYSQL = "mysql";
	
	
	/**
	 * Codes without a case, including SQLITE and MYSQL, return null; a null type throws
	 * NullPointerException, since a switch on a String calls its hashCode.
	 */
	public static String typeName(String type) {
		switch (type) {
			case HANA:
				return "Hana";
			case ASE:
				return "SyBase";
			case MAXDB:
				return "MaxDB";
		  case DB2:
			return "DB2";
		  case MSSQL:
			return "MsSQL";
			case ORACLE:
				return "Oracle";
		}
		return null;
	}
	
	/**
	 * True only for the six codes typeName names, so "sqlite" and "mysql" are not allowed.
	 */
	public static boolean typeAllowed(String type) {
		return typeName(type)!=null;
	}
	
	public static final long DatabaseStatementClearPeriod=Time.MS_MINUTE;
	public boolean readOnly=false;
	public Connection conn;
	public String connectionString = "";
	public String name = "";
	protected volatile boolean connected = false;
	/**
	 * Stays oldest first because ConcurrentLinkedQueue appends at the tail; tick() depends on that
	 * order.
	 */
	protected ConcurrentLinkedQueue<QueryResult> results=new ConcurrentLinkedQueue<QueryResult>();
	public String connectionError="";
	public String type;
	
	
	public void tick() {
		long current=System.currentTimeMillis();
		Iterator<QueryResult> iterator=results.iterator();
		while(iterator.hasNext()) {
			QueryResult result=iterator.next();
			// Stops at the first result younger than the period and treats everything behind it as
			// younger too; a result exactly DatabaseStatementClearPeriod old is closed.
			if(current-result.time<DatabaseStatementClearPeriod)break;
			result.close();
			iterator.remove();
		}
	}
	
	public void dispose() {
		try {
			Iterator<QueryResult> iterator=results.iterator();
			while(iterator.hasNext()) {
				QueryResult result=iterator.next();
				result.close();
				iterator.remove();
			}
		}catch (Exception e) {}
	}
	
	/**
	 * Results are disposed even when there is no connection; returns false when conn is null or
	 * closing throws SQLException.
	 */
	public boolean close() {
		dispose();
		try {
			if(conn==null)return false;
			conn.close();
		}catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public abstract CallResult connect();
	public abstract QueryResult execute(String statement, Object... params);
	public abstract QueryResult executeStructuralQuery(String statement);
	public abstract boolean doesExist(String statement, Object... params);
	public abstract long selectID(String statement, Object... params);
	public abstract QueryResult select(String query, Object... params);
	public abstract String selectAsJSON(String query, Object... params);
	public abstract Database setConnectionError(String message);
	public abstract String getFirstString(String query, Object... params);
	public abstract String safeTableName(String name);
	public abstract String getAllTables();
	public abstract void queue(SRQuery query);
	public abstract void queueAll(List<SRQuery> queries);
	public abstract boolean isConnected();
	public abstract void disconnect();
	public abstract void startQueue();
	
	public static String escape(String data) {
		// Removes every single quote rather than doubling it, so "it's" becomes "its"; a null
		// argument throws NullPointerException.
		return data.replaceAll("'", "");
	}
	
	public String strippedName() {
		return Utils.sanitize(name);
	}
}
