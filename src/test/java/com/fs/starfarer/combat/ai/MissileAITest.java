/*
 * Launches a single missile from a kestrel at an enemy and checks what the missile's AI leaves
 * behind. flyOut adds the missile and steps the engine until the missile leaves play, and the test
 * then counts the objects it spawned. The proximity-fuse case swaps the spec's behaviour before
 * building the missile, since the missile's AI is already chosen once it is constructed, and
 * restores the behaviour afterwards.
 */
package com.fs.starfarer.combat.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.ai.missile.MirvAI;
import com.fs.starfarer.combat.entities.DamagingExplosion;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.MovingRay;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.WeaponSpecRegistry;
import com.fs.starfarer.loading.specs.BehaviorSpec;
import com.fs.starfarer.loading.specs.MissileSpec;
import com.fs.starfarer.prototype.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class MissileAITest {

	/** Flies the missile at the source's target until it leaves the battle; false if it never does. */
	private static boolean flyOut(CombatEngine engine, Missile missile) {
		engine.addObject(missile);
		engine.executeAdds();
		// Runs at most 300 single frames, five seconds, and stops as soon as the missile is out of
		// play.
		for (int i = 0; i < 300 && engine.isInPlay(missile); i++) {
			TestShips.run(1f / 60f);
		}
		// Flushes objects queued in the last frame so that the caller's getList counts include
		// them.
		engine.executeAdds();
		return !engine.isInPlay(missile);
	}

	@Test
	public void mirvSplitsIntoItsShotsWithinSplitRange() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		Ship source = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		Ship target = TestShips.deploy("kestrel_Standard", 1, 900, 0, 180);
		source.setShipTarget(target);
		// The missile starts at (100, 0), facing 0 and at rest; its AI aims at the source's ship
		// target set above.
		Missile missile = new Missile(source, null, (MissileSpec) WeaponSpecRegistry.getWeaponSpec("mirv_missile"), new Vector2f(100, 0), 0, new Vector2f());
		assertTrue(missile.getAI() instanceof MirvAI);
		assertTrue(flyOut(engine, missile));
		// Splitting leaves four MovingRay objects in play.
		assertEquals(4, engine.getObjects().getList(MovingRay.class).size());
		// Distance is measured centre to centre, so the target's collision radius is added to the
		// bound.
		assertTrue(Utils.getDistance(missile.getLocation(), target.getLocation()) < 500f + target.getCollisionRadius());
	}

	@Test
	public void proximityFuseExplodesNearAnEnemy() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		Ship source = TestShips.deploy("kestrel_Standard", 0, 0, 0, 0);
		Ship target = TestShips.deploy("kestrel_Standard", 1, 700, 0, 180);
		source.setShipTarget(target);
		MissileSpec spec = WeaponSpecRegistry.getWeaponSpec("light_missile");
		BehaviorSpec behavior = spec.getBehaviorSpec();
		// A PROXIMITY_FUSE behaviour with a range of 100 and an explosion radius of 80 replaces
		// the spec's own behaviour.
		spec.setBehaviorSpec(new BehaviorSpec(BehaviorSpec.BehaviorType.PROXIMITY_FUSE, new JSONObject("{range:100, explosionSpec:{radius:80}}")));
		try {
			Missile missile = new Missile(source, null, spec, new Vector2f(100, 0), 0, new Vector2f());
			assertTrue(missile.getAI() instanceof GuidedProximityFuseAI);
			assertTrue(flyOut(engine, missile));
			assertFalse(engine.getObjects().getList(DamagingExplosion.class).isEmpty());
			// The bound reuses the fuse range of 100 plus the target's collision radius.
			assertTrue(Utils.getDistance(missile.getLocation(), target.getLocation()) < 100f + target.getCollisionRadius());
		} finally {
			// Restored in finally, so a failed assertion does not leave the swapped behaviour on
			// the spec for later tests.
			spec.setBehaviorSpec(behavior);
		}
	}
}
