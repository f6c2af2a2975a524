/*
 * Passes every argument unchanged to ShapeRenderer.drawArc under the name drawLine, adding no
 * behaviour of its own.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;

import java.awt.Color;

/**
 * The sensor range indicator's name for ShapeRenderer.drawArc.
 */
public class ArcRenderer {

	public static void drawLine(Texture texture, float x, float y, float startAngle, float endAngle,
			float targetArcLength, float radius, float thickness, Color color,
			int bright1Alpha, int bright2Alpha, float alphaMult, boolean additive) {
		ShapeRenderer.drawArc(texture, x, y, startAngle, endAngle, targetArcLength, radius, thickness, color,
				bright1Alpha, bright2Alpha, alphaMult, additive);
	}
}
