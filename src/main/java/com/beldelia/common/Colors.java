/*
 * Shared colour constants; red is the standard AWT red.
 */
package com.beldelia.common;

import java.awt.Color;

public class Colors {
	public static final Color red = Color.RED;
}
