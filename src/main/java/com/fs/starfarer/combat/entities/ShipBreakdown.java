/*
 * Drives a ship's breakdown. Whenever the interval tracker, built with 0.5 and 1.5, elapses, one
 * random engine or weapon module that is still working and damageable is disabled. Meanwhile a
 * damage pool starting at 20% of max hitpoints drains by 10% of its starting value per unit of
 * time, and reduceRemaining can drain it faster. Once the pool is at or below zero, every advance
 * applies 1 point of high-explosive damage to the ship at its own location.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.combat.entities.ship.component.ShipComponent;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.util.IntervalTracker;

public class ShipBreakdown {
	private Ship ship;
	private float remainingDamage = 0f;
	private float decayRate = 0f;
	private IntervalTracker tracker = new IntervalTracker(0.5f, 1.5f);
	public ShipBreakdown(Ship ship) {
		this.ship = ship;
		// Example: 1000 max hitpoints gives a pool of 200 draining 20 per unit of time, so it is
		// exhausted after 10 units unless reduced sooner.
		remainingDamage = ship.getMaxHitpoints() * 0.2f;
		decayRate = remainingDamage * 0.1f;		
	}
	
	public void advance(float amount) {
		tracker.advance(amount);
		if (tracker.intervalElapsed()) {
			disableRandomComponent();
		}
		remainingDamage -= decayRate * amount;
		if (isExhausted()) {
			DamageImpl damage = new DamageImpl(1, false, DamageType.HIGH_EXPLOSIVE);
			ship.applyDamageInner(ship.getLocation(), damage, false, true, amount, ship);
		}
	}
	
	public void updateStationSlot() {
		if (ship.getStationSlot() == null) return;
		
	}
	
	private void disableRandomComponent() {
		// get random component that isn't disabled
		
		WeightedRandomPicker picker = new WeightedRandomPicker();
		for (ShipEngineController.ShipEngine e : ship.getEngineController().getEngines()) {
			if (e.isDisabled()) continue;
			if (!e.isDamageable()) continue;
			picker.add(e);
		}
		
		for (WeaponSlotRenderer m : ship.getModules()) {
			if (m.isDisabled()) continue;
			if (!m.isDamageable()) continue;
			picker.add(m);
		}
		
		// The cast relies on both engines and weapon modules being ShipComponents, since both are
		// added to the same picker.
		ShipComponent component = (ShipComponent) picker.pick();
		if (component != null) {
			component.disable(true);
		}
	}
	
	/**
	 * Lets outside damage shorten the pool. It may go negative, which isExhausted still treats as
	 * exhausted.
	 */
	public void reduceRemaining(float amount) {
		remainingDamage -= amount;
	}
	
	public boolean isExhausted() {
		if (remainingDamage <= 0) return true;
		return false;
	}
}
