/*
 * Debug plugin that turns key-down events into spawns and clears in the combat engine. Keys 1 to
 * 0, minus and equals select an entry of shipIds, which is spawned through the owner's fleet
 * manager. Holding shift spawns for owner 1 in a second row; otherwise the ship goes to owner 0. C
 * removes every ship and resets the rows, and M removes every missile. Each event it handles is
 * consumed.
 */
package com.fs.starfarer.combat.map;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.fleet.RepairTracker;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.launcher.ModManager;
import com.fs.starfarer.loading.FighterWingSpecRegistry;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.ShipFactory;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Vector2f;

public class DebugSpawner implements TerrainPlugin {
	
	private static Logger log = Logger.getLogger(DebugSpawner.class);
	
	/**
	 * These fields hold the next spawn column for owner 0 and owner 1. Each spawn advances its
	 * side's x by spawnStep, and clearShips resets both x values.
	 */
	private float spawnX = -500, spawnY = -500;
	private float secondSpawnX = -500;
	private float secondSpawnY = 500;
	private float spawnStep = 250;
	
	/**
	 * Entries are ordered to match the key mapping in advance. Ids ending in "_wing" keep the base
	 * row height.
	 */
	private String[] shipIds = new String[] {
		"talon_wing",
		"broadsword_wing",
		"piranha_wing",
		"wasp_wing",
		"dagger_wing",
		"conquest_Elite",
		"tempest_Attack",
		"wolf_CS",
		"hound_Standard",
		"vigilance_FS",
		"hammerhead_Balanced",
		"enforcer_Assault",
		"brawler_Assault",
	};

	public void advance(float amount, EventList events) {
		for (InputEventImpl event : events) {
			// Events already consumed and any event that is not a key press are ignored.
			if (event.isConsumed()) continue;
			if (!event.isKeyDownEvent()) continue;
			
			// An id of -1 means the key maps to no spawn.
			int id = -1;
			switch (event.getEventValue()) {
			case Keyboard.KEY_1: id = 0; break;
			case Keyboard.KEY_2: id = 1; break;
			case Keyboard.KEY_3: id = 2; break;
			case Keyboard.KEY_4: id = 3; break;
			case Keyboard.KEY_5: id = 4; break;
			case Keyboard.KEY_6: id = 5; break;
			case Keyboard.KEY_7: id = 6; break;
			case Keyboard.KEY_8: id = 7; break;
			case Keyboard.KEY_9: id = 8; break;
			case Keyboard.KEY_0: id = 9; break;
			case Keyboard.KEY_MINUS: id = 10; break;
			case Keyboard.KEY_EQUALS: id = 11; break;
			// C and M finish the event here and continue, skipping the spawn step.
			case Keyboard.KEY_C: 
				clearShips();
				event.consume();
				continue;
			case Keyboard.KEY_M: 
				// Iterating over a copy lets removeObject run during the loop.
				for (Missile missile : new ArrayList<Missile>(CombatEngine.getInstance().getObjects().getList(Missile.class))) {
					CombatEngine.getInstance().removeObject(missile);
				}
				CombatEngine.getInstance().executeRemoves();
				event.consume();
				continue;
			}
			
			if (id != -1 && id < shipIds.length) {
				String shipId = shipIds[id];
				
				int owner = 0;
				// Owner 0 spawns at spawnX - 500, so the first press lands at (-1000, -500) and
				// each later press lands 250 further right. Owner 1 starts at (-500, 1500).
				float x = spawnX - 500;
				float y = spawnY;
				if (event.isShiftDown()) {
					owner = 1;
					x = secondSpawnX;
					y = secondSpawnY + 1000;
					secondSpawnX += spawnStep;
				} else {
					spawnX += spawnStep;
				}
				
				// Non-wing ships sit 1.5 times farther along y, at -750 for owner 0 and 2250 for
				// owner 1.
				if (!shipId.endsWith("_wing")) {
					y *= 1.5f;
				}
				
				// The two owners are given opposite facings, 90 and 270.
				if (owner == 0) {
					CombatEngine.getInstance().getFleetManager(owner).spawnShipOrWing(
							shipId, new Vector2f(x, y), 90, 0);
				} else {
					CombatEngine.getInstance().getFleetManager(owner).spawnShipOrWing(
							shipId, new Vector2f(x, y), 270, 0);
				}
				
				// Applies the queued add at once, so the ship exists before the next key event.
				CombatEngine.getInstance().executeAdds();
				event.consume();
			}
		}
	}
	
