/*
 * Main setup window: it holds the three step panels in a CardLayout and switches between them by
 * name. Each panel calls showCard to move on. showCard also calls that panel's init(), so a panel
 * can refresh its state when it becomes visible. All panels are built at once in create(), before
 * any of them is shown.
 */
package com.beldelia.probe.setup;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ProbeSetupGUI extends JFrame implements Runnable,ActionListener{
	private ProbeSetup manager;
	private JPanel cards; // a panel that uses CardLayout
	private HashMap<String,SetupPanel> panels=new HashMap<String,SetupPanel>();
	
	public ProbeSetupGUI(ProbeSetup manager) {
		super("BeldeLia Probe Setup");
		this.manager=manager;
		
		// look and feel, set icon
		try {
			// Set before any component is built, so the panels pick up the system look; a failure
			// only logs a line and keeps the default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	        
			super.setIconImage(Toolkit.getDefaultToolkit().getImage("www/images/tray.png"));
			
		}catch(Exception e) {
			System.out.println("GUI-Unable to set LookAndFeel");
		}

	    create();
	}

	private void create() {
		// Every SetupPanel put here must also be a JPanel, because the loop below casts it.
		panels.put("server",new ProbeSetupPanelServer(this));
		panels.put("service",new ProbeSetupPanelService(this));
		panels.put("completed",new ProbeSetupPanelCompleted(this));
		
        cards = new JPanel(new CardLayout());

        //Create the "cards".
        for (Map.Entry<String, SetupPanel> entry : panels.entrySet()) {
            SetupPanel panel=entry.getValue();
        	String name=entry.getKey();
            cards.add(name,(JPanel)panel);
            System.out.println("Added:"+name);
        }

        add(cards, BorderLayout.CENTER);
        
        // logo
		ImageIcon icon = new ImageIcon("www/images/logo.png");
	    Image img = icon.getImage();
	    Image newImg = img.getScaledInstance(125, 44,  java.awt.Image.SCALE_SMOOTH); 
	    icon = new ImageIcon(newImg);
		  
	    JLabel label = new JLabel(icon);
	      
	    JPanel paneIcon = new JPanel(new BorderLayout());
	    paneIcon.setBorder(new EmptyBorder(5, 5, 5, 5)); 
	    paneIcon.add(label);
	    paneIcon.setBackground(Color.LIGHT_GRAY);
        add(paneIcon,BorderLayout.NORTH);
        
        showCard("server");
        setSize(500, 600);
        setVisible(true);
        
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	public void showCard(String panelName) {
		System.out.println("ShowCard:"+panelName);

	    CardLayout cl = (CardLayout)(cards.getLayout());
        cl.show(cards, panelName);
        
        // An unknown name shows no new card and finds no panel, so init() is skipped.
        SetupPanel panel=panels.get(panelName);
        if(panel!=null) panel.init();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	@Override
	public void run() {
	
	}
}
