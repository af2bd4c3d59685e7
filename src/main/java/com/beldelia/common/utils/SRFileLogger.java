package com.beldelia.common.utils;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends dated lines to one file per name and day under logs/, for example logs/PIPE_2024-05-01.txt.
 */
public class SRFileLogger
{

/**
 * Synchronized, so lines from different threads do not mix. If the logs folder is missing, the
 * line only reaches stderr.
 */
public static synchronized void logDaily(String name,String line)
	{
	// The date is taken on every call, so each new day starts a new file.
	String file="logs/"+name+"_"+new SimpleDateFormat("yyyy-MM-dd").format(new Date())+".txt";
	FileWriter writer=null;
	try
		{
		writer=new FileWriter(file,true);
		writer.write(Utils.date()+" "+line+"\n");
		} catch (Exception ex) { System.err.println("SRFileLogger:"+ex.getMessage()); }
	finally { SRCloser.close(writer); }
	}

}
