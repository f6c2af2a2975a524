/*
 * Builds weapon and projectile spec objects from merged JSON data files and registers them with
 * WeaponSpecRegistry by their "id". The two bulk loaders list the overridable resources under a
 * regular folder and then a ship-system folder, and hand each path to a per-file loader. That
 * loader switches on "specClass" to choose a spec type and copies fields, falling back to defaults
 * for optional keys. The registry is the shared state: the first spec registered for an id is kept
 * and later files with that id return early. Weapons resolve their projectile through the
 * registry, so projectiles need to be loaded before weapons.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.api.loading.MuzzleFlashSpec;
import com.fs.starfarer.api.loading.ProjectileSpawnType;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.loading.specs.BaseProjectileSpec;
import com.fs.starfarer.loading.specs.BaseWeaponSpec.RenderHint;
import com.fs.starfarer.loading.specs.BehaviorSpec;
import com.fs.starfarer.loading.specs.BehaviorSpec.BehaviorType;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.EngineSlot2;
import com.fs.starfarer.loading.specs.EngineSlot2.EngineStyle;
import com.fs.starfarer.loading.specs.EngineSlot2.EngineStyleSpec;
import com.fs.starfarer.loading.specs.EngineSpec;
import com.fs.starfarer.loading.specs.FloatPair;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.MissileSpec;
import com.fs.starfarer.loading.specs.MissileSpec.MissileType;
import com.fs.starfarer.loading.specs.NamedPosition;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.PulseWeaponSpec;
import com.fs.starfarer.loading.specs.ShipSpriteSpec;
import com.fs.starfarer.loading.specs.SmokeEffectSpec;
import com.fs.starfarer.loading.specs.WeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSpec.AnimationType;
import com.fs.starfarer.loading.specs.WeaponSpec.BarrelMode;
import com.fs.starfarer.renderers.BeamRenderer.BeamStyle;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class WeaponSpecLoader {

	/**
	 * Shared logger that records each file path before it is parsed, so a failure can be traced to
	 * the file being loaded.
	 */
	private static Logger log = Logger.getLogger(WeaponSpecLoader.class);
	
	/**
	 * Loads the regular projectile folder before the ship-system one, so a ship-system projectile
	 * whose id was already registered from data/weapons/proj is skipped by the early return in
	 * loadProjectileSpec.
	 */
	public static void loadProjectiles() throws IOException, JSONException {
		List<String> specs = LoadingUtils.listResourcesOverridable("data/weapons/proj", "proj");
		for (String csv : specs) {
			log.info("Loading projectile [" + csv + "]");
			loadProjectileSpec(csv);
		}
		specs = LoadingUtils.listResourcesOverridable("data/shipsystems/proj", "proj");
		for (String csv : specs) {
			log.info("Loading ship system projectile [" + csv + "]");
			loadProjectileSpec(csv);
		}
	}
	/**
	 * Loads regular weapons and then ship-system weapons; each weapon looks up its projectile by
	 * "projectileSpecId", so loadProjectiles should already have run.
	 */
	public static void loadWeapons() throws IOException, JSONException {
		List<String> weaponSpecs = LoadingUtils.listResourcesOverridable("data/weapons", "wpn");
		for (String csv : weaponSpecs) {
			log.info("Loading weapon [" + csv + "]");
			loadWeaponSpec(csv);
		}
		weaponSpecs = LoadingUtils.listResourcesOverridable("data/shipsystems/wpn", "wpn");
		for (String csv : weaponSpecs) {
			log.info("Loading ship system-specific weapon [" + csv + "]");
			loadWeaponSpec(csv);
		}
	}
	
	/**
	 * Reads one merged weapon file and registers a WeaponSpec, PulseWeaponSpec or BeamWeaponSpec
	 * under its id. An unknown "specClass" throws, and so does a missing required key read with
	 * getString or getJSONArray.
	 */
	public static void loadWeaponSpec(String csv) throws IOException, JSONException {
		JSONObject wpn = LoadingUtils.loadMergedJson(csv);
		String id = wpn.getString("id");
		
		// Weapon spec has already been registered; ignore later attempts to register a weapon spec of the same id
		if (WeaponSpecRegistry.hasSpec(id)) return;
		String specClass = wpn.getString("specClass");
		if (specClass == null) throw new RuntimeException("[" + csv + "] : " + "specClass is null");
		// The "projectile" and "pulse" classes share one parsing path; the only difference is that
		// "pulse" builds the PulseWeaponSpec subtype.
		if (specClass.equals("projectile") || specClass.equals("pulse")) {
			
			WeaponSpec weaponSpec = new WeaponSpec(id);
			if (specClass.equals("pulse")) weaponSpec = new PulseWeaponSpec(id);
			
			weaponSpec.setFireSoundOne(wpn.optString("fireSoundOne", null));
			weaponSpec.setFireSoundTwo(wpn.optString("fireSoundTwo", null));
			
			String everyFrameEffect = wpn.optString("everyFrameEffect", null);
			if (everyFrameEffect != null) {
				// Loads the named script class before its name is stored, so the class is
				// available by the time the spec is used.
				ScriptStore.ensureScriptLoaded(everyFrameEffect);
				weaponSpec.setEveryFrameClassName(everyFrameEffect);
			}
			
			weaponSpec.setNoImpactSounds(wpn.optBoolean("noImpactSounds", false));
			weaponSpec.setNoShieldImpactSounds(wpn.optBoolean("noShieldImpactSounds", false));
			weaponSpec.setNoNonShieldImpactSounds(wpn.optBoolean("noNonShieldImpactSounds", false));
			
			weaponSpec.setAnimateWhileFiring(wpn.optBoolean("animateWhileFiring", true));
			weaponSpec.setShowDamageWhenDecorative(wpn.optBoolean("showDamageWhenDecorative", false));
			weaponSpec.setRenderBelowAllWeapons(wpn.optBoolean("renderBelowAllWeapons", false));
			weaponSpec.setRenderAboveAllWeapons(wpn.optBoolean("renderAboveAllWeapons", false));
			
			weaponSpec.setType(FieldSerializer.getEnum(wpn, "type", WeaponType.class, null));
			weaponSpec.setSize(FieldSerializer.getEnum(wpn, "size", WeaponSize.class, null));
			weaponSpec.setTurretSpriteName(wpn.getString("turretSprite"));
			weaponSpec.setHardpointSpriteName(wpn.getString("hardpointSprite"));
			
			// The under-sprite setter runs only when the key is present, so a spec without one
			// keeps whatever default the spec holds.
			if (wpn.has("turretUnderSprite")) {
				weaponSpec.setTurretUnderSpriteName(wpn.optString("turretUnderSprite"));
			}
			if (wpn.has("hardpointUnderSprite")) {
				weaponSpec.setHardpointUnderSpriteName(wpn.getString("hardpointUnderSprite"));
			}
			
			// Offsets are a flat array of x,y numbers, so the point count is half the length. For
			// example, [10,2,10,-2] gives 2 fire offsets, (10,2) and (10,-2); a stray fifth value
			// would be dropped by the integer division.
			int turretOffsetsLength = wpn.getJSONArray("turretOffsets").length() / 2;
			for (int i = 0; i < turretOffsetsLength; i++) { // i is on a per-point basis
				Vector2f turretOffset = FieldSerializer.getVector2fAt(wpn, "turretOffsets", i);
				weaponSpec.addTurretFireOffset(turretOffset.x, turretOffset.y);
			}
			
			int hardpointOffsetsLength = wpn.getJSONArray("hardpointOffsets").length() / 2;
			for (int i = 0; i < hardpointOffsetsLength; i++) { // i is on a per-point basis
				Vector2f hardpointOffset = FieldSerializer.getVector2fAt(wpn, "hardpointOffsets", i);
				weaponSpec.addHardpointFireOffset(hardpointOffset.x, hardpointOffset.y);
			}
			// Angle offsets are one number per barrel, indexed directly. optDouble without a
			// default gives NaN for a non-numeric entry, whereas the beam branch below passes 0 as
			// the default.
			int turretAngleOffsetsLength = wpn.getJSONArray("turretAngleOffsets").length();
			for (int i = 0; i < turretAngleOffsetsLength; i++) { // i is on a per-float basis
				float angle = (float)wpn.getJSONArray("turretAngleOffsets").optDouble(i);
				weaponSpec.addTurretAngleOffset(i, angle);
			}
			int hardpointAngleOffsetsLength = wpn.getJSONArray("hardpointAngleOffsets").length();
			for (int i = 0; i < hardpointAngleOffsetsLength; i++) { // i is on a per-float basis
				float angle = (float)wpn.getJSONArray("hardpointAngleOffsets").optDouble(i);
				weaponSpec.addHardpointAngleOffset(i, angle);
			}
			weaponSpec.setMode(FieldSerializer.getEnum(wpn, "barrelMode", BarrelMode.class, null));
			weaponSpec.setAnimationType(FieldSerializer.getEnum(wpn, "animationType", AnimationType.class, null));
			weaponSpec.setInterruptibleBurst(wpn.optBoolean("interruptibleBurst"));
			weaponSpec.setDisplayArcRadius((float)wpn.optDouble("displayArcRadius", 250));
			weaponSpec.setVisualRecoil((float)wpn.optDouble("visualRecoil", 0));
			weaponSpec.setSpecialWeaponGlowWidth((float)wpn.optDouble("specialWeaponGlowWidth", -1));
			weaponSpec.setSpecialWeaponGlowHeight((float)wpn.optDouble("specialWeaponGlowHeight", -1));
			weaponSpec.setNumFrames((int)wpn.optDouble("numFrames", 1));
			weaponSpec.setFrameRate((float)wpn.optDouble("frameRate", 1));
			weaponSpec.setAlwaysAnimate(wpn.optBoolean("alwaysAnimate", false));
			
			weaponSpec.setGlowColor(FieldSerializer.getColor(wpn, "glowColor"));
			
			weaponSpec.setTurretGlowSpriteName(wpn.optString("turretGlowSprite"));
			weaponSpec.setHardpointGlowSpriteName(wpn.optString("hardpointGlowSprite"));
			weaponSpec.setTurretGunSpriteName(wpn.optString("turretGunSprite"));
			weaponSpec.setHardpointGunSpriteName(wpn.optString("hardpointGunSprite"));
			
			// Render hints are optional. Each name must match a RenderHint constant exactly,
			// because Enum.valueOf throws IllegalArgumentException on an unknown or differently
			// cased name, which stops this file's load.
			JSONArray renderHintsArray = wpn.optJSONArray("renderHints");
			if (renderHintsArray != null) {
				for (int i = 0; i < renderHintsArray.length(); i++) {
					String hintStr = renderHintsArray.getString(i);
					RenderHint hint = Enum.valueOf(RenderHint.class, hintStr);
					weaponSpec.addRenderHint(hint);
				}
			}
			
			weaponSpec.setAutoCharge(wpn.optBoolean("autocharge", false));
			weaponSpec.setRequiresFullCharge(wpn.optBoolean("requiresFullCharge", true));
			
			weaponSpec.setSeparateRecoilForLinkedBarrels(wpn.optBoolean("separateRecoilForLinkedBarrels", false));
			
			// The muzzle flash is built only when the object is present. Every numeric field
			// inside it is read with getDouble or getInt, so a partial object throws instead of
			// using defaults.
			JSONObject muzzleFlashJSON = wpn.optJSONObject("muzzleFlashSpec");
			if (muzzleFlashJSON != null) {
				MuzzleFlashSpec spec = new MuzzleFlashSpec(
						(float)muzzleFlashJSON.getDouble("length"), (float)muzzleFlashJSON.getDouble("spread"),
						(float)muzzleFlashJSON.getDouble("particleSizeMin"), (float)muzzleFlashJSON.getDouble("particleSizeRange"),
						(float)muzzleFlashJSON.getDouble("particleDuration"), muzzleFlashJSON.getInt("particleCount"),
						FieldSerializer.getColor(muzzleFlashJSON, "particleColor")
						);
				weaponSpec.setMuzzleFlashSpec(spec);
			}
			weaponSpec.setSmokeSpec(SmokeEffectSpec.fromJson(wpn.optJSONObject("smokeSpec")));
			// The projectile is looked up by id and cast to BaseProjectileSpec, so the projectile
			// file must have been loaded first for the weapon to get a spec.
			String projectileSpecId = wpn.getString("projectileSpecId");
			weaponSpec.setProjectileSpec((BaseProjectileSpec)WeaponSpecRegistry.getSpec(projectileSpecId));
			
			// Registration comes last, so a file that throws partway through leaves nothing
			// registered under its id.
			WeaponSpecRegistry.registerWeaponSpec(id, weaponSpec);
						
		} else if (specClass.equals("beam")) {
			
			// Beam weapons have no projectile; their visuals, width, textures and collision are
			// stored on the BeamWeaponSpec itself.
			BeamWeaponSpec beamSpec = new BeamWeaponSpec(id);
			beamSpec.setFireSoundOne(wpn.optString("fireSoundOne", null));
			beamSpec.setFireSoundTwo(wpn.optString("fireSoundTwo", null));

			// An optional beam effect script is loaded before its class name is stored, the same
			// as the every-frame script below it.
			String beamEffect = wpn.optString("beamEffect", null);
			if (beamEffect != null) {
				ScriptStore.ensureScriptLoaded(beamEffect);
				beamSpec.setEffectClassName(beamEffect);
			}
			
			String everyFrameEffect = wpn.optString("everyFrameEffect", null);
			if (everyFrameEffect != null) {
				ScriptStore.ensureScriptLoaded(everyFrameEffect);
				beamSpec.setEveryFrameClassName(everyFrameEffect);
			}

			beamSpec.setAnimateWhileFiring(wpn.optBoolean("animateWhileFiring", true));
			beamSpec.setShowDamageWhenDecorative(wpn.optBoolean("showDamageWhenDecorative", false));
			beamSpec.setRenderBelowAllWeapons(wpn.optBoolean("renderBelowAllWeapons", false));
			beamSpec.setType(FieldSerializer.getEnum(wpn, "type", WeaponType.class, null));
			beamSpec.setSize(FieldSerializer.getEnum(wpn, "size", WeaponSize.class, null));
			beamSpec.setDisplayArcRadius((float)wpn.optDouble("displayArcRadius", 250));
			beamSpec.setTurretSpriteName(wpn.getString("turretSprite"));
			beamSpec.setHardpointSpriteName(wpn.getString("hardpointSprite"));
			
			if (wpn.has("turretUnderSprite")) {
				beamSpec.setTurretUnderSpriteName(wpn.optString("turretUnderSprite"));
			}
			if (wpn.has("hardpointUnderSprite")) {
				beamSpec.setHardpointUnderSpriteName(wpn.getString("hardpointUnderSprite"));
			}
			
			JSONArray renderHintsArray = wpn.optJSONArray("renderHints");
			if (renderHintsArray != null) {
				for (int i = 0; i < renderHintsArray.length(); i++) {
					String hintStr = renderHintsArray.getString(i);
					RenderHint hint = Enum.valueOf(RenderHint.class, hintStr);
					beamSpec.addRenderHint(hint);
				}
			}
			
			
			// hitGlowRadius is read as a double and truncated to int, so 12.9 becomes 12; it is -1
			// when the key is absent.
			beamSpec.setHitGlowRadius((int)wpn.optDouble("hitGlowRadius", -1));
			beamSpec.setNumFrames((int)wpn.optDouble("numFrames", 1));
			beamSpec.setFrameRate((float)wpn.optDouble("frameRate", 1));
			beamSpec.setAlwaysAnimate(wpn.optBoolean("alwaysAnimate", false));
			
			// Same flat x,y layout as the projectile branch: six numbers give three fire offsets.
			int turretOffsetsLength = wpn.getJSONArray("turretOffsets").length() / 2;
			for (int i = 0; i < turretOffsetsLength; i++) {
				Vector2f turretOffset = FieldSerializer.getVector2fAt(wpn, "turretOffsets", i);
				beamSpec.addTurretFireOffset(turretOffset.x, turretOffset.y);
			}
			
			int hardpointOffsetsLength = wpn.getJSONArray("hardpointOffsets").length() / 2;
			for (int i = 0; i < hardpointOffsetsLength; i++) {
				Vector2f hardpointOffset = FieldSerializer.getVector2fAt(wpn, "hardpointOffsets", i);
				beamSpec.addHardpointFireOffset(hardpointOffset.x, hardpointOffset.y);
			}
			
			int turretAngleOffsetsLength = wpn.getJSONArray("turretAngleOffsets").length();
			for (int i = 0; i < turretAngleOffsetsLength; i++) { // i is on a per-float basis
				// A missing or non-numeric angle entry falls back to 0 here.
				float angle = (float)wpn.getJSONArray("turretAngleOffsets").optDouble(i, 0);
				beamSpec.addTurretAngleOffset(i, angle);
			}
			int hardpointAngleOffsetsLength = wpn.getJSONArray("hardpointAngleOffsets").length();
			for (int i = 0; i < hardpointAngleOffsetsLength; i++) { // i is on a per-float basis
				float angle = (float)wpn.getJSONArray("hardpointAngleOffsets").optDouble(i, 0);
				beamSpec.addHardpointAngleOffset(i, angle);
			}
			beamSpec.setWidth((float)wpn.optDouble("width", 10));
			
			beamSpec.setSpecialWeaponGlowWidth((float)wpn.optDouble("specialWeaponGlowWidth", -1));
			beamSpec.setSpecialWeaponGlowHeight((float)wpn.optDouble("specialWeaponGlowHeight", -1));
			
			// textureType is either a style name or an array of [fringe, core] texture names
			try {
				BeamStyle texType = FieldSerializer.getEnum(wpn, "textureType", BeamStyle.class, null);
				beamSpec.setTextureType(texType);
			} catch (RuntimeException ex) {
				beamSpec.setFringeTex(wpn.getJSONArray("textureType").getString(0));
				beamSpec.setCoreTex(wpn.getJSONArray("textureType").getString(1));
			} 
			
			// The scroll speed defaults to 64 and pixelsPerTexel defaults to 1 when absent; the
			// fringe scroll multiplier defaults to 1.
			beamSpec.setTextureScrollSpeed((float)wpn.optDouble("textureScrollSpeed", 64));
			beamSpec.setFringeScrollSpeedMult((float)wpn.optDouble("fringeScrollSpeedMult", 1f));
			beamSpec.setPixelsPerTexel((float)wpn.optDouble("pixelsPerTexel", 1));
			beamSpec.setFringeColor(FieldSerializer.getColor(wpn, "fringeColor"));
			beamSpec.setCoreColor(FieldSerializer.getColor(wpn, "coreColor"));
			
			beamSpec.setGlowColor(FieldSerializer.getColor(wpn, "glowColor"));
			beamSpec.setDarkCore(wpn.optBoolean("darkCore"));
			
			beamSpec.setBeamFireOnlyOnFullCharge(wpn.optBoolean("beamFireOnlyOnFullCharge"));
			beamSpec.setConvergeOnPoint(wpn.optBoolean("convergeOnPoint"));
			
			beamSpec.setTurretGlowSpriteName(wpn.optString("turretGlowSprite"));
			beamSpec.setHardpointGlowSpriteName(wpn.optString("hardpointGlowSprite"));
			
			
			// Each pierceSet entry must exactly name a CollisionClass constant; an unknown name
			// throws from Enum.valueOf.
			JSONArray pierced = wpn.optJSONArray("pierceSet");
			if (pierced != null) {
				for (int i = 0; i < pierced.length(); i++) {
					String piercedStr = pierced.getString(i);
					CollisionClass piercedClass = Enum.valueOf(CollisionClass.class, piercedStr);
					beamSpec.addPierced(piercedClass);
				}
			}
			
			// Beams default to RAY collision, and to RAY_FIGHTER when fired by a fighter, unless
			// the file names other classes.
			beamSpec.setCollisionClass(FieldSerializer.getEnum(wpn, "collisionClass", CollisionClass.class, CollisionClass.RAY));
			beamSpec.setCollisionClassIfByFighter(FieldSerializer.getEnum(wpn, "collisionClassByFighter",
					CollisionClass.class, CollisionClass.RAY_FIGHTER));
			
			WeaponSpecRegistry.registerWeaponSpec(id, beamSpec);
		} else {
			// The error message includes both the bad value and the file path so the faulty data
			// file can be found.
			throw new RuntimeException("Invalid specClass: [" + specClass + "] in [" + csv + "]");
		}
	}
	
	/**
	 * Reads one merged projectile file and registers either a ProjectileSpec (bullet-like shots)
	 * or a MissileSpec, which gets its own HullSpec with a sprite, engine and engine slots. Like
	 * weapons, the first spec registered for an id wins.
	 */
	public static void loadProjectileSpec(String csv) throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadMergedJson(csv);
		String id = json.getString("id");
		// projectile spec has already been registered; ignore later attempts to replace it
		if (WeaponSpecRegistry.getSpec(id) != null) return;
		String specClass = json.getString("specClass");
		if (specClass == null) throw new RuntimeException("[" + csv + "] : " + "specClass is null");
		if (specClass.equals("projectile")) {
			ProjectileSpec spec = new ProjectileSpec(id);
			String onHitEffect = json.optString("onHitEffect", null);
			if (onHitEffect != null) {
				// The on-hit script is loaded before its class name is stored on the spec.
				ScriptStore.ensureScriptLoaded(onHitEffect);
				spec.setOnHitEffect(onHitEffect);
			}
			
			spec.setSpawnType(FieldSerializer.getEnum(json, "spawnType", ProjectileSpawnType.class, null));
			
			spec.setCollisionClass(FieldSerializer.getEnum(json, "collisionClass", CollisionClass.class, null));
			spec.setCollisionClassByFighter(FieldSerializer.getEnum(json, "collisionClassByFighter", CollisionClass.class, null));
			// length defaults to 10, but width and fadeTime use getDouble and are therefore
			// required.
			spec.setLength((float)json.optDouble("length", 10f) * 1f);
			spec.setWidth((float)json.getDouble("width"));
			spec.setFadeTime((float)json.getDouble("fadeTime"));
			spec.setPassThroughMissiles((boolean)json.optBoolean("passThroughMissiles", false));
			spec.setFringeColor(FieldSerializer.getColor(json, "fringeColor"));
			spec.setCoreColor(FieldSerializer.getColor(json, "coreColor"));
			spec.setDarkCore(json.optBoolean("darkCore", false));
			
			// textureType is either a style name or an array of [fringe, core] texture names
			try {
				// The style defaults to SMOOTH when the key is absent. A value that fails as a
				// style name is read as a [fringe, core] texture array, the same as for beams.
				spec.setTextureType(FieldSerializer.getEnum(json, "textureType", BeamStyle.class, BeamStyle.SMOOTH));
			} catch (RuntimeException ex) {
				spec.setFringeTex(json.getJSONArray("textureType").getString(0));
				spec.setCoreTex(json.getJSONArray("textureType").getString(1));
			} 
			
			spec.setGlowColor(FieldSerializer.getColor(json, "glowColor"));
			
			// A glowRadius that cannot be parsed is rethrown with the projectile name, file path
			// and raw value, so the bad entry can be found without a bare stack trace.
			try {
				spec.setGlowRadius((float)json.optDouble("glowRadius", 0));
			} catch (Throwable t) {
				String glowStr = String.valueOf(json.opt("glowRadius"));
				throw new RuntimeException("Error parsing glowRadius for projectile [" + spec.getName() + "], " +
						"from path [" + csv + "], " +
						" string value is [" + glowStr + "]");
			}
			spec.setHitGlowRadius((float)json.optDouble("hitGlowRadius", 0));
			
			spec.setTextureScrollSpeed((float)json.optDouble("textureScrollSpeed", 64));
			spec.setPixelsPerTexel((float)json.optDouble("pixelsPerTexel", 1));
			
			spec.setBulletSprite(json.optString("bulletSprite", null));
			
			// The behavior spec is optional. Its "behavior" enum picks the BehaviorType, and the
			// whole object is passed on so BehaviorSpec can read its own fields.
			if (json.has("behaviorSpec")) {
				JSONObject behJson = json.getJSONObject("behaviorSpec");
				BehaviorType type = FieldSerializer.getEnum(behJson, "behavior", BehaviorType.class, null);
				spec.setBehaviorSpec(new BehaviorSpec(type, behJson));
			}
						
			WeaponSpecRegistry.registerProjectileSpec(id, spec);
			
		} else if (specClass.equals("missile")) {
			
			// Missiles are modelled as small ships: a HullSpec carries their sprite, collision
			// radius, engine and engine slots, and the MissileSpec wraps it.
			MissileType missileType = FieldSerializer.getEnum(json, "missileType", MissileType.class, null);
			
			// The missile's own damage object is fixed at 0 OTHER damage and its hitpoints at 50.
			// The flight time comes from "maxFlightTime", which is 5 when absent.
			DamageImpl damage = new DamageImpl(0f, false, DamageType.OTHER);
			float hitpoints = 50f;
			float fuelClock = (float)json.optDouble("maxFlightTime", 5f);
			
			HullSpec hullSpec = new HullSpec(id);
			ShipSpriteSpec spriteSpec = new ShipSpriteSpec();
			spriteSpec.setSprite(json.getString("sprite"));
			// center and size are read as two-number vectors; each is parsed twice, once for x and
			// once for y.
			spriteSpec.setCenter(FieldSerializer.getVector2f(json, "center").x, FieldSerializer.getVector2f(json, "center").y);
			spriteSpec.setSize(FieldSerializer.getVector2f(json, "size").x, FieldSerializer.getVector2f(json, "size").y);
			
			spriteSpec.setCollisionRadius((float)json.getDouble("collisionRadius"));
			
			hullSpec.setSpriteSpec(spriteSpec);
			
			JSONObject engineSpecJSON = json.getJSONObject("engineSpec");
			// Turn acceleration, turn rate, acceleration and deceleration are required; maxSpeed
			// defaults to 0 when absent.
			hullSpec.setEngineSpec(new EngineSpec(
					(float)engineSpecJSON.getDouble("turnAcc"),
					(float)engineSpecJSON.getDouble("turnRate"),
					(float)engineSpecJSON.getDouble("acc"),
					(float)engineSpecJSON.getDouble("dec"),
					(float)engineSpecJSON.optDouble("maxSpeed", 0f)
					));
			
			// Armor and mass are fixed at 1 for every missile, whatever the file says.
			hullSpec.setArmorSpec(new FloatPair(1f));
			hullSpec.setCollisionClass(FieldSerializer.getEnum(json, "collisionClass", CollisionClass.class, null));
			hullSpec.setMass(1f);
			
			JSONArray engineSlotArray = json.optJSONArray("engineSlots");
			
			// The null check in the loop condition lets a missile with no "engineSlots" array skip
			// the loop with zero slots.
			for (int i=0; engineSlotArray != null && i<engineSlotArray.length(); i++) {
				JSONObject slotJSON = engineSlotArray.getJSONObject(i);
			
				String slotId = slotJSON.getString("id");
				NamedPosition pos = new NamedPosition(slotId, FieldSerializer.getVector2f(slotJSON, "loc"));
				
				EngineStyle style;
				// A style that is not an EngineStyle constant is kept as text: it is copied into
				// "styleId" on this slot's JSON object and the slot becomes CUSTOM. The check
				// below reads that copied key back.
				try {
					style = FieldSerializer.getEnum(slotJSON, "style", EngineStyle.class, null);					
				} catch (Exception e) {
					// not a built-in style: keep the name as a custom style id
					slotJSON.put("styleId", slotJSON.getString("style"));
					style = EngineStyle.CUSTOM;
				}
				
				// The slot's width, length and angle are required numbers.
				EngineSlot2 slot = new EngineSlot2(pos, style,
						(float)slotJSON.getDouble("width"), (float)slotJSON.getDouble("length"), (float)slotJSON.getDouble("angle")
						);
				
				
				// Style resolution goes in this order: a registered EngineStyleSpec whose id
				// equals the enum's name wins and turns the slot CUSTOM. Otherwise a CUSTOM slot
				// uses the spec named by "styleId". With no styleId, it uses an inline "styleSpec"
				// object. For example, style "MY_FLAME" is not a constant, so styleId becomes
				// "MY_FLAME" and SpecStore supplies that spec.
				if (SpecStore.hasSpec(EngineStyleSpec.class, slot.getStyle().name())) {
					slot.setStyleSpec(SpecStore.getSpec(EngineStyleSpec.class, slot.getStyle().name()));
					slot.setStyle(EngineStyle.CUSTOM);
				} else if (slot.getStyle() == EngineStyle.CUSTOM) {
					if (slotJSON.has("styleId")) {
						EngineStyleSpec styleSpec = SpecStore.getSpec(EngineStyleSpec.class, slotJSON.getString("styleId"));
						slot.setStyleSpec(styleSpec);
					} else {
						// A literal "CUSTOM" style with no styleId must carry an inline
						// "styleSpec" object, or getJSONObject throws.
						slot.loadInlineStyleSpec(slotJSON.getJSONObject("styleSpec"), "CUSTOM (inline)");
					}
				}
				
				hullSpec.addEngineSlot(slot);
			}
			
			String glowSprite = json.optString("glowSprite", null);
			Color glowColor = FieldSerializer.getColor(json, "glowColor");
			// The missile spec is built from the hull, the fixed damage and hitpoints, the flight
			// time, and the glow color and optional glow sprite; later setters add the optional
			// timing and explosion values.
			MissileSpec missileSpec = new MissileSpec(missileType, hullSpec, damage, glowColor, glowSprite, hitpoints, fuelClock);
			// optInt gives 0 when explosionRadius is absent.
			missileSpec.setExplosionRadius(json.optInt("explosionRadius"));
			missileSpec.setExplosionColor(FieldSerializer.getColor(json, "explosionColor"));
			String onHitEffect = json.optString("onHitEffect", null);
			if (onHitEffect != null) {
				ScriptStore.ensureScriptLoaded(onHitEffect);
				missileSpec.setOnHitEffect(onHitEffect);
			}
			missileSpec.setArmingTime((float)json.optDouble("armingTime", 0));
			// The flameout, engine-glow and fade times default to 4, 2.5 and 0.5 when absent;
			// arming time defaults to 0.
			missileSpec.setFlameoutTime((float)json.optDouble("flameoutTime", 4));
			missileSpec.setNoEngineGlowTime((float)json.optDouble("noEngineGlowTime", 2.5f));
			missileSpec.setFadeTime((float)json.optDouble("fadeTime", 0.5f));
			
			// After flameout the missile's collision class becomes MISSILE_FF unless the file
			// names another.
			missileSpec.setCollisionClassAfterFlameout(FieldSerializer.getEnum(json, "collisionClassAfterFlameout",
					CollisionClass.class, CollisionClass.MISSILE_FF));
			
			missileSpec.setGlowRadius(json.optInt("glowRadius", 0));
			
			// Only the following statement is guarded: the damaging explosion is loaded only when
			// an "explosionSpec" object exists.
			if (json.has("explosionSpec"))
			missileSpec.setExplosionSpec(DamagingExplosionSpec.loadFromJSON(json.getJSONObject("explosionSpec")));

			
			if (json.has("behaviorSpec")) {
				JSONObject behJson = json.getJSONObject("behaviorSpec");
				BehaviorType type = FieldSerializer.getEnum(behJson, "behavior", BehaviorType.class, null);
				missileSpec.setBehaviorSpec(new BehaviorSpec(type, behJson));
			}
			// The missile is registered under the same id lookup that weapons use through
			// "projectileSpecId".
			WeaponSpecRegistry.registerProjectileSpec(id, missileSpec);			
		} else {
			// Any specClass other than projectile or missile is rejected, with the file path in
			// the message.
			throw new RuntimeException("Invalid specClass: [" + specClass + "] in [" + csv + "]");
		}
		
	}
	
	/**
	 * Loads two fixed projectile files through the normal path. Ids that are already registered
	 * return early, so calling this after a full load changes nothing.
	 */
	public static void loadSampleSpecs(String[] files) throws IOException, JSONException {
		loadProjectileSpec("data/weapons/proj/light_autocannon_shot.proj");
		loadProjectileSpec("data/weapons/proj/type_1_srm.proj");
	}
}
