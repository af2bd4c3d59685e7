/*
 * Runs one TCP connection on its own thread, sending queued requests and reading UTF replies.
 * start raises the connect flag, and the run loop then replaces any connection, sends at most one
 * queued request each pass and tries to read one reply. Connect outcomes and send failures reach
 * the listener's connected method, and replies reach its completed method. The listener must be
 * set before start, because connect calls it on every outcome.
 */
package com.beldelia.common.network;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.SRCloser;
import com.beldelia.common.utils.Time;
import com.beldelia.common.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TCPSocket extends Thread
{

	
	private Socket socket;



	public String host = "";
	public int port = 0;

	private long connectionTry=0;
	private long reconnectWait = Time.MS_SECONDS_20;
	
	private boolean exited = false;

	private boolean started = false;

	private boolean connected = false;


	private DataInputStream in=null;
	private DataOutputStream out=null;

	private TCPRequestCallback listener;


	/**
	 * Volatile because start sets it on the caller's thread while run reads and clears it on the
	 * socket thread.
	 */
	private volatile boolean connect=false;


	private long requestID = 0;
	public ConcurrentLinkedQueue<TCPRequest> requests=new ConcurrentLinkedQueue<TCPRequest>();


	public TCPSocket(String host, int port)
	{
		this.setHost(host, port);
	}
	
	public TCPSocket()
	{
		
		
	}

	public void setListener(TCPRequestCallback listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void start()
	{
		// Sets the connect flag even if the thread is already running, and drops the live
		// connection, so a later call, such as a retest with another host, connects again.
		this.connected=false;
		this.connect=true;
		if (isAlive())
		{
			return;
		}
		super.start();
	}

	public void setHost(String host, int port)
	{

		this.host = host;
		this.port = port;
	}


	@Override
	public void run()
	{		
		
		
		
		while(!exited) {

			Utils.sleep(100);			
			
			// A connect request that start raised replaces the connection, once.
			if(!this.connected && this.connect)
			{
				this.connect=false;
				disconnect();
				connect();				
			}
			
			// A failed attempt is not retried: the flag is cleared and each pass just idles a
			// second until start is called again.
			if(!this.connected) {
				this.connect=false;
				Utils.sleep(Time.MS_SECONDS);
			}

			
			// With the 100 ms pause and the blocking read below, a backlog drains at most about
			// ten requests per second, and slower while read waits.
			if(requests.size()>0) {
				TCPRequest request=requests.poll();
				send(request);				
			}
			
			// Blocks for up to the 10-second socket timeout when no reply arrives, which delays
			// the next queued send by that much.
			read();
			
			
		}
	}




	public void reset()
	{

		connectionTry = 0;
	}


	public boolean connect()
	{
		try
		{


			this.socket = new Socket(this.host, this.port);
			// Bounds each readUTF in read to ten seconds, so the run loop keeps cycling when the
			// server is silent.
			this.socket.setSoTimeout(10000);
			CallResult result= createStreams();
			if(result.error) {
				return this.listener.connected(TCPRequest.error(result.message));
			}
			
	
			connectionTry = 0;
			connected=true;
			
			return this.listener.connected(TCPRequest.success());
		}
		catch (Exception e)
		{
			connectionTry++;
			
			this.listener.connected(TCPRequest.error("[" + this.host + " :" + this.port + "] " + e.getMessage()));

			return false;
		}

	}
	
	private CallResult read()
	{

		
		try
		{
			TCPRequest request=new TCPRequest();
			
			// readUTF expects a two-byte length followed by modified UTF-8 text, the same format
			// writeUTF uses in send.
			request.response=in.readUTF();
			
			listener.completed(request);
					
		}
		catch (EOFException e)
		{
			// The server closed the connection.
			disconnect();
			return CallResult.error("Connection closed");
		}
		catch (Exception e)
		{
			// Other failures, read timeouts among them, leave the connection open and are not
			// reported to the listener.
			return CallResult.error(e.getMessage());
		}
		
		return CallResult.success();
	}
	
	
	public void add(SRJson j)
	{
		TCPRequest request=new TCPRequest();
		// The same id goes into the JSON as rid and into the frame that send writes, so it appears
		// both in the header and in the text.
		request.id=requestID++;
		j.add("rid", request.id);
		
		request.data=j.toString();
		
		requests.add(request);
	}

	public void add(TCPRequest request)
	{
		requests.add(request);
	}

	
	private void send(TCPRequest request)
	{
		if (request == null)
		{
			return;
		}

		try
		{
			// Requests made by add(SRJson) set just data, which goes in the frame the server
			// reads: the id, a zero flag, then the text.
			if (request.bytes == null)
			{
				out.writeLong(request.id);
				out.writeByte(0);
				out.writeUTF(request.data);
			}
			else
				out.write(request.bytes);
			out.flush();
		}
		catch (Exception e)
		{
			// A failed write drops the connection and is reported through connected rather than
			// completed, and the polled request is not queued again.
			disconnect();
			this.listener.connected(TCPRequest.error(e.getMessage()));
		}
	}
	
	
	private CallResult createStreams()
	{
		
		try
		{
			in=new DataInputStream(socket.getInputStream());
			out=new DataOutputStream(socket.getOutputStream());
			
		}
		catch (Exception e)
		{
			return CallResult.error(e.getMessage());
			
		}
		
		return CallResult.success();
	}
	
	

	/**
	 * Closes input, then output, then the socket; the fields keep the closed objects until the
	 * next connect replaces them.
	 */
	private synchronized void disconnect()
	{
		
		connected=false;
		
	
		SRCloser.close(in);
		SRCloser.close(out);
		SRCloser.close(socket);
	}



	

}
