/*
 * Holds an engine slot as parsed, with its look kept apart. setStyle records which kind of style
 * was named, while setStyleSpec or loadInlineStyleSpec supplies the EngineStyleSpec that is
 * actually used. getLocation then builds the EngineSlot a hull keeps, so the style spec must be in
 * place before that call.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.loading.specs.EngineSlot.BlendMode;

import java.awt.Color;

import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/**
 * An engine slot as read from a .ship or .proj file. A style named in the data that is not an
 * EngineStyle is CUSTOM and takes its look from an EngineStyleSpec.
 */
public class EngineSlot2 {
	
	public static enum EngineStyle {
		CUSTOM
	}
	
	/** The look of an engine flame, from data/config/engine_styles.json or an inline "styleSpec". */
	public static class EngineStyleSpec {
		private Color color;
		private Color contrailColor;
		private Vector2f offset;
		private BlendMode blendMode;
		private boolean excluded;
		private boolean systemActivated;
		
		public EngineStyleSpec(String id, JSONObject json) throws JSONException {
			color = FieldSerializer.getColor(json, "engineColor");
			// Without contrailColor the trail takes the engine colour, and without glowOffset the
			// offset is zero. The mode defaults to NORMAL and both flags default to false.
			contrailColor = FieldSerializer.optColor(json, "contrailColor", color);
			offset = json.has("glowOffset") ? FieldSerializer.getVector2f(json, "glowOffset") : new Vector2f();
			blendMode = FieldSerializer.getEnum(json, "mode", BlendMode.class, BlendMode.NORMAL);
			excluded = json.optBoolean("omitFromCampaign", false);
			systemActivated = json.optBoolean("systemActivated", false);
		}
		
		public Color getColor() {
			return color;
		}
		public Color getContrailColor() {
			return contrailColor;
		}
		public Vector2f getOffsetCopy() {
			// A copy, so callers can move it without changing the style that every slot sharing it
			// sees.
			return new Vector2f(offset);
		}
		public BlendMode getBlendMode() {
			return blendMode;
		}
		public boolean isExcluded() {
			return excluded;
		}
		public boolean isSystemActivated() {
			return systemActivated;
		}
	}
	
	private NamedPosition position;
	private EngineStyle style;
	/**
	 * Null until setStyleSpec or loadInlineStyleSpec runs; the EngineStyle above plays no part in
	 * getLocation.
	 */
	private EngineStyleSpec styleSpec;
	private float width, length, angle;
	
	public EngineSlot2(NamedPosition position, EngineStyle style, float width, float length, float angle) {
		this.position = position;
		this.style = style;
		this.width = width;
		this.length = length;
		this.angle = angle;
	}
	
	public EngineStyle getStyle() {
		return style;
	}
	public void setStyle(EngineStyle style) {
		this.style = style;
	}
	public void setStyleSpec(EngineStyleSpec styleSpec) {
		this.styleSpec = styleSpec;
	}
	public void loadInlineStyleSpec(JSONObject json, String name) throws JSONException {
		// Replaces any style spec set before; the name only reaches the EngineStyleSpec
		// constructor.
		styleSpec = new EngineStyleSpec(name, json);
	}
	
	/** The engine this slot puts on a hull. */
	public EngineSlot getLocation() {
		// Builds a new EngineSlot on each call from the current style spec, so a later
		// setStyleSpec does not reach slots already built.
		return new EngineSlot(position.getPosition(), angle, length, width, styleSpec);
	}
}
