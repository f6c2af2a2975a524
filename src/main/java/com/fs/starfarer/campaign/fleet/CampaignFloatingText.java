/*
 * Ties one text renderer to an entity: advance grows the elapsed time and, past half the duration,
 * starts the fader out, while renderInScreenCoords places the text over the entity's top edge in
 * screen space, raised by elapsed time. isDone needs both the full duration and a finished fade.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.text.TextRenderer;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

/**
 * A line of text that rises from an entity on the map and fades out over its duration. Text
 * marked show-when-contact is seen as soon as the entity is a sensor contact.
 */
public class CampaignFloatingText implements DoNotObfuscate {

	public static final float RISE_PER_SECOND = 20f;

	private SectorEntityToken entity;
	private boolean showWhenContact;
	private float duration;
	private float elapsed = 0f;
	private Fader fader;
	private transient TextRenderer renderer;

	public CampaignFloatingText(SectorEntityToken entity, String text, Color color, float duration, boolean showWhenContact) {
		this.entity = entity;
		this.duration = duration;
		this.showWhenContact = showWhenContact;
		fader = new Fader(1f, 0.5f, Math.max(0.1f, duration * 0.5f));
		renderer = new TextRenderer(text, "graphics/fonts/insignia15LTaa.fnt");
		renderer.setColor(color);
		renderer.setCentered(true);
	}

	public boolean isShowWhenContact() {
		return showWhenContact;
	}

	public void advance(float amount) {
		elapsed += amount;
		// Example: with duration 4 the fade-out starts after 2 seconds.
		if (elapsed > duration * 0.5f) fader.fadeOut();
		fader.advance(amount);
	}

	public boolean isDone() {
		// Both are required, since the fade may end before or after the duration runs out.
		return elapsed >= duration && fader.isFadedOut();
	}

	public void renderInScreenCoords(float alphaMult) {
		CombatViewport viewport = CampaignEngine.getInstance().getViewport();
		float x = viewport.convertWorldXtoScreenX(entity.getLocation().x);
		// Example: 2 seconds in, the text sits 40 screen units above the point over the entity's
		// edge.
		float y = viewport.convertWorldYtoScreenY(entity.getLocation().y + entity.getRadius()) + elapsed * RISE_PER_SECOND;
		renderer.setAlphaMult(alphaMult * fader.getBrightness());
		renderer.render(x, y);
	}
}
