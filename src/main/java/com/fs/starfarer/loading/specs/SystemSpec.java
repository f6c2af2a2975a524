/*
 * Reads a ship system's definition from JSON into fixed fields: the required id and type, then
 * optional timings, flux costs, charges, sound, weapon and drone settings, allowed weapon types
 * and AI hints. createSystemAI turns the aiType string into a SystemAI for one ship, and the
 * getters return the rest as read.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.combat.ai.ThreatEvaluator;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.system.ProximitySystemAI;
import com.fs.starfarer.combat.ai.system.StrikeSystemAI;
import com.fs.starfarer.combat.ai.system.SystemAI;
import com.fs.starfarer.combat.entities.Ship;

import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ship system from data/shipsystems/*.system: what it does (type), its timing, flux cost and
 * charges, and how the AI uses it.
 */
public class SystemSpec {
	private String id;
	private String name;
	private String type;
	private String aiType;
	/**
	 * Phase lengths, each 0 when absent from the JSON.
	 */
	private float chargeUp, active, chargeDown, cooldown;
	private boolean toggle;
	private float fluxPerUse, fluxPerSecond;
	/**
	 * Defaults to -1, meaning no limit. A check such as uses < maxUses would therefore never pass
	 * for an unlimited system, so the negative case needs its own test.
	 */
	private int maxUses;
	private float regen;
	private String loopSound;
	private String weaponId;
	private String droneVariant;
	private int maxDrones;
	/**
	 * Starts empty, so a system with no weaponTypes key reports an empty set, not null.
	 */
	private EnumSet<WeaponType> weaponTypes = EnumSet.noneOf(WeaponType.class);
	private SystemAIHints aiHints;
	
	/**
	 * {id, name, type, aiType (proximity, strike or none), chargeUp, active, chargeDown, cooldown,
	 * toggle, fluxPerUse, fluxPerSecond, maxUses (-1: no limit), regen (uses per second),
	 * loopSound, weaponId (what a strike or proximity system fires), droneVariant, maxDrones,
	 * weaponTypes:[], aiHints:{}}
	 */
	public SystemSpec(JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.optString("name", id);
		type = json.getString("type");
		// An absent aiType becomes "none", which createSystemAI maps to null.
		aiType = json.optString("aiType", "none");
		chargeUp = (float) json.optDouble("chargeUp", 0);
		active = (float) json.optDouble("active", 0);
		chargeDown = (float) json.optDouble("chargeDown", 0);
		cooldown = (float) json.optDouble("cooldown", 0);
		toggle = json.optBoolean("toggle", false);
		fluxPerUse = (float) json.optDouble("fluxPerUse", 0);
		fluxPerSecond = (float) json.optDouble("fluxPerSecond", 0);
		maxUses = json.optInt("maxUses", -1);
		regen = (float) json.optDouble("regen", 0);
		// The null defaults leave these fields null when their keys are absent, so callers must
		// check before use.
		loopSound = json.optString("loopSound", null);
		weaponId = json.optString("weaponId", null);
		droneVariant = json.optString("droneVariant", null);
		maxDrones = json.optInt("maxDrones", 0);
		JSONArray types = json.optJSONArray("weaponTypes");
		for (int i = 0; types != null && i < types.length(); i++) {
			// Each entry must be the name of a WeaponType constant, or valueOf throws
			// IllegalArgumentException and the constructor fails.
			weaponTypes.add(WeaponType.valueOf(types.getString(i)));
		}
		// Always built, even without an aiHints key, because a null object gives neutral hints;
		// getAIHints therefore never returns null.
		aiHints = new SystemAIHints(json.optJSONObject("aiHints"));
	}
	
	/** The AI that decides when the ship uses this system, or null for a system the AI leaves alone. */
	public SystemAI createSystemAI(Ship ship, ShipwideAIFlags flags, ThreatEvaluator threatEval,
			AttackAIModule attackAI, FlockingAI flockingAI, Maneuver.ManeuverHost host) {
		// Only the exact lowercase "proximity" and "strike" match, since equals is case-sensitive;
		// "Strike", "none" or any other value yields null. A proximity AI needs the ship, flags
		// and threat evaluator, while a strike AI also takes the attack and flocking modules.
		if (aiType.equals("proximity")) return new ProximitySystemAI(ship, flags, threatEval);
		if (aiType.equals("strike")) return new StrikeSystemAI(ship, flags, threatEval, attackAI, flockingAI);
		return null;
	}
	
	public String getId() {
		return id;
	}
	/** Which kind of system this is, e.g. "reload" or "shield". */
	public String getType() {
		return type;
	}
	public float getChargeUp() {
		return chargeUp;
	}
	public float getActive() {
		return active;
	}
	public float getChargeDown() {
		return chargeDown;
	}
	public float getCooldown() {
		return cooldown;
	}
	public boolean isToggle() {
		return toggle;
	}
	public float getFluxPerUse() {
		return fluxPerUse;
	}
	public float getFluxPerSecond() {
		return fluxPerSecond;
	}
	public int getMaxUses() {
		return maxUses;
	}
	public float getRegen() {
		return regen;
	}
	public String getLoopSound() {
		return loopSound;
	}
	/** The weapon spec a strike or proximity system fires. */
	public String getWeaponId() {
		return weaponId;
	}
	public String getDroneVariant() {
		return droneVariant;
	}
	public int getMaxDrones() {
		return maxDrones;
	}
	public EnumSet<WeaponType> getWeaponTypes() {
		// Returns the set itself, not a copy, so a caller's changes alter this spec.
		return weaponTypes;
	}
	public SystemAIHints getAIHints() {
		return aiHints;
	}
}
