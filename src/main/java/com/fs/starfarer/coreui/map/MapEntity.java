/*
 * Holds what every map marker shares: the map panel for coordinates and label placement, the
 * entity, an icon sprite, a fader that begins its fade-in in the constructor, and the marker's
 * entry in the label layout. SystemMapPanel calls advance from its own advance step, and render
 * and renderLabel from its render, drawing all icons before any label. Subclasses supply render
 * and may override the remaining hooks.
 */
package com.fs.starfarer.coreui.map;

import com.fs.graphics.Sprite;
import com.fs.graphics.text.TextRenderer;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/**
 * A marker on the system map for one entity: its icon at the entity's place scaled by the zoom,
 * and its label beside the icon, on the side the map's label layout picks.
 */
public abstract class MapEntity {

	protected SystemMapPanel mapPanel;
	protected SectorEntityToken entity;
	/**
	 * Set by subclasses; renderRadar uses it and needs it set.
	 */
	protected Sprite icon;
	/**
	 * Its brightness multiplies into the icon's and label's alpha, and the constructor starts it
	 * fading in.
	 */
	protected Fader fader = new Fader(0f, 0.5f, 0.5f);

	/**
	 * This marker's handle in the label layout: SystemMapPanel.addMarker registers it, and
	 * drawLabel asks the layout which side it was given.
	 */
	private MapLabelLayout.MarkerPositioned positioned = new MapLabelLayout.MarkerPositioned(this);

	public MapEntity(SystemMapPanel mapPanel, SectorEntityToken entity) {
		this.mapPanel = mapPanel;
		this.entity = entity;
		fader.fadeIn();
	}

	public SectorEntityToken getEntity() {
		return entity;
	}

	public MapLabelLayout.Positioned getPositioned() {
		return positioned;
	}

	public Fader getFadeState() {
		return fader;
	}

	public void advance(float amount) {
		fader.advance(amount);
	}

	public float getScreenX(float zoom) {
		// The conversion goes through the map panel's centre and scale, so the marker follows
		// zooming and dragging.
		return mapPanel.toScreenX(entity.getLocation().x, zoom);
	}

	public float getScreenY(float zoom) {
		return mapPanel.toScreenY(entity.getLocation().y, zoom);
	}

	/**
	 * Draws the marker at its place on the map at the given zoom and alpha.
	 */
	public abstract void render(float zoom, float alphaMult);

	/**
	 * Draws the marker's label, if it has one.
	 */
	public void renderLabel(float zoom, float alphaMult) {
	}

	/**
	 * The icon as a radar blip: additive, with a faint double behind it.
	 */
	public void renderRadar(float x, float y, float alphaMult) {
		// The sprite's blend, alpha and size are changed in place, so each change is undone
		// afterwards: a double-size halo at half alpha, then the normal size at full alpha, then
		// normal blending again.
		icon.setAdditiveBlend();
		icon.setAlphaMult(alphaMult * 0.5f);
		icon.setSize(icon.getWidth() * 2f, icon.getHeight() * 2f);
		icon.renderAtCenter(x, y);
		icon.setSize(icon.getWidth() / 2f, icon.getHeight() / 2f);
		icon.setAlphaMult(alphaMult);
		icon.renderAtCenter(x, y);
		icon.setNormalBlend();
	}

	/**
	 * Draws the label beside an icon of the given size at (x, y), scaled for the font size, on the
	 * side the label layout gives this marker.
	 */
	public void drawLabel(TextRenderer label, float x, float y, float fontSize, float iconSize) {
		// Labels are made at size 20, so e.g. a fontSize of 10 gives scale 0.5 and halves the
		// label's width and height.
		float scale = fontSize / 20f;
		label.setScale(scale);
		float w = label.getWidth(), h = label.getHeight();
		// The label keeps 4 pixels clear of the icon's edge, e.g. 7.5 + 4 = 11.5 from the centre
		// of a 15-pixel icon.
		float gap = iconSize / 2f + 4f;
		Alignment alignment = mapPanel.getLabelLayout().getAlignment(positioned);
		// By default the label is centred on the point; this stays for any alignment other than
		// the four sides.
		float left = x - w / 2f, top = y + h / 2f;
		switch (alignment) {
		// With TMID the label's bottom edge sits gap above the point and its top a further h above
		// that.
		case TMID: top = y + gap + h; break;
		case BMID: top = y - gap; break;
		case LMID: left = x - gap - w; break;
		case RMID: left = x + gap; break;
		default: break;
		}
		// Positions are cut to whole pixels before drawing.
		label.render((int) left, (int) top);
	}

	/**
	 * An entity's faction is shown on the map when it has one that is not neutral.
	 */
	public boolean isFactionVisible(SectorEntityToken entity) {
		FactionAPI faction = entity.getFaction();
		// An entity with no faction counts as not shown.
		return faction != null && !faction.isNeutralFaction();
	}

	public boolean isExcludedFromStarscape() {
		return false;
	}

	public boolean isInteractive() {
		return false;
	}

	public float getIconScale() {
		return 1f;
	}

	public boolean isOrbiting() {
		return false;
	}

	public boolean isCircleVisible() {
		return true;
	}

	public void addTooltip(TooltipMakerAPI tooltip, boolean magnet) {
		// By default the tooltip is only the entity's name.
		tooltip.addPara(entity.getName(), 0f);
	}
}
