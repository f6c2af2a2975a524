/*
 * Holds one member's CR, which setCR clamps to the range 0 to 1, and moves it over time and
 * through events. advance repairs the member's status and raises CR by the same daily fraction,
 * and does neither while repairs are suspended or the member is mothballed. The static helpers
 * turn a CR value into stat multipliers for the campaign and pass it to a combat ship.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.fleet.RepairTrackerAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.util.DoNotObfuscate;

/**
 * A fleet member's combat readiness (CR), from 0 to 1. Over time it recovers to the member's base
 * CR at the hull's repair rate per day unless repairs are suspended;
 * accidents and battles move it through CR events.
 */
public class RepairTracker implements RepairTrackerAPI, DoNotObfuscate {

	/**
	 * Below this CR a ship fights worse, down to half speed and damage at 0.
	 */
	public static final float CR_PENALTY_THRESHOLD = 0.5f;
	public static final String CR_MOD_ID = "cr_effect";

	private FleetMember member;
	private float cr;
	private boolean crashMothballed = false;
	private boolean suspendRepairs = false;

	public RepairTracker(FleetMember member) {
		this.member = member;
		// Starts at the member's base CR, which is also the cap that recovery stops at.
		this.cr = member.getBaseCR();
	}

	public float getCR() {
		return cr;
	}

	public void setCR(float cr) {
		// Clamped: an event of -0.3 at CR 0.2 leaves 0, not -0.1.
		this.cr = Math.max(0f, Math.min(1f, cr));
	}

	public float getMaxCR() {
		return member.getBaseCR();
	}

	/**
	 * Adds delta (negative for a loss); the description names the cause.
	 */
	public void applyCREvent(float delta, String description) {
		setCR(cr + delta);
	}

	public boolean isCrashMothballed() {
		return crashMothballed;
	}

	public void setCrashMothballed(boolean crashMothballed) {
		this.crashMothballed = crashMothballed;
	}

	public boolean isSuspendRepairs() {
		return suspendRepairs;
	}

	/**
	 * Repairs hull and armour, and recovers CR, at the hull's repair percent per day.
	 */
	public void advance(float days) {
		if (suspendRepairs || member.isMothballed() || member.getHullSpec() == null) return;
		// Converts percent per day to a fraction: 10 percent per day over 0.5 days gives 0.05.
		float rate = member.getHullSpec().getRepairPercentPerDay() * 0.01f * days;
		if (member.getStatus().needsRepairs()) member.getStatus().repairFraction(rate);
		// A CR already at or above the cap is left where it is, not lowered.
		if (cr >= getMaxCR()) return;
		setCR(Math.min(getMaxCR(), cr + rate));
	}

	/**
	 * Scales speed, manoeuvring and weapon damage by the CR penalty: 1 at the threshold and above,
	 * falling linearly to 0.5 at CR 0.
	 */
	public static void applyCRToStats(float cr, ShipStats s, HullSize size) {
		float mult = getCRPenaltyMult(cr);
		s.getMaxSpeed().modifyMult(CR_MOD_ID, mult);
		s.getAcceleration().modifyMult(CR_MOD_ID, mult);
		s.getDeceleration().modifyMult(CR_MOD_ID, mult);
		s.getMaxTurnRate().modifyMult(CR_MOD_ID, mult);
		s.getTurnAcceleration().modifyMult(CR_MOD_ID, mult);
		s.getEnergyWeaponDamageMult().modifyMult(CR_MOD_ID, mult);
		s.getBallisticWeaponDamageMult().modifyMult(CR_MOD_ID, mult);
		s.getMissileWeaponDamageMult().modifyMult(CR_MOD_ID, mult);
	}

	public static float getCRPenaltyMult(float cr) {
		if (cr >= CR_PENALTY_THRESHOLD) return 1f;
		// Negative CR counts as 0; CR 0.25 gives 0.5 + 0.5 * 0.5 = 0.75.
		return 0.5f + 0.5f * Math.max(0f, cr) / CR_PENALTY_THRESHOLD;
	}

	public static void applyCRToShip(float cr, Ship ship) {
		ship.setCurrentCR(cr);
	}
}
