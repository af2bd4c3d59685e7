/*
 * Background thread that buffers SRQuery objects in a lock-free queue and, every wait
 * milliseconds, drains it and runs each query against one Database. Any thread may call add or
 * addAll; start() begins the loop and dispose() makes it stop after its current round. Failed
 * queries and thrown exceptions are written to a daily file named after the database, and one
 * failure does not stop the queries after it.
 */
package com.beldelia.common.database;

import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.SRFileLogger;
import com.beldelia.common.utils.Utils;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SRQueryQueue extends Thread {
	
	private Database db;
	private ConcurrentLinkedQueue<SRQuery> queries = new ConcurrentLinkedQueue<SRQuery>();
	private long wait = 5000;
	private volatile boolean exit = false;
	private String dbName = "";
	
	public SRQueryQueue(Database db) {
		super("BeldeLia-SRQueryQueue - " + db.name);
		this.db = db;
		this.dbName = db.strippedName();
	}
	
	public void add(SRQuery q) {
		queries.add(q);
	}
	
	public void addAll(List<SRQuery> queries) {
		this.queries.addAll(queries);
	}
	
	public void setWait(long wait) {
		this.wait = wait;
	}
	
	private void error(String err) {
		SRFileLogger.logDaily("QueryQueue_"+dbName, db.name + " ERROR - " + err);
	}

	private void executeQueries() {
		SRQuery query = null;
		
		// poll runs until the queue is empty, so queries added while draining run in the same
		// pass.
		while((query = queries.poll())!=null) {
			try {
				QueryResult res = db.execute(query.query, query.values);
				if (res.error) {
					error(res.errorMessage + " QUERY:" + query.query);
					Debugger.debug(db.name + " - "+res.errorMessage + " -- " + query.query);
				}
			} catch(Exception e) { error(Utils.exception(e)); }
		}
	}
	
	public void run() {
		while(!exit) {
			// The sleep comes first, so the first batch runs one interval after start, and a
			// dispose during the sleep still gets one more drain before the loop ends.
			Utils.sleep(wait);
			try {
				executeQueries();
			} catch(Exception e) { error(Utils.exception(e)); }
		}
	}
	
	public void dispose() {
		exit = true;
	}
}
