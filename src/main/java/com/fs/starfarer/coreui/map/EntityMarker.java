/*
 * Picks the sprite, colour and label once in the constructor; each frame the icon is sized from
 * the entity's radius and the map scale, and the same size sets the gap the label keeps from it.
 */
package com.fs.starfarer.coreui.map;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

/**
 * The system map's marker for an entity that has no marker of its own (a star, a planet, a jump
 * point, a custom entity, a fleet): an icon of the entity's size on the map, at least MIN_SIZE
 * pixels across, in the planet's map colour or the owner's colour, with its name beside it.
 */
public class EntityMarker extends MapEntity {

	public static final float MIN_SIZE = 6f;

	private TextRenderer label;
	/**
	 * The default text colour, kept when the entity is neither a planet nor has a faction the map
	 * shows.
	 */
	private Color color = UIColors.TEXT;

	public EntityMarker(SystemMapPanel mapPanel, SectorEntityToken entity) {
		super(mapPanel, entity);
		icon = StarfarerSettings.getSprite("backgrounds", "star0");
		// A planet's own icon colour wins over any faction colour.
		if (entity instanceof CampaignPlanet) {
			color = ((CampaignPlanet) entity).getSpec().getIconColor();
		} else if (isFactionVisible(entity)) {
			color = entity.getFaction().getBaseUIColor();
		}
		// An entity with no name gets an empty label rather than a null one.
		label = new TextRenderer(entity.getName() == null ? "" : entity.getName(), "graphics/fonts/orbitron20aabold.fnt");
		label.setColor(color);
	}

	private float getSize(float scale) {
		// The diameter in world units times pixels per unit, never below MIN_SIZE; e.g. radius 200
		// at scale 0.0375 gives 15 pixels, while radius 50 gives 3.75, which becomes 6.
		return Math.max(MIN_SIZE, entity.getRadius() * 2f * scale);
	}

	@Override
	public void render(float scale, float alphaMult) {
		float size = getSize(scale);
		icon.setColor(color);
		icon.setSize(size, size);
		// The fader's brightness multiplies into the alpha, so the marker fades in after it is
		// made.
		icon.setAlphaMult(alphaMult * fader.getBrightness());
		icon.renderAtCenter(getScreenX(scale), getScreenY(scale));
	}

	/**
	 * The name, when the map filter shows names, at the size of a station's label.
	 */
	@Override
	public void renderLabel(float scale, float alphaMult) {
		if (!mapPanel.getFilterData().names) return;
		label.setAlpha(alphaMult * fader.getBrightness());
		// The font size follows the zoom: 20 when the scale equals BASE_SCALE (zoom level 1), 10
		// at zoom level 2; the icon size is passed so the label clears the icon.
		drawLabel(label, getScreenX(scale), getScreenY(scale), 20f * scale / SystemMapPanel.BASE_SCALE, getSize(scale));
	}

	/**
	 * Every marker but the player's own fleet's can be pointed at and clicked.
	 */
	@Override
	public boolean isInteractive() {
		return !entity.isPlayerFleet();
	}

	@Override
	public float getIconScale() {
		// The icon's pixel size, which getMarkerAt uses as the size of the click box.
		return getSize(mapPanel.getScale());
	}
}
