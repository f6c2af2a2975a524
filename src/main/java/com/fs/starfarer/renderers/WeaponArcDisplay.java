/*
 * Draws a weapon's firing arc and an aim reticule on the combat HUD and cross-fades when the
 * weapon group changes. update() runs each frame: it steps a four-state fade driven by a 0.3
 * second BaseAnimation, swaps in the pending group once the old one has faded out, then draws each
 * weapon, or only the active one in an alternating group. advance() drives the fader that pulses
 * the reticule when on target.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.anim.BaseAnimation;
import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.GLListManager;
import com.fs.starfarer.HudColors;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.AimUtils;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class WeaponArcDisplay {
	/**
	 * Starts FADED with no animation, so nothing draws until setState(IN) runs.
	 */
	private FadeState state = FadeState.FADED;
	private float alpha = 0f;
	
	private Fader fader = new Fader(0f, 0.5f/4f, 0.5f/4f, true, true);
	
	
	private GLListManager.GLListToken displayList = null;
	private BaseAnimation animation;
	private WeaponGroup weaponGroup;
	private WeaponGroup pendingGroup;
	
	private Texture lineTexture;
	
	private boolean enabled = true;

	public WeaponArcDisplay(WeaponGroup weaponGroup) {
		this.weaponGroup = weaponGroup;
		lineTexture = TextureLoader.getTexture("graphics/hud/line4x4.png");  
		fader.fadeIn();
	}
	
	public WeaponArcDisplay() {
		lineTexture = TextureLoader.getTexture("graphics/hud/line4x4.png");  
		fader.fadeIn();
	}

	public void advance(float amount) {
		fader.advance(amount);
	}
	
	
	/**
	 * While disabled, fade-in is ignored; otherwise a new animation replaces any running one.
	 */
	private void setState(FadeState state) {
		if (!enabled && state == FadeState.IN) return;
		
		this.state = state;
		animation = new BaseAnimation();
		if (state == FadeState.IN) {
			animation.setDuration(0.3f);
		} else {
			animation.setDuration(0.3f);
		}
		CombatEngine.getInstance().addNonPausableAnimation(animation);
	}
	
	public void setPendingGroup(WeaponGroup pendingGroup) {
		this.pendingGroup = pendingGroup;
	}

	public WeaponGroup getPendingGroup() {
		return pendingGroup;
	}
	
	public WeaponGroup getWeaponGroup() {
		return weaponGroup;
	}
	
	/**
	 * The order lets one call chain steps: a finished fade-in becomes FULL and starts fading out
	 * at once, and a finished fade-out becomes FADED and swaps groups at once. Progress must reach
	 * exactly 1. While disabled the swap still happens, but the state stays FADED.
	 */
	public void update() {
		if (pendingGroup != null) {
			if (state == FadeState.IN && animation.getProgress() == 1f) {
				state = FadeState.FULL;
			}
			if (state == FadeState.OUT && animation.getProgress() == 1f) {
				state = FadeState.FADED;
			}
			if (state == FadeState.FULL) {
				setState(FadeState.OUT);
			}
			if (state == FadeState.FADED) {
				weaponGroup = pendingGroup;
				pendingGroup = null;
				setState(FadeState.IN);
			}
		}

		if (weaponGroup == null) {
			return;
		}
		
		if (!weaponGroup.isAlternating()) {
			for (Weapon weapon : weaponGroup.getWeapons()) {
				drawWeaponArc(weapon);
			}
		} else {
			drawWeaponArc(weaponGroup.getActiveWeapon());
		}
	}

	public boolean isAnimationDone() {
		return animation.isDone();
	}
	
	public void toggle() {
		enabled = !enabled;
		if (enabled) {
			setState(FadeState.IN);
		} else {
			setState(FadeState.OUT);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * True only when the estimated hit chance exceeds 0.3 and the collision class is not one of
	 * the four excluded ones; the aim line runs from the ship's location along the weapon's
	 * current angle for its range.
	 */
	private boolean canHitTarget(Weapon weapon) {
		boolean canHit = false;
		boolean canHitTarget = false;
		Ship ship = weaponGroup.getShip();
		Ship target = ship.getShipTarget();
		Vector2f loc = weapon.getLocation();
		Vector2f dest = Utils.getUnitVector(weapon.getCurrAngle());
		dest.scale(weapon.getRange());
		Vector2f.add(dest, ship.getLocation(), dest);
		CollisionClass cc1 = weapon.getProjectileCollisionClass();
		boolean excludedClass = false;
		if (cc1 == CollisionClass.MISSILE_NO_FF || cc1 == CollisionClass.PROJECTILE_NO_FF) {
			excludedClass = true;
		}
		if (cc1 == CollisionClass.RAY_FIGHTER || cc1 == CollisionClass.PROJECTILE_FIGHTER) {
			excludedClass = true;
		}
		
		
		float hitLoc = AimUtils.estimateHitChance(ship, target, loc, dest, 
										weapon.getProjectileSpeed(), 
										weapon.getSpec().getDerivedStats().getBurstFireDuration(), 
										weapon.getRange());
		
		if (hitLoc > 0.3f) {
			canHit = true;
		}
		
		if (canHit && !excludedClass) {
			canHitTarget = true;
		}

		return canHitTarget;
	}
	
	/**
	 * Alpha follows the fade state, e.g. halfway through a fade-out gives 0.5; the arc width
	 * scales with it, so the arc opens from its centre.
	 */
	public void drawWeaponArc(Weapon weapon) {
		if (state == FadeState.IN) {
			alpha = animation.getProgress();
		} else if (state == FadeState.OUT) {
			alpha = 1f - animation.getProgress();
		} else if (state == FadeState.FULL) {
			alpha = 1f;
		} else if (state == FadeState.FADED) {
			alpha = 0f;
		}
		
		if (alpha == 0f) return;
		
		// Skips weapons that are out of ammo and do not regain it.
		if (weapon.getAmmo() == 0 && weapon.getSpec().getAmmoPerSecond() <= 0f) return;
		
		Vector2f slotLoc = weapon.getSlot().computePosition(weapon.getShip());
		float x = slotLoc.x;
		float y = slotLoc.y;
		float arcWidth = weapon.getSlot().getArc();
		// A zero arc becomes 3 degrees so a fixed weapon still shows a wedge.
		if (arcWidth == 0) arcWidth = 3f;
		
		float shipFacing = weapon.getShip().getFacing();
		float slotFacing = weapon.getSlot().getAngle();
		float facing = shipFacing + slotFacing;
		float radius = weapon.getDisplayArcRadius();
		arcWidth *= alpha;
		
		Color color = HudColors.weaponArc;
		
		boolean canHit = canHitTarget(weapon);
		
		
		alpha *= Math.min(1f, color.getAlpha() / 255f);
		
		// One part per 125 units, at least one: radius 700 gives 5 parts of 140, so inner arcs at
		// 140 to 560 and the outer arc at 700. Inner arcs stop at 9, while the reticule uses the
		// uncapped count.
		float radiusPartLength = (float) Math.floor(radius/125f);
		if (radiusPartLength < 1) radiusPartLength = 1;
		float maxArcParts = radiusPartLength;
		if (maxArcParts > 10) maxArcParts = 10;
		
		float radPart = radius / radiusPartLength;
		
		
		float angle = weapon.getCurrAngle();
		float magnitude = weapon.getCurrSpread();
		
		
		float lineThickness = 2f;
		for (float i = 1f; i < maxArcParts; i++) {
			ShapeRenderer.drawArc(lineTexture, x, y, facing - arcWidth/2f - 2, facing + arcWidth/2f + 2, i * radPart, lineThickness, 
								   color, 20, 125, alpha);
		}
		ShapeRenderer.drawArc(lineTexture, x, y, facing - arcWidth/2f, facing + arcWidth/2f, 
				radius, lineThickness, color, 20, 125, alpha);
		
		ShapeRenderer.drawDashedSpoke(lineTexture, x, y, facing - arcWidth/2f, true, 8, 0f, radPart, 
				lineThickness, color, 40, 75, alpha);
		ShapeRenderer.drawDashedSpoke(lineTexture, x, y, facing + arcWidth/2f, true, 8, 0f, radPart, 
				lineThickness, color, 40, 75, alpha);
		
		ShapeRenderer.drawDashedSpoke(lineTexture, x, y, facing - arcWidth/2f, false, 0, radPart, radius - radPart, 
				lineThickness, color, 75, 125, alpha);
		ShapeRenderer.drawDashedSpoke(lineTexture, x, y, facing + arcWidth/2f, false, 0, radPart, radius - radPart, 
				lineThickness, color, 75, 125, alpha);
		
		if (canHit) {
			color = HudColors.weaponArcOnTarget;
		}
		
		// The reticule ignores the fade alpha once the arc is visible; it sits at the current aim
		// angle, with the current spread as its width.
		alpha = 1f;
		int outlineAlpha = 200;
		lineThickness = 3f;
		
		// On target, alpha is 0.5 plus half the fader's brightness, and the lines grow thicker
		// with opaque outlines.
		if (canHit) {
			alpha *= 0.5f + 0.5f * fader.getBrightness();
			outlineAlpha = 255;
			lineThickness = 5f;
		}
		// Black outlines go first, 2 units thicker and 1 unit further out than the coloured lines
		// drawn over them.
		for (float i = 1f; i < radiusPartLength; i++) {
			ShapeRenderer.drawGlowSector(lineTexture, x, y, angle, magnitude, 
									     i * radPart + lineThickness - 2f, lineThickness + 2f, Color.black, 
									     outlineAlpha, alpha);
		}
		ShapeRenderer.drawGlowSector(lineTexture, x, y, angle, magnitude, 
							     radius + lineThickness - 2f, lineThickness + 2f, Color.black, 
							     outlineAlpha, alpha);
		
		// draw reticule lines
		for (float i = 1f; i < radiusPartLength; i++) {
			ShapeRenderer.drawGlowSector(lineTexture, x, y, angle, magnitude, 
									     i * radPart + lineThickness - 3f, lineThickness, color, 
									     outlineAlpha, alpha);
		}
		ShapeRenderer.drawGlowSector(lineTexture, x, y, angle, magnitude, 
							     radius + lineThickness - 3f, lineThickness, color, 
							     outlineAlpha, alpha);
	}
	
	private enum FadeState {
		IN, OUT, FULL, FADED;
	}
}
