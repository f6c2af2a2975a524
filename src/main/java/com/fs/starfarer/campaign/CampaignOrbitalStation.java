/*
 * Represents an orbital station that belongs to a faction and holds cargo seeded with mothballed
 * ships. It draws a rotated sprite on the stations layer, with a directional shadow whenever it
 * has a light source. Its size derives from one radius, and its sprite comes from a settings
 * lookup by category and key. Both sprites are transient and rebuilt by readResolve, which the
 * constructor calls after faction and size are set. The light source is a saved field of its own,
 * read only by render.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.starfarer.ColorPalette;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.OrbitalStationAPI;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.util.MainPanel;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CampaignOrbitalStation extends BaseCampaignEntity implements DoNotObfuscate, OrbitalStationAPI {

	private transient Sprite shadowMask;

	private transient Sprite sprite;

	private float width;
	private float height;
	private float radius;

	private CampaignEntity lightSource;


	private CargoData cargo = new CargoData(false);


	private final String category;
	private final String key;


	public CampaignOrbitalStation(String name, String fullName, String factionId, CampaignEntity lightSource) {
		// Defaults to the stations category, the default_station key and radius 75.
		this(name, fullName, factionId, "stations", "default_station", 75f, lightSource);
	}

	public CampaignOrbitalStation(String name, String fullName, String factionId, String category, String key, float radius, CampaignEntity lightSource) {
		super(name);
		this.category = category;
		this.key = key;

		setName(fullName);

		this.lightSource = lightSource;


		// A null faction id falls back to neutral, and the replaced id is also the one used to
		// seed the mothballed ships below.
		if (factionId == null) {
			factionId = "neutral";
		}
		setFaction(CampaignEngine.getInstance().getFaction(factionId));

		this.radius = radius;
		// width = radius / √2, so the square sprite's diagonal equals the radius: radius 75 gives
		// about 53.03.
		width = (float) Math.sqrt((radius * radius) / 2f);
		height = width;



		// This call must follow the faction and size setup because readResolve reads both for the
		// indicator colors and sprite sizes.
		readResolve();

		MainPanel.Shape iconShape = MainPanel.Shape.CIRCLE;

		Color selectionColor = ColorPalette.indicatorColor;

		cargo.initMothballedShips(factionId);

		getIndicator().setColors(getFaction().getFactionSpec().getIndicatorColor(),
										  getFaction().getFactionSpec().getIndicatorSelectionColor(),
										  getFaction().getFactionSpec().getIndicatorCircleColor());

		addTag("station");
	}

	public Sprite getSprite() {
		return sprite;
	}

	@Override
	protected Object readResolve() {
		super.readResolve();

		getIndicator().setColors(getFaction().getFactionSpec().getIndicatorColor(),
				 								  getFaction().getFactionSpec().getIndicatorSelectionColor(),
				 								  getFaction().getFactionSpec().getIndicatorCircleColor());

		String spritePath = StarfarerSettings.getSpriteName(category, key);
		sprite = new Sprite(spritePath);
		sprite.setSize(width, height);

		shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
		// The shadow mask is 1.5 times the sprite side, about 79.5 for radius 75.
		shadowMask.setSize(height * 1.5f, height * 1.5f);

		return this;
	}

	@Override
	public CargoData getCargo() {
		return cargo;
	}


	@Override
	public String getFullName() {
		return getName();
	}


	@Override
	public void advance(float amount) {
		super.advance(amount);
	}




	/**
	 * Both the selection size and getRadius return the stored radius, not the smaller sprite side.
	 */
	public float getSelectionSize() {
		return radius;
	}

	@Override
	public float getRadius() {
		return getSelectionSize();
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// The station is culled using the larger sprite side plus 100.
		if (!viewport.isNearViewport(getLocation(), Math.max(width, height) + 100f)) return;

		if (layer == CampaignEngineLayers.STATIONS) {
			float alphaMult = viewport.getAlphaMult();

			// The sprite is drawn turned 90 degrees less than the facing.
			sprite.setAngle(getFacing() - 90f);

			Vector2f location = getLocation();

			sprite.setNormalBlend();
			sprite.setAlphaMult(alphaMult);
			sprite.renderAtCenter(location.x, location.y);

			// Unlike the asteroid, there is no ambient-tag check, no dimmed recolor and no sensor
			// fade here, so any non-null light source casts the shadow.
			if (lightSource != null) {
				// build the shadow in the alpha channel, then darken the color by destination alpha
				float shadowSize = shadowMask.getWidth() * 1.41f;
				float shadowRadius = shadowSize;
				// Writes go to alpha only. With radius 75 the covering rect is about 112 units,
				// plus one unit of margin on each side.
				GL11.glColorMask(false, false, false, true);
				GL11.glPushMatrix();
				GL11.glTranslatef(location.x, location.y, 0);
				RectDraw.drawRect(0 - shadowSize / 2f - 1f, 0 - shadowRadius / 2f - 1f, shadowSize + 2f, shadowRadius + 2f, RectDraw.DEFAULT_FLAGS, 0f);
				GL11.glPopMatrix();

				// Replacing destination alpha with the sprite's alpha limits the shadow to the
				// station's silhouette before the mask multiplies it.
				sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
				sprite.renderAtCenter(location.x, location.y);

				float angle = Utils.getAngleBetween(getLocation(), lightSource.getLocation());

				shadowMask.setAlphaMult(alphaMult);
				shadowMask.setAngle(angle);
				shadowMask.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
				shadowMask.renderAtCenter(location.x, location.y);

				// Color writes return here, and alpha writes stay off after the method returns.
				GL11.glColorMask(true, true, true, false);
				shadowMask.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
				shadowMask.renderAtCenter(location.x, location.y);
			}
		}
	}

	/**
	 * Unlike the asteroid's, this set is not transient, so it is saved with the station.
	 */
	private EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.STATIONS);
	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}



	public FleetData getAvailableShips() {
		return cargo.getMothballedShips();
	}


	@Override
	public boolean isInHyperspace() {
		// A station not yet placed in a location counts as outside hyperspace.
		if (getContainingLocation() == null) return false;
		return getContainingLocation().isHyperspaceMode();
	}


	public boolean isStar() {
		return false;
	}
}
