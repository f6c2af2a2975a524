/*
 * Registers a temporary skill spec whose effect groups use a recording ShipSkillEffect, then
 * checks that applyFleetwideToStats runs only the groups that a person's skill level reaches. The
 * spec is removed in finally so later tests see the store unchanged.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;

import com.fs.starfarer.api.characters.ShipSkillEffect;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.loading.SkillSpec;
import com.fs.starfarer.loading.SpecStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class CharacterStatsTest {

	/**
	 * Static because the spec creates Effect itself from its class name; each apply adds "id
	 * hullSize level".
	 */
	static List<String> applied = new ArrayList<String>();

	public static class Effect implements ShipSkillEffect {
		public void apply(MutableShipStatsAPI stats, HullSize hullSize, String id, float level) {
			applied.add(id + " " + hullSize + " " + level);
		}
	}

	@Test
	public void aShipEffectAppliesFromItsRequiredLevel() throws Exception {
		// The script is given by class name, and Effect is public and static so that it can be
		// created from that name.
		String effect = "effects:[{type:SHIP, script:'" + Effect.class.getName() + "'}]";
		SpecStore.addSpec(SkillSpec.class, "drill", new SkillSpec(new JSONObject("{id:drill, governingAptitude:combat,"
				+ " effectGroups:[{requiredSkillLevel:0, " + effect + "}, {requiredSkillLevel:1, " + effect + "}]}")));
		try {
			// a person without the skill has level 0 in it
			new CharacterStats().applyFleetwideToStats(null, HullSize.FRIGATE);
			// Only the level-0 group applied, with id "drill", size FRIGATE and level 0.0; Effect
			// ignores the null stats.
			assertEquals(Arrays.asList("drill FRIGATE 0.0"), applied);
		} finally {
			SpecStore.removeSpec(SkillSpec.class, "drill");
		}
	}
}
