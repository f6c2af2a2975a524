/*
 * Checks how SkillSpec reads HULLMOD_UNLOCK effects: effects from several effect groups are merged
 * into the first such effect instead of being kept apart.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class SkillSpecTest {
	
	@Test
	public void hullmodUnlocksMergeIntoTheFirstInOrder() throws Exception {
		SkillSpec skill = new SkillSpec(new JSONObject("{id:s, governingAptitude:combat, effectGroups:["
				+ "{effects:[{type:HULLMOD_UNLOCK, hullmods:{a:2, b:1}}]},"
				+ "{requiredSkillLevel:2, effects:[{type:HULLMOD_UNLOCK, hullmods:{c:3}}]}]}"));
		assertEquals(1, skill.getEffects().size());
		// At level 2, b (value 1) comes before a (value 2), and c (value 3) is left out; all three
		// still count in getHullmods.
		assertEquals(Arrays.asList("b", "a"), skill.getEffects().get(0).getHullmodsAtLevel(2));
		assertEquals(3, skill.getEffects().get(0).getHullmods().size());
	}
}
