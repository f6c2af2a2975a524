/*
 * Scans the player's deployed units and reserves each frame for the variant's spec id; any match
 * ends the check for that frame.
 */
package com.fs.starfarer.combat.triggers;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;

/**
 * The player loses the battle once no ship of the given variant is left to the player's side,
 * deployed or in reserve.
 */
public class ShipLossDefeatTrigger implements MapTrigger {

	private String variantId;

	public ShipLossDefeatTrigger(String variantId) {
		this.variantId = variantId;
	}

	public void advance(float amount) {
		CombatEngine engine = CombatEngine.getInstance();
		CombatFleetManager player = engine.getPlayerFleetManager();
		CombatFleetManager enemy = engine.getEnemyFleetManager();
		// Without both fleet managers the check does nothing this frame.
		if (player == null || enemy == null) return;
		for (FleetUnit unit : player.getDeployed()) {
			if (variantId.equals(unit.getMember().getSpecId())) return;
		}
		for (FleetMember member : player.getReserves()) {
			if (variantId.equals(member.getSpecId())) return;
		}
		// Reached only when no match was found; the enemy side's owner is passed to end the
		// combat.
		engine.endCombat(enemy.getOwner());
	}
}