	private void clearShips() {
		for (Ship s : new ArrayList<Ship>(CombatEngine.getInstance().getObjects().getList(Ship.class))) {
			CombatEngine.getInstance().removeObject(s);
		}
		CombatEngine.getInstance().executeRemoves();
		
		// Only the x columns are reset, since the y rows never change.
		spawnX = -500;
		secondSpawnX = -500;
	}
	
	/**
	 * Builds a wing with a fixed CR of 0.6 and registers it as deployed. The first fighter is
	 * placed at (x, y) and made leader; later fighters take the wing's desired location for them.
	 */
	private void spawnFighterWing(String spec, int owner, float x, float y) {
		FighterWingSpec wingSpec = FighterWingSpecRegistry.getFighterWingSpec(spec);
		FleetMember member = new FleetMember(owner, spec, FleetMemberType.FIGHTER_WING);
		member.getRepairTracker().setCR(0.6f);
		FighterWing wing = new FighterWing(wingSpec, owner, 0.6f);
		CombatFleetManager.FleetUnit unit = new CombatFleetManager.FleetUnit(member, wing);
		
		CombatEngine.getInstance().getFleetManager(owner).getDeployed().add(unit);

		for (int i = 0; i < wingSpec.getNumFighters(); i++) {
			Ship ship = ShipFactory.createShip(HullVariantIndex.getVariant(wingSpec.getVariantId()), null, null, member);
			ship.setOwner(owner);
			RepairTracker.applyCRToStats(0.6f, ship.getStats(), ship.getHullSize());
			RepairTracker.applyCRToShip(0.6f, ship);
			
			
			if (owner == 0) {
				ship.setFacing(90);
			} else {
				ship.setFacing(270);
			}
			
			ship.setWing(wing);
			
			
			ship.setShipAI(ModManager.getInstance().pickShipAIPlugin(member, ship));
			ship.getShipAI().setDoNotFireDelay(0);
			wing.addMember(ship);
			if (i == 0) {
				wing.setLeader(ship);
			}
			if (i > 0) {
				ship.getLocation().set(wing.getDesiredLocationFor(ship, true).x, wing.getDesiredLocationFor(ship, true).y);
			} else {
				ship.getLocation().set(x, y);
			}
			CombatEngine.getInstance().addObject(ship);
			
		}
	}
	
	private Ship spawnShip(String spec, int owner, float x, float y) {
		return spawnShipInternal(spec, owner, x, y, true);
	}
	
	/**
	 * When useShipAI is false, no AI is assigned here; spawnShip always passes true.
	 */
	private Ship spawnShipInternal(String spec, int owner, float x, float y, boolean useShipAI) {
		FleetMember member = new FleetMember(owner, spec, FleetMemberType.SHIP);
		member.getRepairTracker().setCR(0.6f);
		Ship ship = ShipFactory.createShip(HullVariantIndex.getVariant(spec), null, null, member);
		RepairTracker.applyCRToStats(0.6f, ship.getStats(), ship.getHullSize());
		RepairTracker.applyCRToShip(0.6f, ship);
		
		ship.setOwner(owner);
		
		if (owner == 0) {
			ship.setFacing(90);
		} else {
			ship.setFacing(270);
		}
		CombatFleetManager.FleetUnit unit = new CombatFleetManager.FleetUnit(member, ship);
		
		CombatEngine.getInstance().getFleetManager(owner).getDeployed().add(unit);
		
		if (useShipAI) {
			ship.setShipAI(ModManager.getInstance().pickShipAIPlugin(null, ship));
		}
		
		ship.getLocation().set(x, y);
		CombatEngine.getInstance().addObject(ship);
		
		return ship;
	}

	public void init(BattleMap map) {
		// NO-OP
	}
}
