package com.fs.starfarer.combat.map;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.launcher.ModManager;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.util.input.EventList;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a group of owner-1 ships: once every member is gone and the timer has passed its interval,
 * a new group is spawned and the timer restarts.
 */
public class TimedFleetSpawner implements TerrainPlugin {

	private HullVariantSpec variant;
	private float spawnX, spawnY;
	private float spawnWidth;
	private float spawnHeight;
	private float interval = 5f;
	private List<Ship> ships = new ArrayList<Ship>();
	/**
	 * Starting at 3 with a 5 interval, the first interval elapses after 2 seconds.
	 */
	private float timer = 3f;
	
	
	
	public TimedFleetSpawner(HullVariantSpec variant, float spawnX, float spawnY, float spawnWidth, float spawnHeight) {
		super();
		this.variant = variant;
		this.spawnX = spawnX;
		this.spawnY = spawnY;
		this.spawnWidth = spawnWidth;
		this.spawnHeight = spawnHeight;
	}



	public void advance(float amount, EventList events) {
		// The timer keeps growing while any ship in the group is alive. With an empty group it
		// resets and a new group spawns as soon as it passes interval.
		timer = timer  + amount;
		if (timer > interval) {
			// the timer only restarts once every ship of the group has expired
			for (Ship ship : ships) {
				if (!ship.isExpired()) return;
			}
			timer = 0f;
			spawnGroup();
		}
	}
	
	
	/**
	 * Replaces the group with 4 new ships placed uniformly in [spawnX, spawnX + spawnWidth) by
	 * [spawnY, spawnY + spawnHeight).
	 */
	public void spawnGroup() {
		ships.clear();
		int num = 4;
		for (int i = 0; i < num; i++) {
			float x = (float) Math.random() * spawnWidth + spawnX;
			float y = (float) Math.random() * spawnHeight + spawnY;
			
			Ship ship = ShipFactory.createShip(variant, null, null, null);
			ship.setOwner(1);
			ship.getLocation().set(x, y);
			ship.setFacing(-90);
			CombatEngine.getInstance().addObject(ship);
			// The AI is assigned after the ship is added to the engine.
			ship.setShipAI(ModManager.getInstance().pickShipAIPlugin(null, ship));
			ships.add(ship);
		}
	}

	public void init(BattleMap map) {
	}

}
