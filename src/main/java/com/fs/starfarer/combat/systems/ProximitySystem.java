/*
 * When used, looks up the spec's system weapon and spawns an EmpArcEntity from the ship to every
 * enemy ship and missile whose edge lies within the weapon's range. Nothing happens when the
 * weapon id is missing or unknown. The arcs carry the weapon's damage type, damage and EMP, in its
 * glow colour or cyan.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.WeaponSpecRegistry;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.SystemSpec;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Strikes what is close around the ship: when it becomes active, an EMP arc leaps to each enemy
 * ship and missile within the range of the spec's system weapon, with that weapon's damage and EMP.
 */
public class ProximitySystem extends ShipSystem {

	public static final float ARC_WIDTH = 10f;

	public ProximitySystem(Ship ship, SystemSpec spec) {
		super(ship, spec);
	}

	@Override
	public void useSystem() {
		if (spec.getWeaponId() == null || !WeaponSpecRegistry.hasSpec(spec.getWeaponId())) return;
		BaseWeaponSpec weapon = WeaponSpecRegistry.getWeaponSpec(spec.getWeaponId());
		CombatEngine engine = CombatEngine.getInstance();
		List<CollidableEntity> targets = new ArrayList<CollidableEntity>();
		// Ships and missiles go into one list so that a single loop handles both.
		targets.addAll(engine.getObjects().getList(Ship.class));
		targets.addAll(engine.getObjects().getList(Missile.class));
		Color color = weapon.getGlowColor() != null ? weapon.getGlowColor() : Color.cyan;
		for (CollidableEntity target : targets) {
			// Own-side and neutral entities are skipped, and hulks after them.
			if (target.getOwner() == ship.getOwner() || target.getOwner() == Ship.NEUTRAL_OWNER) continue;
			if (target instanceof Ship && ((Ship) target).isHulk()) continue;
			// Range is measured to the target's edge: with range 500, a target of radius 100 whose
			// centre is 550 away gives 450 and is struck.
			float dist = Utils.getDistance(ship.getLocation(), target.getLocation()) - target.getCollisionRadius();
			if (dist > weapon.getRange()) continue;
			// The range argument adds the same radius, 600 in that example, so it covers the
			// centre distance of any target that passed the test.
			engine.addObject(new EmpArcEntity(ship, ship.getLocation(), ship, target, weapon.getDamageType(),
					weapon.getDamage(), weapon.getEmp(), weapon.getRange() + target.getCollisionRadius(), null,
					ARC_WIDTH, color, Color.white, false));
		}
	}
}
