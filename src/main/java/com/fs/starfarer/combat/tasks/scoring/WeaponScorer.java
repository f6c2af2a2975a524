/*
 * Defines per-weapon scoring rules whose results TaskScorer multiplies by weapon size and sums.
 * Each nested class encodes one task preference, mostly read from weapon AI hints, range and ammo.
 */
package com.fs.starfarer.combat.tasks.scoring;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.systems.Weapon;

public interface WeaponScorer {
	float scoreWeapon(Weapon weapon);
	
	class UnitScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			return 1;
		}
	}
	
	class PointDefenseScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD) ||
				weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) {
				return 1.0f;
			}
			return 0.0f;
		}
	}
	
	class RangeScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			// A missile weapon with fewer than 10 rounds scores a flat 0.5. Any other weapon
			// scores range over 500, capped at 4, so 1000 range gives 2 and 2000 or more gives 4.
			if (weapon.getType() == WeaponAPI.WeaponType.MISSILE && weapon.getAmmo() < 10) return 0.5f;
			return Math.min(weapon.getRange() / 500f, 4f);
		}
	}
	
	class FighterPriorityScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD) ||
				weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) {
				return 2.5f;
			}
			return 0.75f;
		}
	}
	
	class NonFighterScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			// Point-defense, anti-fighter and over-2000-range weapons count 0.05 instead of 1, so
			// the assault score reflects the main guns.
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD) ||
					weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR)) {
					return 0.05f;
				}
			
			if (weapon.getRange() > 2000) return 0.05f;
			
			return 1f;
		}
	}
	
	class ConstantScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			return 1;
		}
	}

	class AntiFrigateScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			if (weapon.hasAIHint(WeaponAPI.AIHints.PD) ||
				weapon.hasAIHint(WeaponAPI.AIHints.ANTI_FTR) ||
				weapon.hasAIHint(WeaponAPI.AIHints.USE_VS_FRIGATES)) {
				return 1.5f;
			}
			return 1f;
		}
	}
	
	class LongRangeAmmoScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			// Only non-strike weapons with a range of at least 4000 and a max ammo of at least 10
			// count.
			if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) return 0;
			if (weapon.getRange() < 4000) return 0;
			if (weapon.getMaxAmmo() < 10) return 0;
			return 1;
		}
	}
	
	class StrikeScorer implements WeaponScorer {
		public float scoreWeapon(Weapon weapon) {
			// Strike weapons count double and every other weapon counts nothing.
			if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) return 2f;
			return 0;
		}
	}
	
}
