/*
 * Second setup step: it watches the OS service list and offers to install the probe service. Three
 * paths run check(): init() when the card is shown, the poll thread started in the constructor,
 * and the installer's callback after a successful install. serviceRunning stops the polling once
 * the service is found running. installStarted keeps Install disabled while an install is under
 * way. Because the poll thread runs from construction onward, checks happen even before this card
 * is displayed.
 */
package com.beldelia.probe.setup;

import com.beldelia.common.event.SREvent;
import com.beldelia.common.event.SREventListener;
import com.beldelia.common.utils.CallResult;
import com.beldelia.common.utils.Time;
import com.beldelia.common.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import oshi.SystemInfo;
import oshi.software.os.OSService;
import oshi.software.os.OperatingSystem;

/**
 * Second card. A background thread polls the OS services for "BeldeLia Probe" until it is found
 * running, and Next unlocks then.
 */
public class ProbeSetupPanelService extends JPanel implements ActionListener,SetupPanel,Runnable{
	private static final long serialVersionUID = -1073936225195375206L;
	private ProbeSetupGUI gui;
	private JLabel labelTitle;

	private SystemInfo info;
	private OperatingSystem ops;

	private JButton buttonNext;
	private JButton buttonInstall;
	
	DefaultStyledDocument document = new DefaultStyledDocument();
	JTextPane txtDebug = new JTextPane(document);
	
	private Time timerCheckService=new Time();
	private JLabel labelStatus=new JLabel("");
	/**
	 * Volatile because the poll thread reads it while checks on other threads may set it; nothing
	 * resets it to false.
	 */
	private volatile boolean serviceRunning=false;
	/**
	 * Set by the Swing thread in install() and cleared on the installer thread in its callback.
	 */
	private volatile boolean installStarted=false;
	
	public ProbeSetupPanelService(ProbeSetupGUI gui) {
		this.gui=gui;
		this.create();

		// Started only after create(), since the poll touches the buttons and the log.
		new Thread(this).start();
	}
	
