/*
 * Checks asteroid damage: a direct hit is scaled by its multiplier, a beam tick deals its damage
 * over its dps duration, and a hit that empties the hitpoints takes the asteroid out of play.
 */
package com.fs.starfarer.combat.entities.terrain;

import static org.junit.Assert.*;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.TestShips;
import com.fs.starfarer.combat.collision.DamageImpl;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

public class AsteroidTest {

	@Test
	public void asteroidTakesDamageOnceScaledAndBreaksAtZero() throws Exception {
		CombatEngine engine = TestShips.newBattle();
		Asteroid rock = new Asteroid("graphics/asteroids/asteroid1.png", 500, 12, 10, 5, 0);
		engine.addObject(rock);
		// Flushes the pending add so the asteroid is in play before it is hit.
		engine.executeAdds();
		DamageImpl hit = new DamageImpl(50, false, DamageType.KINETIC);
		hit.setMultiplier(2);
		// 50 damage with multiplier 2 deals 100 to the hull, taking the asteroid from 500 to 400.
		assertEquals(100, rock.applyDamage(new Vector2f(), hit, false, 0.1f, null).getHullDamage(), 0);
		assertEquals(400, rock.getHitpoints(), 0);
		DamageImpl beam = new DamageImpl(100, true, DamageType.ENERGY);
		beam.setDpsDuration(0.5f);
		rock.applyDamage(new Vector2f(), beam, false, 1f / 60f, null);
		// The beam's 100 times its 0.5 dps duration gives 50, leaving 350.
		assertEquals(350, rock.getHitpoints(), 0.01f);
		rock.applyDamage(new Vector2f(), new DamageImpl(1000, false, DamageType.KINETIC), false, 0, null);
		// The break is queued as a removal and only takes effect once removes are executed.
		engine.executeRemoves();
		assertFalse(engine.isInPlay(rock));
	}
}
