/*
 * Holds per-member drawing state that the fleet view drives. advance, given the fleet view,
 * recomputes the member's formation offset from its index in the sorted roster, runs the engine
 * glow and adds contrail points; render draws at an origin and facing set beforehand through
 * setOrigin. The Shifter holders carry engine looks read through the getters. Jitter time moves
 * only in advance, while render uses it to scale alpha and scatter additive ghost copies.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * One member of a fleet as drawn on the campaign map: the hull sprite at SCALE, on its place in
 * the fleet's formation (a spiral out from the centre by list order), lit from the light source's
 * side, with its engine flames and contrails. A jitter (warp in or out) draws ghost copies
 * shaking about it while it fades between the given levels.
 */
public class CampaignFleetMemberView implements DoNotObfuscate {

	public static final float SCALE = 0.25f;
	public static final float SPACING = 12f;

	/**
	 * The current value of one of the engine's looks.
	 */
	public static class Shifter<T> implements DoNotObfuscate {
		private T curr;
		public Shifter(T curr) {
			this.curr = curr;
		}
		public T getCurr() {
			return curr;
		}
	}

	private CampaignFleet fleet;
	private FleetMember member;
	private transient Sprite sprite;
	private transient CampaignShipEngineGlow engine;
	/**
	 * Formation slot relative to the fleet centre before rotation; the fleet's facing is applied
	 * when turning it into a world position.
	 */
	private Vector2f offset = new Vector2f();
	/**
	 * Where render draws from, set through setOrigin along with the facing.
	 */
	private Vector2f origin = new Vector2f();
	private float facing = 0f;
	private boolean useLight = false;
	private float extraAlphaMult = 1f;
	/**
	 * jitterDuration starts at 0, so a new view is not jittering until setJitter is called.
	 */
	private float jitterFrom, jitterTo, jitterElapsed, jitterDuration = 0f, jitterRange;
	private int jitterCopies;
	private Color jitterColor;
	private Shifter<Color> engineColor, engineGlowColor;
	private Shifter<Float> engineWidthMult = new Shifter<Float>(1f);
	private Shifter<Float> engineHeightMult = new Shifter<Float>(1f);
	private Shifter<Float> engineGlowSizeMult = new Shifter<Float>(1f);

	public CampaignFleetMemberView(CampaignFleet fleet, FleetMember member) {
		this.fleet = fleet;
		this.member = member;
		sprite = new Sprite(member.getHullSpec().getSpriteSpec().getSpriteName());
		// Example: a 200 by 160 sprite is drawn at 50 by 40.
		sprite.setSize(sprite.getWidth() * SCALE, sprite.getHeight() * SCALE);
		engine = new CampaignShipEngineGlow(member, SCALE);
		engineColor = new Shifter<Color>(engine.getColor());
		// Both colours start from the engine's own colour.
		engineGlowColor = new Shifter<Color>(engine.getColor());
	}

	public CampaignFleet getFleet() {
		return fleet;
	}
	public FleetMember getMember() {
		return member;
	}
	public Shifter<Color> getEngineColor() {
		return engineColor;
	}
	public Shifter<Color> getEngineGlowColor() {
		return engineGlowColor;
	}
	public Shifter<Float> getEngineWidthMult() {
		return engineWidthMult;
	}
	public Shifter<Float> getEngineHeightMult() {
		return engineHeightMult;
	}
	public Shifter<Float> getEngineGlowSizeMult() {
		return engineGlowSizeMult;
	}

	public void setOrigin(float x, float y, float facing) {
		origin.set(x, y);
		this.facing = facing;
	}
	public void setUseLight(boolean useLight) {
		this.useLight = useLight;
	}
	public void setExtraAlphaMult(float extraAlphaMult) {
		this.extraAlphaMult = extraAlphaMult;
	}

	/**
	 * Fades from one alpha to another over a second while copies shake within the range.
	 */
	public void setJitter(float from, float to, Color color, int copies, float range) {
		jitterFrom = from;
		jitterTo = to;
		jitterColor = color;
		jitterCopies = copies;
		jitterRange = range;
		jitterElapsed = 0f;
		jitterDuration = 1f;
	}
	public boolean isJittering() {
		// Turns false once elapsed time reaches the one-second duration set by setJitter.
		return jitterElapsed < jitterDuration;
	}

