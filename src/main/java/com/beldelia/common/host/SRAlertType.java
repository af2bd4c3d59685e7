package com.beldelia.common.host;

/**
 * Display names of the alert levels that AlertSetting uses.
 */
public class SRAlertType {

	// 1 = info, 2 = warning, 3 = critical, 4 = fatal
	public static String name(byte type) {
		switch (type) {
			case 1:		return "Info";
			case 2:		return "Warning";
			case 3:		return "Critical";
			case 4:		return "Fatal";
			// Any other value, 0 from AlertSetting.getType included, gives an empty name.
			default:	return "";
		}
	}
}
