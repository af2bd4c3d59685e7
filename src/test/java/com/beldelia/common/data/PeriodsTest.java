/*
 * Checks that Periods.get gives NONE before init and for unknown keys, and that MEMORY and SWAP
 * are the CPU instance. The first assertion needs init not yet called in this JVM.
 */
package com.beldelia.common.data;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class PeriodsTest {

	@Test
	void getFallsBackToNoneUntilInitAndForUnknownKeys() {
		assertSame(Periods.NONE, Periods.get("param-period-cpu"));
		Periods.init();
		assertSame(Periods.CPU, Periods.get("param-period-cpu"));
		assertSame(Periods.DISK, Periods.get("param-period-disk"));
		assertSame(Periods.NONE, Periods.get("param-period-nothing"));
		assertSame(Periods.NONE, Periods.get("param-period-sap-rfc-destination-checker-update"));
		assertSame(Periods.CPU, Periods.MEMORY);
		assertSame(Periods.CPU, Periods.SWAP);
	}
}
