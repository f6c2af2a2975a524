/*
 * Passive marker entity that stands for a numbered waypoint and can be shown as a combat task. It
 * takes no part in the simulation: advance, render, init and cleanup do nothing, damage returns
 * null and it never expires. Its work is done in the constructor, which clamps the requested
 * location inside the combat map. Its task-facing getters supply the name "Waypoint N", a war-room
 * icon and the default hull size.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.IntFormatter;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class BattlefieldWaypoint extends BaseEntity implements CombatTask.DisplayableTask {

	private String displayName;
	private final boolean ally;
	
	/**
	 * Copies loc before clamping, so the caller's vector is never modified.
	 */
	public BattlefieldWaypoint(int number, Vector2f loc, boolean friendly) {
		this.ally = friendly;
		displayName = "Waypoint " + IntFormatter.format(number);
		
		// clamp the location to the combat map, inset by the border padding
		Vector2f outLoc = new Vector2f(loc);
		float bounds = StarfarerSettings.getFloat("combatMapBorderPadForWaypoints");
		// Requires the combat engine instance and its map to exist when the waypoint is
		// constructed.
		BattleMap m = CombatEngine.getInstance().getCombatMap();
		// Each bound is moved inward by the padding, e.g. map minX -5000 with pad 500 gives minX
		// -4500, so a requested x of -6000 becomes -4500.
		float minX = m.getMinX() + bounds;
		float maxX = m.getMaxX() - bounds;
		float minY = m.getMinY() + bounds;
		float maxY = m.getMaxY() - bounds;
		
		// If the padding exceeds half the map span, minX ends up greater than maxX; an x below
		// minX is first raised to minX and then lowered to maxX, so it ends at maxX.
		if (outLoc.x < minX) outLoc.x = minX;
		if (outLoc.x > maxX) outLoc.x = maxX;
		if (outLoc.y < minY) outLoc.y = minY;
		if (outLoc.y > maxY) outLoc.y = maxY;
		this.getLocation().set(outLoc);
		
		// Stores the waypoint number in the owner field; friendliness is kept separately in ally.
		setOwner(number);
	}
	
	public boolean isAlly() {
		return ally;
	}
	
	@Override
	public void advance(float amount) {

	}

	@Override
	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean bombardment, float selfdamageMod,
			Object source) {
		return null;
	}

	@Override
	public void cleanup() {
		
	}

	@Override
	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return EnumSet.of(CombatEngineLayers.BELOW_SHIPS_LAYER, CombatEngineLayers.JUST_BELOW_WIDGETS);
	}

	@Override
	public void init() {
		
	}

	@Override
	public boolean isExpired() {
		// Never expires on its own.
		return false;
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		
	}

	public CollidableEntity getSource() {
		return null;
	}

	public String getIconName() {
		return StarfarerSettings.getSpriteName("warroom", "icon_waypoint");
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayNameForTask() {
		return displayName;
	}

	public ShipAPI.HullSize getTargetSize() {
		return ShipAPI.HullSize.DEFAULT;
	}

	public CombatFleetManager.FleetUnit getAsDFM() {
		return null;
	}
}
