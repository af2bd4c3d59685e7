package com.beldelia.probe.viewer;

import com.beldelia.common.language.T;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;

/**
 * The Viewer's tray icon, where the system has a tray: it brings the hidden window back, and its
 * Exit asks like the menu's.
 */
public class TrayManager {

	public TrayManager(GUIMain gui) {
		// Without a system tray no icon is made, and the constructor does nothing.
		if (!SystemTray.isSupported())
			return;
		PopupMenu menu = new PopupMenu();
		MenuItem exit = new MenuItem(T.t("Exit"));
		exit.addActionListener(e -> gui.exitApplication());
		menu.add(exit);

		TrayIcon icon = new TrayIcon(Toolkit.getDefaultToolkit().getImage("www/images/tray.png"), gui.getTitle(), menu);
		icon.setImageAutoSize(true);
		// The icon's action, usually a double-click, shows the window again.
		icon.addActionListener(e -> gui.setVisible(true));
		// A failed add is only printed; the viewer goes on without an icon.
		try {
			SystemTray.getSystemTray().add(icon);
		} catch (Exception e) {
			System.err.println("Tray icon:" + e.getMessage());
		}
	}
}
