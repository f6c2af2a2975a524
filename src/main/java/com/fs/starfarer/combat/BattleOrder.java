/*
 * Describes one order for a BattleGroup: its type plus at most one target (a location, a fleet
 * unit or an objective), depending on which constructor is used. getTargetLocation resolves
 * whichever target is set, and getDescription builds the order's display text.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.entities.BattleObjective;

import org.lwjgl.util.vector.Vector2f;

public class BattleOrder {
	public enum Type {
		MOVE,
		CAPTURE,
		ATTACK,
		DEFEND,
		ENGAGE,
		RETREAT,
		REPAIR_AND_REFIT,
	}
	private Type type;
	private Vector2f location;
	private FleetUnit targetMember;
	private BattleObjective objective;
	
	private BattleGroup group;
	
	/**
	 * The target name comes from the unit if one is set, otherwise from the objective. A non-ship
	 * unit is named by its hull, its variant display name and "Wing". A CAPTURE of an objective
	 * the group's side already owns reads as "Defend". "IDLE" is returned only when the type
	 * matches no case.
	 */
	public String getDescription() {
		String target = "";
		if (targetMember != null) {
			FleetMember m = targetMember.getMember();
			if (m.getType() == FleetMemberType.SHIP) {
				target = m.getShipName();
			} else {
				target = m.getVariant().getHullSpec().getHullName() + " " +
						 m.getVariant().getDisplayName() + " Wing";
			}
		} else if (objective != null) {
			target = objective.getDisplayName();
		}
		
		
		
		switch (type) {
		case MOVE: return "Move to destination";
		case CAPTURE:
			if (objective != null && objective.getOwner() == group.getSide()) {
				return "Defend " + target;
			} else {
				return "Capture " + target;
			}
		case ATTACK: 
			return "Attack " + target;
		case DEFEND: return "Defend location";
		case ENGAGE: return "Search & Destroy";
		case RETREAT: return "Retreat";
		case REPAIR_AND_REFIT: 
			return "Return to carrier (" + target + ")";
		}
		
		return "IDLE";
	}
	
	public BattleOrder(BattleGroup group, Type type) {
		this.group = group;
		this.type = type;
	}
	
	public BattleOrder(BattleGroup group, Type type, Vector2f location) {
		this.group = group;
		this.type = type;
		this.location = location;
	}
	
	public BattleOrder(BattleGroup group, Type type, FleetUnit targetMember) {
		this.group = group;
		this.type = type;
		this.targetMember = targetMember;
	}
	
	public BattleOrder(BattleGroup group, Type type, BattleObjective objective) {
		this.group = group;
		this.type = type;
		this.objective = objective;
	}
	
	public Type getType() {
		return type;
	}
	public Vector2f getLocation() {
		return location;
	}
	public FleetUnit getTargetMember() {
		return targetMember;
	}
	public BattleObjective getObjective() {
		return objective;
	}
	
	/**
	 * Checks location, then target unit, then objective, and returns null when none was given, as
	 * for orders built with the two-argument constructor.
	 */
	public Vector2f getTargetLocation() {
		if (location != null) return location;
		if (targetMember != null) return targetMember.getLocation();
		if (objective != null) return objective.getLocation();
		return null;
	}
}
