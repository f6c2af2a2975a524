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

	static List<String> applied = new ArrayList<String>();

	public static class Effect implements ShipSkillEffect {
		public void apply(MutableShipStatsAPI stats, HullSize hullSize, String id, float level) {
			applied.add(id + " " + hullSize + " " + level);
		}
	}

	@Test
	public void aShipEffectAppliesFromItsRequiredLevel() throws Exception {
		SpecStore.addSpec(SkillSpec.class, "drill", new SkillSpec(new JSONObject("{id:drill, governingAptitude:combat,"
				+ " effectGroups:[{requiredSkillLevel:2, effects:[{type:SHIP, script:'" + Effect.class.getName() + "'}]}]}")));
		try {
			CharacterStats stats = new CharacterStats();
			stats.setSkillLevel("drill", 1);
			stats.applyFleetwideToStats(null, HullSize.FRIGATE);
			stats.setSkillLevel("drill", 2);
			stats.applyFleetwideToStats(null, HullSize.FRIGATE);
			assertEquals(Arrays.asList("drill FRIGATE 2.0"), applied);
		} finally {
			SpecStore.removeSpec(SkillSpec.class, "drill");
		}
	}
}
