/*
 * Holds the settings of one beam weapon on top of the shared weapon fields of BaseWeaponSpec. A
 * loader fills it through the setters after construction, so every field reads as zero, false or
 * null until set, except the pierce set, which starts empty. Rendering settings (width, textures,
 * colours, scroll speeds) and collision settings (pierce set and the two collision classes) sit
 * side by side. The only logic is getBeamEffect, which builds the effect plugin from a stored
 * class name on each call.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.renderers.BeamRenderer.BeamStyle;

import java.awt.Color;
import java.util.EnumSet;

/**
 * A beam weapon (specClass "beam" in a .wpn file). Its damage and energy are per second. A beam
 * that names fringe and core textures has no BeamStyle.
 */
public class BeamWeaponSpec extends BaseWeaponSpec {
	
	/**
	 * Class name handed to ScriptStore by getBeamEffect; null means the beam has no effect plugin.
	 */
	private String effectClassName;
	private int hitGlowRadius;
	private float width;
	/**
	 * Null for a beam drawn from fringeTex and coreTex rather than from a built-in style.
	 */
	private BeamStyle textureType;
	private String fringeTex, coreTex;
	private float textureScrollSpeed;
	private float fringeScrollSpeedMult;
	private float pixelsPerTexel;
	private Color fringeColor, coreColor;
	private boolean darkCore;
	private boolean beamFireOnlyOnFullCharge;
	private boolean convergeOnPoint;
	/**
	 * An EnumSet, so adding a class twice keeps one entry; it is never null, unlike the other
	 * object fields.
	 */
	private EnumSet<CollisionClass> pierced = EnumSet.noneOf(CollisionClass.class);
	private CollisionClass collisionClass;
	private CollisionClass collisionClassIfByFighter;
	private float burstDuration;
	
	public BeamWeaponSpec(String weaponId) {
		super(weaponId);
	}
	
	@Override
	public boolean isBeam() {
		// Always true for this class, so code that holds only a BaseWeaponSpec can take the beam
		// path without a cast.
		return true;
	}
	
	/** A new instance of the beam's effect class, or null when the spec names none. */
	public BeamEffectPlugin getBeamEffect() {
		// Each call makes another instance, so a caller that needs one effect per beam keeps the
		// one it gets; a class that is not a BeamEffectPlugin fails the cast with
		// ClassCastException.
		return effectClassName == null ? null : (BeamEffectPlugin) ScriptStore.newInstance(effectClassName);
	}
	public void setEffectClassName(String effectClassName) {
		this.effectClassName = effectClassName;
	}
	public int getHitGlowRadius() {
		return hitGlowRadius;
	}
	public void setHitGlowRadius(int hitGlowRadius) {
		this.hitGlowRadius = hitGlowRadius;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public BeamStyle getTextureType() {
		return textureType;
	}
	public void setTextureType(BeamStyle textureType) {
		this.textureType = textureType;
	}
	public String getFringeTex() {
		return fringeTex;
	}
	public void setFringeTex(String fringeTex) {
		this.fringeTex = fringeTex;
	}
	public String getCoreTex() {
		return coreTex;
	}
	public void setCoreTex(String coreTex) {
		this.coreTex = coreTex;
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
	public Color getFringeColor() {
		return fringeColor;
	}
	public void setFringeColor(Color fringeColor) {
		this.fringeColor = fringeColor;
	}
	public Color getCoreColor() {
		return coreColor;
	}
	public void setCoreColor(Color coreColor) {
		this.coreColor = coreColor;
	}
	public boolean isDarkCore() {
		return darkCore;
	}
	public void setDarkCore(boolean darkCore) {
		this.darkCore = darkCore;
	}
	public boolean isBeamFireOnlyOnFullCharge() {
		return beamFireOnlyOnFullCharge;
	}
	public void setBeamFireOnlyOnFullCharge(boolean beamFireOnlyOnFullCharge) {
		this.beamFireOnlyOnFullCharge = beamFireOnlyOnFullCharge;
	}
	public void setConvergeOnPoint(boolean convergeOnPoint) {
		this.convergeOnPoint = convergeOnPoint;
	}
	public void addPierced(CollisionClass collisionClass) {
		pierced.add(collisionClass);
	}
	public EnumSet<CollisionClass> getPierceSet() {
		// Returns the live set, not a copy, so changes made through it alter the spec for every
		// beam built from it.
		return pierced;
	}
	public CollisionClass getCollisionClass() {
		return collisionClass;
	}
	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}
	public CollisionClass getCollisionClassIfByFighter() {
		return collisionClassIfByFighter;
	}
	public void setCollisionClassIfByFighter(CollisionClass collisionClassIfByFighter) {
		this.collisionClassIfByFighter = collisionClassIfByFighter;
	}
	/** Above 0 the beam fires in bursts of this many seconds; 0 is a continuous beam. */
	public float getBurstDuration() {
		return burstDuration;
	}
	public void setBurstDuration(float burstDuration) {
		this.burstDuration = burstDuration;
	}
}
