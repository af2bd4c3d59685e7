/*
 * Keeps one daemon-thread connection from the probe to its server, receiving command messages and
 * sending framed replies. The constructor reads the configuration, builds the RequestManager and
 * starts the thread. run reconnects while disconnected and otherwise polls read, which parses each
 * message in route and queues it on the RequestManager. connect re-reads the configuration file
 * each time, so a changed host or port takes effect on the next reconnect, and each successful
 * connect sends a hello. send clears connected when a write fails, which makes run reconnect.
 */
package com.beldelia.probe;

import com.beldelia.common.language.T;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.Jackson;
import com.beldelia.common.utils.JsonUtils;
import com.beldelia.common.utils.Time;
import com.beldelia.common.utils.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ServerConnector extends Thread {
	public volatile String host = "";

	private volatile int port = 8300;

	private Socket socket;
	private DataInputStream in = null;
	private DataOutputStream out = null;
	private volatile boolean connected = false;

	ProbeManager manager;

	private long connectionTry = 0;
	private long reconnectWait = Time.MS_SECONDS_20;
	private volatile boolean exited = false;
	/**
	 * Starting at Long.MAX_VALUE makes the timeout difference negative, so no timeout fires until
	 * connect records a real time.
	 */
	private long lastReceivedMessageTime = Long.MAX_VALUE;

	private ProbeConfiguration config;

	private RequestManager requestManager;

	public ServerConnector(ProbeManager beldeLia, ProbeConfiguration config) {
		this.manager = beldeLia;
		setName("BeldeLiaProbe-ServerConnector");

		this.config = config;
		readConfig();

		requestManager = new RequestManager(this);
		setDaemon(true);
		// start comes last because run reaches requestManager.reset on its first reconnect, and
		// starting earlier could meet a null field.
		start();
	}

	@Override
	public void run() {
		while (!exited) {
			if (!connected)
				reconnect();

			if (!connected) {
				Utils.sleep(reconnectWait);
				continue;
			}

			// A failed read waits the full reconnect delay before the loop tries to reconnect.
			if (!read())
				Utils.sleep(reconnectWait);
			Utils.sleep(100);
			Thread.yield();
		}
	}

	private boolean read() {
		try {
			// Fewer than 2 bytes means even the length prefix of a readUTF string has not arrived,
			// so nothing is read. If no message has come for over a minute, the link is treated as
			// dead.
			if (in.available() < 2) {
				if ((System.currentTimeMillis() - lastReceivedMessageTime > Time.MS_MINUTE)) {
					Debugger.error("ServerConnection.run Connection timeout");
					connected = false;
					return false;
				}
			} else {
				String data = in.readUTF();
				route(data);
				lastReceivedMessageTime = System.currentTimeMillis();
				return true;
			}
		} catch (Exception e) {
			Debugger.error("ServerConnector.run " + e.getMessage());
			connected = false;
			return false;
		}

		return true;
	}

	private void reconnect() {
		Debugger.error(T.t("Reconnecting... [" + host + " : " + port + "] - " + Utils.date()));
		// Closing first drops any half-open socket. The empty catches in disconnect also let this
		// run on the first pass, when no socket exists yet.
		disconnect();
		Utils.sleep(100);

		requestManager.reset();
		connected = connect();
	}

	private boolean connect() {
		try {
			readConfig();
			socket = new Socket(host, port);
			// With a 60-second read timeout, a readUTF that blocks on a partial message fails
			// instead of hanging the loop.
			socket.setSoTimeout(60000);
			Debugger.log("Connected to server " + host + " : " + port);

			if (!createStreams()) {
				return false;
			}
			if (!sendHello())
				return false;
			lastReceivedMessageTime = System.currentTimeMillis();

			connectionTry = 0;
			return true;
		} catch (Exception e) {
			Debugger.error("[" + host + " :" + port + "] " + e.getMessage());
			connectionTry++;
			Debugger.error("Connection try:" + connectionTry + " [" + host + " : " + port + "]");
			return false;
		}
	}

	private boolean readConfig() {

		CallResult result = config.read();
		if (result.error)
			return Debugger.error(result.message);

		this.host = config.host;
		this.port = config.port;

		return true;
	}

	private synchronized void disconnect() {
		Debugger.error("Disconnected");
		connected = false;
		try { in.close(); } catch (Exception e) { }
		try { out.close(); } catch (Exception e) { }
		try { socket.close(); } catch (Exception e) { }
	}

	public synchronized void dispose() {
		exited = true;
		try {
			disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean route(String s) {
		try {
			if (s == null || s.isEmpty())
				return false;
	
			// Messages are "id|command|data", split on a literal pipe. For example, "42|ping"
			// gives id 42 and command ping with no data, while a third field is also parsed into
			// json.
			String[] parts = s.split(Pattern.quote("|"));
	
			if (parts.length < 2)
				return false;
	
			Request request = new Request();
			request.id = Utils.toLong(parts[0]);
			request.command = parts[1];
	
			if (parts.length > 2) {
				request.data = parts[2];
				request.json = Jackson.create(request.data);
			}
	
			requestManager.add (request);
				
			return true;
		} catch (Exception e) {
			Debugger.error("Route Error:" + e.getMessage());
			return false;
		}
	}

	private boolean createStreams() {
		try {
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			return true;
		} catch (Exception e) {
			Debugger.exception(e);
			Debugger.error("Server not found");
			return false;
		}
	}

	private boolean sendHello() {
		Map map = new HashMap<>();
		// The current time is used if local name lookup fails, so the hello still carries a value
		// for these fields.
		String hostname = "" + System.currentTimeMillis();
		String ip = "" + System.currentTimeMillis();

		try {
			hostname = InetAddress.getLocalHost().getHostName();
			Data.hostName = hostname;
			ip = InetAddress.getLocalHost().getHostAddress();
			Data.ip = ip;
		} catch (UnknownHostException e) {
			Debugger.exception(e);
		}

		map.put("CMD", "hello");
		map.put("hostname", hostname);
		map.put("ip", ip);
		map.put("username", System.getProperty("user.name"));
		map.put("version", manager.version);

		Request request = new Request();
		request.response = JsonUtils.fromStringMap(map, true);

		return send(request);
	}

	public synchronized boolean isConnected() {
		return this.connected;
	}

	public synchronized int getPort() {
		return this.port;
	}

	public synchronized String getHost() {
		return this.host;
	}

	public boolean send(Request request) {
		String response = request.response;

		if (response.length() > 100)
			Debugger.print("\t\tSND: " + response.substring(0, 95) + " ...");
		else
			Debugger.print("\t\tSND: " + response);


		// Eğer request, big request değilse ve uzunluğu 16000 karakterden büyükse byte uzunluğunu al
		if (!request.big && response.length() > 16000) {
			// Under 16000 chars, a string needs at most 48000 bytes at 3 bytes per char, which is
			// below writeUTF's 65535-byte limit, so the costlier byte count is skipped.
			int size = stringByteLength(response);

			// Çok byteli karakterler yüzünden byte uzunluğu sınırı aşarsa mesaj yerine hata gönderilir
			if (size > 65000)
				response = JsonUtils.error("Message is too big [" + response.length() + "]");
		}

		try {
			// Each frame holds an 8-byte id and a 1-byte big flag. After that comes either a
			// 4-byte length with raw UTF-8 bytes, or a string with the 2-byte prefix that readUTF
			// expects.
			out.writeLong(request.id);
			out.writeByte(request.big ? 1 : 0 );
			if (request.big) {
				byte[] bytes = response.getBytes("UTF-8");

				out.writeInt(bytes.length);
				out.write(bytes);

			}
			else
				out.writeUTF(response);
			out.flush();
			return true;
		} catch (Exception e) {
			// Clearing connected makes run reconnect on its next pass.
			connected = false;
			Debugger.error("ServerConnector.send Error:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean connected() {
		return this.connected;
	}

	private int stringByteLength(String s) {
		return s.getBytes(StandardCharsets.UTF_8).length;
	}

	public RequestManager requestManager() {
		return requestManager;
	}

	public ProbeManager main() {
		return manager;
	}
}
