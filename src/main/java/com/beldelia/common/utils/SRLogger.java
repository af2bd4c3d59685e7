/*
 * Captures console output and stores it from a background thread. The constructor opens the SQLite
 * log database and wraps System.err and System.out so each println(String) is echoed and queued as
 * an ERROR or INFO entry, then starts the thread. Each one-second pass drains both queues to text
 * files and the srl_logs table, and every fifth pass queues a status signal. A daily step prunes
 * old rows and rotates large files. json pages the stored entries, and dispose stops the loop,
 * restores the console and flushes what remains.
 */
package com.beldelia.common.utils;

import com.beldelia.common.app.SRApp;
import com.beldelia.common.database.DatabaseSQLite;
import com.beldelia.common.database.LogDBUpdater;
import com.beldelia.common.database.QueryResult;
import com.beldelia.common.database.SRLogEntry;
import com.beldelia.common.database.SRQuery;
import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SRLogger extends Thread
{
SimpleDateFormat df;
/**
 * Filled by the stderr hook from any printing thread and drained by writeErrors; infos is the
 * stdout counterpart.
 */
private ConcurrentLinkedQueue<SRLogEntry> errors=new ConcurrentLinkedQueue<SRLogEntry>();
private ConcurrentLinkedQueue<SRLogEntry> infos=new ConcurrentLinkedQueue<SRLogEntry>();
private DatabaseSQLite db;
private long tick=0;
private SRApp app;
private volatile boolean exit=false;
// The console streams before the hooks, given back at dispose
private PrintStream stdout=System.out,stderr=System.err;

public SRLogger(SRApp app)
	{
	super("BeldeLia-Logger");
	this.app=app;
	db=new DatabaseSQLite("data/logs.db");
	db.queue.setWait(2000);
	CallResult res=db.connect();
	// A failed connect is reported but does not stop construction or the thread start.
	if (res.error) { Debugger.error("Cannot connect to log database");}
	new LogDBUpdater(db);
	df=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	//capture stderr and stdout lines into the log queues
	System.setErr(new java.io.PrintStream(System.err) 
		{
		@Override
		public void println(String str) 
			{
			super.println(str);
			// Once more than 10000 entries wait, new lines still reach the console but are not
			// stored.
			if (errors.size()>10000) { return; }//limiter
			errors.add(new SRLogEntry(SRLogEntry.ERROR,System.currentTimeMillis(),str));
			}
		});	
	System.setOut(new java.io.PrintStream(System.out) 
		{
		@Override
		public void println(String str) 
			{
			super.println(str);
			if (infos.size()>10000) { return; }//limiter
			infos.add(new SRLogEntry(SRLogEntry.INFO,System.currentTimeMillis(),str));
			}
		});
	// Started last so the hooks and database exist before the first pass.
	start();
	}

public void run()
	{
	Time time=new Time();
	while(!exit)
		{
		Utils.sleep(Time.MS_SECONDS);
		//write
		writeErrors();
		writeInfos();
		//signal
		if (tick%5==0) 
			{
			signal();
			db.tick();
			}
		//db clear and backup files:
		if (time.elapsed(Time.MS_DAY))	{clear();backupFiles();}
		tick+=1;
		}
	}

public DatabaseSQLite database() { return db; }

/*
 * BeldeLia signal
 */
private void signal()
	{
	long time=System.currentTimeMillis();
	// No where clause, so every srl_signal row gets the time and app status.
	SRQuery query=new SRQuery("update srl_signal set tm=?,status=?",time,app.status());
	db.queue(query);
	}

/*
 * Writer
 */
private void writeErrors()
	{
	if (errors.isEmpty()) { return; }
	BufferedWriter writer=null;
	try 
		{
		writer=new BufferedWriter(new FileWriter("logs/errors.txt",true));
		// An exception ends the drain; entries not yet polled stay queued for the next pass.
		while(!errors.isEmpty())
			{
			SRLogEntry entry=errors.poll();
			// Newlines become spaces so each entry is one file line; the database copy keeps the
			// original message.
			String line=df.format(new Date(entry.time))+" "+entry.message.replaceAll("\n"," ");
			writer.write(line+"\n");
			addToDB(entry);
			}
		writer.close();
		} catch (Exception ex) {}
	finally { SRCloser.close(writer); }
	}

private void writeInfos()
	{
	if (infos.isEmpty()) { return; }
	BufferedWriter writer=null;
	try 
		{
		writer=new BufferedWriter(new FileWriter("logs/logs.txt",true));
		while(!infos.isEmpty())
			{
			SRLogEntry entry=infos.poll();
			String line=df.format(new Date(entry.time))+" "+entry.message.replaceAll("\n"," ");
			writer.write(line+"\n");
			addToDB(entry);
			}
		writer.close();
		} catch (Exception ex) {}
	finally { SRCloser.close(writer); }
	}

private void addToDB(SRLogEntry entry)
	{
	SRQuery query=new SRQuery("insert into srl_logs (tm,type,msg) values (?,?,?)",entry.time,entry.type,entry.message);
	db.queue(query);
	}

/*
 * Clear log database
 */
private void clear()
	{
	// 30-day cutoff: at now=3000000000 ms, rows with tm<408000000 are deleted.
	long time=System.currentTimeMillis()-Time.MS_MONTH;
	SRQuery query=new SRQuery("delete from srl_logs where tm<"+time);
	db.queue(query);//asynch
	}

/*
 * Json
 */
public synchronized String json(long start,byte type,byte direction,int limit)
	{
	//check args
	if (start<1) start=Long.MAX_VALUE;
	// Clamped into 10..500, so limit=3 becomes 10.
	if (limit<10) { limit=10; }
	if (limit>500) { limit=500; }
	// direction>0 pages forward (tm>start, oldest first), otherwise backward (tm<start, newest
	// first); a start below 1 was turned into Long.MAX_VALUE, giving the newest entries.
	String plus="<",desc="desc";
	if (direction>0) { plus=">"; desc="asc"; }//search newer
	String typestr="";
	if (type>0) typestr=" and type="+type;
	//search
	String q="select tm,msg,type from srl_logs where tm"+plus+start+typestr+" order by tm "+desc+" limit "+limit;
	QueryResult res=db.select(q);
	if (res.error) return JsonUtils.error(res.errorMessage);
	SRJson json=new SRJson();
	SRJsonNode nodeRecords=json.addArray("logs");
	//process result
	long newestTm=0,oldestTm=Long.MAX_VALUE;
	while(res.next())
		{
		SRJsonNode node=new SRJsonNode();
		long tm=res.getLong("tm");
		node.add("d",tm);//date
		node.add("t",res.getByte("type"));//type
		node.add("m",res.getString("msg"));//msg
		nodeRecords.addToArray(node);
		// newestTm and oldestTm bound the page in either order and feed the hasnext and
		// hasprevious probes.
		if (tm>newestTm) newestTm=tm;
		if (tm<oldestTm) oldestTm=tm;
		}
	// No rows: both bounds are the start itself
	if (oldestTm==Long.MAX_VALUE) { newestTm=start; oldestTm=start; }
	json.add("start",start);
	json.add("limit",limit);
	json.add("direction",direction);
	boolean hasnext=false;
	// A start at or above 10000000000000, including the Long.MAX_VALUE default, leaves hasnext
	// false.
	if (start<10000000000000L)
	{
	q="select tm from srl_logs where tm>"+newestTm+typestr+" limit 1";
	hasnext=db.doesExist(q);
	}
	q="select tm from srl_logs where tm<"+oldestTm+typestr+" limit 1";
	boolean hasprevious=db.doesExist(q);
	json.add("hasnext",hasnext);//still can have more results
	json.add("hasprevious",hasprevious);//still can have more results
	return json.toString();
	}

/*
 * Back up log files
 */
private void backupFiles()
	{
	backupFile("logs/","logs",".txt");
	backupFile("logs/","errors",".txt");
	}

private void backupFile(String path,String file,String ext)
	{
	File f1=new File(path+file+ext);//validate existing
	if (!f1.exists()) return;
	// Files under 104857600 bytes stay; larger ones are renamed, not copied, so the next append
	// starts a fresh file.
	if (f1.length()<SRBytes.MB_100) return;//above 100Mb move
	String fn=path+file+"_"+Utils.dateFileName()+ext;
	File f2=new File(fn);//validate does not exist rename
	// An existing target or a failed move leaves the file in place until a later daily pass.
	if (f2.exists()) return;
	try { Files.move(f1.toPath(),f2.toPath()); } catch (Exception ex) {} //move
	}

/*
 * Dispose
 */
public void dispose()
	{
	// Waits for the run loop to finish its current pass, so the final writes below are the only
	// ones and flush whatever remains queued.
	exit=true;
	try { join(); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
	try
		{
		// Restored first so later println calls no longer feed the queues during the final drain.
		System.setOut(stdout);
		System.setErr(stderr);
		}
	catch(Exception ex) { }
	writeErrors();//write rest
	writeInfos();//write rest
	db.close();
	}

}
