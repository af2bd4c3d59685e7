/*
 * Pins the alert rules: AlertSetting turning four thresholds into a level, SRAlert hashes, ignore
 * timing, group ids and group key, SRAlertStatus matching, and how Alerts merges, ends and prunes
 * alerts. Alerts are read back through Alerts.json as parsed JSON. One test reaches the private
 * map by reflection to age an alert.
 */
package com.beldelia.common.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.beldelia.common.utils.Jackson;
import com.beldelia.probe.host.Alerts;
import com.beldelia.probe.host.Host;
import com.fasterxml.jackson.databind.JsonNode;

class AlertRulesTest {

	static AlertSetting setting(long info, long warning, long critical, long fatal) {
		AlertSetting s = new AlertSetting();
		s.info = info;
		s.warning = warning;
		s.critical = critical;
		s.fatal = fatal;
		// init has to run after the thresholds are set, because it derives maxType and the alert
		// range from them.
		s.init();
		return s;
	}

	@Test
	void thresholdsGiveTheMostSevereLevelAndNegativeOnesAreOff() {
		AlertSetting upward = setting(-1, 80, 90, -1);
		// 95 passes both 80 and 90 and the higher level, 3, wins; 85 passes only 80.
		assertEquals(3, upward.getType(95));
		assertEquals(2, upward.getType(85));
		assertEquals(0, upward.getType(50));
		assertEquals(3, upward.maxType);

		AlertSetting downward = setting(-1, 20, 10, -1);
		// In reverse a lower value is worse: 5 is under both 20 and 10, so it gives 3.
		assertEquals(3, downward.getTypeReverse(5));
		assertEquals(2, downward.getTypeReverse(15));
		assertEquals(0, downward.getTypeReverse(50));
	}

	@Test
	void initSetsMaxTypeAndTheAlertRange() {
		AlertSetting some = setting(10, 50, -1, -1);
		assertEquals(2, some.maxType);
		// The alert range starts at the lowest enabled threshold, 10, so 5 is outside it and 11 is
		// inside.
		assertFalse(some.anyAlert(5));
		assertTrue(some.anyAlert(11));
		assertEquals(4, setting(1, 2, 3, 4).maxType);

		AlertSetting none = setting(-1, -1, -1, -1);
		// With every level off, maxType still comes out as 1.
		assertEquals(1, none.maxType);
		assertTrue(none.allIgnored());
		assertFalse(none.anyAlert(1000));
	}

	@Test
	void hashTellsLevelsApartButMessageHashDoesNot() {
		SRAlert alert = new SRAlert(SRAlertCode.MEMORY, new AlertSetting());
		alert.message = "Memory is high";
		alert.setType((byte) 2);
		// clone keeps the message and the same gids map but takes the new level, so only the
		// level-aware hash changes.
		SRAlert critical = alert.clone((byte) 3);
		assertEquals(3, critical.type);
		assertEquals("Memory is high", critical.message);
		assertNotEquals(alert.hash, critical.hash);
		assertEquals(alert.messageHash, critical.messageHash);
		assertEquals(critical.hash, alert.typeHash((byte) 3));
		assertSame(alert.gids, critical.gids);
		assertEquals("Critical", critical.typeName());
	}

	@Test
	void ignoreRunsForItsDuration() {
		SRAlert alert = new SRAlert(SRAlertCode.DISK, new AlertSetting());
		assertEquals(0, alert.ignoreRemaining());
		assertFalse(alert.ignoreEnded());
		alert.ignored = System.currentTimeMillis();
		assertTrue(alert.ignoreRemaining() > 0);
		assertFalse(alert.ignoreEnded());
		// One second past ignoreDuration counts as ended; an alert that was never ignored has not
		// ended either.
		alert.ignored = System.currentTimeMillis() - alert.ignoreDuration - 1000;
		assertTrue(alert.ignoreEnded());
	}

	@Test
	void gidsSkipBadEntriesAndGroupKeyPrefersTheSystem() {
		SRAlert alert = new SRAlert(SRAlertCode.PING, new AlertSetting());
		// Only positive numbers are kept: x, -2, the blank and 0 are dropped, which leaves 3 and
		// 7.
		alert.setGIDs("3,x,-2, ,0,7");
		assertEquals(Set.of(3L, 7L), alert.gids.keySet());
		assertEquals("-", alert.groupKey());
		alert.hostID = 4;
		assertEquals("h_4", alert.groupKey());
		// A system id outranks the host id once both are set.
		alert.SID = 9;
		assertEquals("s_9", alert.groupKey());
	}

	@Test
	void blankStatusHashesNeverMatch() {
		SRAlertStatus status = new SRAlertStatus();
		// A fresh status matches no blank text, and a null hash does not match null.
		assertFalse(status.equals(""));
		status.setHash(null);
		assertFalse(status.equals((String) null));
		status.setHash("abc");
		assertTrue(status.equals("abc"));
		assertFalse(status.equals(" "));
	}

	static JsonNode alerts(Alerts alerts, boolean temporary) {
		return Jackson.create(alerts.json(new ArrayList<>(), temporary)).path("alerts");
	}

	@Test
	void alertsMergeByHashAndLeaveWhenInactive() {
		Alerts alerts = new Alerts(new Host());
		alerts.add((byte) 2, 11, "Memory is high", "", "", false, false);
		// An inactive add with nothing to end leaves the list empty.
		assertEquals(0, alerts(alerts, true).size());

		alerts.add((byte) 2, 11, "Memory is high", "", "", true, false);
		// The same level, code and message merge into one alert; level 3 with that message becomes
		// a second alert.
		alerts.add((byte) 2, 11, "Memory is high", "", "", true, false);
		alerts.add((byte) 3, 11, "Memory is high", "", "", true, false);
		assertEquals(2, alerts(alerts, true).size());

		alerts.add((byte) 2, 13, "Service stopped", "", "", true, true);
		assertEquals(3, alerts(alerts, true).size());
		alerts.add((byte) 2, 13, "Service stopped", "", "", false, true);
		alerts.add((byte) 3, 11, "Memory is high", "", "", false, false);
		assertEquals(2, alerts(alerts, true).size());
	}

	@Test
	void sentAlertsArePrunedAfterTwoQuietMinutes() throws Exception {
		Alerts alerts = new Alerts(new Host());
		alerts.add((byte) 2, 11, "Memory is high", "", "", true, false);
		alerts.add((byte) 2, 12, "Disk is full", "", "", true, false);
		java.lang.reflect.Field field = Alerts.class.getDeclaredField("alerts");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<String, SRAlert> map = (Map<String, SRAlert>) field.get(alerts);
		for (SRAlert alert : map.values())
			if (alert.code == 11)
				alert.lastActivity -= 3 * 60 * 1000;

		assertEquals(2, alerts(alerts, true).size());
		assertEquals(2, alerts(alerts, true).size());
		// Temporary reads prune nothing. The first full read still returns both alerts, and the
		// quiet one is gone only on the read after it.
		assertEquals(2, alerts(alerts, false).size());
		JsonNode left = alerts(alerts, false);
		assertEquals(1, left.size());
		assertEquals("Disk is full", left.get(0).path("m").asText());
	}
}
