/*
 * advance finds the entity closest to the mouse in world coordinates and times how long it stays
 * under the pointer; render draws that entity's name once the time reaches DELAY. The two methods
 * share hovered, hoverTime and the stored mouse position, so render always shows the state left by
 * the last advance.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;

/**
 * The campaign map's mouse-over tooltip: each frame it finds the entity under the mouse (as a
 * click would pick it) and shows its name beside the pointer after a short delay.
 */
public class TooltipManager extends CampaignTooltipManager {

	public static final float DELAY = 0.25f;

	private float hoverTime = 0f;
	private int mouseX, mouseY;
	private transient TextRenderer text;

	public void advance(float amount, EventList events) {
		CampaignEngine engine = CampaignEngine.getInstance();
		if (engine.getCurrentLocation() == null) return;
		mouseX = InputEventImpl.getMouseX();
		mouseY = InputEventImpl.getMouseY();
		CombatViewport viewport = engine.getViewport();
		CampaignEntity under = engine.findClosest(viewport.convertScreenXToWorldX(mouseX), viewport.convertScreenYToWorldY(mouseY));
		// Moving onto another entity, or onto none, restarts the delay.
		if (under != hovered) hoverTime = 0f;
		hovered = under;
		hoverTime += amount;
	}

	public void render(float alphaMult) {
		// Nothing is drawn when nothing is hovered, before the delay has passed, or when the
		// entity has no name.
		if (hovered == null || hoverTime < DELAY || hovered.getFullName() == null) return;
		// The text renderer is transient and made on first use, so it is rebuilt after loading.
		if (text == null) {
			text = new TextRenderer("", "graphics/fonts/insignia15LTaa.fnt");
			text.setColor(Color.white);
		}
		text.setText(hovered.getFullName());
		text.setAlphaMult(alphaMult);
		// Offset 15 pixels so the text sits beside the pointer instead of under it.
		text.render(mouseX + 15f, mouseY + 15f);
	}
}
