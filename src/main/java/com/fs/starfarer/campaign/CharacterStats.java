/*
 * Walks every loaded skill spec and its effects, acting on those whose required level the person's
 * level in that skill meets. Three passes share this filter: ship effects go to one ship's stats,
 * character effects to this object, and market effects to a given market. The two refresh passes
 * unapply each effect before deciding whether to apply it again, so they can be run again after
 * levels change. getSkillLevel feeds every check, and each effect receives the skill id along with
 * the level.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.CharacterStatsSkillEffect;
import com.fs.starfarer.api.characters.MarketSkillEffect;
import com.fs.starfarer.api.characters.MutableCharacterStatsAPI;
import com.fs.starfarer.api.characters.SkillEffectType;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.loading.SkillSpec;
import com.fs.starfarer.loading.SkillSpec.SkillEffectSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.util.DoNotObfuscate;

import java.util.HashMap;
import java.util.Map;

/**
 * A person's skill levels and what they change. The skills are those SpecStore loads from
 * data/characters/skills; each effect applies, under its skill's id, once the person's level in
 * that skill reaches the effect's required level. Nothing grants a skill, so each level is 0.
 */
public class CharacterStats implements MutableCharacterStatsAPI, DoNotObfuscate {

	/**
	 * Maps skill id to level; an id with no entry reads as level 0 through getSkillLevel.
	 */
	private Map<String, Float> skillLevels = new HashMap<String, Float>();

	public float getSkillLevel(String skillId) {
		Float level = skillLevels.get(skillId);
		// A missing entry gives null, which is turned into 0 here instead of being unboxed and
		// throwing.
		return level == null ? 0f : level;
	}

	/**
	 * Applies the person's ship effects to one ship of the fleet they command.
	 */
	public void applyFleetwideToStats(ShipStats stats, HullSize hullSize) {
		for (String id : SpecStore.getAllIds(SkillSpec.class)) {
			for (SkillEffectSpec effect : SpecStore.getSpec(SkillSpec.class, id).getEffects()) {
				// An effect that requires level 0 passes even with nothing recorded, since 0 >= 0;
				// an effect that requires level 1 is skipped while the level is 0.
				if (effect.getType() == SkillEffectType.SHIP && getSkillLevel(id) >= effect.getRequiredLevel()) {
					// Ship effects are only applied here, with no unapply step, and each gets the
					// skill id and the current level.
					effect.getShipEffect().apply(stats, hullSize, id, getSkillLevel(id));
				}
			}
		}
	}

	/**
	 * Takes off every skill's effect on the person's own stats and puts back those of the levels
	 * they now have.
	 */
	public void refreshCharacterStatsEffects() {
		for (String id : SpecStore.getAllIds(SkillSpec.class)) {
			for (SkillEffectSpec effect : SpecStore.getSpec(SkillSpec.class, id).getEffects()) {
				if (effect.getType() != SkillEffectType.CHARACTER_STATS) continue;
				CharacterStatsSkillEffect e = effect.getCharacterStatsEffect();
				// Unapply runs before the level check, so an effect whose requirement is no longer
				// met is still taken off.
				e.unapply(this, id);
				if (getSkillLevel(id) >= effect.getRequiredLevel()) e.apply(this, id, getSkillLevel(id));
			}
		}
	}

	/**
	 * The same for the effects on the market that the person governs.
	 */
	public void refreshGovernedOutpostEffects(MarketAPI market) {
		for (String id : SpecStore.getAllIds(SkillSpec.class)) {
			for (SkillEffectSpec effect : SpecStore.getSpec(SkillSpec.class, id).getEffects()) {
				if (effect.getType() != SkillEffectType.MARKET) continue;
				MarketSkillEffect e = effect.getMarketEffect();
				// Same remove-then-reapply order as the character pass, but acting on the market
				// that is passed in.
				e.unapply(market, id);
				if (getSkillLevel(id) >= effect.getRequiredLevel()) e.apply(market, id, getSkillLevel(id));
			}
		}
	}
}
