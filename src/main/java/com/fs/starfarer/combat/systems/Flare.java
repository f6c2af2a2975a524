/*
 * An inert combat entity: each override does nothing or returns a fixed value. It never advances,
 * renders or expires, reports null active layers, returns null from applyDamage and has no source,
 * so any behaviour must come from BaseEntity or code that uses it.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.collision.CollidableEntity;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class Flare extends BaseEntity {

	@Override
	public void advance(float amount) {
	}

	@Override
	public void cleanup() {
	}


	@Override
	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return null;
	}

	@Override
	public void init() {
	}

	@Override
	public boolean isExpired() {
		return false;
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
	}

	@Override
	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean shieldHit, float momentumMult, Object damageSource) {
		return null;
	}

	public CollidableEntity getSource() {
		return null;
	}
	
}
