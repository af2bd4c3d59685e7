/*
 * Swing window that shows a probe's log output and lets the user change the server host and port
 * it connects to. Any thread can call log to queue entries, and a background loop started by the
 * constructor schedules consume on the Swing thread every 500 ms. Consume drains the queue into a
 * debug pane and a red error pane. The Update button checks the typed host and port, saves them
 * through ProbeConfiguration, and on Windows restarts the service through a batch script. setError
 * and status report results in the label under the host fields.
 */
package com.beldelia.probe.viewer;

import com.beldelia.common.Colors;
import com.beldelia.common.app.WindowsCommandExecuter;
import com.beldelia.common.database.SRLogEntry;
import com.beldelia.common.language.T;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Utils;
import com.beldelia.probe.ProbeConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

public class GUIMain extends JFrame implements Runnable, ActionListener {
	private static final long serialVersionUID = -1431563322523580629L;
	private JTextArea txtDebugger, txtError;
	private JTextField txtHost, txtPort;
	private JButton buttonSetHost;
	private JPanel panel, panelHost;
	private ProbeViewer manager;
	private JLabel labelStatus;
	/**
	 * Lets any thread queue entries through log without touching Swing components; consume drains
	 * the queue on the Swing thread.
	 */
	private ConcurrentLinkedQueue<SRLogEntry> logs = new ConcurrentLinkedQueue<>();
	private JScrollPane scroll, scrollError;
	/**
	 * readConfiguration copies the host and port loaded from this file into the text fields,
	 * replacing their initial values.
	 */
	ProbeConfiguration config = new ProbeConfiguration("config.ini");

