package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.util.DoNotObfuscate;

/**
 * A person's skills and what they change. Nothing in this build loads skills or grants them to
 * anyone, so every person's skill set is empty and these methods have no effect to apply.
 */
public class CharacterStats implements MutableCharacterStatsAPI, DoNotObfuscate {

	/**
	 * Applies the person's fleet-wide skill effects to one ship's stats: none without skills.
	 */
	public void applyFleetwideToStats(ShipStats stats, HullSize hullSize) {
	}

	public void refreshCharacterStatsEffects() {
	}

	public void refreshGovernedOutpostEffects(MarketAPI market) {
	}
}
