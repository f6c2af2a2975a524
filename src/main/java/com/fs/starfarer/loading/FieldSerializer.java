/*
 * Static helpers in two groups. Readers turn spec JSON values into Color, enums, enum sets and
 * Vector2f. A reflective pair, writeFields and readFields, round-trips chosen fields through a
 * JSON string, with colours in the shared four-int form that toColor reads back. readEnum,
 * storeFields and restoreFields are plain aliases.
 */
package com.fs.starfarer.loading;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/**
 * Reads typed values out of spec JSON, and packs named fields of an object into a JSON string
 * and back, for fields that are not saved on their own.
 */
public class FieldSerializer {

	/** A colour from [r, g, b] or [r, g, b, a], each 0 to 255; null when the key is absent. */
	public static Color getColor(JSONObject json, String key) throws JSONException {
		if (!json.has(key)) return null;
		return toColor(json.getJSONArray(key));
	}
	
	public static Color optColor(JSONObject json, String key, Color defaultValue) throws JSONException {
		if (!json.has(key)) return defaultValue;
		return getColor(json, key);
	}
	
	private static Color toColor(JSONArray c) throws JSONException {
		// A three-element array gets alpha 255; Color's constructor throws
		// IllegalArgumentException for a component outside 0 to 255.
		return new Color(c.getInt(0), c.getInt(1), c.getInt(2), c.length() > 3 ? c.getInt(3) : 255);
	}
	
	/** The enum constant named by the value, or the default when the key is absent or empty. */
	public static <T extends Enum<T>> T getEnum(JSONObject json, String key, Class<T> type, T defaultValue) throws JSONException {
		String name = json.optString(key, "");
		if (name.isEmpty()) return defaultValue;
		// Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown name.
		return Enum.valueOf(type, name);
	}
	
	public static <T extends Enum<T>> T readEnum(JSONObject json, String key, Class<T> type, T defaultValue) throws JSONException {
		return getEnum(json, key, type, defaultValue);
	}
	
	/** The constants named in a comma-separated list, e.g. "CARRIER, CIVILIAN". */
	public static <T extends Enum<T>> EnumSet<T> readEnumSet(String list, Class<T> type) {
		EnumSet<T> result = EnumSet.noneOf(type);
		for (String name : list.split(",")) {
			// Names are trimmed and blanks skipped, so "" gives an empty set and "A,,A" gives {A}.
			if (!name.trim().isEmpty()) result.add(Enum.valueOf(type, name.trim()));
		}
		return result;
	}
	
	/** A point from [x, y]. */
	public static Vector2f getVector2f(JSONObject json, String key) throws JSONException {
		return getVector2fAt(json, key, 0);
	}
	
	/** The point at the index in a flat array [x0, y0, x1, y1, ...]. */
	public static Vector2f getVector2fAt(JSONObject json, String key, int index) throws JSONException {
		JSONArray a = json.getJSONArray(key);
		// Point k reads elements 2k and 2k + 1, so index 1 of [0, 0, 5, -3] is (5, -3).
		return new Vector2f((float) a.getDouble(index * 2), (float) a.getDouble(index * 2 + 1));
	}
	
	/** The named fields of the object, declared in the class, as a JSON object string. */
	public static String writeFields(Object object, Class<?> type, String[] fields) {
		try {
			JSONObject json = new JSONObject();
			for (String name : fields) {
				// Fields are looked up on the given class only, not on its superclasses, so type
				// must be the class that declares each name.
				Object value = field(type, name).get(object);
				if (value instanceof Color) {
					Color c = (Color) value;
					// All four components are written, so alpha survives the round trip through
					// toColor.
					value = new JSONArray(new int[] {c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha()});
				}
				// JSONObject.NULL keeps the key present, so readFields sets the field back to null
				// instead of skipping it.
				json.put(name, value == null ? JSONObject.NULL : value);
			}
			return json.toString();
		} catch (Exception e) {
			// Any reflection or JSON error, such as a misspelled field name, becomes an unchecked
			// exception that names the class.
			throw new RuntimeException("Could not store the fields of " + type.getName(), e);
		}
	}
	
	public static String storeFields(Object object, Class<?> type, String[] fields) {
		return writeFields(object, type, fields);
	}
	
	/** Sets the named fields from what writeFields gave; a null string leaves them as they are. */
	public static void readFields(Object object, Class<?> type, String data, String[] fields) {
		if (data == null) return;
		try {
			JSONObject json = new JSONObject(data);
			for (String name : fields) {
				// A name absent from data leaves that field untouched, so fields that were not in
				// the written string keep their current values.
				if (!json.has(name)) continue;
				Field f = field(type, name);
				Class<?> t = f.getType();
				// A null on a primitive field makes set throw, and the catch below wraps that
				// error.
				if (json.isNull(name)) f.set(object, null);
				else if (t == float.class) f.setFloat(object, (float) json.getDouble(name));
				else if (t == int.class) f.setInt(object, json.getInt(name));
				else if (t == boolean.class) f.setBoolean(object, json.getBoolean(name));
				else if (t == Color.class) f.set(object, toColor(json.getJSONArray(name)));
				else f.set(object, json.getString(name));
			}
		} catch (Exception e) {
			throw new RuntimeException("Could not restore the fields of " + type.getName(), e);
		}
	}
	
	public static void restoreFields(Object object, Class<?> type, String data, String[] fields) {
		readFields(object, type, data, fields);
	}
	
	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		// setAccessible lets private fields be read and written.
		f.setAccessible(true);
		return f;
	}
}
