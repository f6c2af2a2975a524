/*
 * A non-clickable map entity that keeps itself on another entity's position. Each advance adds the
 * elapsed amount to a running total, and the entity expires once that total reaches the maximum or
 * the followed entity is no longer alive. Its overlay draws a fixed-size bar in screen coordinates
 * whose filled width is the fraction done, over a half-transparent black background.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignProgressIndicatorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;

/**
 * A progress bar shown over an entity on the map (say, a salvage in progress): it fills as the
 * amount done nears the maximum and goes away when full or when the entity is gone.
 */
public class CampaignProgressIndicator extends BaseCampaignEntity implements CampaignProgressIndicatorAPI, DoNotObfuscate {

	public static final float WIDTH = 60f;
	public static final float HEIGHT = 6f;

	private SectorEntityToken attached;
	private float max;
	/**
	 * Counts the amounts passed to advance, so max is measured in the same units as that elapsed
	 * amount rather than in work done.
	 */
	private float progress = 0f;

	public CampaignProgressIndicator(String name, SectorEntityToken attached, float max) {
		super(null);
		setName(name);
		this.attached = attached;
		this.max = max;
		addTag("non_clickable");
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		// Copied every frame so the bar tracks a moving or orbiting entity.
		getLocation().set(attached.getLocation());
		progress += amount;
		// Either condition expires the indicator; with a max of zero or less it expires on the
		// first advance, since progress already meets it.
		if (progress >= max || !attached.isAlive()) setExpired(true);
	}

	@Override
	public boolean isRenderCircleIndicator() {
		return false;
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.noneOf(CampaignEngineLayers.class);
	}

	/**
	 * Drawn in screen coordinates below the attached entity.
	 */
	public void renderOverlay(float alphaMult) {
		CombatViewport viewport = CampaignEngine.getInstance().getViewport();
		float x = viewport.convertWorldXtoScreenX(getLocation().x) - WIDTH / 2f;
		// The bar sits below the entity's edge by its radius in world units, then another 20
		// pixels lower on screen.
		float y = viewport.convertWorldYtoScreenY(getLocation().y - attached.getRadius()) - 20f;
		// Clamped to 1, and shown as full when max is not positive, so no division by zero
		// happens; progress 3 of max 6 gives 0.5, a 30-pixel white fill on the 60-pixel bar.
		float fraction = max <= 0 ? 1f : Math.min(1f, progress / max);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f(0f, 0f, 0f, 0.5f * alphaMult);
		GL11.glRectf(x, y, x + WIDTH, y + HEIGHT);
		Color c = Color.white;
		GL11.glColor4f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, alphaMult);
		GL11.glRectf(x, y, x + WIDTH * fraction, y + HEIGHT);
	}
}
