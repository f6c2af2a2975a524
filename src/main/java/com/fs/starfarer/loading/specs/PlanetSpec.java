/*
 * Loads one planet type from JSON, with a default for every optional key, and supports storing an
 * edited copy compactly. To do so, clone a type's spec and change its fields; createDiff then
 * records only the fields that differ from the spec SpecStore holds for that type. updateFromDiff
 * writes those values back by field name, so applying a diff to a fresh clone of the same type
 * rebuilds the edited spec. Both methods use reflection over the declared fields, so any field
 * added to the class takes part in diffs without further code.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.loading.SpecStore;

import java.awt.Color;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A planet or star type from data/config/planets.json: its name, textures and map icon. A planet
 * whose spec was edited saves only a diff against its type's spec.
 */
public class PlanetSpec implements Cloneable {
	
	/** The fields of a spec that differ from its type's spec, by field name. */
	public static class PlanetSpecDiff implements Serializable {
		/**
		 * Holds each differing field's value from the edited spec. A field that was set to null
		 * while the base has a value is stored as a null entry.
		 */
		public Map<String, Object> data = new HashMap<String, Object>();
	}
	
	private String type;
	private String name;
	private String texture;
	private String iconTexture;
	private Color iconColor;
	private String descriptionId;
	private boolean pulsar;
	private boolean star;
	private boolean gasGiant;
	private String cloudTexture;
	
	public PlanetSpec(String type, JSONObject json) throws JSONException {
		this.type = type;
		name = json.getString("name");
		texture = json.getString("texture");
		// With no iconTexture the map icon reuses the surface texture. In the same way,
		// descriptionId falls back to the type id.
		iconTexture = json.optString("iconTexture", texture);
		iconColor = FieldSerializer.optColor(json, "iconColor", Color.white);
		descriptionId = json.optString("descriptionId", type);
		pulsar = json.optBoolean("pulsar", false);
		star = json.optBoolean("star", false);
		gasGiant = json.optBoolean("gasGiant", false);
		// The null default leaves cloudTexture null when the key is absent.
		cloudTexture = json.optString("cloudTexture", null);
	}
	
	@Override
	public PlanetSpec clone() {
		try {
			// A shallow copy: the copy shares the Color and String objects with the original until
			// a field is reassigned.
			return (PlanetSpec) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Includes static fields as well, which is why createDiff filters them out.
	 */
	private static Field[] fields() {
		return PlanetSpec.class.getDeclaredFields();
	}
	
	public static PlanetSpecDiff createDiff(String type, PlanetSpec spec) throws IllegalAccessException {
		// The baseline to compare against is the stored spec for type, not spec's own type field.
		PlanetSpec base = SpecStore.getSpec(PlanetSpec.class, type);
		PlanetSpecDiff diff = new PlanetSpecDiff();
		for (Field f : fields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			Object value = f.get(spec);
			// A field differs when exactly one side is null or equals says so. Booleans come back
			// boxed from Field.get, so they compare by value. Example: base texture "a" and edited
			// "b" give data {texture: "b"}; an unchanged spec gives an empty map.
			if (value == null ? f.get(base) != null : !value.equals(f.get(base))) diff.data.put(f.getName(), value);
		}
		return diff;
	}
	
	public static void updateFromDiff(PlanetSpec spec, PlanetSpecDiff diff) throws Exception {
		for (Map.Entry<String, Object> e : diff.data.entrySet()) {
			// Each key must name a declared field, or NoSuchFieldException is thrown after
			// whatever entries came earlier in HashMap order were already applied.
			PlanetSpec.class.getDeclaredField(e.getKey()).set(spec, e.getValue());
		}
	}
	
	public String getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getTexture() {
		return texture;
	}
	public String getIconTexture() {
		return iconTexture;
	}
	public Color getIconColor() {
		return iconColor;
	}
	public String getDescriptionId() {
		return descriptionId;
	}
	public boolean isPulsar() {
		return pulsar;
	}
	public boolean isStar() {
		return star;
	}
	public boolean isGasGiant() {
		return gasGiant;
	}
	/** The cloud layer drawn over the surface, or null. */
	public String getCloudTexture() {
		return cloudTexture;
	}
}
