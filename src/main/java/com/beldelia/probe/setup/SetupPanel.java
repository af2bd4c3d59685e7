package com.beldelia.probe.setup;

/**
 * Implemented by each wizard card. showCard() calls init() every time that card is shown.
 */
public interface SetupPanel {
	public void init();				// like show
}
