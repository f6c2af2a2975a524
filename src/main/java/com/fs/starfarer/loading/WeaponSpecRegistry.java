/*
 * Registers weapon and projectile specs in SpecStore, each under its own class. It then adds the
 * numeric stats from weapon_data.csv to weapons already loaded from .wpn files. Lookups by id try
 * weapons first and fall back to projectiles.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.loading.specs.BaseProjectileSpec;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weapon specs and the projectile specs, each by id, kept in SpecStore.
 */
public class WeaponSpecRegistry {
	private static Logger log = Logger.getLogger(WeaponSpecRegistry.class);
	
	/**
	 * Gives the loaded weapons their numbers from data/weapons/weapon_data.csv. A beam's damage and
	 * energy are per second ("damage/second", "energy/second"), other weapons' per shot.
	 */
	public static void loadWeaponData() throws IOException, JSONException {
		JSONArray data = LoadingUtils.loadCsv("id", "data/weapons/weapon_data.csv");
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.getJSONObject(i);
			// Rows are matched by id to specs already registered, so the .wpn files must be loaded
			// first; an unmatched row is logged and skipped and never creates a spec.
			BaseWeaponSpec spec = getWeaponSpec(row.getString("id"));
			if (spec == null) {
				log.warn("Weapon [" + row.getString("id") + "] from weapon_data.csv has no .wpn file");
				continue;
			}
			// A missing name falls back to the weapon id.
			spec.setDisplayName(row.optString("name", spec.getWeaponId()));
			spec.setRange((float) row.getDouble("range"));
			// isBeam picks the column: a beam row is read from "damage/second" and any other from
			// "damage/shot"; a missing column gives 0.
			spec.setDamage((float) row.optDouble(spec.isBeam() ? "damage/second" : "damage/shot", 0));
			spec.setEmp((float) row.optDouble("emp", 0));
			// The last argument, KINETIC, is the same as the field's own default.
			spec.setDamageType(FieldSerializer.getEnum(row, "type", DamageType.class, DamageType.KINETIC));
			spec.setEnergyPerShot((float) row.optDouble(spec.isBeam() ? "energy/second" : "energy/shot", 0));
			spec.setChargeupTime((float) row.optDouble("chargeup", 0));
			spec.setChargedownTime((float) row.optDouble("chargedown", 0));
			// The defaults of 1 for burst size and -1 for ammo match the field defaults in
			// BaseWeaponSpec, where -1 means no ammo is needed.
			spec.setBurstSize(row.optInt("burst size", 1));
			spec.setBurstDelay((float) row.optDouble("burst delay", 0));
			spec.setMaxAmmo(row.optInt("ammo", -1));
			spec.setAmmoPerSecond((float) row.optDouble("ammo/sec", 0));
			spec.setReloadSize((float) row.optDouble("reload size", 0));
			spec.setTurnRate((float) row.optDouble("turn rate", 0));
			spec.setProjectileSpeed((float) row.optDouble("proj speed", 0));
			spec.setMinSpread((float) row.optDouble("min spread", 0));
			spec.setMaxSpread((float) row.optDouble("max spread", 0));
			spec.setSpreadPerShot((float) row.optDouble("spread/shot", 0));
			spec.setSpreadDecayPerSecond((float) row.optDouble("spread decay/sec", 0));
			// Hints are added to the spec's set, not replaced, so reading the csv again keeps
			// hints already there.
			spec.getAIHints().addAll(FieldSerializer.readEnumSet(row.optString("hints"), AIHints.class));
			// Only beams read a burst duration.
			if (spec instanceof BeamWeaponSpec) {
				((BeamWeaponSpec) spec).setBurstDuration((float) row.optDouble("burst duration", 0));
			}
		}
	}
	
	
	public static void registerWeaponSpec(String id, BaseWeaponSpec spec) {
		SpecStore.addSpec(BaseWeaponSpec.class, id, spec);
	}
	public static void registerProjectileSpec(String id, BaseProjectileSpec spec) {
		SpecStore.addSpec(BaseProjectileSpec.class, id, spec);
	}
	/** Whether a weapon has the id. */
	public static boolean hasSpec(String id) {
		return SpecStore.hasSpec(BaseWeaponSpec.class, id);
	}
	/** The projectile spec with the id, or null. */
	public static Object getSpec(String id) {
		return SpecStore.getSpec(BaseProjectileSpec.class, id);
	}
	/** The weapon with the id, else the projectile with the id, else null. */
	@SuppressWarnings("unchecked")
	public static <T> T getWeaponSpec(String id) {
		// Falls back to the projectile store when no weapon has the id, so the result may be a
		// projectile spec and must fit the caller's type.
		Object spec = SpecStore.getSpec(BaseWeaponSpec.class, id);
		if (spec == null) spec = getSpec(id);
		return (T) spec;
	}
	public static List<String> getWeaponSpecIds() {
		return SpecStore.getAllIds(BaseWeaponSpec.class);
	}
}
