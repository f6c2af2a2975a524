/*
 * Draws the sector map from a list of star markers and a parallel list of name labels. advanceImpl
 * positions the markers each frame from the zoom tracker and keeps at most one course link
 * current. processInputImpl feeds mouse events to the tracker and writes the zoom and centre back
 * to the campaign's UI data. renderImpl draws the links, then the markers, then the names, then
 * the player's fleet.
 */
package com.fs.starfarer.campaign.ui.map;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.CampaignUIPersistentData;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.coreui.map.SystemMapPanel;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.graphics.Sprite;
import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * The sector map: a star marker at each system's place in hyperspace, named when the map filter
 * shows names and dim until the player enters the system, around the map's centre at the map's
 * zoom; the player's fleet when it is in hyperspace; and the course laid in, as a pulsing link from
 * the star nearest the fleet to the star nearest its target. Its zoom and position are the
 * campaign's UI data: the mouse wheel zooms, dragging with the right button moves the map.
 */
public class Minimap extends ChildContainerPanel {

	public static final float FLEET_SIZE = 6f;

	/**
	 * Marker size (baseSize plus up to sizeScale for the largest stars) and behaviour.
	 */
	public static class MinimapConfig {
		public float baseSize = 10f;
		public float sizeScale = 10f;
		public boolean tooltipsEnabled = true;
		public boolean interactive = true;
	}

	public static interface MinimapDelegate {
		void onStarClicked(CampaignPlanet star);
	}

	private MinimapConfig config;
	private MinimapDelegate delegate;
	private SystemMapPanel.ZoomTracker zoomTracker;
	private List<StarMarker> markers = new ArrayList<StarMarker>();
	private List<TextRenderer> names = new ArrayList<TextRenderer>();
	private List<StarLink> links = new ArrayList<StarLink>();
	private Sprite fleetIcon = StarfarerSettings.getSprite("backgrounds", "star0");

	/**
	 * The map opens where it was left, else on the player's fleet.
	 */
	public Minimap(MinimapConfig config, float width, float height) {
		super(width, height);
		this.config = config;
		CampaignUIPersistentData data = CampaignEngine.getInstance().getUIData();
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		// The saved centre is used only when it is flagged valid; otherwise null is passed for it,
		// and the player fleet's place in hyperspace, if there is a fleet, goes in as the third
		// argument.
		zoomTracker = new SystemMapPanel.ZoomTracker(data.getHyperMapZoom(), data.isHyperMapCoordinatesValid() ? data.getHyperMapCoordinates() : null,
				player == null ? null : player.getLocationInHyperspace());
	}

	public MinimapConfig getConfig() {
		return config;
	}

