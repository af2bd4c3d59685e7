/*
 * Wraps one JDBC query's outcome: the ResultSet and its Statement, or an error flag and message
 * set by error(). Typed getters read the current row and swallow exceptions, returning -1, 0,
 * false or empty text. The getFirst methods advance the cursor one row before reading, while the
 * column getters need next() to have been called first. toJSON walks the remaining rows into an
 * SRJson and then closes both resources, so a result can be turned into JSON only once.
 */
package com.beldelia.common.database;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.SRCloser;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class QueryResult
{

	
	/**
	 * Owned by this object; close releases it together with statement and nulls both fields.
	 */
	public ResultSet rst = null;
	public Statement statement = null;

	public boolean error = false;

	public String errorMessage = "";
	public String query = "";
	public long id;
	/**
	 * The constructor overwrites this with the current time in milliseconds, so MAX_VALUE is never
	 * seen on a constructed instance.
	 */
	public long time = Long.MAX_VALUE;

	public Throwable exception=null;
	
	public QueryResult()
	{
		this.time = System.currentTimeMillis();
	}

	public boolean isEmpty()
	{

		if (this.error)
		{
			return true;
		}
		if (this.rst == null)
		{
			return true;
		}
		
		try
		{	
			// isBeforeFirst is true only when rows exist and none has been read yet, and a nonzero
			// row number means the cursor is on a row. With no rows, or after the last row, both
			// checks fail and the result counts as empty, as does any exception.
			if(this.rst.isBeforeFirst() || this.rst.getRow()!=0)
			{
				return false;
			}
			
			return true;
		}
		catch (Exception e)
		{
			return true;
		}
	
	}

	/**
	 * Advances the cursor and reads column 1, so two calls read two different rows; -1 means no
	 * row or a failure, and looks the same as a stored -1.
	 */
	public int getFirstInt()
	{
		int result = -1;
		
		try
		{	
			if (!this.rst.next())
			{
				return -1;
			}
			result=this.rst.getInt(1);
			
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return result;
		}

	}
	
	public long getFirstLong()
	{
		long result = -1;
		
		try
		{	
			if (!this.rst.next())
			{
				return -1;
			}
			result=this.rst.getLong(1);
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return result;
		}

	}


	public int getInt(String column)
	{

		try
		{	
				return this.rst.getInt(column);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}

	}
	
	public byte getByte(String column)
	{

		try
		{	
				return this.rst.getByte(column);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}

	}
	
	public boolean getBoolean(String column)
	{

		try
		{	
				return this.rst.getBoolean(column);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}
	
	public String getString(String column)
	{

		try
		{	
				// SQL NULL becomes empty text, so this getter never returns null.
				String result= this.rst.getString(column);
				if(result==null)
				{
					result="";
				}
				
				return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}

	}
	
	
	/**
	 * Unlike the other getters, a failure returns 0 without printing a stack trace, and SQL NULL
	 * also reads as 0 through getLong.
	 */
	public Long getLong(String column)
	{

		try
		{	
				return this.rst.getLong(column);
		}
		catch (Exception e)
		{		
			return 0L;
		}

	}
	
	public String getFirstString()
	{
		String result = "";
		
		try
		{	
			if (!this.rst.next())
			{
				return "";
			}
			
			result=this.rst.getString(1);
			
			if(result==null)
			{
				result="";
			}
			
			return result;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return result;
		}

	}


	public void close()
	{

		SRCloser.close(this.statement);
		SRCloser.close(this.rst);
	
		// With both fields null, a later isEmpty returns true and a later toJSON returns the
		// "Empty" error.
		this.statement = null;
		this.rst = null;		
	}

	/**
	 * Returns false both at the end of the rows and when reading fails, including after close has
	 * nulled rst.
	 */
	public boolean next()
	{
		try
		{
			return this.rst.next();
		}
		catch (Exception e)
		{

			return false;
		}
	}

	public static QueryResult error(String message)
	{

		QueryResult q = new QueryResult();
		q.error = true;
		q.errorMessage = message;
		return q;
	}

	public SRJson toJSON()
	{
		return toJSON("rows", 0, false);
	}
	
	public SRJson toJSON(String rows)
	{
		return toJSON(rows, 0, false);
	}
	
	public SRJson toJSON(String rows,int limit)
	{
		return toJSON(rows,limit,false);
	}

	/**
	 * A limit of zero or less adds every remaining row; with limit 2 over five rows the loop stops
	 * after the second, so rowcount is 2. Rows already consumed by next or the getFirst methods
	 * are not included.
	 */
	public SRJson toJSON(String rows, int limit,boolean includeColumns)
	{
		
		if(error)
		{
			return SRJson.error(this.errorMessage);
		}

		if (this.rst == null)
		{
			return SRJson.error("Empty");
		}
		
			
		if(rows==null)
		{
			rows="rows";
		}

		
		SRJson json = new SRJson();
		
		SRJsonNode array=json.addArray(rows);
		
		// The columns array is added even when includeColumns is false, and then stays empty.
		SRJsonNode columns=json.addArray("columns");
		

		int count = 0;

		try
		{
			
			
			ResultSetMetaData metaData=this.rst.getMetaData();
			
			int columnCount=metaData.getColumnCount();
			
			if(includeColumns) {
				for(int i=1;i<=columnCount;i++) {
					
					SRJsonNode value=new SRJsonNode();
				
					value.add("name", 	metaData.getColumnName(i));				
					value.add("label", 	metaData.getColumnLabel(i));				
					value.add("class", 	metaData.getColumnClassName(i));				
					
					columns.addToArray(value);	
				}
			}
			
			while (this.rst.next()) {
				
				SRJsonNode value=new SRJsonNode("row");
				
				for(int i=1;i<=columnCount;i++) {
						
					String columnLabel=metaData.getColumnLabel(i);
					
					// Values are fetched by label, so two columns sharing a label both get the
					// value of the first matching column.
					Object dataObj=this.rst.getObject(columnLabel);
					
					// mask password columns
					if(columnLabel.equals("pass")) {
						dataObj="*****";
					}
					
					value.add(columnLabel, dataObj);					
				}
				
				array.addToArray(value);
				
				count++;

				if (limit > 0 && count >= limit) {
					break;
				}
			}

			// Counts rows actually added.
			json.add("rowcount", count);

			return json;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return SRJson.error(e.getMessage());
		}
		finally
		{
			// Runs whether rows were read or an exception was thrown, so every toJSON call that
			// gets this far closes the result set and statement.
			this.close();
		}
	}

}
