/*
 * Describes one mount and turns its hull-relative node into positions in the entity's frame.
 * computeRelativePosition rotates the node by the facing, computePosition adds the entity's
 * location, and the module variant adds an offset turned by the slot's mid-arc angle. The mount
 * type drives the turret, hardpoint and hidden checks, and the weapon type drives the module and
 * bay checks. Launch points form a list seeded with the node.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.combat.WeaponSlotAPI;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * A mount on a hull. Its node is where it sits relative to the hull centre, x forward along the
 * facing; its angle points the middle of its arc, relative to the facing. A launch bay's launch
 * points start with the node.
 */
public class WeaponSlot implements WeaponSlotAPI {
	
	public static enum MountType {
		TURRET, HARDPOINT, HIDDEN
	}
	
	private String id;
	private WeaponType type;
	private WeaponSize size;
	private MountType mountType;
	private Vector2f renderOffset;
	private NamedPosition node;
	private float angle;
	private float arc;
	/**
	 * Index 0 is the node, added by the constructor; later points follow in addLaunchPoint order.
	 */
	private List<NamedPosition> launchPoints = new ArrayList<NamedPosition>();
	
	public WeaponSlot(String id, WeaponType type, WeaponSize size, MountType mountType, Vector2f renderOffset,
			NamedPosition node, float angle, float arc) {
		this.id = id;
		this.type = type;
		this.size = size;
		this.mountType = mountType;
		this.renderOffset = renderOffset;
		this.node = node;
		this.angle = angle;
		this.arc = arc;
		// The list holds the same NamedPosition object as node, not a copy.
		launchPoints.add(node);
	}
	
	public String getId() {
		return id;
	}
	public MountType getSlotType() {
		return mountType;
	}
	public boolean isTurret() {
		return mountType == MountType.TURRET;
	}
	public boolean isHardpoint() {
		return mountType == MountType.HARDPOINT;
	}
	public boolean isHidden() {
		return mountType == MountType.HIDDEN;
	}
	/**
	 * These read the weapon type, not the mount type, so a slot can be hidden and a launch bay at
	 * once.
	 */
	public boolean isStationModule() {
		return type == WeaponType.STATION_MODULE;
	}
	public boolean isLaunchBay() {
		return type == WeaponType.LAUNCH_BAY;
	}
	public NamedPosition getNode() {
		return node;
	}
	public float getAngle() {
		return angle;
	}
	public float getArc() {
		return arc;
	}
	public void addLaunchPoint(NamedPosition point) {
		launchPoints.add(point);
	}
	public List<NamedPosition> getLaunchPoints() {
		return launchPoints;
	}
	
	/** The node turned by the facing: where the slot is relative to the hull centre. */
	public Vector2f computeRelativePosition(float facing) {
		// The node is hull-relative with x along the facing, so rotating it by the facing puts it
		// in the same frame as the entity's location.
		return Utils.rotate(node.getPosition(), facing);
	}
	public Vector2f computeRelativePosition(CombatEntityAPI entity) {
		return computeRelativePosition(entity.getFacing());
	}
	public Vector2f computePosition(CombatEntityAPI entity) {
		// A new Vector2f is the destination, so neither the entity's location nor the rotated
		// offset is changed.
		return Vector2f.add(entity.getLocation(), computeRelativePosition(entity), new Vector2f());
	}
	/** Where a module's centre goes: the slot plus the module's own offset, turned to the slot's angle. */
	public Vector2f computePosition(CombatEntityAPI entity, Vector2f moduleOffset) {
		// The offset turns by facing plus slot angle, not by facing alone, so on a slot angled 90
		// from the facing the module's offset is turned a further 90.
		return Vector2f.add(computePosition(entity), Utils.rotate(moduleOffset, computeMidArcAngle(entity)), new Vector2f());
	}
	public float computeMidArcAngle(CombatEntityAPI entity) {
		// Not wrapped to any range, e.g. facing 350 and slot angle 30 give 380, not 20.
		return entity.getFacing() + angle;
	}
}
