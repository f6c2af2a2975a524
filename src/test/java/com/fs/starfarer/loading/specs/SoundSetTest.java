/*
 * Checks SoundSet.pickSound when a group for a hull size narrows and scales the pick.
 */
package com.fs.starfarer.loading.specs;

import static org.junit.Assert.assertEquals;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;

import org.json.JSONObject;
import org.junit.Test;

public class SoundSetTest {
	
	@Test
	public void hullSizeGroupNarrowsAndScalesThePick() throws Exception {
		SoundSet set = new SoundSet(new JSONObject("{sounds:[{file:a.ogg}, {file:b.ogg, pitch:1.1}],"
				+ " FRIGATE:{pitch:1.2, volume:0.8, sounds:[1]}}"));
		// The FRIGATE group allows only sound index 1, b.ogg, and multiplies its pitch: 1.1 × 1.2
		// = 1.32; the volume is the group's 0.8, since b.ogg sets none.
		SoundSpec pick = set.pickSound((String) null, HullSize.FRIGATE);
		assertEquals("b.ogg", pick.getFile());
		assertEquals(1.32f, pick.getPitch(), 0.0001f);
		assertEquals(0.8f, pick.getVolume(), 0.0001f);
	}
}
