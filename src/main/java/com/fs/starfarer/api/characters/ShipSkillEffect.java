/*
 * apply also gets the hull size, so one effect can differ between ship sizes.
 */
package com.fs.starfarer.api.characters;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;

/** A skill's effect on the ships of its owner's fleet; the effect's script names the class. */
public interface ShipSkillEffect {
	void apply(MutableShipStatsAPI stats, HullSize hullSize, String id, float level);
}
