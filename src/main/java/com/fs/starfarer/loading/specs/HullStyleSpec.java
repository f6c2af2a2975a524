/*
 * Reads one style's colours in the constructor; only color is required, and the others fall back
 * when absent.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.loading.FieldSerializer;

import java.awt.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The colours a family of hulls shares (data/config/hull_styles.json): the hull's tint, the
 * jitter of its warp, and its shield's two colours.
 */
public class HullStyleSpec {
	private Color color;
	private Color jitterColor;
	private Color primaryColor;
	private Color secondaryColor;
	
	public HullStyleSpec(JSONObject json) throws JSONException {
		color = FieldSerializer.getColor(json, "color");
		// Jitter and shield primary fall back to the hull colour and the shield secondary to
		// white; for example, a style giving only color uses it for three of the four.
		jitterColor = FieldSerializer.optColor(json, "jitterColor", color);
		primaryColor = FieldSerializer.optColor(json, "shieldPrimaryColor", color);
		secondaryColor = FieldSerializer.optColor(json, "shieldSecondaryColor", Color.white);
	}
	
	public Color getColor() {
		return color;
	}
	public Color getJitterColor() {
		return jitterColor;
	}
	public Color getPrimaryColor() {
		return primaryColor;
	}
	public Color getSecondaryColor() {
		return secondaryColor;
	}
}
