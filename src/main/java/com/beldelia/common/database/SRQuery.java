package com.beldelia.common.database;

/**
 * A statement and its bound values, waiting in an SRQueryQueue.
 */
public class SRQuery {
	public String query;
	public Object[] values;

	/**
	 * Values match the ? marks in order; with none given, values is an empty array.
	 */
	public SRQuery(String query, Object... values) {
		this.query = query;
		this.values = values;
	}
}
