/*
 * Provides helpers for weapon-slot rendering. They pick sprite names and fire offsets by slot kind
 * (hardpoint, turret or hidden), centre sprites on the mount point, set an aim arc from turn-rate
 * stats, and draw charge reticles, fades and alpha masks. The render helpers change the caller's
 * sprite colour, size, alpha or blend mode and restore only some of that state. Slot kinds other
 * than the three handled throw, return null or count zero offsets, depending on the method.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.trackers.TurretAimTracker;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.renderers.JitterRenderer;
import com.fs.starfarer.renderers.RectDraw;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class WeaponSpriteUtils {
	private static Vector2f ORIGIN = new Vector2f(0,0);
	private static Color TRANSPARENT_BLACK = new Color(0,0,0,0);
	
	/**
	 * This per-weapon glow oscillator keeps brightness at 0 until the first update with on true.
	 * After that, brightness follows 0.75 + 0.25 sin(phase * pi * frequency), which stays between
	 * 0.5 and 1.
	 */
	public static class GlowPulse {
		private float frequency;
		private float brightness = 0.0f;
		private float phase = 0.0f;
		
		public GlowPulse(float pulseFrequency) {
			frequency = pulseFrequency;
			// A random starting phase in [0, 1) keeps the pulses of several weapons out of step.
			phase = (float) Math.random();
		}
		
		public void update(boolean on, float amount) {
			// When off, the phase stops advancing and brightness holds its last value.
			if (on) {
				phase += amount;
				// One full cycle takes 2 / frequency of accumulated amount; with frequency 0.5
				// that is 4.
				brightness = 0.75f + 0.25f * (float)Math.sin(phase * 3.1415927f * frequency);
			}
		}
		
		public float getBrightness() {
			return brightness;
		}
	}
	
	
	public static void centerSprite(Sprite sprite, WeaponSlot slot) {
		if (slot.isHardpoint()) {
			sprite.setCenter(sprite.getWidth() / 2, sprite.getHeight() / 4);
		} else {
			sprite.setCenter(sprite.getWidth() / 2, sprite.getHeight() / 2);
		}
	}
	
	/**
	 * The sprite is centred horizontally on column index out of max equal columns; for width 64,
	 * max 4 and index 1 the x centre is 1.5 * 64 / 4 = 24.
	 */
	public static void centerSpriteAtIndex(Sprite sprite, WeaponSlot slot, float index, float max) {
		float width = sprite.getWidth();
		if (slot.isHardpoint()) {
			sprite.setCenter((index + 0.5f) * width / max, sprite.getHeight() / 4);
		} else {
			sprite.setCenter((index + 0.5f) * width / max, sprite.getHeight() / 2);
		}
	}
	
	
	public static void applyTurnRate(Ship ship, Weapon primary,
			TurretAimTracker aimTracker, WeaponSlot slot, float turnRate, boolean autofiring) {
		// Missile hardpoints get a zero arc. Every other weapon first has its turn rate passed
		// through the ship's beam or non-beam turn-rate bonus.
		if (primary.getType() == WeaponAPI.WeaponType.MISSILE && slot.isHardpoint()) {
			aimTracker.setArc(0);
		} else {
			if (primary.isBeam()) {
				turnRate = ship.getStats().getBeamWeaponTurnRateBonus().computeEffective(turnRate);
			} else {
				turnRate = ship.getStats().getWeaponTurnRateBonus().computeEffective(turnRate);
			}
			if (slot.isTurret() || slot.isHidden()) {
				// Autofiring turret or hidden weapons get five times the rate, capped at 360; rate
				// 50 gives 250, and rate 90 gives 360 instead of 450. Under manual control the arc
				// is the rate itself.
				if (autofiring) {
					float arc = turnRate * 5f;
					if (arc > 360f) arc = 360f;
					aimTracker.setArc(arc);
				} else {
					aimTracker.setArc(turnRate);
				}
			} else {
				// Non-missile hardpoints, and any other slot kind, get a quarter of the rate, so a
				// rate of 40 gives 10.
				aimTracker.setArc(turnRate * 0.25f);
			}
		}

	}
	
	
	/**
	 * Returns null for a slot that is not a hardpoint, turret or hidden slot; renderChargeSprites
	 * passes the result straight to the aim tracker.
	 */
	public static Vector2f getFireOffset(WeaponSlot slot, BaseWeaponSpec spec, int index) {
		Vector2f fireOffset;
		if (slot.isHardpoint()) {
			fireOffset = spec.getHardpointFireOffset(index);
		} else if (slot.isTurret()){
			fireOffset = spec.getTurretFireOffset(index);
		} else if (slot.isHidden() || 
				(slot.isHidden() && (spec.getType() == WeaponAPI.WeaponType.MISSILE))) {
			fireOffset = spec.getHiddenFireOffset(index);
		} else {
			fireOffset = null;
		}
		return fireOffset;
	}
	
	/**
	 * Hidden slots count the hardpoint offset list, and any other slot kind reports zero.
	 */
	public static int getFireOffsetCount(WeaponSlot slot, BaseWeaponSpec spec) {
		int offsets;
		if (slot.isHardpoint()) {
			offsets = spec.getHardpointFireOffsets().size();
		} else if (slot.isTurret()){
			offsets = spec.getTurretFireOffsets().size();
		} else if (slot.isHidden()) {
			offsets = spec.getHardpointFireOffsets().size();
		} else {
			offsets = 0;
		}
		return offsets;
	}
	
	public static float getFireAngleOffset(WeaponSlot slot, BaseWeaponSpec spec, int index) {
		float fireAngleOffset;
		if (slot.isHardpoint()) {
			fireAngleOffset = spec.getHardpointAngleOffset(index);
		} else if (slot.isTurret()){
			fireAngleOffset = spec.getTurretAngleOffset(index);
		} else if (slot.isHidden()){
			fireAngleOffset = spec.getHiddenAngleOffset(index);
		} else {
			fireAngleOffset = 0f;
		}
		return fireAngleOffset;
	}
	
	/**
	 * Cycles through the offsets with wraparound; with 3 offsets, index 2 yields 0, and with no
	 * offsets the result is always 0.
	 */
	public static int getNextFireOffsetIndex(WeaponSlot slot, BaseWeaponSpec spec, int index) {
		int offsets = getFireOffsetCount(slot, spec);
		int newIndex = 0;
		if (offsets > 0) {
			newIndex = (index + 1) % offsets;
		}
		return newIndex;
	}
	
	
	/**
	 * Hidden slots reuse the hardpoint sprite; any other slot kind throws with the slot type and
	 * weapon id.
	 */
	public static Sprite createWeaponSprite(WeaponSlot slot, BaseWeaponSpec spec) {
		Sprite sprite;
		if (slot.isHardpoint()) {
			sprite = new Sprite(spec.getHardpointSpriteName());
		} else if (slot.isTurret()) {
			sprite = new Sprite(spec.getTurretSpriteName());
		} else if (slot.isHidden()) {
			sprite = new Sprite(spec.getHardpointSpriteName());
		} else {
			throw new RuntimeException("Invalid slot type [" 
					+ slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}
		centerSprite(sprite, slot);
		return sprite;
	}
	
	/**
	 * Returns null when the spec names no under sprite for the slot kind, and always for hidden
	 * slots, so callers must handle a missing under layer.
	 */
	public static Sprite createUnderSprite(WeaponSlot slot, BaseWeaponSpec spec) {
		Sprite sprite;
		if (slot.isHardpoint()) {
			if (spec.getHardpointUnderSpriteName() != null) {
				sprite = new Sprite(spec.getHardpointUnderSpriteName());
			} else {
				sprite = null;
			}
		} else if (slot.isTurret()) {
			if (spec.getTurretUnderSpriteName() != null) {
				sprite = new Sprite(spec.getTurretUnderSpriteName());
			} else {
				return null;
			}
		} else if (slot.isHidden()) {
			return null;
		} else {
			throw new RuntimeException("Invalid slot type [" 
					+ slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}
		if (sprite != null) centerSprite(sprite, slot);
		return sprite;
	}
	
	public static Sprite createHitGlowSprite(Sprite refSprite) {
		Sprite hitGlowSprite = new Sprite("graphics/fx/hit_glow_small.png");
		hitGlowSprite.setBlendFunc(770, 1);
		hitGlowSprite.setColor(refSprite.getColor());
		return hitGlowSprite;
	}
	
	
	public static Fader createFader() {
		return new Fader(0, 0, 0.25f);
	}
	
	
	/**
	 * Draws nothing while the fader is dark. Otherwise the alpha is alphaMult times brightness,
	 * halved; for example, 1 and 0.6 give 0.3. The blend function is switched for the draw and
	 * then set to 770, 771, whatever it was before.
	 */
	public static void renderFadedSprite(Sprite sprite, Vector2f loc, float alphaMult, Fader fader) {
		if (fader.getBrightness() > 0) {
			sprite.setBlendFunc(770, 1);
			sprite.setAlphaMult(alphaMult * fader.getBrightness() * 0.5f);
			sprite.renderAtCenter(loc.x, loc.y);
			sprite.setBlendFunc(770, 771);
		}
	}
	
	
	public static void renderChargeSprites(int patternLength, 
			TurretAimTracker aimTracker, WeaponSlot slot, BaseWeaponSpec spec,
			Sprite chargeSprite, float charge, Sprite mainSprite, 
			float length, float width, float alphaMult) {
		
		// Only charge above 1 shows. For example, 1.25 becomes 0.25, whose square root 0.5 scales
		// both the length and the alpha.
		charge -= 1;
		if (charge > 0) {
			float sqrtCharge = (float) Math.sqrt(charge);
			
			// A non-negative length or width argument replaces the computed size, and a negative
			// one keeps it. The computed width is the length divided by patternLength.
			float spriteLength = mainSprite.getHeight() * 0.8f * sqrtCharge / (float) patternLength;
			if (length >= 0) spriteLength = length;
			float spriteWidth = spriteLength * 1.0f / (float) patternLength;
			if (width >= 0) spriteWidth = width;
			chargeSprite.setAlphaMult(alphaMult * sqrtCharge);
			
			// For each barrel in the pattern, this draws the full reticle at its fire offset, then
			// a white core at one-eighth the length, jittered by 2 once sqrtCharge exceeds 0.5.
			// The colour is restored per barrel, but the size, angle and alpha stay as last set.
			for (int i = 0; i < patternLength; i++) {
				float angle = aimTracker.getAbsoluteFacing() + getFireAngleOffset(slot, spec, i);
				Vector2f fireOffset = aimTracker.toWorldPointRelative(getFireOffset(slot, spec, i));
				
				chargeSprite.setAngle(angle - 90);
				chargeSprite.setSize(spriteLength * 0.85f, (spriteWidth * 1.25f) * 0.85f);
				chargeSprite.renderAtCenter(fireOffset.x, fireOffset.y);
				
				Color color = chargeSprite.getColor();
				chargeSprite.setColor(Color.white);
				chargeSprite.setSize(spriteLength * 0.125f * 0.85f, (spriteWidth * 0.5f) * 0.85f);
				JitterRenderer.renderWithJitter(chargeSprite, fireOffset.x, fireOffset.y, (sqrtCharge > 0.5f ? 2f : 0f), 2);
				chargeSprite.setColor(color);
			}
		}
	}
	
	
	public static void renderColoredChargeSprites(int patternLength, 
			TurretAimTracker aimTracker, WeaponSlot slot, BaseWeaponSpec spec, 
			Sprite chargeSprite, Color chargeColor, float charge, Sprite referenceSprite, 
			float heightOverride, float widthOverride, float pulse, float alphaMult) {
		
		// Drawing happens when either charge or pulse is positive. The reticle scales with the
		// larger of charge and twice the pulse, so pulse 0.3 with charge 0.4 gives 0.6.
		if (charge > 0 || pulse > 0) {
			float increased = pulse * 2f;
			
			Color baseColor = chargeSprite.getColor();
			Color chargeSpriteColor = baseColor;
			Color chargeJitterColor = Color.white;
			// With a charge colour, the sprite is tinted toward it by charge * 0.8 and the core
			// uses the tinted colour instead of white; baseColor is restored after the loop.
			if (charge > 0 && chargeColor != null) {
				chargeSpriteColor = ColorUtil.blend(baseColor, chargeColor, charge * 0.8f);
				chargeSprite.setColor(chargeSpriteColor);
				chargeJitterColor = ColorUtil.withAlpha(chargeSpriteColor, chargeSpriteColor.getAlpha());
			} 
			
			float outerReticleCharge = increased > charge ? increased : charge;
			float length = referenceSprite.getHeight() * 0.8f * outerReticleCharge / (float) patternLength;
			// Here the overrides are multiplied by the reticle charge rather than used as given,
			// so they shrink to nothing at zero.
			if (heightOverride >= 0) length = heightOverride * outerReticleCharge;
			float width = length * 1.0f * (float) patternLength;
			if (widthOverride >= 0) width = widthOverride * outerReticleCharge;
			chargeSprite.setAlphaMult(alphaMult * outerReticleCharge);
			
			for (int i = 0; i < patternLength; i++) {
				float angle = aimTracker.getAbsoluteFacing() + getFireAngleOffset(slot, spec, i);
				Vector2f fireOffset = aimTracker.toWorldPointRelative(getFireOffset(slot, spec, i));
				
				chargeSprite.setAngle(angle - 90);
				chargeSprite.setSize(length * 0.85f, (width * 1.25f) * 0.85f);
				chargeSprite.renderAtCenter(fireOffset.x, fireOffset.y);
				
				Color color = chargeSprite.getColor();
				chargeSprite.setColor(chargeJitterColor);
				chargeSprite.setSize(length * 0.125f * 0.85f, (width * 0.5f) * 0.85f);
				JitterRenderer.renderWithJitter(chargeSprite, fireOffset.x, fireOffset.y, (outerReticleCharge > 0.5f ? 2f : 0f), 2);
				chargeSprite.setColor(color);
			}
			chargeSprite.setColor(baseColor);
		}
	}
	
	
	/**
	 * Places the arc sprite at the slot's position relative to the ship, turned toward the middle
	 * of the slot's arc.
	 */
	public static void renderArcSprite(Sprite arcSprite, WeaponSlot slot, Ship ship, float alpha) {
		Vector2f loc = slot.computeRelativePosition(ship);
		float angle = slot.computeMidArcAngle(ship);
		arcSprite.setAlphaMult(alpha);
		arcSprite.setAngle(angle - 90);
		arcSprite.renderAtCenter(loc.x, loc.y);
	}
	
	
	public static Sprite createGunSprite(WeaponSlot slot, WeaponSpec spec) {
		Sprite sprite;
		if (slot.isHardpoint()) {
			sprite = new Sprite(spec.getHardpointGunSpriteName());
		} else if (slot.isTurret()) {
			sprite = new Sprite(spec.getTurretGunSpriteName());
		} else if (slot.isHidden()) {
			// Hidden slots get an empty sprite, returned without centring.
			sprite = new Sprite();
			return sprite;
		} else {
			throw new RuntimeException("Invalid slot type [" 
					+ slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}
		centerSprite(sprite, slot);
		return sprite;
	}
	
	/**
	 * Glow sprites take the spec's glow colour and the 770, 1 blend function; hidden slots use the
	 * turret glow sprite.
	 */
	public static Sprite createGlowSprite(WeaponSlot slot, BeamWeaponSpec spec) {
		Sprite sprite;
		if (slot.isHardpoint()) {
			sprite = new Sprite(spec.getHardpointGlowSpriteName());
		} else if (slot.isTurret()) {
			sprite = new Sprite(spec.getTurretGlowSpriteName());
		} else if (slot.isHidden()) {
			sprite = new Sprite(spec.getTurretGlowSpriteName());
		} else {
			throw new RuntimeException("Invalid slot type [" 
					+ slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
		}
		sprite.setColor(spec.getGlowColor());
		sprite.setBlendFunc(770, 1);
		centerSprite(sprite, slot);
		return sprite;
	}
	
	public static Sprite createAnimatedGlowSprite(WeaponSlot slot, WeaponSpec spec) {
		// Only the GLOW and GLOW_AND_FLASH animation types have a glow sprite; any other type
		// throws with the weapon id.
		if (spec.getAnimationType() == WeaponSpec.AnimationType.GLOW
				|| spec.getAnimationType() == WeaponSpec.AnimationType.GLOW_AND_FLASH) {
			
			Sprite sprite;
			if (slot.isHardpoint()) {
				sprite = new Sprite(spec.getHardpointGlowSpriteName());
			} else if (slot.isTurret()) {
				sprite = new Sprite(spec.getTurretGlowSpriteName());
			} else if (slot.isHidden()) {
				sprite = new Sprite(spec.getTurretGlowSpriteName());
			} else {
				throw new RuntimeException("Invalid slot type [" 
						+ slot.getSlotType() + "] for " + spec.getWeaponId() + " weapon");
			}
			sprite.setColor(spec.getGlowColor());
			sprite.setBlendFunc(770, 1);
			centerSprite(sprite, slot);
			return sprite;
		}
		
		throw new RuntimeException("Animation type not glow, trying to get glow sprite.  Weapon id: [" 
				+ spec.getWeaponId() + "]");
	}
	
	/**
	 * Draws a transparent-black rectangle centred on (x, y) while only the alpha channel is
	 * writable, then re-enables all four channels.
	 */
	public static void clearAlphaRect(float x, float y, float w, float h) {
		GL11.glColorMask(false, false, false, true);
		RectDraw.renderRect(x - w/2f, y - h/2f, w, h, TRANSPARENT_BLACK, 1f);
		GL11.glColorMask(true, true, true, true);
	}
	
	/**
	 * The first pass writes alpha only, multiplying the destination alpha by the mask's alpha. The
	 * second pass writes colour only, blending the mask in by destination alpha. On return, alpha
	 * writes stay disabled and the sprite keeps the second blend function.
	 */
	public static void renderSpriteWithAlphaMask(float x, float y, Sprite maskSprite) {
		GL11.glColorMask(false, false, false, true);
		maskSprite.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
		maskSprite.renderAtCenter(x, y);
		
		GL11.glColorMask(true, true, true, false);
		maskSprite.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
		maskSprite.renderAtCenter(x, y);
	}
}
