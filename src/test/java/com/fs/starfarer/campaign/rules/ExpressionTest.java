/*
 * Checks how rule Expressions parse clause strings and evaluate them against Memory objects stored
 * in a map by name. Every test starts with a "local" memory that holds a tag set to the string
 * "true" and a counter of 11. Bare $names are read from that local memory, and a prefixed name
 * such as $global.war is read from the memory stored under "global". isTrue parses a clause and
 * evaluates it with null for its first two arguments.
 */
package com.fs.starfarer.campaign.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.RuleException;
import com.fs.starfarer.campaign.CampaignClock;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ExpressionTest {

	private Memory local;
	private Map<String, MemoryAPI> map;

	@Before
	public void setUp() {
		local = new Memory();
		local.set("$tag:comm_relay", "true");
		local.set("$timesSeenPlayer", 11);
		map = new HashMap<String, MemoryAPI>();
		map.put("local", local);
	}

	private boolean isTrue(String clause) {
		return new Expression(clause).isTrueFor(null, null, map);
	}

	@Test
	public void evaluatesClausesOnMemory() {
		assertTrue(isTrue("$tag:comm_relay"));
		assertTrue(isTrue("!$commSnifferInstalled"));
		assertTrue(isTrue("$timesSeenPlayer > 10"));
		assertFalse(isTrue("$crew<=310"));
		// A single = is an assignment, not a comparison. It evaluates false and stores "310", and
		// that stored value is what makes the == check on the next line true.
		assertFalse(isTrue("$shipsInFleet = \"310\""));
		assertTrue(isTrue("$shipsInFleet==310"));
		assertTrue(isTrue("$supplies != 10"));
		assertTrue(isTrue("$commSnifferInstalled == null"));
		assertFalse(isTrue("$commSnifferInstalled != null"));
	}

	@Test
	public void assignmentExpiresInGameDaysAndCountersCount() {
		// "$x = 5 2" stores 5 with an expiry of 2 game days. The counter starts unset, and two
		// increments bring it to 2.
		isTrue("$x = 5 2");
		isTrue("$c++");
		isTrue("$c++");
		assertEquals(2f, local.getFloat("$c"), 0f);
		local.advance(1.5f * CampaignClock.SECONDS_PER_GAME_DAY);
		// After 1.5 days the value is still present and reads back as the string "5". After 2.5
		// days in total it is gone.
		assertEquals("5", local.get("$x"));
		local.advance(1f * CampaignClock.SECONDS_PER_GAME_DAY);
		assertNull(local.get("$x"));
	}

	@Test
	public void scoreAndVariableInOtherMemory() {
		Memory global = new Memory();
		global.set("$war", true);
		map.put("global", global);
		// The score:12 part is taken off the clause as its score. $global.war is looked up as war
		// in the memory stored under "global".
		Expression e = new Expression("$global.war score:12");
		assertEquals(12, e.getScore());
		assertTrue(e.isTrueFor(null, null, map));
	}

	@Test(expected = RuleException.class)
	public void unknownCommandIsARuleError() {
		// An unknown command fails in the constructor, while parsing, before any evaluation takes
		// place.
		new Expression("noSuchCommand 10");
	}
}