	private void create() {
		this.labelTitle=new JLabel("Install BeldeLia Probe Service");

		this.buttonNext=new JButton("Next");
		this.buttonInstall=new JButton("Install");
		this.buttonNext.addActionListener(this);
		this.buttonInstall.addActionListener(this);

		JPanel paneHN=new JPanel();
		paneHN.setLayout(new BorderLayout());

		this.setLayout(new BorderLayout(5,5));
		this.setBorder(new EmptyBorder(20, 20, 20, 20));
	
		this.labelTitle.setFont(new Font("Arial", Font.PLAIN, 24));
		
		// Both buttons start disabled; check() decides which to enable.
		this.buttonNext.setEnabled(false);
		this.buttonInstall.setEnabled(false);
		
		JPanel paneDebug=new JPanel(new BorderLayout());
		paneDebug.setBorder(new EmptyBorder(20, 0, 20, 0));
		paneDebug.add(txtDebug,BorderLayout.CENTER);

		paneHN.add(paneDebug);

		txtDebug.setOpaque(false);
		this.txtDebug.setEditable(false);
		
		this.add(this.labelTitle,BorderLayout.NORTH);
		this.add(paneHN,BorderLayout.CENTER);
		
		// FlowLayout lays the buttons out left to right in the order added, Install then Next.
		JPanel pCommands=new JPanel(new FlowLayout());
		JPanel pButtons=new JPanel(new BorderLayout());
		
		pCommands.add(this.buttonInstall,BorderLayout.WEST);
		
		pCommands.add(this.buttonNext,BorderLayout.EAST);
		pCommands.setBorder(new EmptyBorder(20, 0, 0, 0));
		
		pButtons.add(pCommands,BorderLayout.SOUTH);
		pButtons.add(labelStatus,BorderLayout.NORTH);
		
		this.add(pButtons,BorderLayout.SOUTH);
	}
	//
	// SetupPanel
	//
	@Override
	public void init() {
		System.out.println("ProbeSetupPAnelService.init");
		check();
	}

	
	//
	// Install
	//
	private void install() {
		this.buttonInstall.setEnabled(false);
		// Set before the installer thread starts, so a poll in between keeps Install disabled.
		installStarted=true;
		this.print("Installing service...");
		
		// ProbeServiceInstaller starts its own thread in its constructor, and completed() below
		// runs on that thread.
		new ProbeServiceInstaller(new SREventListener() {
			@Override
			public void completed(SREvent event) {
				ProbeSetupPanelService.this.print("Install completed");
				installStarted=false;

				if(event.error) {
					// go back
					ProbeSetupPanelService.this.error(event.message);
					// Re-enabled so the user can retry; error() has already turned Next on as
					// well.
					ProbeSetupPanelService.this.buttonInstall.setEnabled(true);
				}else {
					// On success, it checks again at once instead of waiting for the next poll.
					ProbeSetupPanelService.this.check();
				}
			}
		});
	}
	private void status(String text) {
		this.labelStatus.setText(text);
	}
	// Synchronized: the poll thread and the Swing thread both run it.
	private synchronized void check() {
		CallResult result=checkService();
		// Example: with the service not installed and no install running, error is true and
		// installStarted is false, so Install is enabled.
		this.buttonInstall.setEnabled(result.error && !installStarted);
		// Only enables: the poll must not take back the Next that error() gave after a failed install.
		if(!result.error) this.buttonNext.setEnabled(true);
		this.status(result.message);
	}
	/**
	 * Builds a new SystemInfo for each check and returns the result for the first service named
	 * exactly "BeldeLia Probe". Any exception becomes an error carrying its message.
	 */
	private CallResult checkService(){
		try {
			this.info = new SystemInfo();
			this.ops=info.getOperatingSystem();

			OSService[] services=this.ops.getServices();
			for(int i=0;i<services.length;i++) {
				OSService service=services[i];
				if(service.getName().equals("BeldeLia Probe")) {
					
					boolean running=(service.getState()==OSService.State.RUNNING);
					if(running) {
						// Stops the loop in run() from checking again.
						this.serviceRunning=true;
						this.print("Service is installed and running. Now you can continue next step.",Color.decode("#267300"));
						
						this.buttonNext.setEnabled(true);
						this.buttonInstall.setEnabled(false);
						
						return CallResult.success("Service is running");
					}else {
						return CallResult.error("Service is installed but not running !. Please click Install to re-install service.");
					}
					
				}
			}
			
			return CallResult.error("Service is not installed. Please click Install to install service.");
			
		}catch(Exception e) {
			return CallResult.error(e.getMessage());
		}
	}

	
	private void next() {
		this.gui.showCard("completed");
	}
	//
	// Output
	//
	private void debug(String message, Color c) {
		StyleContext sc = new StyleContext();
		final Style s = sc.addStyle("style", null);
		StyleConstants.setForeground(s, c);
		StyleConstants.setFontSize(s, 14);

		try {
			document.insertString(0, message + "\n", s);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	private boolean print(String message) {
		this.debug(message, Color.BLACK);
		return true;
	}
	private boolean print(String message,Color c) {
		this.debug(message, c);
		return true;
	}

	private boolean error(String message) {
		this.debug(message,Color.RED);
		this.buttonNext.setEnabled(true);
		return true;
	}
	//
	// ActionListener
	//
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==this.buttonInstall) {
			this.install();
		}else if(e.getSource()==this.buttonNext) {
			this.next();
		}
	}
	@Override
	public void run() {
		while(true) {
			Utils.sleep(500);
			// Repaints every 500 ms. check() runs only while the service is not yet known to be
			// running and the timer allows it.
			this.repaint();
			
			// re-check every 1 seconds
			if(!this.serviceRunning && this.timerCheckService.elapsed(Time.MS_SECONDS)) {
				this.check();	
			}
		}
	}

}
