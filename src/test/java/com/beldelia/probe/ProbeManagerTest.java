/*
 * The tests run in a fixed order against one probe started in start(), and all of them share the
 * static socket streams. Order 1 reads the hello frame that the probe sends first. Each later test
 * sends an "id|command|data" string and reads the answer frame carrying the same id. An HttpServer
 * plays the file port. Order 9 replaces the server socket and order 10 disposes the connector, so
 * no test can run alone or in another order.
 */
package com.beldelia.probe;

import static com.beldelia.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.beldelia.common.SRVersion;
import com.beldelia.common.database.DatabaseSQLite;
import com.beldelia.common.utils.Jackson;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the Probe as its main does, in the test's folder, and plays the monitoring server with
 * its own sockets.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProbeManagerTest {
	/**
	 * The listening socket named in config.ini; order 9 replaces it with one on a new port.
	 */
	static ServerSocket server;
	static DataInputStream in;
	static DataOutputStream out;
	/**
	 * Plays the file port; the update test adds the Updater.jar route to it.
	 */
	static HttpServer http;
	/**
	 * The running probe, reached through its connector thread, so a test can add alerts directly.
	 */
	static ProbeManager manager;

	@BeforeAll
	static void start() throws Exception {
		// Deletes leftovers from earlier runs, so the log, update and database checks see only
		// this run's output.
		for (String name : new String[] { "config.ini", "Updater.jar", "data/logs.db", "logs/logs.txt", "logs/errors.txt", "logs/updatelog.txt" })
			Files.deleteIfExists(Path.of(name));
		// The update command runs autoupdatestart.sh from the working folder. It is copied from
		// the project base folder, and its attributes are copied too so the execute permission
		// carries over.
		Files.copy(Path.of(System.getProperty("basedir"), "autoupdatestart.sh"), Path.of("autoupdatestart.sh"),
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.start();
		server = new ServerSocket(0);
		// config.ini must name both ports before main reads it.
		writeConfig(server.getLocalPort());
		ProbeManager.main(new String[0]);
		// main returns once the probe is running; the connector thread is found by its name and
		// hands back the manager.
		manager = (ProbeManager) ((ServerConnector) thread("BeldeLiaProbe-ServerConnector")).main();
		accept();
	}

	static Thread thread(String name) {
		// Throws NoSuchElementException when no live thread has that name.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).findFirst().orElseThrow();
	}

	static void writeConfig(int port) throws Exception {
		Files.writeString(Path.of("config.ini"), "server.host=localhost\nserver.port=" + port + "\nserver.fileport="
				+ http.getAddress().getPort() + "\n");
	}

	static void accept() throws Exception {
		Socket probe = server.accept();
		// The 30 s read timeout makes a probe that stays silent fail the test instead of hanging
		// it.
		probe.setSoTimeout(30000);
		in = new DataInputStream(probe.getInputStream());
		out = new DataOutputStream(probe.getOutputStream());
	}

	/**
	 * Reads one frame: 8-byte id, 1-byte big flag, then writeUTF text or a 4-byte length and bytes.
	 */
	static String frame(long id) throws Exception {
		// Every answer repeats the request's id; the hello frame uses 0.
		assertEquals(id, in.readLong());
		// Flag 1 means a 4-byte length followed by raw UTF-8 bytes, which can carry text beyond
		// readUTF's 65535-byte limit.
		if (in.readByte() == 1)
			return new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8);
		return in.readUTF();
	}

	static String ask(long id, String command, String data) throws Exception {
		// A request is a single writeUTF string of id, command and data joined by |.
		out.writeUTF(id + "|" + command + "|" + data);
		out.flush();
		return frame(id);
	}

	static JsonNode askJson(long id, String command, String data) throws Exception {
		return Jackson.create(ask(id, command, data));
	}

	@Test
	@Order(1)
	void helloNamesTheProbe() throws Exception {
		JsonNode hello = Jackson.create(frame(0));
		assertEquals("hello", hello.path("CMD").asText());
		assertFalse(hello.path("hostname").asText().isEmpty());
		assertFalse(hello.path("ip").asText().isEmpty());
		assertEquals(System.getProperty("user.name"), hello.path("username").asText());
		assertEquals(SRVersion.version, hello.path("version").asText());
	}

	@Test
	@Order(2)
	void hardwareAnswersEachTime() throws Exception {
		// Asks twice to show that a second request on the same connection is answered too.
		for (int i = 0; i < 2; i++) {
			JsonNode hardware = askJson(1, "hardware", "");
			assertTrue(hardware.path("success").asBoolean());
			assertFalse(hardware.path("memory.total").asText().isEmpty());
			assertFalse(hardware.path("os.family").asText().isEmpty());
			// A default of -1 makes a missing or non-numeric load fail the range check.
			double load = hardware.path("cpu.load").asDouble(-1);
			assertTrue(load >= 0 && load <= 100, "cpu.load " + load);
		}
	}

	@Test
	@Order(3)
	void pipeForwardsTheSoapRequestToTheControlSocket() throws Exception {
		// The probe's pipe command for 97 reaches a Unix socket at this path, so the test binds
		// one there.
		Path path = Path.of("/tmp/.sapstream59713");
		String soap = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
				+ "<GetProcessList/></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		Files.deleteIfExists(path);
		try (ServerSocketChannel sap = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
			sap.bind(UnixDomainSocketAddress.of(path));
			// Runs off the test thread so that ask below can block. It reads byte by byte until
			// the whole envelope has arrived, then answers with a bare HTTP/1.0 reply.
			CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
				try (SocketChannel channel = sap.accept()) {
					InputStream request = Channels.newInputStream(channel);
					StringBuilder text = new StringBuilder();
					for (int b; !text.toString().endsWith(soap) && (b = request.read()) >= 0;)
						text.append((char) b);
					Channels.newOutputStream(channel).write(("HTTP/1.0 200 OK\r\n\r\n<?xml version=\"1.0\"?>\n"
							+ "<SOAP-ENV:Envelope><GetProcessListResponse/>\n</SOAP-ENV:Envelope>\n").getBytes());
					return text.toString();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The answer loses the HTTP header and the newlines of the reply body.
			assertEquals("<?xml version=\"1.0\"?><SOAP-ENV:Envelope><GetProcessListResponse/></SOAP-ENV:Envelope>",
					ask(2, "pipe", "97/" + soap));
			// The probe wraps the envelope in an HTTP/1.0 POST whose Content-Length is the
			// envelope's length.
			assertTrue(received.get().startsWith("POST / HTTP/1.0\r\n"));
			assertTrue(received.get().contains("Content-Length: " + soap.length() + "\r\n"));
		}
		Files.delete(path);
		// Data that is not a full SOAP envelope gets this fixed error.
		assertEquals("Error:Incorrect arguments", ask(2, "pipe", "97/<GetProcessList/>"));
		// With the socket file gone, the error text ends with the socket path.
		String missing = ask(2, "pipe", "97/" + soap);
		assertTrue(missing.startsWith("Error:") && missing.endsWith(path.toString()), missing);
	}

	@Test
	@Order(4)
	void logsGivesAPageOfTheProbesOwnLines() throws Exception {
		// The logger fills the database in the background. The extra sleep lets enough lines land
		// for a full page of 10 with older lines left over.
		waitFor("the log lines in the database", 10000, () -> new File("data/logs.db").length() > 0);
		Thread.sleep(3000);
		JsonNode logs = askJson(3, "logs", "{\"limit\":10}");
		assertEquals(10, logs.path("logs").size());
		assertEquals(10, logs.path("limit").asInt());
		assertTrue(logs.path("hasprevious").asBoolean());
		// Type 1 limits the page to error lines; the loop passes even when there are none.
		JsonNode errors = askJson(3, "logs", "{\"type\":1}");
		for (JsonNode line : errors.path("logs"))
			assertEquals(1, line.path("t").asInt());
	}

	@Test
	@Order(5)
	void alertsListsTheHostsAlerts() throws Exception {
		// Reads back the first argument as t and the message as m; the other arguments are not
		// checked here.
		manager.alerts.add((byte) 2, 11, "Memory is high", "92%", "", true, false);
		JsonNode alerts = askJson(4, "alerts", "").path("alerts");
		assertEquals(1, alerts.size());
		assertEquals("Memory is high", alerts.get(0).path("m").asText());
		assertEquals(2, alerts.get(0).path("t").asInt());
	}

	/**
	 * The updater that the test serves prints what autoupdatestart.sh hands it.
	 */
	public static class Updater {
		/**
		 * The test expects this line in logs/updatelog.txt, with the file server's host:port as
		 * the only argument.
		 */
		public static void main(String[] args) {
			System.out.println("Updater started with " + String.join(" ", args));
		}
	}

	@Test
	@Order(6)
	void updateDownloadsTheUpdaterAndRunsIt() throws Exception {
		// No route serves Updater.jar yet, so update fails with an error text.
		JsonNode missing = askJson(5, "update", "");
		assertFalse(missing.path("success").asBoolean());
		assertFalse(missing.path("error").asText().isEmpty());

		// Builds a runnable jar in memory that holds only the Updater class, named as its
		// Main-Class.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Updater.class.getName());
		String entry = Updater.class.getName().replace('.', '/') + ".class";
		java.io.ByteArrayOutputStream jar = new java.io.ByteArrayOutputStream();
		try (JarOutputStream stream = new JarOutputStream(jar, manifest);
				InputStream type = Updater.class.getResourceAsStream("/" + entry)) {
			stream.putNextEntry(new JarEntry(entry));
			type.transferTo(stream);
		}
		// The path on the file port from which the probe downloads the updater.
		http.createContext("/files/downloads/updater/latest/Updater.jar", exchange -> {
			exchange.sendResponseHeaders(200, jar.size());
			exchange.getResponseBody().write(jar.toByteArray());
			exchange.close();
		});

		assertTrue(askJson(5, "update", "").path("success").asBoolean());
		Path log = Path.of("logs/updatelog.txt");
		waitFor("the updater's output", 20000, () -> log.toFile().exists() && readString(log).contains("Updater started"));
		// The script passes the file server's host:port as the updater's single argument.
		assertEquals("Updater started with localhost:" + http.getAddress().getPort(), readString(log).trim());
	}

	/**
	 * Returns empty text while the file is missing or unreadable, so waitFor just keeps polling.
	 */
	static String readString(Path path) {
		try {
			return Files.readString(path);
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	@Order(7)
	void unknownCommandIsNamedInTheError() throws Exception {
		JsonNode answer = askJson(6, "reboot", "");
		assertFalse(answer.path("success").asBoolean());
		assertEquals("Unknown command:reboot", answer.path("error").asText());
	}

	@Test
	@Order(8)
	void outputLandsInTheLogFilesAndTheDatabase() throws Exception {
		// Standard output lands in logs/logs.txt.
		waitFor("logs.txt", 10000, () -> readString(Path.of("logs/logs.txt")).contains("Connected to server localhost"));
		// Error output lands in logs/errors.txt and in srl_logs as type 1.
		waitFor("errors.txt", 10000, () -> readString(Path.of("logs/errors.txt")).contains("Reconnecting..."));
		DatabaseSQLite db = new DatabaseSQLite("data/logs.db");
		db.connect();
		waitFor("srl_logs", 10000, () -> db.doesExist("select id from srl_logs where type=1 and msg like 'Reconnecting%'"));
		// srl_signal holds the probe's status text and a time that is refreshed often enough to be
		// under 15 s old.
		assertEquals("Connected to localhost : " + server.getLocalPort(), db.getFirstString("select status from srl_signal"));
		long signal = db.selectID("select tm from srl_signal");
		assertTrue(System.currentTimeMillis() - signal < 15000);
		db.close();
	}

	@Test
	@Order(9)
	void reconnectsToTheServerThatConfigNamesNow() throws Exception {
		// Closing both ends cuts the probe off. config.ini then names the new port before the
		// probe tries again.
		in.close();
		server.close();
		server = new ServerSocket(0);
		writeConfig(server.getLocalPort());
		// The probe notices the silence after 60 s, waits 20 s and connects again.
		server.setSoTimeout(120000);
		accept();
		// After reconnecting, the probe greets once more with a hello of id 0.
		assertEquals("hello", Jackson.create(frame(0)).path("CMD").asText());
	}

	@Test
	@Order(10)
	void disposeEndsTheConnectorInsteadOfReconnecting() throws Exception {
		// The same named thread as in start(); dispose is called on it directly.
		ServerConnector connector = (ServerConnector) thread("BeldeLiaProbe-ServerConnector");
		connector.dispose();
		// The connected loop ends at its next pass instead of reconnecting.
		connector.join(5000);
		assertFalse(connector.isAlive());
	}
}
