/*
 * Wraps a JDBC ResultSet and its Statement, or an error flag and message, and offers typed readers
 * that catch every exception and return a fallback such as -1, 0, false or "". The getFirst*
 * methods move the cursor one row themselves, while getInt, getString and the other single-field
 * readers read the current row, so callers call next() before them. toJSON reads the remaining
 * rows into an SRJson document and closes the statement and result set in its finally block, so
 * the rows can be read only once. After close() the fields are null and every reader falls back to
 * its default.
 */
package com.beldelia.common.database;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.SRCloser;

import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class QueryResult {
	public ResultSet rst = null;
	public Statement statement = null;
	public boolean error = false;
	public String errorMessage = "";
	public String query = "";

	public long id;
	/**
	 * Long.MAX_VALUE is only the field's starting value; the constructor replaces it with the
	 * creation time in milliseconds.
	 */
	public long time = Long.MAX_VALUE;

	public Throwable exception = null;

	public QueryResult() {
		time = System.currentTimeMillis();
	}
	
	public boolean isEmpty() {
		if (error) return true;
		if (rst==null) return true;
		try {
			// isBeforeFirst is true only while unread rows remain, and getRow is non-zero while
			// the cursor sits on a row, so an empty result or one read past its end counts as
			// empty.
			if (rst.isBeforeFirst() || rst.getRow() != 0)
				return false;
		} catch (Exception e) {return true;}
		return true;
	}
	
	public int getFirstInt() {
		int ret = -1;
		try {
			// This moves the cursor to the next row; -1 is returned when no row is left, when
			// reading fails, or when the column really holds -1.
			if (!rst.next()) return -1;
			ret = rst.getInt(1);
		} catch (Exception e) {e.printStackTrace();}
		return ret;
	}
	
	public long getFirstLong() {
		long ret = -1;
		try {
			if (!rst.next()) return -1;
			ret = rst.getLong(1);
		} catch (Exception e) {e.printStackTrace();}
		return ret;
	}
	
	/**
	 * Reads by column label from the current row, so next() must already have positioned the
	 * cursor.
	 */
	public int getInt(String field) {
		try {
			return rst.getInt(field);
		} catch (Exception e) {e.printStackTrace();}
		return -1;
	}
	
	public byte getByte(String f) {
		try {
			return rst.getByte(f);
		} catch (Exception e) {e.printStackTrace();}
		return 0;
	}
	
	public boolean getBoolean(String f) {
		try {
			return rst.getBoolean(f);
		} catch (Exception e) {e.printStackTrace();}
		return false;
	}

	public String getString(String field) {
		try {
			String res = rst.getString(field);
			if (res==null) return "";
			return res;
		} catch (Exception e) {e.printStackTrace();}
		return "";
	}
	
	/**
	 * Unlike the other readers this returns a boxed 0 rather than -1 on failure and prints
	 * nothing.
	 */
	public Long getLong(String name) {
		try { return rst.getLong(name);
		} catch (Exception e) {return 0l;}
	}
	
	public String getFirstString() {
		String ret = "";
		try {
			if (!rst.next()) return "";
			ret = rst.getString(1);
			if (ret==null) ret = "";
		} catch (Exception e) {e.printStackTrace();}
		return ret;		
	}
	
	/**
	 * The fields are nulled so that later reads hit a NullPointerException, which the readers
	 * catch, and isEmpty and toJSON treat the result as empty.
	 */
	public void close() {
		SRCloser.close(statement);
		SRCloser.close(rst);
		statement = null;
		rst = null;
	}
	
	public boolean next() {
		try { return rst.next(); } catch (Exception e) {return false;}
	}
	
	public static QueryResult error(String errorMessage) {
		QueryResult ret = new QueryResult();
		ret.error = true;
		ret.errorMessage = errorMessage;
		return ret;
	}

	public SRJson toJSONWithQuery() {
		return toJSON("rows", 0, false, true);
	}

	public SRJson toJSON() {
		return toJSON("rows", 0, false, false);
	}

	public SRJson toJSON(String key) {
		return toJSON(key, 0, false, false);
	}

	public SRJson toJSON(String key, int maxRows) {
		return toJSON(key, maxRows, false, false);
	}

	/**
	 * A null key falls back to "rows"; a maxRows of 0 or below means no limit; the "columns" array
	 * is added even when returnColumns is false, and then it stays empty.
	 */
	public SRJson toJSON(String key, int maxRows, boolean returnColumns, boolean returnQuery) {
		if (error)
			return SRJson.error(errorMessage);

		if (rst==null)
			return SRJson.error("Empty");

		if (key==null) key = "rows";

		SRJson ret = new SRJson();
		if (returnQuery)
		   ret.add("query", this.query);
		SRJsonNode rows = ret.addArray(key);
		SRJsonNode colRows = ret.addArray("columns");

		int rowCount = 0;
		try {
			ResultSetMetaData md = rst.getMetaData();
			int colCount = md.getColumnCount();

			if (returnColumns)
				for(int i = 1; i <= colCount; i++) {
					SRJsonNode colRow = new SRJsonNode();
					colRow.add("name",  md.getColumnName(i));
					colRow.add("label",  md.getColumnLabel(i));
					colRow.add("class",  md.getColumnClassName(i));
					colRow.add("type",  md.getColumnTypeName(i));
					colRows.addToArray(colRow);
				}
           
			while (rst.next()) {
				SRJsonNode row = new  SRJsonNode("row");
				for(int i = 1; i <= colCount; i++) {
					String label = md.getColumnLabel(i);
					Object value = null;
					String className = md.getColumnClassName(i);
					// NClob columns go through NClobToString, since getObject would yield the
					// NClob itself rather than its text.
					if (className.equals("java.sql.NClob"))
						value = NClobToString(rst, i);
					else
						value = rst.getObject(label);
					// password columns are masked in the output
					if (label.equals("pass"))
						value = "*****";
					row.add(label, value);
				}
				rows.addToArray(row);
				rowCount++;
				// Stops once maxRows rows are added, so maxRows 10 yields 10 rows and rowcount 10.
				if (maxRows>0 && rowCount>=maxRows)
					break;
			}
			// rowcount is the number of rows written, which is lower than the row total when
			// maxRows stopped the loop.
			ret.add("rowcount", rowCount);
			
		} catch (Exception e) {e.printStackTrace(); return SRJson.error(e.getMessage());} 
		finally { close(); }
		return ret;
	}
	
	/**
	 * The length is in characters and getSubString counts from 1; a length too large to cast to
	 * int yields a fixed notice instead, and any failure yields the exception message as the
	 * column's value.
	 */
	private String NClobToString(ResultSet rst, int columnIndex) {
		try {
			NClob nClob=rst.getNClob(columnIndex);
			long l = nClob.length();
			if (l>=Integer.MAX_VALUE)
				return "Data is too big";
			return nClob.getSubString(1, (int)l);
		} catch (Exception e) { return e.getMessage(); }
	}
}
