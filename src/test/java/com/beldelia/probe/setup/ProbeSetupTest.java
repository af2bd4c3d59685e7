/*
 * Runs four ordered tests that share the Swing frame and the fields found in open(). Wrong server
 * settings show red errors and leave config.ini alone. A passing check writes config.ini and Next
 * moves on to the service card. The service card reports that the service is not installed and
 * shows a red install failure. Finish calls exit, which TestSupport traps so the status can be
 * checked.
 */
package com.beldelia.probe.setup;

import static com.beldelia.TestSupport.button;
import static com.beldelia.TestSupport.click;
import static com.beldelia.TestSupport.find;
import static com.beldelia.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.beldelia.TestSupport;
import com.beldelia.probe.ProbeConfiguration;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the Setup wizard as its main builds it, and plays the server's TCP and HTTP ports.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProbeSetupTest {
	/**
	 * What serve answers to each check; volatile because each connection thread reads it while the
	 * tests change it.
	 */
	static volatile String reply = "0|ok";
	/**
	 * The last check text that serve read; order 2 asserts on it.
	 */
	static volatile String received = "";
	static ServerSocket tcp;
	/**
	 * http answers /images/icons/dummy.png with 200. http404 has no routes, so any path on it gets
	 * 404.
	 */
	static HttpServer http, http404;
	static ProbeSetupGUI gui;
	static ProbeSetupPanelServer card;
	static JTextField host, port, httpPort;
	static JTextPane log;

	@BeforeAll
	static void open() throws Exception {
		tcp = new ServerSocket(0);
		// Accepts the wizard's check connections on a thread of its own for the whole run.
		new Thread(ProbeSetupTest::serve).start();
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/images/icons/dummy.png", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		http.start();
		http404 = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http404.start();
		// Written before main runs, so the card's fields start filled with these values.
		Files.writeString(Path.of("config.ini"), "server.host=localhost\nserver.port=" + tcp.getLocalPort()
				+ "\nserver.fileport=" + http.getAddress().getPort() + "\n");

		ProbeSetup.main(new String[0]);
		// After this, System.exit surfaces as TestSupport.ExitTrapped, which finishEndsTheProgram
		// relies on.
		TestSupport.trapExit();
		gui = TestSupport.frame(ProbeSetupGUI.class);
		card = find(gui.getContentPane(), ProbeSetupPanelServer.class).get(0);
		// The fields are taken by position: host, TCP port, file port.
		List<JTextField> fields = find(card, JTextField.class);
		host = fields.get(0);
		port = fields.get(1);
		httpPort = fields.get(2);
		log = find(card, JTextPane.class).get(0);
	}

	@AfterAll
	static void close() {
		TestSupport.releaseExit();
	}

	/**
	 * Reads the check frame (8-byte id, 1-byte flag, writeUTF text) and answers with reply.
	 */
	static void serve() {
		while (true) {
			try {
				Socket socket = tcp.accept();
				// Each connection is served on its own thread, so a slow check cannot block the
				// next accept.
				new Thread(() -> {
					try (socket) {
						DataInputStream in = new DataInputStream(socket.getInputStream());
						in.readLong();
						in.readByte();
						received = in.readUTF();
						new DataOutputStream(socket.getOutputStream()).writeUTF(reply);
						// Blocks until the wizard closes its end, so the socket is not closed
						// before the reply is read.
						socket.getInputStream().read();
					} catch (Exception e) {
					}
				}).start();
			} catch (Exception e) {
				// tcp.accept throws once the socket is closed, which ends the loop.
				return;
			}
		}
	}

	static void next(String expected) throws Exception {
		AbstractButton next = button(card, "Next");
		click(next);
		// Waits both for the message and for Next to be enabled again, which marks the check as
		// finished.
		waitFor(expected, 30000, () -> next.isEnabled() && log.getText().contains(expected));
	}

	static Color newestColor() {
		// Reads the colour at offset 0, taken as the newest entry, so new lines are expected at
		// the top.
		return StyleConstants.getForeground(log.getStyledDocument().getCharacterElement(0).getAttributes());
	}

	@Test
	@Order(1)
	void serverErrorsAreRedAndLeaveConfigAlone() throws Exception {
		assertEquals("localhost", host.getText());
		assertEquals("" + tcp.getLocalPort(), port.getText());
		assertEquals("" + http.getAddress().getPort(), httpPort.getText());
		String config = Files.readString(Path.of("config.ini"));

		// Opening and closing a socket leaves a port that nothing listens on, so connecting to it
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		port.setText("" + closed.getLocalPort());
		next("Connection refused");
		assertEquals(Color.RED, newestColor());

		port.setText("" + tcp.getLocalPort());
		// Any reply other than this 0|ok is reported as unknown.
		reply = "1|busy";
		next("Unknown response:1|busy");
		assertEquals(Color.RED, newestColor());

		reply = "0|ok";
		httpPort.setText("" + http404.getAddress().getPort());
		next("Invalid response code:404");
		assertEquals(Color.RED, newestColor());

		httpPort.setText("" + closed.getLocalPort());
		next("is not reachable");
		assertEquals(Color.RED, newestColor());

		// None of the failing checks touched config.ini.
		assertEquals(config, Files.readString(Path.of("config.ini")));
	}

	@Test
	@Order(2)
	void serverCheckPassesThenSavesAndNextShowsServiceCard() throws Exception {
		port.setText("" + tcp.getLocalPort());
		httpPort.setText("" + http.getAddress().getPort());
		// Deleted so that the file read below can only come from the passing check.
		Files.delete(Path.of("config.ini"));
		next("Test is successfull");
		// The check request carries only CMD:check.
		assertEquals("{\"CMD\":\"check\"}", received);

		ProbeConfiguration config = new ProbeConfiguration("config.ini");
		// An empty message means read found nothing wrong with the saved file.
		assertTrue(config.read().message.isEmpty());
		assertEquals("localhost", config.host);
		assertEquals(tcp.getLocalPort(), config.port);
		assertEquals(http.getAddress().getPort(), config.filePort);

		click(button(card, "Next"));
		assertTrue(find(gui.getContentPane(), ProbeSetupPanelService.class).get(0).isShowing());
	}

	@Test
	@Order(3)
	void serviceCardSaysNotInstalledAndShowsTheInstallFailure() throws Exception {
		gui.showCard("service");
		ProbeSetupPanelService service = find(gui.getContentPane(), ProbeSetupPanelService.class).get(0);
		waitFor("the service check", 20000, () -> find(service, JLabel.class).stream()
				.anyMatch(l -> l.getText().startsWith("Service is not installed")));
		AbstractButton next = button(service, "Next");
		// Next stays disabled while the service is not installed.
		assertTrue(!next.isEnabled());

		click(button(service, "Install"));
		JTextPane text = find(service, JTextPane.class).get(0);
		// The install command cannot be started here, so the wizard shows the failure text in red.
		waitFor("the install failure", 10000, () -> text.getText().contains("Cannot run program"));
		assertEquals(Color.RED, StyleConstants.getForeground(text.getStyledDocument().getCharacterElement(0).getAttributes()));
		// The service poll runs every second and must leave Next enabled.
		Thread.sleep(2500);
		assertTrue(next.isEnabled());
	}

	@Test
	@Order(4)
	void finishEndsTheProgram() throws Exception {
		gui.showCard("completed");
		AbstractButton finish = button(gui.getContentPane(), "Finish");
		// click passes on the trapped exit as an InvocationTargetException.
		InvocationTargetException exit = org.junit.jupiter.api.Assertions.assertThrows(InvocationTargetException.class,
				() -> click(finish));
		assertTrue(exit.getCause() instanceof TestSupport.ExitTrapped);
		assertEquals(0, TestSupport.exitStatus);
	}
}
