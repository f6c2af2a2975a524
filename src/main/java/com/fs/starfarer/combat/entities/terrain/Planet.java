/*
 * Keeps a planet's spin and draws it with immediate-mode OpenGL. advance turns the surface and the
 * cloud layer at their own rates and pins the velocity to zero. render draws a star's additive
 * glow first, then the textured disc and clouds, then a shadow on a non-star when a light source
 * is set. The collision class depends on the background flag and the spec's star flag, and it is
 * recomputed whenever either changes. As a colliding entity it always deals fixed energy damage,
 * lets what it hits pass through, and ignores damage done to it.
 */
package com.fs.starfarer.combat.entities.terrain;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.CollidingEntity;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.PlanetSpec;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * A planet or star, in battle or drawn for a campaign planet: its texture on a turning sphere,
 * clouds turning a little faster, shaded away from its light source; a star also glows. In battle
 * a planet that is not in the background is a body ships bump into, and a star burns what touches
 * it.
 */
public class Planet extends BaseEntity implements CollidingEntity {

	/** Degrees per second the surface turns. */
	public static final float ROTATION_SPEED = 1f;
	/**
	 * Clouds gain 0.5 degrees per second on the surface.
	 */
	public static final float CLOUD_ROTATION_SPEED = 1.5f;
	/** Energy damage per second a star deals to what touches it. */
	public static final float STAR_DAMAGE_PER_SECOND = 500f;

	private PlanetSpec spec;
	private float radius;
	private float angle;
	private float cloudAngle;
	private boolean backgroundPlanet = false;
	private Color lightColorOverride;
	/**
	 * Null means no shadow is drawn. Only x and y are read when drawing.
	 */
	private Vector3 lightSource;
	private Sprite texture;
	private Sprite clouds;
	/**
	 * The planet is always drawn in the below-ships layer only.
	 */
	private EnumSet<CombatEngineLayers> layers = EnumSet.of(CombatEngineLayers.BELOW_SHIPS_LAYER);

	/** A light source position: x, y in the world, z its height over the plane. */
	private static class Vector3 {
		float x, y, z;
	}

	public Planet(String type, float radius, float angle, Vector2f location) {
		this(SpecStore.getSpec(PlanetSpec.class, type), radius, angle, location);
	}

	public Planet(PlanetSpec spec, float radius, float angle, Vector2f location) {
		this.spec = spec;
		this.radius = radius;
		this.angle = angle;
		setLoc(location);
		setCollisionRadius(radius);
		// Mass grows with the square of the radius: a radius of 100 gives 10000.
		setMass(radius * radius);
		setOwner(Ship.NEUTRAL_OWNER);
		// Must run after the spec is set, since isStar reads it.
		updateCollisionClass();
		setWasRemoved(false);
	}

	private void updateCollisionClass() {
		// A background planet collides with nothing, even when it is a star.
		if (backgroundPlanet) setCollisionClass(CollisionClass.NONE);
		else setCollisionClass(isStar() ? CollisionClass.STAR : CollisionClass.ASTEROID);
	}

	public void init() {
	}

	public void advance(float amount) {
		angle = Utils.normalizeAngle(angle + ROTATION_SPEED * amount);
		cloudAngle = Utils.normalizeAngle(cloudAngle + CLOUD_ROTATION_SPEED * amount);
		// The velocity is cleared every frame, so nothing can push the planet along.
		getVelocity().set(0, 0);
	}

	public boolean isStar() {
		return spec.isStar();
	}

	public boolean isGasGiant() {
		return spec.isGasGiant();
	}

	/** Reach of its gravity well: twice its radius. */
	public float getGravity() {
		// Example: a radius of 300 reaches 600.
		return radius * 2f;
	}

