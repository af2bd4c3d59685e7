/*
 * Builds a File menu with restart, stop and exit items and installs itself on the given GUIMain
 * frame. Each click is routed back to the matching GUIMain method.
 */
package com.beldelia.probe.viewer;

import com.beldelia.common.language.T;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The Viewer's menu bar; it puts itself on the frame.
 */
public class MenuBar extends JMenuBar implements ActionListener {
	private static final long serialVersionUID = 1L;
	private GUIMain gui;
	private JMenuItem itemExit, itemRestart, itemStop;

	public MenuBar(GUIMain gui) {
		this.gui = gui;
		JMenu menu = new JMenu(T.t("File"));
		itemRestart = item(menu, T.t("Restart service"));
		itemStop = item(menu, T.t("Stop service"));
		menu.addSeparator();
		itemExit = item(menu, T.t("Exit"));
		add(menu);
		gui.setJMenuBar(this);
	}

	private JMenuItem item(JMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		// Every item shares this one listener, so actionPerformed has to tell them apart by their
		// source.
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Sources are compared by identity with the three stored items; any other source is
		// ignored.
		if (e.getSource() == itemExit)
			gui.exitApplication();
		else if (e.getSource() == itemRestart)
			gui.restartService();
		else if (e.getSource() == itemStop)
			gui.stopService();
	}
}
