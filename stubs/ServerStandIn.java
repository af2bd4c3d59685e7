// Stand-in for the monitoring server, which this machine does not have. It is not the server: it
// prints every frame the probe sends, answers the Setup's {"CMD":"check"} with 0|ok, sends each
// line typed on its standard input (id|command|data) to the connected probe, and serves the files
// of a folder over HTTP (404 when missing).
//
// Start: java stubs/ServerStandIn.java <tcp port> <http port> <folder>

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class ServerStandIn {
	private static volatile DataOutputStream probe;

	public static void main(String[] args) throws Exception {
		int tcpPort = Integer.parseInt(args[0]);
		int httpPort = Integer.parseInt(args[1]);
		Path folder = Path.of(args[2]).toAbsolutePath().normalize();

		HttpServer http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			boolean found = file.startsWith(folder) && Files.isRegularFile(file);
			byte[] body = found ? Files.readAllBytes(file) : "Not found".getBytes(StandardCharsets.UTF_8);
			System.out.println("HTTP " + exchange.getRequestURI() + " " + (found ? 200 : 404));
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();

		Thread console = new Thread(ServerStandIn::console);
		console.setDaemon(true);
		console.start();

		try (ServerSocket server = new ServerSocket(tcpPort)) {
			System.out.println("Listening: TCP " + tcpPort + ", HTTP " + httpPort + " serving " + folder);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
	}

	// Frame: 8-byte id, 1-byte big flag, then writeUTF text, or a 4-byte length and UTF-8 bytes.
	private static void serve(Socket socket) {
		System.out.println("Connected: " + socket.getRemoteSocketAddress());
		try (socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			probe = out;
			while (true) {
				long id = in.readLong();
				String text;
				if (in.readByte() == 1) {
					byte[] bytes = new byte[in.readInt()];
					in.readFully(bytes);
					text = new String(bytes, StandardCharsets.UTF_8);
				} else
					text = in.readUTF();
				System.out.println("RCV " + id + ": " + text);
				if (text.contains("\"CMD\":\"check\""))
					send(out, "0|ok");
			}
		} catch (IOException e) {
			System.out.println("Disconnected: " + e.getMessage());
		}
	}

	private static synchronized void send(DataOutputStream out, String text) throws IOException {
		out.writeUTF(text);
		out.flush();
	}

	private static void console() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = reader.readLine()) != null) {
				if (probe == null)
					System.out.println("No probe is connected");
				else
					send(probe, line);
			}
		} catch (IOException e) {
			System.out.println("Cannot send: " + e.getMessage());
		}
	}
}
