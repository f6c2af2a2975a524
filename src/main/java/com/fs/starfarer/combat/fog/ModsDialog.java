/*
 * Draws an objective's pulsing glow and its name in its owner's colour, at screen positions a war
 * room marker supplies. advance must run every frame for the pulse to move. The owner is read on
 * every render, so a capture recolours glow and label together.
 */
package com.fs.starfarer.combat.fog;

import com.fs.graphics.Sprite;
import com.fs.graphics.text.TextRenderer;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.prototype.Utils;

/**
 * The war room's glow and name for one objective, in the colour of its owner; the glow pulses.
 */
public class ModsDialog {

	private BattleObjective objective;
	private Sprite glow = new Sprite("graphics/fx/objective_glow.png");
	private TextRenderer label;
	private Fader pulse = new Fader(0.5f, 1f, 1f, true, true);

	public ModsDialog(BattleObjective objective) {
		this.objective = objective;
		label = new TextRenderer(objective.getDisplayName(), "graphics/fonts/victor14.fnt");
		label.setCentered(true);
		// The pulse is started here, so it runs from the first advance.
		pulse.fadeIn();
	}

	public void advance(float amount) {
		pulse.advance(amount);
	}

	public void renderGlow(float x, float y, float scale, float alphaMult) {
		glow.setColor(Utils.getColorForOwner(objective.getOwner()));
		glow.setSize(glow.getTexture().getWidth() * scale, glow.getTexture().getHeight() * scale);
		glow.setAdditiveBlend();
		// Alpha swings between half and full of alphaMult as the pulse brightness goes from 0 to
		// 1.
		glow.setAlphaMult(alphaMult * (0.5f + 0.5f * pulse.getBrightness()));
		glow.renderAtCenter(x, y);
		// Normal blending is restored so that later draws are not additive.
		glow.setNormalBlend();
	}

	/**
	 * The name goes below the icon, size being the icon's radius.
	 */
	public void renderLabel(float x, float y, float size, float alphaMult) {
		label.setColor(Utils.getColorForOwner(objective.getOwner()));
		label.setAlphaMult(alphaMult);
		// With y 100, an icon radius of 20 and a label 14 high, the label is drawn at y 66.
		label.render(x, y - size - label.getHeight());
	}
}
