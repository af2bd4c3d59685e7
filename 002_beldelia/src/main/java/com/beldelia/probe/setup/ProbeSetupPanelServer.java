/*
 * Runs the first setup step: it tests a connection to the server and only then lets the user move
 * on. Pressing Next while not connected starts a connection attempt on the TCPSocket built in the
 * constructor. Its callback sends a check request once connected and judges the reply. A reply of
 * exactly "0|ok" sets connected, saves host and port to config.ini and re-enables Next, so the
 * next press moves to the "service" card. Any error or other reply is shown in red and re-enables
 * Next for another try.
 */
package com.beldelia.probe.setup;

import com.beldelia.common.network.TCPRequest;
import com.beldelia.common.network.TCPRequestCallback;
import com.beldelia.common.network.TCPSocket;
import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.utils.Utils;
import com.beldelia.probe.ProbeConfiguration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class ProbeSetupPanelServer extends JPanel implements ActionListener,SetupPanel{
	private ProbeSetupGUI gui;
	private JLabel labelTitle;
	private JButton buttonNext;
	private JTextField txtHost;
	private JTextField txtPort;
	private TCPSocket socket;

	/**
	 * Log of status lines shown under the form; debug() inserts each new line at offset 0, so the
	 * newest line appears on top.
	 */
	DefaultStyledDocument document = new DefaultStyledDocument();
	JTextPane txtDebug = new JTextPane(document);
	/**
	 * Set only by success(); it decides whether Next tests the connection or moves on to the next
	 * card.
	 */
	private boolean connected=false;
	
	public ProbeSetupPanelServer(ProbeSetupGUI gui) {
		this.gui=gui;
		
		// Built before the UI, so the socket and its listener exist before any button press can
		// reach check().
		this.createSocket();
		this.create();
	}
	
	private void create() {
		
		this.labelTitle=new JLabel("Connect to BeldeLia Server");

		this.txtHost=new JTextField();
		this.txtPort=new JTextField("");
		this.buttonNext=new JButton("Next");
		this.buttonNext.addActionListener(this);

		JPanel paneHN=new JPanel();
		paneHN.setLayout(new BorderLayout());
		
		JPanel paneV=new JPanel();

		JLabel labelHost=new JLabel("Host");
		JLabel labelPort=new JLabel("Port");

		paneV.setLayout(new GridLayout(4, 1,0,4));
		labelHost.setPreferredSize(new Dimension(100,20));
		labelPort.setPreferredSize(new Dimension(100,20));

		paneV.add(labelHost);
		paneV.add(this.txtHost);
		paneV.add(labelPort);
		paneV.add(this.txtPort);

		this.setLayout(new BorderLayout(5,5));
		this.setBorder(new EmptyBorder(20, 20, 20, 20));
	
		this.labelTitle.setFont(new Font("Arial", Font.PLAIN, 24));
		this.add(this.labelTitle,BorderLayout.NORTH);

		// Runs after the text fields are created, since it fills them in.
		readConfig();

		JPanel paneDebug=new JPanel(new BorderLayout());
		paneDebug.setBorder(new EmptyBorder(20, 0, 20, 0));
		paneDebug.add(txtDebug,BorderLayout.CENTER);
		paneHN.add(paneV,BorderLayout.NORTH);
		paneHN.add(paneDebug);
		txtDebug.setOpaque(false);
		this.add(paneHN,BorderLayout.CENTER);
		this.add(this.buttonNext,BorderLayout.SOUTH);

	}
	
	/**
	 * Each call builds a fresh style with the given colour at size 14; a failed insert is only
	 * printed.
	 */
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

	/**
	 * Besides logging in red, it turns Next back on so the user can retry after a failed attempt.
	 * It returns true so the callbacks can return its result directly.
	 */
	private boolean error(String message) {
		this.debug(message,Color.RED);
		this.buttonNext.setEnabled(true);
		return true;
	}
	
	private void next() {
		this.gui.showCard("service");
	}
	
	/**
	 * The CallResult of read() is not checked. If reading fails, the config keeps its defaults,
	 * which gives an empty host and port 8300.
	 */
	private void readConfig() {
		ProbeConfiguration config=new ProbeConfiguration("config.ini");
		config.read();
		
		this.txtHost.setText(config.host);
		if(config.port>0) {
			this.txtPort.setText(""+config.port);
		}else {
			this.txtPort.setText("8300");
		}
	}
	//
	// TCP Socket
	//
	
	private void createSocket() {
		TCPRequestCallback cb=new TCPRequestCallback() {
			
			@Override
			public boolean completed(TCPRequest request) {
				// A transport error ends the attempt in error(). Otherwise the reply is logged and
				// must equal "0|ok" exactly to count as success.
				if(request.error) {
					ProbeSetupPanelServer.this.error(request.errorText);
				}else {
					ProbeSetupPanelServer.this.print(request.response);
					if(request.response.equals("0|ok")) {
						ProbeSetupPanelServer.this.success();
					}else {
						ProbeSetupPanelServer.this.error("Unknown response:"+request.response);	
					}
				}
				return true;
			}
			
			@Override
			public boolean connected(TCPRequest request) {
				if(request.error) {
					return ProbeSetupPanelServer.this.error(request.errorText);
				}else {
					ProbeSetupPanelServer.this.connectedToServer();
				}
				
				return true;
			}
		};
		
		this.socket=new TCPSocket();
		this.socket.setListener(cb);
		
	}

	private void check() {
		// Disabled for the whole attempt so a second press cannot start another one; error() or
		// success() turns it back on.
		this.buttonNext.setEnabled(false);
		
		String host=this.txtHost.getText();
		String strPort=this.txtPort.getText();
		int port=Utils.toInt(strPort);
		
		this.socket.setHost(host, port);
		this.socket.start();
		
		// Shows the host and port as the socket holds them after setHost.
		this.print("Connecting to "+this.socket.host+":"+this.socket.port+"...");
		
	}
	private void connectedToServer() {
		this.print("Connected. Sending test message...");
		
		// Send Message to Server
		TCPRequest request=new TCPRequest();
		// The request body is an 8-byte long 0, one byte 0, then the SRJson text with CMD=check,
		// which writeUTF writes as a 2-byte length followed by modified UTF-8.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		
		SRJson j=new SRJson();
		j.add("CMD","check");

		try {
			out.writeLong(0);
			out.writeByte(0);
			out.writeUTF(j.toString());
			out.flush();
			
			// The bytes are taken only after flush(), so everything written above is in the
			// buffer.
			request.bytes=bos.toByteArray();
			this.socket.add(request);
			
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void success() {
		this.print("Test is successfull.\nNow you can continue next step.",Color.decode("#4ba100"));
		this.connected=true;
		ProbeConfiguration config=new ProbeConfiguration("config.ini");
		// Stores the text field values, not the socket's, through setHost, which also writes
		// config.ini; its result is ignored.
		config.setHost(this.txtHost.getText(),Utils.toInt(this.txtPort.getText()));
		
		this.buttonNext.setEnabled(true);
	
	}
	//
	// SetupPanel
	//
	@Override
	public void init() {
		System.out.println("ProbeSetupPAnelServer.show");
	}
	//
	// ActionListener
	//
	@Override
	public void actionPerformed(ActionEvent e) {
		// The same button both tests and advances; connected chooses which.
		if(e.getSource()==this.buttonNext) {
			if(this.connected) {
				this.next();
			}else {
				this.check();
			}
			
		}
	}

}
