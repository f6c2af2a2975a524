/*
 * Spawns one contrail particle per emit call at an engine slot's current world position, aimed
 * along the slot's mid-arc angle with a small random spread. The constructor picks a shared
 * particle group from the combat engine: glowy for the GLOW blend mode, smoky otherwise. It also
 * caches the viewport. emit spawns nothing when a system-activated slot's glow is off, when the
 * point is far off screen, or when glow strength is 0.4 or less. A particle's alpha follows ship
 * speed relative to max speed, scaled by glow strength.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.BaseParticleEmitter;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.ship.ShipEngineController;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.fx.DetailedSmokeParticle;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class ContrailEmitter extends BaseParticleEmitter {

	private float width;
	private float endWidth;
	private float duration;
	private float fadeInFraction;
	private float speedMult;
	private float angVelMult;
	private Color color;
	private ShipEngineController controller;
	private ShipEngineController.EngineDelegate delegate;
	private EngineGlow engineGlow;
	private EngineSlot slot;
	
	private DynamicParticleGroup group;
	private CombatViewport viewport;
	private EngineSlot.BlendMode mode;
	
	public ContrailEmitter(float width, float endWidth, float duration, float speedMult, float angVelMult, float fadeInFraction, Color color, EngineGlow engineGlow, ShipEngineController controller, EngineSlot slot) {
		this.width = width;
		this.endWidth = endWidth;
		this.duration = duration;
		this.fadeInFraction = fadeInFraction;
		this.speedMult = speedMult;
		this.angVelMult = angVelMult;
		this.color = color;
		this.slot = slot;
		this.engineGlow = engineGlow;
		this.controller = controller;
		delegate = controller.getDelegate();
		mode = slot.getBlendMode();
		
		if (slot.getBlendMode() == EngineSlot.BlendMode.GLOW) {
			group = CombatEngine.getInstance().getGlowyContrailParticles();
		} else {
			group = CombatEngine.getInstance().getSmokyContrailParticles();
		}
		
		viewport = CombatEngine.getInstance().getViewport();
	}
	
	int frames = 0;
	@Override
	public void emit(float elapsed) {
		// A slot tied to the ship system emits only while its glow is both active and enabled.
		if (slot.isSystemActivated() && (!engineGlow.isActive() || !engineGlow.isEnabled())) return;
		
		Vector2f over = slot.computePosition(delegate.getLocation(), delegate.getFacing());
		// 100 is the margin around the viewport inside which particles still spawn.
		if (!viewport.isNearViewport(over, 100)) return;
		
		float power = engineGlow.getGlow(slot).strength;
		if (power <= 0.4f) return;
		
		// Random spread from -5 to +5 degrees around the slot's mid-arc angle.
		float jitter = (float) Math.random() * 10 - 5;
		Vector2f vel = Utils.unitVector(slot.computeMidArcAngle(delegate.getFacing()) + jitter);
		
		// Speed is the effective max speed times speedMult, plus the absolute turn rate times
		// angVelMult, so a turning ship throws faster particles.
		vel.scale(controller.getEffectiveMaxSpeed() * speedMult + Math.abs(delegate.getAngularVelocity() * angVelMult));
		// Example: speed 150 of a 300 max with glow strength 0.8 gives 0.5 * 0.8 = 0.4, so a
		// colour alpha of 200 becomes 80. The result is capped at 1.
		float alpha = delegate.getVelocity().length() / controller.getEffectiveMaxSpeed();
		alpha *= power;
		if (alpha > 1) alpha = 1;
		
		Color c = new Color(color.getRed(), color.getGreen(), color.getBlue(),
							(int) (color.getAlpha() * alpha));
		
		BaseParticle p;
		if (mode == EngineSlot.BlendMode.GLOW) {
			p = new ContrailParticle(c, width, endWidth, mode);
		} else {
			p = new DetailedSmokeParticle(c, width, endWidth);
			
			// Smoke particles get a random starting angle and a spin rate between -70 and 70.
			p.setAngle((float) Math.random() * 360);
			p.setRotationSpeed((float) Math.random() * 140 - 70);
		}
		p.setVel(vel.x, vel.y);
		p.setPos(over.x, over.y);
		p.setMaxAge(duration);
		p.setRampUpPeriod(fadeInFraction);
		group.add(p);
	}

	public void everyFrame(float elapsed) {
	}
	
	@Override
	public float getInterval() {
		return 0.1f;
	}

	/**
	 * Only particles created after this call use the new colour, because emit builds a fresh Color
	 * from this field each time.
	 */
	public void setColor(Color color) {
		this.color = color;
	}
}
