/*
 * Drives an AttackAIModule for a kestrel directly, with its own ShipwideAIFlags, and reads which
 * weapon groups are set to fire at will. Group 1 fires only when the third argument, a target
 * point, is given. Group 0 fires without one but stops while DO_NOT_USE_FLUX is set, and the flag
 * is held for five seconds, longer than the one-second step that follows.
 */
package com.fs.starfarer.combat.ai.attack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.entities.Ship;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class ShipWeaponGroupAITest {

	@Test
	public void missilesFireOnlyWithATargetAndFluxGroupsStopWhenFluxIsBarred() throws Exception {
		TestShips.newBattle();
		Ship ship = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		ShipwideAIFlags flags = new ShipwideAIFlags();
		AttackAIModule attack = new AttackAIModule(ship, flags);
		attack.advance(1f, null, null);
		assertTrue(ship.getWeaponGroup(0).isFiringAtWill());
		assertFalse(ship.getWeaponGroup(1).isFiringAtWill());
		attack.advance(1f, null, new Vector2f(500, 0));
		assertTrue(ship.getWeaponGroup(1).isFiringAtWill());
		flags.setFlag(ShipwideAIFlags.AIFlags.DO_NOT_USE_FLUX, 5f);
		attack.advance(1f, null, null);
		assertFalse(ship.getWeaponGroup(0).isFiringAtWill());
		assertTrue(ship.getWeaponGroup(1).isFiringAtWill());
	}
}
