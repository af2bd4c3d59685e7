/*
 * Program entry point; it builds the setup window, which then runs itself.
 */
package com.beldelia.probe.setup;

public class ProbeSetup {
	
	public ProbeSetup() {
		new ProbeSetupGUI(this);
	}
	
	public static void main(String[] args) {
		new ProbeSetup();
	}

}
