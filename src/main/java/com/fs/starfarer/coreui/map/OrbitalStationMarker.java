/*
 * Map marker for an orbital station. It draws a station icon tinted with the faction colour, or
 * radar rendering in radar mode. It also draws a name label in the faction's UI colour, shown only
 * for the primary entity of a non-neutral market, and a tooltip that gives full market details for
 * stations with a real market. The constructor chooses the icon and builds the label once. The
 * render methods recompute sizes from their first argument on every frame.
 */
package com.fs.starfarer.coreui.map;

import com.fs.graphics.Sprite;
import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.campaign.CampaignOrbitalStation;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

public class OrbitalStationMarker extends MapEntity {
	private CampaignOrbitalStation station;
	private TextRenderer		   label;

	public OrbitalStationMarker(SystemMapPanel mapPanel, CampaignOrbitalStation station) {
		super(mapPanel, station);

		this.station = station;

		// In radar mode with RADAR_CIRCLES set, the radar circle sprite replaces the station icon.
		// The mode is read only here.
		icon = StarfarerSettings.getSprite("systemMap", "icon_station");

		if (mapPanel.isRadarMode() && SystemMapPanel.RADAR_CIRCLES) {
			icon = StarfarerSettings.getSprite("systemMap", "radar_circle");
		}

		// The label text is taken once, so a later change to the station's name is not shown.
		label = new TextRenderer(station.getName(), "graphics/fonts/orbitron20aabold.fnt");
		label.setColor(UIColors.TEXT);

		// Stations without a faction keep the default text colour.
		if (station.getFaction() != null) {
			label.setColor(station.getFaction().getBaseUIColor());
		}

		label.setVisible(true);
	}

	@Override
	public boolean isExcludedFromStarscape() {
		return !mapPanel.isStarscapeMode();
	}

	@Override
	public void render(float offsetX, float offsetY) {
		// offsetY times the fader brightness gives the alpha. offsetX goes to both getScreenX and
		// getScreenY and scales the sizes.
		float alphaMult = offsetY * fader.getBrightness();
		float x = getScreenX(offsetX);
		float y = getScreenY(offsetX);
		float orbitRadius = entity.getRadius() * offsetX * 5f;
		// Equals offsetX × 533.3. For example, offsetX 0.01 gives about 5.3 pixels, and below
		// offsetX 0.00375 the size drops under 2, so nothing is drawn.
		float actualSize = 20f / (1f / offsetX * 0.0375f);

		if (actualSize < 2f) {
			return;
		}

		// The icon tint is read from the faction spec on each frame.
		icon.setColor(station.getFaction().getSpec().getColor());
		icon.setSize(actualSize, actualSize);

		if (mapPanel.isRadarMode()) {
			renderRadar(x, y, alphaMult);
		} else {
			icon.setAlphaMult(alphaMult);
			icon.renderAtCenter((int) x, (int) y);
		}
	}

	@Override
	public void renderLabel(float offsetX, float offsetY) {
		// The base label rendering runs before any of the early returns below.
		super.renderLabel(offsetX, offsetY);
		float orbitRadius = entity.getRadius() * offsetX * 5f;
		// Here actualSize is 0.0375 / offsetX and the font size is 20 divided by it. For example,
		// offsetX 0.02 gives 1.875 and a font size of about 10.7.
		float actualSize = 0.0375f * (1f / offsetX);
		float _fontSize = 20f / actualSize;

		if (mapPanel.isRadarMode()) {
			return;
		}

		if (!mapPanel.getFilterData().names) {
			return;
		}

		boolean factionVisible = isFactionVisible(station);
		// Visible when the factions filter is on and the faction is visible, or when the marker is
		// fading in or fully bright. The single | evaluates both sides.
		boolean visible = (mapPanel.getFilterData().factions && factionVisible) | (getFadeState().isFadingIn() || getFadeState().getBrightness() >= 1f);

		// Skipped when the factions filter is on, the faction is not visible and the fade state
		// does not force visibility.
		if (!factionVisible && mapPanel.getFilterData().factions && !visible) {
			return;
		}

		if (!mapPanel.getFilterData().names && !visible) {
			return;
		}

		if (mapPanel.isRadarMode()) {
			return;
		}

		// only stations that are the primary entity of a non-neutral market get a label
		if ((station.getMarket() == null) || (station.getMarket().getPrimaryEntity() != station) || (station.getFaction() == null) ||
				station.getFaction().isNeutralFaction()) {
			return;
		}

		float x = getScreenX(offsetX);
		float y = getScreenY(offsetX);

		// The label alpha uses offsetY directly, without the fade brightness applied to the icon.
		label.setAlpha(offsetY);
		drawLabel(label, x, y, _fontSize, actualSize);
	}

	@Override
	public boolean isInteractive() {
		return true;
	}

	public Sprite getIcon() {
		return icon;
	}

	@Override
	public float getIconScale() {
		// The scale falls as the zoom level rises: 20 at zoom 1, 10 at zoom 2.
		return 20f / mapPanel.getZoomTracker().getZoomLevel();
	}

	@Override
	public boolean isOrbiting() {
		return true;
	}

	@Override
	public boolean isCircleVisible() {
		return false;
	}

	@Override
	public void addTooltip(TooltipMakerAPI tooltip, boolean magnet) {
		// A station with no market, a condition-only market or a market owned by the neutral
		// faction gets only its name, in the faction UI colour. Any other station gets the full
		// market tooltip.
		if ((entity.getMarket() == null) || entity.getMarket().isPlanetConditionMarketOnly() ||
				entity.getMarket().getFaction().isNeutralFaction()) {

			float pad = 3f;
			Color color = entity.getFaction().getBaseUIColor();

			tooltip.addPara(entity.getName(), color, 0f);
		} else {
			MarketTooltipMaker.addMarketTooltip(this.entity, entity.getMarket(), tooltip, magnet);
		}
	}
}