	// ---- drawing ----

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return layers;
	}

	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		if (isStar()) renderStarGlow(viewport);
		renderSphere(viewport);
	}

	/** The turning surface and clouds, darkened on the side away from the light. */
	public void renderSphere(CombatViewport viewport) {
		// Skipped unless the viewport is within twice the radius.
		if (!viewport.isNearViewport(getLocation(), radius * 2f)) return;
		// Textures load on the first visible draw. setSpec clears them so a new spec loads its
		// own.
		if (texture == null) {
			texture = new Sprite(spec.getTexture());
			if (spec.getCloudTexture() != null) clouds = new Sprite(spec.getCloudTexture());
		}
		float alpha = viewport.getAlphaMult();
		Color light = lightColorOverride != null ? lightColorOverride : Color.white;
		drawDisc(texture, angle, light, alpha);
		if (clouds != null) drawDisc(clouds, cloudAngle, light, alpha);
		// Stars get no night side.
		if (!isStar()) renderShadow(alpha);
	}

	/** The texture on a disc of the planet's size, turned by the angle. */
	private void drawDisc(Sprite sprite, float turn, Color color, float alpha) {
		sprite.bind();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// Colour channels are scaled from 0 to 255 down to 0 to 1, and the viewport's alpha is
		// applied.
		GL11.glColor4f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f, alpha);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glTexCoord2f(0.5f * sprite.getMaxU(), 0.5f * sprite.getMaxV());
		GL11.glVertex2f(getLocation().x, getLocation().y);
		// There are 37 rim vertices at 10-degree steps, and the last repeats the first to close
		// the fan. The texture coordinates are offset by the turn angle, so the image spins while
		// the disc stays put.
		for (int i = 0; i <= 36; i++) {
			double a = Math.toRadians(i * 10);
			double t = a + Math.toRadians(turn);
			GL11.glTexCoord2f((float) (0.5 + 0.5 * Math.cos(t)) * sprite.getMaxU(), (float) (0.5 + 0.5 * Math.sin(t)) * sprite.getMaxV());
			GL11.glVertex2f(getLocation().x + radius * (float) Math.cos(a), getLocation().y + radius * (float) Math.sin(a));
		}
		GL11.glEnd();
	}

	/** Night side: a dark half-disc turned away from the light source, or none without one. */
	private void renderShadow(float alpha) {
		if (lightSource == null) return;
		// Only the light's x and y matter here; z is not used.
		float toLight = Utils.getAngle(getLocation(), new Vector2f(lightSource.x, lightSource.y));
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glColor4f(0, 0, 0, 0.75f * alpha);
		Vector2f far = Utils.getUnitVector(toLight + 180f);
		// The fan's centre sits half a radius away from the light, on the far side.
		GL11.glVertex2f(getLocation().x + far.x * radius * 0.5f, getLocation().y + far.y * radius * 0.5f);
		// 19 rim points run from 90 to 270 degrees off the light direction, covering the far half.
		// The end points are transparent, so the shadow fades at the edge between day and night.
		for (int i = 0; i <= 18; i++) {
			Vector2f p = Utils.getUnitVector(toLight + 90f + i * 10f);
			GL11.glColor4f(0, 0, 0, (i == 0 || i == 18 ? 0 : 0.75f) * alpha);
			GL11.glVertex2f(getLocation().x + p.x * radius, getLocation().y + p.y * radius);
		}
		GL11.glEnd();
	}

	/** A star's glow: its icon colour fading out to three times its radius. */
	public void renderStarGlow(CombatViewport viewport) {
		if (!viewport.isNearViewport(getLocation(), radius * 3f)) return;
		Color c = spec.getIconColor() != null ? spec.getIconColor() : Color.white;
		float alpha = viewport.getAlphaMult();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// Additive blending makes the glow brighten what is behind it. The default blend is
		// restored after the fan.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glBegin(GL11.GL_TRIANGLE_FAN);
		GL11.glColor4f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, alpha);
		GL11.glVertex2f(getLocation().x, getLocation().y);
		// The centre is fully opaque and the rim transparent, so the glow fades outward to three
		// radii.
		GL11.glColor4f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, 0);
		for (int i = 0; i <= 36; i++) {
			double a = Math.toRadians(i * 10);
			GL11.glVertex2f(getLocation().x + radius * 3f * (float) Math.cos(a), getLocation().y + radius * 3f * (float) Math.sin(a));
		}
		GL11.glEnd();
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void setLightSourceLocation(float x, float y, float z) {
		lightSource = new Vector3();
		lightSource.x = x;
		lightSource.y = y;
		lightSource.z = z;
	}

	public void resetLightLocation() {
		lightSource = null;
	}

	public void setLightColorOverride(Color lightColorOverride) {
		this.lightColorOverride = lightColorOverride;
	}

	// ---- a star's heat ----

	public DamageImpl getDamage(Vector2f point, CollidableEntity target) {
		// The damage is the same at any point and for any target.
		return new DamageImpl(STAR_DAMAGE_PER_SECOND, true, DamageType.ENERGY);
	}

	public HitResponse notifyDealtDamage(Vector2f point, DamageResult dealtDamage, CollidableEntity target) {
		// Together with isDestroyedByCollision returning false, the planet stays put and untouched
		// by what it hits.
		return HitResponse.PASS_THROUGH;
	}

	public boolean isDestroyedByCollision(CollidableEntity hit) {
		return false;
	}

	public boolean isFromMissile() {
		return false;
	}

	public WeaponAPI getWeapon() {
		return null;
	}

	public Ship getSource() {
		return null;
	}

	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean shieldHit, float amount, Object source) {
		// Damage dealt to the planet is ignored; an empty result is returned.
		return new DamageResult();
	}

	public boolean isExpired() {
		return false;
	}

	public void cleanup() {
	}

	// ---- state ----

	public PlanetSpec getPlanetSpec() {
		return spec;
	}

	public void setSpec(PlanetSpec spec) {
		this.spec = spec;
		// Dropping the sprites makes the next visible draw load the new spec's textures. The
		// collision class is recomputed because the star flag may differ.
		texture = null;
		clouds = null;
		updateCollisionClass();
	}

	public String getType() {
		return spec.getType();
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
		// The collision radius is kept equal to the radius.
		setCollisionRadius(radius);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getCloudAngle() {
		return cloudAngle;
	}

	public void setCloudAngle(float cloudAngle) {
		this.cloudAngle = cloudAngle;
	}

	public boolean isBackgroundPlanet() {
		return backgroundPlanet;
	}

	public void setBackgroundPlanet(boolean backgroundPlanet) {
		this.backgroundPlanet = backgroundPlanet;
		// Switching in or out of the background changes whether the planet collides at all.
		updateCollisionClass();
	}
}
