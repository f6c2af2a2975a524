/*
 * Beam entity that paces a weapon's damage and draws the beam. Each advance scales time by the
 * ship's time multiplier and adds the squared charge level, weighted by time, to a running total.
 * Every DAMAGE_INTERVAL seconds it sets the damage multiplier to the average of that total; on all
 * other frames the multiplier is zero, so damage lands in periodic ticks. Collision code reports
 * hits through wasShortened. advance consumes that flag once per call to fade the hit glow in or
 * out and to drop the stored target. render draws the beam and its end glow, both scaled by the
 * weapon's charge level.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.BeamAPI;
import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.systems.ChargeController.ChargeState;
import com.fs.starfarer.combat.entities.ship.weaponrender.CombatWeapon;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.BeamRenderer;
import com.fs.starfarer.settings.SpriteWrapper;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class BeamWeaponRay extends BeamEntityImpl implements BeamAPI, LayeredRenderable<CombatEngineLayers, CombatViewport> {
	
	public static final float DAMAGE_INTERVAL = 0.1f;
 	
	private Color coreColor = new Color(255, 255, 255, 255);
	private Color fringeColor = new Color(255, 255, 0, 255);
	private boolean darkCore;
	
	private CombatWeapon weapon;
	
	private float width = 32;
	private float textureScrollSpeed = 64;
	private float fringeScrollSpeedMult = 1;
	private float pixelsPerTexel = 1;
	private BeamRenderer.BeamScroll textureAnimator;
	
	private Sprite hitGlow;
	private float hitGlowBrightness;
	private boolean showGlow = false;
	
	private float accumulatedBrightness = 0;
	private float elapsedSinceDamage = 0;
	
	private BeamEffectPlugin beamEffect;
	
	private EnumSet<CombatEngineLayers> layers = EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_LAYER);

	private CollidableEntity shortenTarget;
	
	public BeamWeaponRay(CombatWeapon weapon) {
		this.weapon = weapon;
		
		// A single texture type builds the scroller from it; otherwise the fringe and core
		// textures are passed separately.
		if (weapon.getSpec().getTextureType() != null) {
			textureAnimator = new BeamRenderer.BeamScroll(weapon.getSpec().getTextureType());
		} else {
			textureAnimator = new BeamRenderer.BeamScroll(weapon.getSpec().getFringeTex(), weapon.getSpec().getCoreTex());
		}
		
		hitGlow = new Sprite("graphics/fx/hit_glow.png");
		hitGlow.setBlendFunc(770, 1);
		
		// Random initial phase within one interval, so beams created on the same frame do not all
		// take their damage tick together.
		elapsedSinceDamage = (float) Math.random() * DAMAGE_INTERVAL;

		beamEffect = weapon.getSpec().getBeamEffect();
	}
	
	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return layers;
	}

	public void cleanup() {
	}

	public boolean isExpired() {
		return super.isExpired();
	}

	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		Vector2f from = getFrom();
		Vector2f to = getTo();
		
		float length = Utils.getDistance(from, to);
		// Culls only when neither endpoint is near the viewport, using the beam length as the
		// margin, so a long beam crossing the screen is still drawn.
		if (!viewport.isNearViewport(from, length) && !viewport.isNearViewport(to, length)) {
			return;
		}
		
		if (weapon.getShip() != null && weapon.getShip().isPiece()) return;
		
		// Width and brightness follow the charge level, e.g. width 32 at charge 0.5 draws 16 wide.
		float width = this.width * weapon.getWeaponTracker().getChargeLevel();
		float brightness = weapon.getWeaponTracker().getChargeLevel();
		
		BeamRenderer.drawBeam(textureAnimator, fringeColor, coreColor, darkCore, from, to, width, pixelsPerTexel, brightness);
		
		
		if (hitGlowBrightness > 0f) {
			// render hit glow
			float brightness2 = Math.min(hitGlowBrightness, brightness);
			
			// Glow size defaults to three times the current beam width, and a positive spec radius
			// replaces it. It is drawn twice: the fringe colour at twice the size, then the core
			// colour at half the size.
			float size = width * 3f;
			if (weapon.getSpec().getHitGlowRadius() > 0) {
				size = weapon.getSpec().getHitGlowRadius();
			}
			
			hitGlow.setAlphaMult(brightness2);
			hitGlow.setSize(size * 2f, size * 2f);
			hitGlow.setColor(fringeColor);
			hitGlow.renderAtCenter(to.x, to.y);
			
			hitGlow.setSize(size * 0.5f, size * 0.5f);
			hitGlow.setColor(coreColor);
			hitGlow.renderAtCenter(to.x, to.y);
		}
	}
	
	public BeamEffectPlugin getBeamEffect() {
		return beamEffect;
	}

	public void advance(float amount) {
		if (getShip() != null) {
			// Scales the frame time by the ship's time multiplier, so damage ticks, texture scroll
			// and glow fade all run on ship time.
			amount *= getShip().getMutableStats().getTimeMult().getModifiedValue();
		}		
		
		// keep track of the average brightness so we can compute damage every DAMAGE_INTERVAL seconds
		if (amount > 0) {
			float brightLevel = weapon.getWeaponTracker().getChargeLevel();
			// square to give more 'weight' to brighter points in the interval
			brightLevel = brightLevel * brightLevel;
			// Squaring weights bright moments more, e.g. charge 0.5 held for 0.1s adds 0.025,
			// which averages to 0.25 rather than 0.5.
			accumulatedBrightness += brightLevel * amount;
		}
		elapsedSinceDamage += amount;
		
		if (elapsedSinceDamage >= DAMAGE_INTERVAL && elapsedSinceDamage > 0) {
			boolean chargeDown = weapon.getWeaponTracker().getChargeState() == ChargeState.CHARGING_DOWN;
			if (chargeDown && weapon.isFiring()) {
				// near the end of the chargedown, add extra brightness for the remaining part of it
				float maxDur = weapon.getSpec().getChargedownTime();
				float level = weapon.getWeaponTracker().getChargeLevel();
				// Remaining chargedown time equals level times maxDur, e.g. maxDur 0.5 at level
				// 0.1 leaves 0.05s. That is less than one interval, so it adds 0.01 / 4 * 0.5 =
				// 0.00125 for the tail that will not reach another tick.
				float remainingDur = maxDur - (1f - level) * maxDur;
				if (remainingDur < DAMAGE_INTERVAL) {
					accumulatedBrightness += level * level / 4f * maxDur;
				}
			}
			// Time-averaged squared brightness over the window; with charge levels in 0..1, a
			// steady full charge gives 1.
			float level = accumulatedBrightness / elapsedSinceDamage;
			
			// Energy weapons also take the ship's flux-based and energy damage multipliers; every
			// beam takes the beam damage multiplier.
			if (weapon.getType() == WeaponAPI.WeaponType.ENERGY) {
				level *= weapon.getShip().getFluxBasedEnergyWeaponDamageMultiplier();
				level *= weapon.getShip().getStats().getEnergyWeaponDamageMult().getModifiedValue();
			}
			
			level *= weapon.getShip().getStats().getBeamWeaponDamageMult().getModifiedValue();
			
			getDamageImpl().setMultiplier(level);
			// The DPS duration is set to the whole window, so one tick's damage covers all the
			// time elapsed since the last tick.
			getDamageImpl().setDpsDuration(elapsedSinceDamage);
			// Resetting both totals starts the next averaging window.
			elapsedSinceDamage = 0f;
			accumulatedBrightness = 0f;
		} else {
			// Between ticks the multiplier is zero, so hits on these frames deal no damage.
			getDamageImpl().setMultiplier(0);
			getDamageImpl().setDpsDuration(0f);
		}
		
		textureAnimator.scrollScaled(amount, textureScrollSpeed, fringeScrollSpeedMult);
		
		// The glow ramps at 1 per second of ship time, so it takes a full second to go from off to
		// full or back.
		if (showGlow) {
			hitGlowBrightness += amount;
			if (hitGlowBrightness > 1f) hitGlowBrightness = 1f;
		} else {
			hitGlowBrightness -= amount;
			if (hitGlowBrightness < 0f) hitGlowBrightness = 0f;
		}
		// The target is cleared only if no wasShortened call arrived since the previous advance.
		if (!showGlow) {
			shortenTarget = null;
		}
		// The flag is reset so the next frame needs a fresh wasShortened report to keep the glow
		// rising.
		showGlow = false;
	}

	/**
	 * Stays true while the glow is still fading, so it can report a hit for up to a second after
	 * the beam stops touching anything.
	 */
	public boolean isHittingSomething() {
		if (hitGlowBrightness > 0f) return true;
		return false;
	}

	public float getHitGlowBrightness() {
		return hitGlowBrightness;
	}
	
	public void wasShortened(Vector2f from, Vector2f to, CollidableEntity target) {
		this.shortenTarget = target;
		showGlow = true;
	}

	/**
	 * True only on a damage-tick frame on which the beam hit a target.
	 */
	public boolean didDamageThisFrame() {
		if (shortenTarget != null && getDamageImpl().getMultiplier() > 0f) return true;
		return false;
	}

	public CombatEntityAPI getDamageTarget() {
		// Returns null when the stored target is not a CombatEntityAPI.
		return shortenTarget instanceof CombatEntityAPI ? (CombatEntityAPI) shortenTarget : null;
	}

	public boolean isDarkCore() {
		return darkCore;
	}

	public void setDarkCore(boolean darkCore) {
		this.darkCore = darkCore;
	}

	public Color getCoreColor() {
		return coreColor;
	}

	public void setCoreColor(Color coreColor) {
		this.coreColor = coreColor;
	}

	public Color getFringeColor() {
		return fringeColor;
	}

	public void setFringeColor(Color fringeColor) {
		this.fringeColor = fringeColor;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getTextureScrollSpeed() {
		return textureScrollSpeed;
	}

	public void setTextureScrollSpeed(float textureScrollSpeed) {
		this.textureScrollSpeed = textureScrollSpeed;
	}

	public float getFringeScrollSpeedMult() {
		return fringeScrollSpeedMult;
	}

	public void setFringeScrollSpeedMult(float fringeScrollSpeedMult) {
		this.fringeScrollSpeedMult = fringeScrollSpeedMult;
	}

	public float getPixelsPerTexel() {
		return pixelsPerTexel;
	}

	public void setPixelsPerTexel(float pixelsPerTexel) {
		this.pixelsPerTexel = pixelsPerTexel;
	}

	public ShipAPI getShip() {
		return weapon.getShip();
	}

	public WeaponAPI getWeapon() {
		return weapon;
	}
	
	public float getBrightness() {
		return weapon.getWeaponTracker().getChargeLevel();
	}

	public void setHitGlow(SpriteAPI sprite) {
		// The cast means only a SpriteWrapper is accepted; any other SpriteAPI implementation
		// throws ClassCastException.
		this.hitGlow = ((SpriteWrapper) sprite).getSprite();
	}
	public SpriteAPI getHitGlow() {
		// Builds a new wrapper around the current glow sprite on each call.
		return new SpriteWrapper(hitGlow);
	}



	public ShipAPI getSource() {
		return getSourceShip();
	}



	public DamageImpl getDamage() {
		return getDamageImpl();
	}
}