	public Vector2f getAbsoluteLocation() {
		// Rotates a copy of the offset by the fleet's facing and adds the fleet's location into
		// that copy, so offset itself is unchanged.
		Vector2f rotated = Utils.rotate(new Vector2f(offset), fleet.getFacing());
		return Vector2f.add(fleet.getLocation(), rotated, rotated);
	}
	public Vector2f getAbsoluteVelocity() {
		// Members share the fleet's velocity and have no motion of their own.
		return fleet.getVelocity();
	}

	/**
	 * Takes the member's place in the formation, drives the engine flames from the fleet's motion
	 * and lays the contrail.
	 */
	public void advance(float amount, CampaignFleetView fleetView) {
		// A member not found in the sorted roster takes slot 0, the centre.
		int index = fleetView.getFleet().getSortedMembers().indexOf(member);
		if (index < 0) index = 0;
		// Each slot turns 137.5 degrees past the last and sits SPACING times the square root of
		// its index out; example: index 4 is at 550 degrees, 24 units from the centre.
		float angle = index * 137.5f;
		Vector2f target = Utils.getUnitVector(angle);
		target.scale(SPACING * (float) Math.sqrt(index));
		offset.set(target);
		// Jitter time moves only while jittering, so it stops at or just past the duration.
		if (isJittering()) jitterElapsed += amount;
		// A squared speed above 100 means faster than 10 units a second; below that the engines
		// wind down and no contrail points are laid.
		if (fleet.getVelocity().lengthSquared() > 100f) engine.accelerate();
		else engine.decelerate();
		engine.advance(this, amount);
		if (fleet.getVelocity().lengthSquared() > 100f) {
			// The contrail point's width is half the scaled sprite width.
			fleetView.getContrails().addPoint(member, getAbsoluteLocation(), sprite.getWidth() * 0.5f, 0.5f, engine.getContrailColor());
		}
	}

	public void render(float lightAngle, Color lightColor, float alphaMult, float lightDist) {
		float alpha = alphaMult * extraAlphaMult;
		// Example: fading from 0 to 1, halfway through the jitter the alpha is multiplied by 0.5.
		if (isJittering()) alpha *= jitterFrom + (jitterTo - jitterFrom) * (jitterElapsed / jitterDuration);
		// A fully faded member draws nothing, ghosts included.
		if (alpha <= 0f) return;
		GL11.glPushMatrix();
		GL11.glTranslatef(origin.x, origin.y, 0f);
		GL11.glRotatef(facing, 0f, 0f, 1f);
		// Translate to the origin, rotate by facing, then step out by the offset, so the formation
		// slot turns with the fleet.
		GL11.glTranslatef(offset.x, offset.y, 0f);
		// Engines are drawn before the hull so the hull is drawn over them.
		engine.render(this, 0f, alpha);
		Color color = Color.white;
		if (useLight && lightColor != null) {
			// The side toward the light is lit fully; a ship near the source is washed out less.
			float side = (float) Math.cos(Math.toRadians(lightAngle - facing));
			// Example: side 1 with lightDist 1 gives a weight of 0, side -1 gives 1, and lightDist
			// 0 gives 0.5 whatever the side.
			color = ColorUtil.blend(lightColor, Color.gray, 0.5f - 0.5f * side * lightDist);
		}
		// A fixed -90 degrees on top of the facing rotation already applied.
		sprite.setAngle(-90f);
		sprite.setColor(color);
		sprite.setNormalBlend();
		sprite.setAlphaMult(alpha);
		sprite.renderAtCenter(0f, 0f);
		if (isJittering()) {
			sprite.setColor(jitterColor);
			sprite.setAdditiveBlend();
			// Ghosts use half the incoming alpha, without extraAlphaMult or the jitter fade.
			sprite.setAlphaMult(alphaMult * 0.5f);
			for (int i = 0; i < jitterCopies; i++) {
				// Offsets are uniform within half the range either way on each axis and drawn anew
				// every frame, which gives the shaking.
				float dx = ((float) Math.random() - 0.5f) * jitterRange;
				float dy = ((float) Math.random() - 0.5f) * jitterRange;
				sprite.renderAtCenter(dx, dy);
			}
		}
		GL11.glPopMatrix();
	}
}
