/*
 * Wraps a CombatLayeredRenderingPlugin as a combat entity, so the plugin takes part in the entity
 * lifecycle. init, advance, cleanup, expiry and active layers forward straight to the plugin. The
 * entity never collides, because the constructor sets collision class NONE. It also takes no
 * damage: applyDamage returns null, and getSource reports no source.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.CombatLayeredRenderingPlugin;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class CustomCombatEntity extends BaseEntity implements CombatEntityAPI {

	private CombatLayeredRenderingPlugin plugin;
	public CustomCombatEntity(CombatLayeredRenderingPlugin plugin) {
		this.plugin = plugin;
		setCollisionClass(CollisionClass.NONE);
	}
	
	public void cleanup() {
		plugin.cleanup();
	}

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return plugin.getActiveLayers();
	}

	public void init() {
		plugin.init();
	}

	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		// Drawing is skipped unless the entity's location lies within the plugin's render radius
		// of the viewport, so a plugin with a larger radius is drawn from farther off screen.
		if (!viewport.isNearViewport(getLocation(), plugin.getRenderRadius())) {
			return;
		}
		plugin.render(layer, viewport);
	}

	public boolean isExpired() {
		return plugin.isExpired();
	}

	public void advance(float amount) {
		plugin.advance(amount);
	}

	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean fromMissileImpact, float pierceChance,
									Object source) {
		return null;
	}

	public CombatLayeredRenderingPlugin getPlugin() {
		return plugin;
	}

	public CollidableEntity getSource() {
		return null;
	}

}
