/*
 * Shows one centered text message that stays fully opaque while its fader brightness is above 0.1
 * and then dims linearly to nothing; show sets the text and restarts the fader, advance steps it,
 * and render draws it scaled by the caller's alpha.
 */
package com.fs.starfarer.combat.fog;

import com.fs.graphics.text.TextRenderer;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.ColorPalette;

public class FadingMessage {
	private static final float FADE_SCALE = 10f;
	private static final float FULL_SCALE = 1.0f;

	private TextRenderer text = new TextRenderer("", "graphics/fonts/orbitron20aa.fnt");
	private Fader fader;
	public FadingMessage() {
		super();
		text.setCentered(true);
		text.setColor(ColorPalette.NEUTRAL);
		fader = new Fader(1f, 0f, FADE_SCALE);
	}
	
	public void advance(float deltaTime) {
		fader.advance(deltaTime);
	}

	public void render(float x, float y, float scaleFactor) {
		float brightness = fader.getBrightness();
		if (brightness > 0f) {
			// Brightness 0.05 gives timer 9.5, which falls in the last-second branch with scale
			// 0.5.
			float timer = FADE_SCALE * (1f - brightness);
			float scale;
			if (timer < FADE_SCALE - 1f) {
				scale = FULL_SCALE;
			} else {
				// fade out over the last second
				scale = FADE_SCALE - timer;
				scale /= FULL_SCALE;
			}
			text.setAlphaMult(scaleFactor * scale);
			text.render(x, y);
		}
	}
	
	public void show(String message) {
		text.setText(message);
		fader.fadeIn();
		fader.fadeOut();
	}
}
