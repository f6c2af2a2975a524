/*
 * Gives ship AIs figures for the whole battle, worked out each time they are asked for. The cheat
 * distance is read from settings on every call. ShipData is rebuilt on every call from a new
 * AttackAIModule, so nothing is cached and the caller should keep the result if it needs it more
 * than once.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.settings.StarfarerSettings;

/**
 * What the ship AIs share about the battle: how far beyond fair sight the AI may judge (setting
 * "aiCheatDistanceMod"), and the figures of ships whose own AI cannot give them.
 */
public class CombatAIContext {

	public static class ShipData {
		private final float range;
		public ShipData(float range) {
			this.range = range;
		}
		/**
		 * The distance the ship fights at: the reach of its shortest main gun.
		 */
		public float getRange() {
			return range;
		}
	}

	public float getCheatDistanceMod() {
		return StarfarerSettings.getFloat("aiCheatDistanceMod");
	}

	public ShipData getShipData(Ship ship) {
		// The module is built only to read its standoff range; the null second argument is enough
		// for that.
		return new ShipData(new AttackAIModule(ship, null).getStandoffRange());
	}
}
