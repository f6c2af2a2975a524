/*
 * Models a weapon's recoil spread. applyShotRecoil raises currentRecoil per shot, scaled by the
 * ship's stat multipliers, and then draws a random recoilOffset within it. updateRecoil, given a
 * time step, lets recoil decay while the weapon is not firing.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.entities.ship.weaponrender.ShipWeapon;

public class RecoilTracker {

	private float minRecoil;
	private float maxRecoil;

	private float recoilPerShot;
	private float recoilDecay;

	private boolean alternating = false;

	private float currentRecoil;
	private final MutableShipStatsAPI shipStats;
	private final ShipWeapon weapon;
	private float recoilOffset = 0;


	public RecoilTracker (ShipWeapon weapon,
						  float minRecoil, float maxRecoil,
						  float recoilPerShot, float recoilDecay,
						  boolean alternating,
						  MutableShipStatsAPI stats) {
		this.weapon = weapon;
		this.minRecoil = minRecoil;
		this.maxRecoil = maxRecoil;
		this.recoilPerShot = recoilPerShot;
		this.recoilDecay = recoilDecay;
		this.alternating = alternating;

		this.shipStats = stats;
	}

	public void updateRecoil(float dt, boolean firing) {
		if (!firing) {
			// Decay runs only while not firing; while firing, recoil keeps its value.
			currentRecoil -= recoilDecay * dt * shipStats.getRecoilDecayMult().getModifiedValue();
			if (currentRecoil < minRecoil) {
				// When decay passes the floor, recoil resets to minRecoil times the max-recoil
				// multiplier, not to minRecoil itself.
				currentRecoil = minRecoil * shipStats.getMaxRecoilMult().getModifiedValue();
			}
			// As recoil shrinks, an existing offset is pulled in to half the new width and keeps
			// its sign.
			if (Math.abs(recoilOffset) > currentRecoil / 2f) {
				recoilOffset = currentRecoil / 2f *  Math.signum(recoilOffset);
			}
		}
	}

	public float getMinRecoil() {
		return minRecoil;
	}

	public float getMaxRecoil() {
		return maxRecoil;
	}

	public float getCurrentRecoil() {
		return currentRecoil;
	}

	public float getRecoilOffset() {
		return recoilOffset;
	}

	public void applyShotRecoil() {
		float recoilPerShotMult = shipStats.getRecoilPerShotMult().getModifiedValue();
		// Small weapons stack a second per-shot multiplier on top of the general one.
		if (weapon.getSize() == WeaponAPI.WeaponSize.SMALL) {
			recoilPerShotMult *= shipStats.getRecoilPerShotMultSmallWeaponsOnly().getModifiedValue();
		}

		float maxRecoilMult = shipStats.getMaxRecoilMult().getModifiedValue();

		if (alternating) {
			currentRecoil += recoilPerShot * recoilPerShotMult;
			if (currentRecoil > maxRecoil * maxRecoilMult) {
				currentRecoil = maxRecoil * maxRecoilMult;
			}
		} else {
			// Non-alternating weapons gain half the per-shot recoil and are capped at half of
			// maxRecoil: with recoilPerShot 4, maxRecoil 6 and multipliers of 1, each shot adds 2
			// up to a cap of 3.
			currentRecoil += (recoilPerShot * 0.5f) * recoilPerShotMult;
			float cap = maxRecoil * 0.5f * maxRecoilMult;
			if (currentRecoil > cap) {
				currentRecoil = cap;
			}
		}

		// Math.random returns a value in [0,1), so the offset falls in [-currentRecoil/2,
		// currentRecoil/2).
		recoilOffset = (float) Math.random() * currentRecoil - currentRecoil / 2;
	}
}
