/*
 * Helpers the tests combine. waitFor polls a condition, find and button walk a Swing tree, frame
 * and dialog pick open windows, and click and clickLater press buttons on the event thread.
 * trapExit turns System.exit into an ExitTrapped exception until releaseExit; the trap is global
 * to the JVM.
 */
package com.beldelia;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Waiting, finding Swing components, and catching System.exit for the tests.
 */
public class TestSupport {

	public static void waitFor(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		// A condition that already holds returns at once; otherwise it is retried every 100 ms,
		// and the test fails once ms has passed.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				fail(e);
			}
		}
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			// A matching container is both collected and searched, so nested matches follow their
			// parent in depth-first order.
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	public static AbstractButton button(Container root, String text) {
		// Hidden buttons are skipped, so a button on a closed window is never picked by its text.
		return find(root, AbstractButton.class).stream().filter(b -> b.isShowing() && text.equals(b.getText()))
				.findFirst().orElseThrow(() -> new AssertionError("No button " + text));
	}

	public static <T extends Frame> T frame(Class<T> type) {
		for (Frame f : Frame.getFrames())
			if (type.isInstance(f))
				return type.cast(f);
		throw new AssertionError("No frame " + type.getSimpleName());
	}

	public static void click(AbstractButton button) throws Exception {
		// Blocks until the click's handlers have run on the event thread.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/**
	 * Clicks later, so a modal dialog that the click opens does not block the test.
	 */
	public static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	public static JDialog dialog() {
		JDialog[] dialog = new JDialog[1];
		waitFor("a dialog", 10000, () -> {
			// When several dialogs are showing, the last one in Window.getWindows order is kept.
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog[0] = (JDialog) w;
			return dialog[0] != null;
		});
		return dialog[0];
	}

	/**
	 * As a SecurityException it leaves System.exit the way a refused exit does, and the status
	 * travels with it.
	 */
	public static class ExitTrapped extends SecurityException {
		public final int status;

		ExitTrapped(int status) {
			super("exit " + status);
			this.status = status;
		}
	}

	/**
	 * Holds the last trapped status and stays set across tests until something resets it.
	 */
	public static volatile Integer exitStatus = null;

	/**
	 * Until releaseExit, System.exit records its status and throws instead of ending the JVM.
	 */
	@SuppressWarnings("removal")
	public static void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new ExitTrapped(status);
			}
		});
	}

	@SuppressWarnings("removal")
	public static void releaseExit() {
		System.setSecurityManager(null);
	}
}
