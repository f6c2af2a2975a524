/*
 * Holds a list of destinations, plus a visual size, a tint and an open or closed state driven by a
 * Fader. open starts a countdown that advance runs down; once it expires and the point is not
 * forced open, the fader fades out. forceOpen and forceClose set the fader directly and bypass the
 * countdown. render draws the sprite additively, turned by a facing that advance keeps increasing,
 * with alpha going from a faint base when closed to full when open.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A wormhole between locations. It leads to one or more destinations; a fleet jumping through it
 * comes out near one of them. In-system points rest closed and open while a fleet uses them; the
 * location forces hyperspace points open. The visual is a swirl tinted by where the point leads.
 */
public class JumpPoint extends BaseCampaignEntity implements JumpPointAPI, DoNotObfuscate {

	public static final float DEFAULT_RADIUS = 50f;
	/**
	 * Seconds after the last call to open before advance begins fading the point out.
	 */
	public static final float STAYS_OPEN_SECONDS = 3f;

	private List<JumpDestination> destinations = new ArrayList<JumpDestination>();
	private float radius = DEFAULT_RADIUS;
	private PlanetAPI relatedPlanet;
	private boolean autoCreateEntranceFromHyperspace = true;
	private boolean forcedOpen = false;
	/**
	 * Saved tint; the set*Visual methods overwrite it, and the starfield tint is the default.
	 */
	private Color visualColor = new Color(150, 200, 255);
	/**
	 * Transient; readResolve recreates the fader and the sprite after loading.
	 */
	private transient Fader openFader;
	private transient float openFor = 0f;
	private transient Sprite sprite;

	public JumpPoint(String id, String name) {
		super(id);
		// Builds the transient fader and sprite the same way loading does, before anything else
		// uses them.
		readResolve();
		setName(name);
		setFaction("neutral");
		addTag("jump_point");
	}

	@Override
	protected Object readResolve() {
		super.readResolve();
		// Guards against a loaded point that has no destinations list.
		if (destinations == null) destinations = new ArrayList<JumpDestination>();
		// The fader starts out closed, unless the point was saved as forced open, in which case it
		// starts at full brightness.
		openFader = new Fader(forcedOpen ? 1f : 0f, 0.5f, 1f);
		sprite = StarfarerSettings.getSprite("campaignEntities", "jump_point");
		return this;
	}

	public void addDestination(JumpDestination destination) {
		destinations.add(destination);
	}

	public List<JumpDestination> getDestinations() {
		return destinations;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public PlanetAPI getRelatedPlanet() {
		return relatedPlanet;
	}

	public boolean isAutoCreateEntranceFromHyperspace() {
		return autoCreateEntranceFromHyperspace;
	}

	/**
	 * A point leading to a star or planet takes its light colour, is sized after it (a quarter of
	 * its radius, within 50 to 150) and counts it as its related planet.
	 */
	public void setStandardWormholeToStarOrPlanetVisual(SectorEntityToken entity) {
		if (entity instanceof PlanetAPI) relatedPlanet = (PlanetAPI) entity;
		// Example: a planet of radius 300 gives 75; radius 100 gives 25, which is raised to 50;
		// radius 800 gives 200, which is capped at 150.
		radius = Math.max(DEFAULT_RADIUS, Math.min(150f, entity.getRadius() * 0.25f));
		// Falls back to white when the entity has no light colour.
		visualColor = entity.getLightColor() != null ? entity.getLightColor() : Color.white;
	}

	public void setStandardWormholeToStarfieldVisual() {
		visualColor = new Color(150, 200, 255);
	}

	public void setStandardWormholeToHyperspaceVisual() {
		visualColor = new Color(200, 100, 255);
	}

	/**
	 * Opens the point for a jump; it closes again a few seconds after the last call.
	 */
	public void open() {
		openFader.fadeIn();
		// Each call resets the countdown instead of adding to it, so the point stays open three
		// seconds past the most recent call.
		openFor = STAYS_OPEN_SECONDS;
	}

	public void forceOpen() {
		forcedOpen = true;
		openFader.forceIn();
	}

	public void forceClose() {
		forcedOpen = false;
		openFor = 0f;
		openFader.forceOut();
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		if (!forcedOpen) {
			openFor -= amount;
			// fadeOut is only requested while the fader is not already fully out.
			if (openFor <= 0f && !openFader.isFadedOut()) openFader.fadeOut();
		}
		openFader.advance(amount);
		// The swirl turns 10 degrees per second, whether the point is open or closed.
		facing += amount * 10f;
	}

	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return EnumSet.of(CampaignEngineLayers.STATIONS);
	}

	/**
	 * A closed point shows as a faint swirl, an open one at full brightness.
	 */
	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Culls points that lie outside the view by more than a margin of twice the radius.
		if (!viewport.isNearViewport(getLocation(), radius * 2f)) return;
		// Closed gives 0.35 of the viewport alpha and fully open gives 1.0; a fader at half
		// brightness gives 0.675.
		float alpha = viewport.getAlphaMult() * (0.35f + 0.65f * openFader.getBrightness());
		sprite.setColor(visualColor);
		sprite.setSize(radius * 2f, radius * 2f);
		sprite.setAngle(facing);
		sprite.setAdditiveBlend();
		sprite.setAlphaMult(alpha);
		sprite.renderAtCenter(getLocation().x, getLocation().y);
	}
}