	/**
	 * createComponents must run before readConfiguration, because the latter fills txtHost and
	 * txtPort. The log-polling thread is started last, after the frame is visible.
	 */
	public GUIMain(ProbeViewer manager) {
		super("BeldeLia Probe Viewer");
		this.manager = manager;
		System.out.println(T.t("Creating User Interface"));
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("GUI-Unable to set LookAndFeel");
		}
		panel = new JPanel();
		setIconImage(Toolkit.getDefaultToolkit().getImage("www/images/tray.png"));
		createComponents();
		readConfiguration();
		new TrayManager(this);
		add(panel);
		new MenuBar(this);
		setSize(500, 600);
		setVisible(true);
		(new Thread(this)).start();
	}

	private void createComponents() {

		txtDebugger = new JTextArea("");
		txtError = new JTextArea("");

		txtDebugger.setFont(txtDebugger.getFont().deriveFont(12.0f));
		txtError.setFont(txtError.getFont().deriveFont(12.0f));
		txtError.setForeground(Color.RED);

		scroll = new JScrollPane(txtDebugger, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollError = new JScrollPane(txtError, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		DefaultCaret caret = (DefaultCaret) txtDebugger.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		DefaultCaret caret2 = (DefaultCaret) txtError.getCaret();
		caret2.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		txtHost = new JTextField();
		// Shows the viewer's port until readConfiguration replaces it with config.port. If the
		// read fails, this value and an empty host stay in the fields.
		txtPort = new JTextField(manager.port + "");

		txtHost.setPreferredSize(new Dimension(200, 24));
		txtPort.setPreferredSize(new Dimension(100, 24));

		buttonSetHost = new JButton(T.t("Update"));
		buttonSetHost.setPreferredSize(new Dimension(50, 26));
		buttonSetHost.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		panelHost = new JPanel();
		panelHost.setLayout(new BorderLayout());
		panelHost.setSize(new Dimension(40, 40));
		panelHost.setBorder(new EmptyBorder(0, 0, 10, 0));

		labelStatus = new JLabel(T.t("Connecting..."));
		labelStatus.setBorder(new EmptyBorder(10, 0, 0, 0));

		panelHost.add(txtHost, BorderLayout.WEST);
		panelHost.add(txtPort, BorderLayout.CENTER);
		panelHost.add(buttonSetHost, BorderLayout.EAST);
		panelHost.add(labelStatus, BorderLayout.SOUTH);

		JPanel pan = new JPanel();

		pan.setLayout(new BoxLayout(pan, BoxLayout.Y_AXIS));
		pan.add(scroll);
		pan.add(scrollError);
		scroll.setPreferredSize(new Dimension(400, 200));
		scrollError.setPreferredSize(new Dimension(400, 200));
		JPanel southPan = new JPanel();
		southPan.setLayout(new BoxLayout(southPan, BoxLayout.X_AXIS));

		panel.setLayout(new BorderLayout());
		panel.setPreferredSize(new Dimension(400, 500));

		panel.add(panelHost, BorderLayout.NORTH);
		panel.add(pan, BorderLayout.CENTER);
		panel.add(southPan, BorderLayout.SOUTH);

		scroll.setBorder(new EmptyBorder(10, 0, 10, 0));
		scrollError.setBorder(new EmptyBorder(10, 0, 0, 0));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));

		buttonSetHost.requestFocus();
		buttonSetHost.requestFocusInWindow();
		buttonSetHost.addActionListener(this);
	}

	/**
	 * On a failed read the message goes to the status label and the error pane. setError returns
	 * true, so the result is true either way.
	 */
	private boolean readConfiguration() {
		CallResult r = config.read();
		if (r.error)
			return setError(r.message);
		txtHost.setText(config.host);
		txtPort.setText(config.port + "");
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		if (ev.getSource() == buttonSetHost)
			setHostClicked();
	}

	public void exitApplication() {
		int r = JOptionPane.showConfirmDialog(this, "Sure? You want to exit?", "Exit", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (r != JOptionPane.YES_OPTION)
			return;
		System.exit(0);
	}

	/**
	 * Requires a host of at least two characters and a port of at least 1. For example "a" or port
	 * "0" is rejected before anything is saved. The restart is attempted only after the new
	 * address has been stored.
	 */
	private boolean setHostClicked() {
		String host = txtHost.getText();
		int port = Utils.toInt(txtPort.getText());
		if (host.length() < 2)
			return setError(T.t("Incorrect hostname"));
		if (port < 1)
			return setError(T.t("Incorrect port"));
		CallResult r = config.setHost(host, port);
		if (r.error)
			return setError(r.message);
		setError("Server address is updated. Please wait for the service to reconnect");
		restartService();
		return true;
	}

	/**
	 * Does nothing and returns false on systems other than Windows, so there a saved address takes
	 * effect only when the service restarts some other way.
	 */
	public boolean restartService() {
		if (!Utils.isWindows())
			return false;
		return restartWindowsService();
	}

	public boolean stopService() {
		if (!Utils.isWindows())
			return false;
		int r = JOptionPane.showConfirmDialog(this, "Sure? You want to stop service?", "Stop", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (r != JOptionPane.YES_OPTION)
			return false;
		return stopWindowsService();
	}

	private boolean restartWindowsService() {
		// The script is resolved against the current working directory and wrapped in quotes so
		// that cmd /c keeps a path with spaces as one argument. For example, C:\Probe Dir gives
		// "C:\Probe Dir\windows_service_start.bat".
		String path = "\"" + Path.of("").toAbsolutePath().toString() + "\\windows_service_start.bat\"";
		CallResult r = WindowsCommandExecuter.execute("cmd", "/c", path);
		if (r.error)
			return setError(r.message);
		return true;
	}

	private boolean stopWindowsService() {
		String path = "\"" + Path.of("").toAbsolutePath().toString() + "\\windows_service_stop.bat\"";
		CallResult r = WindowsCommandExecuter.execute("cmd", "/c", path);
		if (r.error)
			return setError(r.message);
		return true;
	}

	/**
	 * Always returns true, so that failing callers can end with return setError(...). The message
	 * is also queued as an ERROR entry and so appears in the error pane.
	 */
	public boolean setError(String err) {
		labelStatus.setText(err);
		labelStatus.setForeground(Colors.red);
		log(new SRLogEntry(SRLogEntry.ERROR, System.currentTimeMillis(), err));
		return true;
	}

	public void log(SRLogEntry log) {
		logs.add(log);
	}

	/**
	 * Green 0x009000 for a healthy state and red otherwise.
	 */
	public void status(String status, boolean ok) {
		if (ok)
			labelStatus.setForeground(new Color(0x009000));
		else
			labelStatus.setForeground(Color.RED);
		labelStatus.setText(status);
	}

	public void setHost(String host, int port) {
		txtHost.setText(host);
		txtPort.setText(port + "");
	}

	/**
	 * Once the text exceeds 10000 characters, the oldest 2000 are dropped. For example, 10050
	 * characters become 8050, and the cut may fall in the middle of a line.
	 */
	public void print(String txt) {
		txtDebugger.append(txt + "\n");
		if (txtDebugger.getText().length() > 10000)
			txtDebugger.setText(txtDebugger.getText().substring(2000));

	}

	public void error(String txt) {
		txtError.append(txt + "\n");
		if (txtError.getText().length() > 10000)
			txtError.setText(txtError.getText().substring(2000));
	}

	/**
	 * Runs on the Swing thread through invokeLater, so the text areas are changed only there, even
	 * when log is called from other threads.
	 */
	private void consume() {
		while (!logs.isEmpty()) {
			SRLogEntry el = logs.poll();
			// Error entries go to the red error pane, as setError writes them; every other type
			// goes to the debug pane.
			if (el.type == SRLogEntry.ERROR)
				error(el.message);
			else
				print(el.message);
		}
		// Scrolls to the newest text only while the pane lacks focus, so a user reading or
		// selecting in it is not pulled to the end.
		if (!txtDebugger.hasFocus())
			txtDebugger.setCaretPosition(txtDebugger.getDocument().getLength());
		if (!txtError.hasFocus())
			txtError.setCaretPosition(txtError.getDocument().getLength());
	}

	@Override
	public void run() {
		// Drains anything already queued straight away rather than waiting for the first 500 ms
		// pause.
		SwingUtilities.invokeLater(this::consume);
		// Polls every 500 ms for the life of the frame and never exits; this loop is the only
		// place where queued logs reach the text areas, through the Swing thread.
		while (true) {
			Utils.sleep(500L);
			SwingUtilities.invokeLater(this::consume);
			repaint();
		}
	}

}
