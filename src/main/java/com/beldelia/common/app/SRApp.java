package com.beldelia.common.app;

import com.beldelia.common.SRVersion;

/**
 * A running program: its name, its version, and a status line that SRLogger writes into
 * srl_signal.
 */
public abstract class SRApp {
	public String name = "";
	/**
	 * Starts as the shared SRVersion.version; being public and non-final, any caller can replace
	 * it.
	 */
	public String version = SRVersion.version;

	public abstract String status();
}
