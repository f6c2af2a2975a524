/*
 * Draws a link between two star markers as a textured bar from one marker's center to the other's,
 * in a fixed color. While highlighted, a wider additive bar is drawn on top, with its width and
 * opacity set by the brightness of the pulse fader. advance must be called each frame so that the
 * brightness has changed by the time render reads it.
 */
package com.fs.starfarer.campaign.ui.map;

import com.fs.graphics.util.Fader;
import com.fs.starfarer.renderers.ShapeRenderer;

import java.awt.Color;

public class StarLink {
	boolean pulsing = false;
	Fader pulse = new Fader(0f, 0.25f, 0.25f);
	
	StarMarker from, to;
	private Color color;
	
	public StarLink(StarMarker from, StarMarker to, Color color) {
		this.from = from;
		this.to = to;
		this.color = color;
	}
	
	public void highlight() {
		pulsing = true;
		// Turns bounce on for both arguments and then calls forceOut on the fader; unhighlight
		// only turns bounce off.
		pulse.setBounce(true, true);
		pulse.forceOut();
	}
	
	public void unhighlight() {
		pulse.setBounce(false, true);
		pulsing = false;
	}
	
	public boolean isHighlighted() {
		return pulsing;
	}

	public void advance(float amount) {
		pulse.advance(amount);
	}
	
	public void render(float alpha) {
		float x1 = from.getCenterX();
		float y1 = from.getCenterY();
		float x2 = to.getCenterX();
		float y2 = to.getCenterY();
		
		from.getStar().getSpec().getIconColor();
		to.getStar().getSpec().getIconColor();
		
		ShapeRenderer.drawTexturedBar(x1, y1, x2, y2, 3f, 3f, color, color, alpha * 1f, false);
		// pulsing highlight drawn as a wider additive bar on top
		float bright = pulse.getBrightness();
		if (bright > 0) {
			// The width grows by twice the brightness: at brightness 0.5 the bar is 4 units wide
			// instead of 3, drawn at half the alpha.
			ShapeRenderer.drawTexturedBar(x1, y1, x2, y2, 
					3f + 2 * bright,
					3f + 2 * bright, color, color, alpha * bright, true);
		}
	}
}
