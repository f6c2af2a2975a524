/*
 * Fires a beam weapon through a BurstFireTracker that it serves as the host. Each frame
 * advanceFiring passes the trigger state to the tracker, which charges the weapon up and down and
 * calls back into the host: createBeam and destroyBeam to show or remove the beam, deductEnergy to
 * pay flux, and the overload queries. While a beam exists, its ends are reset every frame from the
 * muzzle to full range. Disabling the weapon removes the beam at once.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.trackers.BurstFireTracker;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * A beam weapon. Its trigger drives a BurstFireTracker: the beam appears as it charges up (or at
 * full charge), burns at the charge level while held (or for its burst), paying flux per second,
 * and fades as it charges down. Each frame the beam reaches out to the weapon's range; the
 * collision checks cut it at what it hits.
 */
public class CombatWeapon extends ShipWeapon implements BurstFireTracker.WeaponHost {

	private BeamWeaponSpec beamSpec;
	private BurstFireTracker tracker;
	private BeamWeaponRay beam;

	public CombatWeapon(BeamWeaponSpec spec, WeaponSlot slot, Ship ship) {
		super(spec, slot, ship);
		beamSpec = spec;
		// For a beam, the spec's energy per shot is passed on as the flux drained per second.
		float fluxPerSecond = spec.getEnergyPerShot();
		// A positive burst duration selects the burst tracker, with its refire delay; otherwise
		// the beam burns for as long as the trigger is held.
		if (spec.getBurstDuration() > 0) {
			tracker = new BurstFireTracker(spec.getChargeupTime(), spec.getChargedownTime(), spec.getBurstDuration(),
					spec.getRefireDelay(), fluxPerSecond, this);
		} else {
			tracker = new BurstFireTracker(spec.getChargeupTime(), spec.getChargedownTime(), fluxPerSecond, this);
		}
	}

	@Override
	protected void advanceFiring(boolean canAct, float amount) {
		// The trigger only counts while the weapon can act.
		tracker.advance(canAct && triggered, amount);
		// Runs after the tracker, which may have just created or removed the beam.
		if (beam != null) updateBeamEnds();
	}

	/** Runs from the muzzle along the weapon's facing out to its range. */
	private void updateBeamEnds() {
		Vector2f from = getFirePoint(0);
		Vector2f dir = Utils.getUnitVector(getCurrAngle() + WeaponSpriteUtils.getFireAngleOffset(slot, spec, 0));
		beam.getFrom().set(from);
		// Always reaches full range; the collision checks are what shorten it.
		beam.getTo().set(from.x + dir.x * getRange(), from.y + dir.y * getRange());
	}

	public void createBeam() {
		beam = new BeamWeaponRay(this);
		beam.setSource(ship);
		DamageImpl damage = new DamageImpl(beamSpec.getDamage(), true, beamSpec.getDamageType(), ship.getMutableStats());
		damage.setFluxComponent(beamSpec.getEmp());
		beam.setDamage(damage);
		beam.setWidth(beamSpec.getWidth());
		if (beamSpec.getCoreColor() != null) beam.setCoreColor(beamSpec.getCoreColor());
		if (beamSpec.getFringeColor() != null) beam.setFringeColor(beamSpec.getFringeColor());
		beam.setDarkCore(beamSpec.isDarkCore());
		beam.setTextureScrollSpeed(beamSpec.getTextureScrollSpeed());
		beam.setFringeScrollSpeedMult(beamSpec.getFringeScrollSpeedMult());
		beam.setPixelsPerTexel(beamSpec.getPixelsPerTexel());
		// Fighters use their own collision class when the spec gives one.
		CollisionClass cc = ship.isFighter() && beamSpec.getCollisionClassIfByFighter() != null
				? beamSpec.getCollisionClassIfByFighter() : beamSpec.getCollisionClass();
		if (cc != null) beam.setCollisionClass(cc);
		for (CollisionClass pierced : beamSpec.getPierceSet()) {
			beam.addPierced(pierced);
		}
		// The ends are set before the sound plays and the beam is added, so it starts at the
		// muzzle.
		updateBeamEnds();
		playFireSound(beam.getFrom());
		CombatEngine.getInstance().addObject(beam);
	}

	public void destroyBeam() {
		// Does nothing when there is no beam, so it can be called more than once.
		if (beam == null) return;
		CombatEngine.getInstance().removeObject(beam);
		beam = null;
	}

	public boolean deductEnergy(float amount) {
		// Fails without spending anything when the ship is overloaded, is venting, or would go
		// past capacity.
		return ship.getFluxTracker().spendFlux(amount);
	}

	public boolean isOverloadedOrVenting() {
		return ship.getFluxTracker().isOverloadedOrVenting();
	}

	public float getTimeSpentVentingOrOverloaded() {
		return ship.getFluxTracker().getTimeSpentVentingOrOverloaded();
	}

	public boolean deductOneAmmo() {
		return ammoTracker.tryConsume();
	}

	public boolean beamExists() {
		return beam != null;
	}

	public boolean isBeamFireOnlyOnFullCharge() {
		return beamSpec.isBeamFireOnlyOnFullCharge();
	}

	@Override
	public BeamWeaponSpec getSpec() {
		return beamSpec;
	}

	public BurstFireTracker getWeaponTracker() {
		return tracker;
	}

	@Override
	public boolean isFiring() {
		// True for the whole time a beam exists, including its charge-up and fade.
		return beam != null;
	}

	@Override
	public boolean isInBurst() {
		return tracker.getFireState() == BurstFireTracker.FireState.BURST;
	}

	@Override
	public boolean isBurstBeam() {
		return tracker.hasBurstPhase();
	}

	@Override
	public float getChargeLevel() {
		return tracker.getChargeLevel();
	}

	@Override
	public float getCooldownRemaining() {
		return tracker.getRemainingCooldown();
	}

	@Override
	public float getCooldown() {
		return tracker.getCooldownDuration();
	}

	@Override
	public void setRemainingCooldownTo(float fraction) {
		// A fraction of 0.5 of a 4-second cooldown leaves 2 seconds remaining.
		tracker.setRemainingCooldown(getCooldown() * fraction);
	}

	@Override
	public void disable(boolean permanent) {
		super.disable(permanent);
		destroyBeam();
	}
}
