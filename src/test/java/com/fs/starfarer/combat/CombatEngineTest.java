/*
 * Checks the engine's object lifecycle on a fresh instance with an empty BattleMap. Additions and
 * removals are queued and take effect only when executeAdds or executeRemoves runs, which each
 * advance also does. A battle in which one side deploys nothing ends within one advance, with the
 * other side as winner.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.map.AsteroidField;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.input.EventList;

import org.junit.Before;
import org.junit.Test;

public class CombatEngineTest {

	private CombatEngine engine;

	@Before
	public void newEngine() throws Exception {
		StarfarerSettings.load();
		SpecStore.loadAll(null);
		// Destroying the singleton first gives each test a new engine rather than the one an
		// earlier test left behind.
		CombatEngine.destroyInstance();
		engine = CombatEngine.getInstance();
		engine.setCombatMap(new BattleMap());
	}

	@Test
	public void objectsJoinAndLeaveBetweenFrames() {
		Object object = new Object();
		engine.addObject(object);
		// Queued, but not yet in play.
		assertFalse(engine.isInPlay(object));
		engine.executeAdds();
		assertTrue(engine.isInPlay(object));
		engine.removeObject(object);
		// A removed object stays in play until the removes are executed.
		assertTrue(engine.isInPlay(object));
		engine.executeRemoves();
		assertFalse(engine.isInPlay(object));
	}

	@Test
	public void advanceDropsExpiredObjectsAndEndsTheBattleForAnEmptySide() {
		Asteroid asteroid = AsteroidField.createAsteroid(0, 0, 0f, 10f, 20f, false);
		engine.addObject(asteroid);
		// Side 0 gets an empty group and side 1 gets one kestrel, so after the first frame side 1
		// is the only side with ships.
		DeploymentGroup empty = new DeploymentGroup(0);
		DeploymentGroup raiders = new DeploymentGroup(1);
		raiders.addMember(new FleetMember(1, "kestrel_Standard", FleetMemberType.SHIP));
		engine.addFleet(empty, FleetGoal.ATTACK);
		engine.addFleet(raiders, FleetGoal.ATTACK);
		engine.advance(0.1f, new EventList());
		assertTrue(engine.isInPlay(asteroid));
		// Expiring the asteroid is enough for the next advance to drop it; no removeObject call is
		// needed.
		asteroid.expire();
		engine.advance(0.1f, new EventList());
		assertFalse(engine.isInPlay(asteroid));
		assertTrue(engine.isCombatOver());
		assertEquals(1, engine.getWinner());
	}
}
