/*
 * Four ordered tests share one Viewer window whose text areas, fields and status label are found
 * in open(). A probe's SRLogger runs in the same process. Its standard output and error appear in
 * two separate areas, and its status is read back from srl_signal. The other tests cover how the
 * server address is checked and saved, that closing only hides the window, and that Exit leaves
 * only after Yes.
 */
package com.beldelia.probe.viewer;

import static com.beldelia.TestSupport.click;
import static com.beldelia.TestSupport.find;
import static com.beldelia.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.beldelia.TestSupport;
import com.beldelia.common.app.SRApp;
import com.beldelia.common.database.DatabaseSQLite;
import com.beldelia.common.utils.SRLogger;

/**
 * Opens the Viewer as its main does, beside a probe's SRLogger writing data/logs.db in the same
 * folder. Where the system has no tray (Xvfb) the Viewer opens all the same.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProbeViewerTest {
	static GUIMain gui;
	static JTextArea lines, errors;
	static JTextField host, port;
	static JLabel status;

	@BeforeAll
	static void open() throws Exception {
		// A fresh database so that srl_signal holds only this run's probe.
		Files.deleteIfExists(Path.of("data/logs.db"));
		new File("logs").mkdirs();
		new File("data").mkdirs();
		// The host and port fields start with these values, and the update test compares the file
		// with them.
		Files.writeString(Path.of("config.ini"), "server.host=monitor.example\nserver.port=8400\n");

		ProbeViewer.main(new String[0]);
		gui = TestSupport.frame(GUIMain.class);
		List<JTextArea> areas = find(gui.getContentPane(), JTextArea.class);
		lines = areas.get(0);
		errors = areas.get(1);
		List<JTextField> fields = find(gui.getContentPane(), JTextField.class);
		host = fields.get(0);
		port = fields.get(1);
		status = find(gui.getContentPane(), JLabel.class).get(0);
		// Trapped after main, so the trap only covers exits the tests cause.
		TestSupport.trapExit();
	}

	@AfterAll
	static void close() {
		TestSupport.releaseExit();
	}

	@Test
	@Order(1)
	void showsTheProbesLinesAndWhetherItRuns() throws Exception {
		PrintStream out = System.out, err = System.err;
		List<String> offSwing = new CopyOnWriteArrayList<>();
		// Records the name of any thread other than the event thread that marks a JTextArea for
		// repaint.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (c instanceof JTextArea && !SwingUtilities.isEventDispatchThread())
					offSwing.add(Thread.currentThread().getName());
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		// While it lives, this logger's prints reach the Viewer's panes, and its status shows up
		// in the status label.
		SRLogger probe = new SRLogger(new SRApp() {
			@Override
			public String status() {
				return "Connected to monitor.example : 8400";
			}
		});
		System.out.println("probe says hello");
		System.err.println("probe failed once");
		waitFor("the probe's line", 10000, () -> lines.getText().contains("probe says hello"));
		waitFor("the probe's error", 10000, () -> errors.getText().contains("probe failed once"));
		// Error output stays out of the lines area.
		assertFalse(lines.getText().contains("probe failed once"));
		assertEquals(List.of(), offSwing, "the panes change on the Swing thread only");
		waitFor("the probe's status", 10000, () -> status.getText().equals("Connected to monitor.example : 8400"));
		// A running probe is shown in green.
		assertEquals(new Color(0x009000), status.getForeground());

		// dispose must put back the original System.out and System.err.
		probe.dispose();
		assertSame(out, System.out);
		assertSame(err, System.err);
		DatabaseSQLite db = new DatabaseSQLite("data/logs.db");
		db.connect();
		// Moving the signal time a minute back makes the probe look stopped.
		db.execute("update srl_signal set tm=?", System.currentTimeMillis() - 60000);
		waitFor("the stopped probe", 10000, () -> status.getText().equals("Probe is not running"));
		assertEquals(Color.RED, status.getForeground());
	}

	@Test
	@Order(2)
	void updateValidatesAndSavesTheServerAddress() throws Exception {
		assertEquals("monitor.example", host.getText());
		assertEquals("8400", port.getText());
		AbstractButton update = find(gui.getContentPane(), JButton.class).get(0);
		String saved = Files.readString(Path.of("config.ini"));

		// A one-letter host is refused.
		host.setText("m");
		click(update);
		waitFor("Incorrect hostname", 5000, () -> errors.getText().contains("Incorrect hostname"));
		host.setText("monitor2.example");
		port.setText("http");
		click(update);
		waitFor("Incorrect port", 5000, () -> errors.getText().contains("Incorrect port"));
		// Neither refused entry changed config.ini.
		assertEquals(saved, Files.readString(Path.of("config.ini")));

		port.setText("8500");
		click(update);
		// Messages appear in the errors area, and the saved file then holds the new host and port.
		waitFor("the update message", 5000, () -> errors.getText().contains("Server address is updated"));
		String config = Files.readString(Path.of("config.ini"));
		assertTrue(config.contains("server.host=monitor2.example"));
		assertTrue(config.contains("server.port=8500"));
	}

	@Test
	@Order(3)
	void closingHidesTheWindow() throws Exception {
		// WINDOW_CLOSING, sent on the event thread, only hides the window; exitStatus stays null,
		// so no exit was called.
		SwingUtilities.invokeAndWait(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
		assertFalse(gui.isVisible());
		assertNull(TestSupport.exitStatus);
		// Shown again for the tests that follow.
		SwingUtilities.invokeAndWait(() -> gui.setVisible(true));
	}

	@Test
	@Order(4)
	void menuServiceItemsDoNothingHereAndExitAsksFirst() throws Exception {
		// On Linux both return at once; Stop service would ask first on Windows.
		click(item("Restart service"));
		click(item("Stop service"));

		// clickLater is used because the confirm dialog would block a direct click until it is
		// answered.
		TestSupport.clickLater(item("Exit"));
		click(TestSupport.button(TestSupport.dialog(), "No"));
		assertNull(TestSupport.exitStatus);
		assertTrue(gui.isShowing());

		TestSupport.clickLater(item("Exit"));
		// Yes is clicked later too; the exit status is then polled until the trapped exit sets it.
		TestSupport.clickLater(TestSupport.button(TestSupport.dialog(), "Yes"));
		waitFor("exit", 5000, () -> TestSupport.exitStatus != null);
		assertEquals(0, TestSupport.exitStatus);
	}

	static AbstractButton item(String text) {
		// Searches only the first menu. getItem returns null for separators, hence the null check.
		javax.swing.JMenu menu = gui.getJMenuBar().getMenu(0);
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText()))
				return menu.getItem(i);
		throw new AssertionError("No menu item " + text);
	}
}
