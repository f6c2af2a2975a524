/*
 * setMember sets the maximum and fills health to it, and the member's status then lowers health
 * through applyToAutoresolveData. setHealth clamps every change into the range 0 to the maximum.
 */
package com.fs.starfarer.campaign.autoresolve;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

/**
 * One fleet member as an auto-resolved battle sees it: a pool of health that fire from the other
 * side wears down. Its maximum is the member's fleet points times HEALTH_PER_FLEET_POINT; its
 * starting health comes from the member's hull and armour.
 */
public class AutoresolveUnit implements DoNotObfuscate {

	public static final float HEALTH_PER_FLEET_POINT = 100f;

	private FleetMember member;
	private float maxHealth;
	private float health;

	public AutoresolveUnit() {
	}

	public AutoresolveUnit(FleetMember member) {
		setMember(member);
		// Must follow setMember, because setMember would otherwise reset health to full.
		member.getStatus().applyToAutoresolveData(this);
	}

	public FleetMember getMember() {
		return member;
	}

	public void setMember(FleetMember member) {
		this.member = member;
		// A member costing under 1 point still gets 100; a member costing 8 points gets 800.
		maxHealth = Math.max(1f, member.getFleetPointCost()) * HEALTH_PER_FLEET_POINT;
		health = maxHealth;
	}

	public float getMaxHealth() {
		return maxHealth;
	}

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = Math.max(0f, Math.min(maxHealth, health));
	}

	/**
	 * What is left of the member, from 0 (destroyed) to 1.
	 */
	public float getHullLevel() {
		// Guards the division; setMember always gives at least 100, but the no-argument
		// constructor leaves the maximum at 0.
		return maxHealth <= 0 ? 0f : health / maxHealth;
	}
}
