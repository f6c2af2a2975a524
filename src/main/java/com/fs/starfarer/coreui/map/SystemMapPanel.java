package com.fs.starfarer.coreui.map;

import com.fs.graphics.util.ScissorUtil;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignOrbitalStation;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one star system: a marker for each of its stations, drawn around the map's centre
 * at a zoom the mouse wheel changes, with labels the label layout places and a tooltip for the
 * marker under the mouse.
 */
public class SystemMapPanel extends ChildContainerPanel {

	/** Radar mode draws stations as radar circles. */
	public static boolean RADAR_CIRCLES = true;

	/** The size of a label, in world units, that the label layout keeps clear. */
	public static final float LABEL_WIDTH = 1000f, LABEL_HEIGHT = 400f;
	public static final float MIN_ZOOM = 0.01f, MAX_ZOOM = 0.2f, ZOOM_STEP = 1.25f;

	/**
	 * The map's zoom: screen pixels per world unit.
	 */
	public static class ZoomTracker {
		private float zoomLevel;

		public ZoomTracker(float zoomLevel) {
			this.zoomLevel = zoomLevel;
		}

		public float getZoomLevel() {
			return zoomLevel;
		}

		public void setZoomLevel(float zoomLevel) {
			this.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		}
	}

	private List<MapEntity> markers = new ArrayList<MapEntity>();
	private MapLabelLayout labelLayout;
	private ZoomTracker zoomTracker = new ZoomTracker(0.0375f);
	private boolean radarMode = false, starscapeMode = false;
	private MapEntity hovered = null;
	private StandardTooltipV2 tooltip = null;

	public SystemMapPanel(LocationAPI location, float width, float height) {
		super(width, height);
		labelLayout = new MapLabelLayout(LABEL_WIDTH, LABEL_HEIGHT);
		for (SectorEntityToken entity : location.getAllEntities()) {
			if (entity instanceof CampaignOrbitalStation) {
				addMarker(new OrbitalStationMarker(this, (CampaignOrbitalStation) entity));
			}
		}
	}

	public void addMarker(MapEntity marker) {
		markers.add(marker);
		labelLayout.getLabels().add(marker.getPositioned());
	}

	public MapLabelLayout getLabelLayout() {
		return labelLayout;
	}

	/**
	 * The map filter's choices, kept with the campaign's UI data.
	 */
	public MapFilter.MapFilterData getFilterData() {
		return CampaignEngine.getInstance().getUIData().getMapFilterData();
	}

	public ZoomTracker getZoomTracker() {
		return zoomTracker;
	}

	public boolean isRadarMode() {
		return radarMode;
	}

	public boolean isStarscapeMode() {
		return starscapeMode;
	}

	/**
	 * The screen x of a world x: the system's centre (the origin) is at the panel's centre.
	 */
	public float toScreenX(float worldX, float zoom) {
		return getPosition().getCenterX() + worldX * zoom;
	}

	public float toScreenY(float worldY, float zoom) {
		return getPosition().getCenterY() + worldY * zoom;
	}

	/**
	 * The interactive marker whose icon is under the point, or null.
	 */
	public MapEntity getMarkerAt(float x, float y) {
		float zoom = zoomTracker.getZoomLevel();
		for (MapEntity marker : markers) {
			if (!marker.isInteractive()) continue;
			float r = Math.max(marker.getIconScale(), 20f * zoom / 0.0375f) / 2f;
			if (Math.abs(marker.getScreenX(zoom) - x) <= r && Math.abs(marker.getScreenY(zoom) - y) <= r) return marker;
		}
		return null;
	}

	@Override
	protected void processInputImpl(EventList events) {
		for (InputEventImpl event : events) {
			if (event.isConsumed() || !getPosition().containsEvent(event)) continue;
			if (event.isMouseScrollEvent()) {
				float mult = event.getEventValue() > 0 ? ZOOM_STEP : 1f / ZOOM_STEP;
				zoomTracker.setZoomLevel(zoomTracker.getZoomLevel() * mult);
				event.consume();
			} else if (event.isMouseMoveEvent()) {
				MapEntity marker = getMarkerAt(event.getX(), event.getY());
				if (marker != hovered) {
					hovered = marker;
					tooltip = null;
					if (marker != null) {
						tooltip = new StandardTooltipV2(300f);
						marker.addTooltip(tooltip, false);
						tooltip.getPosition().setLocation(event.getX() + 15f, event.getY() + 15f);
					}
				}
			}
		}
		super.processInputImpl(events);
	}

	@Override
	protected void advanceImpl(float amount) {
		for (MapEntity marker : markers) {
			marker.advance(amount);
		}
		super.advanceImpl(amount);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Position p = getPosition();
		ScissorUtil.beginClip((int) p.getX(), (int) p.getY(), (int) p.getWidth(), (int) p.getHeight());
		float zoom = zoomTracker.getZoomLevel();
		for (MapEntity marker : markers) {
			marker.render(zoom, alphaMult);
		}
		for (MapEntity marker : markers) {
			marker.renderLabel(zoom, alphaMult);
		}
		ScissorUtil.endClip();
		super.renderImpl(alphaMult);
		if (tooltip != null) tooltip.render(alphaMult);
	}
}
