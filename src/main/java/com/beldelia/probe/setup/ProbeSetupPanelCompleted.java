/*
 * Final setup step: it shows a fixed completion message and a Finish button that ends the program.
 * It needs no state from the earlier steps, so init() does nothing when the card appears.
 */
package com.beldelia.probe.setup;

import java.awt.BorderLayout;
import java.awt.Color;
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

public class ProbeSetupPanelCompleted extends JPanel implements ActionListener,SetupPanel{
	private ProbeSetupGUI gui;
	private JLabel labelTitle;
	private JButton buttonNext;

	/**
	 * Text shown in the panel; debug() inserts at offset 0, so any later line would appear above
	 * earlier ones.
	 */
	DefaultStyledDocument document = new DefaultStyledDocument();
	JTextPane txtDebug = new JTextPane(document);

	public ProbeSetupPanelCompleted(ProbeSetupGUI gui) {
		this.gui=gui;
		create();
	}
	private void create() {
		this.labelTitle=new JLabel("Setup Completed");
		this.buttonNext=new JButton("Finish");
		this.buttonNext.addActionListener(this);

		JPanel paneHN=new JPanel();
		paneHN.setLayout(new BorderLayout());

		this.setLayout(new BorderLayout(5,5));
		this.setBorder(new EmptyBorder(20, 20, 20, 20));
		
		this.labelTitle.setFont(new Font("Arial", Font.PLAIN, 24));
		this.add(this.labelTitle,BorderLayout.NORTH);
		
		JPanel paneDebug=new JPanel(new BorderLayout());
		paneDebug.setBorder(new EmptyBorder(20, 0, 20, 0));
		paneDebug.add(txtDebug,BorderLayout.CENTER);

		paneHN.add(paneDebug);

		// Made transparent so the panel background shows through the text area.
		txtDebug.setOpaque(false);

		this.add(paneHN,BorderLayout.CENTER);
		this.add(this.buttonNext,BorderLayout.SOUTH);

		// Written once at construction, so the message is already there when the card is first
		// shown.
		debug("Installation is completed. Please click finish to end this setup utility.", Color.BLACK);
	}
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

	private void next() {
		// Ends the whole JVM with status 0, which also closes the window.
		System.exit(0);
	}
	//
	// SetupPanel
	//
	@Override
	public void init() {
	}
	//
	// ActionListener
	//
	@Override
	public void actionPerformed(ActionEvent e) {
		// Finish is the only button registered with this listener.
		if(e.getSource()==this.buttonNext) {
			this.next();
		}
	}

}
