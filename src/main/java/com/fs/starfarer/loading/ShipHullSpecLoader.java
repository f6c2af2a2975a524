/*
 * Loads hulls in two steps that share the hullFiles map. loadHulls registers a bare HullSpec per
 * file and keeps that file's JSON by hull id. applyTo later reads the JSON back to fill in the
 * sprite, bounds, shield, weapon slots and engine slots, so it only works for a hull that
 * loadHulls has read. Missing required keys and unknown enum names throw, and so does an engine
 * style that SpecStore lacks.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.combat.collision.BoundsShape;
import com.fs.starfarer.loading.specs.EngineSlot2;
import com.fs.starfarer.loading.specs.EngineSlot2.EngineStyle;
import com.fs.starfarer.loading.specs.EngineSlot2.EngineStyleSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.NamedPosition;
import com.fs.starfarer.loading.specs.ShieldSpec;
import com.fs.starfarer.loading.specs.ShipSpriteSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.loading.specs.WeaponSlot.MountType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/**
 * Reads the hull files, data/hulls/*.ship. loadHulls puts a HullSpec with its id and size in
 * HullSpecStore for each; applyTo later gives a hull its geometry. Points are relative to the
 * hull's centre, x forward.
 */
public class ShipHullSpecLoader {
	
	/**
	 * Raw hull JSON by hull id; a later file with the same id replaces the earlier entry.
	 */
	private static Map<String, JSONObject> hullFiles = new HashMap<String, JSONObject>();
	
	public static void loadHulls() throws IOException, JSONException {
		for (String path : LoadingUtils.listResourcesOverridable("data/hulls", "ship")) {
			JSONObject json = LoadingUtils.loadMergedJson(path);
			HullSpec spec = new HullSpec(json.getString("hullId"));
			// HullSize.valueOf throws IllegalArgumentException for a size name that is not one of
			// its constants.
			spec.setHullSize(HullSize.valueOf(json.getString("hullSize")));
			hullFiles.put(spec.getHullId(), json);
			HullSpecStore.addSpec(spec);
		}
	}
	
	/**
	 * {spriteName, width, height, center:[x,y] (pixels from the sprite's bottom left),
	 * collisionRadius, style (data/config/hull_styles.json, COMMON if none), bounds:[x0,y0,x1,y1,...] (outline corners), shieldCenter, shieldRadius, viewOffset, weaponSlots:[{id, type, size, mount,
	 * locations:[x,y,...], angle, arc}], engineSlots:[{location, angle, length, width, style}]}
	 */
	public static void applyTo(HullSpec spec) throws JSONException {
		// Null for a hull that loadHulls never read, which makes the first getString below throw
		// NullPointerException.
		JSONObject json = hullFiles.get(spec.getHullId());
		
		ShipSpriteSpec sprite = new ShipSpriteSpec();
		sprite.setSprite(json.getString("spriteName"));
		sprite.setSize((float) json.getDouble("width"), (float) json.getDouble("height"));
		Vector2f center = FieldSerializer.getVector2f(json, "center");
		sprite.setCenter(center.x, center.y);
		sprite.setCollisionRadius((float) json.getDouble("collisionRadius"));
		JSONArray bounds = json.optJSONArray("bounds");
		if (bounds != null) {
			BoundsShape shape = new BoundsShape();
			// Only whole pairs are read: an odd count drops the last value, so 7 numbers give 3
			// points.
			for (int i = 0; i < bounds.length() / 2; i++) {
				shape.addPoint((float) bounds.getDouble(i * 2), (float) bounds.getDouble(i * 2 + 1));
			}
			sprite.setBounds(shape);
		}
		spec.setSpriteSpec(sprite);
		spec.setMaxViewOffset((float) json.optDouble("viewOffset", 0));
		spec.setHullStyleId(json.optString("style", "COMMON"));
		
		// An existing ShieldSpec is reused, so only the centre and radius set below change.
		ShieldSpec shield = spec.getShieldSpec();
		if (shield == null) {
			shield = new ShieldSpec();
			spec.setShieldSpec(shield);
		}
		if (json.has("shieldCenter")) {
			Vector2f c = FieldSerializer.getVector2f(json, "shieldCenter");
			shield.setCenter(c.x, c.y);
		}
		// Without shieldRadius, the shield matches the collision radius set above.
		shield.setRadius((float) json.optDouble("shieldRadius", sprite.getCollisionRadius()));
		
		JSONArray slots = json.optJSONArray("weaponSlots");
		for (int i = 0; slots != null && i < slots.length(); i++) {
			JSONObject s = slots.getJSONObject(i);
			String id = s.getString("id");
			// The type, size and mount names must match their enum constants exactly, or valueOf
			// throws.
			WeaponSlot slot = new WeaponSlot(id, WeaponType.valueOf(s.getString("type")),
					WeaponSize.valueOf(s.getString("size")), MountType.valueOf(s.getString("mount")), new Vector2f(),
					new NamedPosition(id, FieldSerializer.getVector2fAt(s, "locations", 0)),
					(float) s.getDouble("angle"), (float) s.getDouble("arc"));
			// The first location is the slot's own position; six numbers, for example, make three
			// points: the slot at the first and launch points id_1 and id_2 at the others.
			int points = s.getJSONArray("locations").length() / 2;
			for (int k = 1; k < points; k++) {
				slot.addLaunchPoint(new NamedPosition(id + "_" + k, FieldSerializer.getVector2fAt(s, "locations", k)));
			}
			spec.addWeaponSlot(slot);
		}
		
		JSONArray engines = json.optJSONArray("engineSlots");
		for (int i = 0; engines != null && i < engines.length(); i++) {
			JSONObject e = engines.getJSONObject(i);
			// Engines are named engine0, engine1 and so on by array index, and the JSON width and
			// length are passed in that order.
			EngineSlot2 slot = new EngineSlot2(new NamedPosition("engine" + i, FieldSerializer.getVector2f(e, "location")),
					EngineStyle.CUSTOM, (float) e.getDouble("width"), (float) e.getDouble("length"), (float) e.getDouble("angle"));
			String style = e.getString("style");
			// The check runs before the slot is added, so on failure the engines before it stay on
			// the hull.
			if (!SpecStore.hasSpec(EngineStyleSpec.class, style)) {
				throw new RuntimeException("Engine style [" + style + "] of hull [" + spec.getHullId() + "] not found");
			}
			slot.setStyleSpec(SpecStore.getSpec(EngineStyleSpec.class, style));
			spec.addEngineSlot(slot);
		}
	}
}