	public MinimapDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(MinimapDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * The screen point of a point in hyperspace, at the sector map's zoom: as the system map's at
	 * the same zoom level.
	 */
	public float toScreenX(float x) {
		return zoomTracker.toScreenX(getPosition(), x, zoomTracker.getScale());
	}

	public float toScreenY(float y) {
		return zoomTracker.toScreenY(getPosition(), y, zoomTracker.getScale());
	}

	/**
	 * Adds a marker for each system that has a star, dim while the player has not entered the
	 * system.
	 */
	public void addSystems(List<StarSystemAPI> systems) {
		for (StarSystemAPI system : systems) {
			// A system whose star is not a CampaignPlanet gets neither a marker nor a name.
			if (!(system.getStar() instanceof CampaignPlanet)) continue;
			StarMarker marker = new StarMarker((CampaignPlanet) system.getStar(), this);
			marker.setMakeDim(!((StarSystem) system).isEnteredByPlayer());
			markers.add(marker);
			add(marker);
			TextRenderer name = new TextRenderer(system.getNameWithLowercaseType(), "graphics/fonts/victor14.fnt");
			name.setColor(marker.getColor());
			// Names are kept in step with markers by index; renderImpl pairs names.get(i) with
			// markers.get(i).
			names.add(name);
		}
	}

	/**
	 * Places each marker at its system's place on the map.
	 */
	private void layout() {
		for (StarMarker marker : markers) {
			Vector2f loc = marker.getStar().getContainingLocation().getLocation();
			// The marker is centred on its system's hyperspace location.
			marker.getPosition().setLocation(toScreenX(loc.x) - marker.getSize() / 2f, toScreenY(loc.y) - marker.getSize() / 2f);
		}
	}

	/**
	 * The marker of the star whose system lies nearest the point in hyperspace, or null.
	 */
	public StarMarker getNearestMarker(Vector2f loc) {
		StarMarker nearest = null;
		for (StarMarker marker : markers) {
			Vector2f at = marker.getStar().getContainingLocation().getLocation();
			// A marker replaces the current nearest one only when it is strictly closer, so on a
			// tie the earlier marker stays; an empty list gives null.
			if (nearest == null || Utils.getDistance(at, loc) < Utils.getDistance(nearest.getStar().getContainingLocation().getLocation(), loc)) {
				nearest = marker;
			}
		}
		return nearest;
	}

	public StarLink addLink(StarMarker from, StarMarker to, Color color) {
		StarLink link = new StarLink(from, to, color);
		links.add(link);
		return link;
	}

	/**
	 * The course laid in, as a link between the stars nearest the fleet and its target.
	 */
	private void updateCourseLink() {
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		SectorEntityToken target = CampaignEngine.getInstance().getUIData().getCourseTarget();
		StarMarker from = player == null ? null : getNearestMarker(player.getLocationInHyperspace());
		StarMarker to = target == null ? null : getNearestMarker(target.getLocationInHyperspace());
		// Only the first link is compared; once the fleet's or the target's nearest star changes,
		// every link is dropped.
		if (!links.isEmpty() && (links.get(0).from != from || links.get(0).to != to)) links.clear();
		// No link is made while there is no fleet or no target, or when both are nearest to the
		// same star.
		if (links.isEmpty() && from != null && to != null && from != to) {
			addLink(from, to, Color.green).highlight();
		}
	}

	@Override
	protected void processInputImpl(EventList events) {
		CampaignUIPersistentData data = CampaignEngine.getInstance().getUIData();
		for (InputEventImpl event : events) {
			// Only unconsumed events go to the tracker; when it acts on one, the new centre is
			// saved and marked valid, so the map reopens there.
			if (!event.isConsumed() && zoomTracker.processInput(event, getPosition())) {
				data.getHyperMapCoordinates().set(zoomTracker.getCenter());
				data.setHyperMapCoordinatesValid(true);
			}
			// The zoom is saved after every event, whether the tracker handled it or not.
			data.setHyperMapZoom(zoomTracker.getZoomLevel());
		}
		super.processInputImpl(events);
	}

	@Override
	protected void advanceImpl(float amount) {
		// Markers are repositioned every frame, so they follow each zoom or drag.
		layout();
		updateCourseLink();
		for (StarLink link : links) {
			link.advance(amount);
		}
		super.advanceImpl(amount);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		// Links are drawn first, so the markers cover their ends.
		for (StarLink link : links) {
			link.render(alphaMult);
		}
		super.renderImpl(alphaMult);
		// The names filter is checked on each pass, and no names are drawn while it is off.
		for (int i = 0; i < markers.size() && CampaignEngine.getInstance().getUIData().getMapFilterData().names; i++) {
			StarMarker marker = markers.get(i);
			names.get(i).setAlpha(alphaMult);
			// Each name starts 4 pixels right of its marker, and its y is offset by half its
			// height from the marker's centre.
			names.get(i).render(marker.getCenterX() + marker.getSize() / 2f + 4f, marker.getCenterY() + names.get(i).getHeight() / 2f);
		}
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		// The fleet is drawn only in hyperspace, as a FLEET_SIZE square in its faction's UI
		// colour.
		if (player != null && player.isInHyperspace()) {
			fleetIcon.setColor(player.getFaction().getBaseUIColor());
			fleetIcon.setSize(FLEET_SIZE, FLEET_SIZE);
			fleetIcon.setAlphaMult(alphaMult);
			fleetIcon.renderAtCenter(toScreenX(player.getLocation().x), toScreenY(player.getLocation().y));
		}
	}
}
