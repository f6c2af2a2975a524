package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.SystemSpec;

public class ShieldSystem2 extends ShipSystem {
	
	private ShieldSystem shield;
	private boolean shieldWasRaised = false;

	public ShieldSystem2(Ship ship, SystemSpec spec) {
		super(ship, spec);
	}

	@Override
	public void advanceImpl(float amount) {
		
		shield = ship.getShield();
		if (shield == null) return;
		
		// While the system is active, a shield found off ends the system. The frame right after
		// useSystem issued the raise command is the exception.
		if (isActive()) {
			if (shield.isOff() && !shieldWasRaised) {
				chargeTracker.deactivate();
			}
			shieldWasRaised = false;
		}
	}


	@Override
	protected float getSoundFilterLevelMult() {
		if (shield == null) return 1f;
		// Scales the sound by how much shield is up. A fully unfolded 180-degree arc gives 0.5.
		return shield.getUnfoldFraction() * shield.getArc() / 360f;
	}
	
	/**
	 * Raises the shield if it is currently off.
	 */
	@Override
	public void useSystem() {
		shield = ship.getShield();
		if (shield == null) {
			return;
		}
		// the raise command takes effect later, so skip the next "shield is off" deactivation check
		if (shield.isOff()) {
			shieldWasRaised = true;
			ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.TOGGLE_SHIELD, ship.getMouseTarget()));
		}  
	}


	/* (non-Javadoc)
	 * @see com.fs.starfarer.combat.systems.ShipSystem#systemDeactivated()
	 */
	@Override
	public void systemDeactivated() {
		super.systemDeactivated();
		
		shield = ship.getShield();
		if (shield == null) return;
	}


}
