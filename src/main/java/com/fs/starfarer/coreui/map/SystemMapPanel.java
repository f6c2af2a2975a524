/*
 * Builds markers once from the location's entities and registers each with the label layout; each
 * frame it advances their faders, then draws the course line, the icons and the labels clipped to
 * the panel, with the hover tooltip drawn last. Input goes first to the ZoomTracker, and its zoom
 * and centre are written back into the campaign's UI data, so a map opened later starts in the
 * same place. Events the tracker consumes are skipped for clicks and hovering. All screen
 * positions come from ZoomTracker through toScreenX and toScreenY, at a scale of BASE_SCALE over
 * the zoom level.
 */
package com.fs.starfarer.coreui.map;

import com.fs.graphics.util.ScissorUtil;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignOrbitalStation;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.CampaignUIPersistentData;
import com.fs.starfarer.campaign.CustomCampaignEntity;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.renderers.ShapeRenderer;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.util.MouseDragTracker;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * The map of one star system: a marker for each of its stations, stars, planets, jump points,
 * custom entities and fleets, with labels the label layout places, a tooltip for the marker under
 * the mouse, and the course laid in as a line from the player's fleet to its target. Its zoom and
 * position are the campaign's UI data: the mouse wheel zooms, dragging with the right button moves
 * the map, and a left click on a marker in the player's own location lays in a course to it.
 */
public class SystemMapPanel extends ChildContainerPanel {

	/** Radar mode draws stations as radar circles. */
	public static boolean RADAR_CIRCLES = true;

	/** The size of a label, in world units, that the label layout keeps clear. */
	public static final float LABEL_WIDTH = 1000f, LABEL_HEIGHT = 400f;
	/** Screen pixels per world unit at zoom level 1; zoom level z shows BASE_SCALE / z. */
	public static final float BASE_SCALE = 0.0375f;
	/**
	 * Zoom levels are clamped to 0.25..4, so the scale runs from 0.15 down to 0.009375 pixels per
	 * unit; each wheel step multiplies or divides the level by 1.25.
	 */
	public static final float MIN_ZOOM = 0.25f, MAX_ZOOM = 4f, ZOOM_STEP = 1.25f;

	/**
	 * A map's zoom level and centre: zoom level 1 draws a station icon 20 pixels across, 2 draws it
	 * 10. The mouse wheel zooms, dragging with the right button moves the centre. A map opens where
	 * it was left when that is given, else on the fleet's point when that is given.
	 */
	public static class ZoomTracker {
		private float zoomLevel;
		/**
		 * Stays at the world origin when neither point is given.
		 */
		private Vector2f center = new Vector2f();
		private MouseDragTracker drag = new MouseDragTracker();
		/**
		 * True from a right-button press inside the panel until the next right-button release,
		 * even one outside it.
		 */
		private boolean dragging = false;

		public ZoomTracker(float zoomLevel, Vector2f left, Vector2f fleet) {
			this.zoomLevel = zoomLevel;
			if (left != null) {
				// The values are copied into center, so moving the centre later does not change
				// the given vector.
				center.set(left);
			} else if (fleet != null) {
				center.set(fleet);
			}
		}

		public float getZoomLevel() {
			return zoomLevel;
		}

		public void setZoomLevel(float zoomLevel) {
			// Out-of-range levels are clamped, e.g. 5 becomes 4 and 0.1 becomes 0.25.
			this.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		}

		public Vector2f getCenter() {
			return center;
		}

		public float getScale() {
			// A higher zoom level means a smaller scale: level 2 gives 0.01875.
			return BASE_SCALE / zoomLevel;
		}

		/**
		 * The screen point of a world point: the centre is at the panel's centre.
		 */
		public float toScreenX(Position p, float worldX, float scale) {
			// E.g. with centre x 1000 and scale 0.0375, world x 1400 lands 15 pixels right of the
			// panel's centre.
			return p.getCenterX() + (worldX - center.x) * scale;
		}

		public float toScreenY(Position p, float worldY, float scale) {
			return p.getCenterY() + (worldY - center.y) * scale;
		}

		/**
		 * Zooms on the wheel and starts, moves and ends a right-button drag within the panel's
		 * place; returns whether the event moved the centre.
		 */
		public boolean processInput(InputEventImpl event, Position p) {
			// Checked before the bounds test, so a release outside the panel still ends the drag.
			if (event.isRMBUpEvent()) dragging = false;
			if (!p.containsEvent(event)) return false;
			if (event.isMouseScrollEvent()) {
				// Positive wheel values zoom in by dividing the level and others zoom out; e.g.
				// level 1 goes to 0.8 or 1.25.
				setZoomLevel(zoomLevel * (event.getEventValue() > 0 ? 1f / ZOOM_STEP : ZOOM_STEP));
				event.consume();
			} else if (event.isRMBDownEvent()) {
				dragging = true;
				// Resetting and updating start the tracker at the current mouse position, so the
				// first move measures only the distance since the press.
				drag.reset();
				drag.update();
				event.consume();
			} else if (event.isMouseMoveEvent() && dragging) {
				drag.update();
				// Pixels over scale gives world units, and subtracting them makes the map move
				// with the mouse; at scale 0.0375 a 30-pixel drag moves the centre by 800 units.
				center.x -= drag.getDeltaX() / getScale();
				center.y -= drag.getDeltaY() / getScale();
				// Move events are not consumed, so the hover check below still sees them.
				return true;
			}
			return false;
		}
	}

	private LocationAPI location;
	/**
	 * Kept in the order the entities are listed; that order decides drawing order and which
	 * overlapping marker a click finds first.
	 */
	private List<MapEntity> markers = new ArrayList<MapEntity>();
	private MapLabelLayout labelLayout;
	private ZoomTracker zoomTracker;
	private boolean radarMode = false, starscapeMode = false;
	private MapEntity hovered = null;
	/**
	 * Rebuilt only when the marker under the mouse changes, and null while no marker is under it.
	 */
	private StandardTooltipV2 tooltip = null;

	/**
	 * The map opens where it was left in this location, else on the player's fleet when it is
	 * there, else on the system's centre.
	 */
	public SystemMapPanel(LocationAPI location, float width, float height) {
		super(width, height);
		this.location = location;
		CampaignUIPersistentData data = CampaignEngine.getInstance().getUIData();
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		// Saved coordinates count only when they are flagged valid and were saved in this same
		// location; the fleet's point counts only when the fleet is here.
		zoomTracker = new ZoomTracker(data.getCampaignMapZoom(),
				data.isCampaignMapCoordinatesValid() && data.getCampaignMapLocation() == location ? data.getCampaignMapCoordinates() : null,
				player != null && player.getContainingLocation() == location ? player.getLocation() : null);
		labelLayout = new MapLabelLayout(LABEL_WIDTH, LABEL_HEIGHT);
		// Stations get their own marker type, the other listed kinds share EntityMarker, and any
		// other entity gets no marker.
		for (SectorEntityToken entity : location.getAllEntities()) {
			if (entity instanceof CampaignOrbitalStation) {
				addMarker(new OrbitalStationMarker(this, (CampaignOrbitalStation) entity));
			} else if (entity instanceof CampaignPlanet || entity instanceof JumpPoint || entity instanceof CustomCampaignEntity
					|| entity instanceof CampaignFleet) {
				addMarker(new EntityMarker(this, entity));
			}
		}
	}

	public void addMarker(MapEntity marker) {
		markers.add(marker);
		// Both lists grow together, so every marker added here is drawn and has its label placed.
		labelLayout.getLabels().add(marker.getPositioned());
	}

	public MapLabelLayout getLabelLayout() {
		return labelLayout;
	}

	/**
	 * The map filter's choices, kept with the campaign's UI data.
	 */
	public MapFilter.MapFilterData getFilterData() {
		// Read from the campaign's UI data on every call, so a change made elsewhere shows on the
		// next frame.
		return CampaignEngine.getInstance().getUIData().getMapFilterData();
	}

	public ZoomTracker getZoomTracker() {
		return zoomTracker;
	}

	/**
	 * Screen pixels per world unit at the current zoom level.
	 */
	public float getScale() {
		return zoomTracker.getScale();
	}

	public boolean isRadarMode() {
		return radarMode;
	}

	public boolean isStarscapeMode() {
		return starscapeMode;
	}

	public float toScreenX(float worldX, float scale) {
		return zoomTracker.toScreenX(getPosition(), worldX, scale);
	}

	public float toScreenY(float worldY, float scale) {
		return zoomTracker.toScreenY(getPosition(), worldY, scale);
	}

	/**
	 * The interactive marker whose icon is under the point, or null.
	 */
	public MapEntity getMarkerAt(float x, float y) {
		float scale = getScale();
		for (MapEntity marker : markers) {
			if (!marker.isInteractive()) continue;
			// The hit box is a square the size of the icon, at least 10 pixels across; e.g. a
			// 6-pixel icon is hit within 5 pixels of its centre on each axis, and where icons
			// overlap the first marker in the list wins.
			float r = Math.max(marker.getIconScale(), 10f) / 2f;
			if (Math.abs(marker.getScreenX(scale) - x) <= r && Math.abs(marker.getScreenY(scale) - y) <= r) return marker;
		}
		return null;
	}

	/**
	 * The player's fleet heads for the entity, as a click on it in the campaign sends it.
	 */
	public static void layInCourse(SectorEntityToken target) {
		CampaignEngine engine = CampaignEngine.getInstance();
		// Sets the movement destination to the target's point, makes the target the fleet's
		// interaction target and records it as the course target that CourseWidget and the map's
		// line read.
		engine.getCampaignUI().setMovementDestination(target.getLocation().x, target.getLocation().y);
		engine.getPlayerFleet().setInteractionTarget(target);
		engine.getUIData().setCourseTarget(target);
	}

	@Override
	protected void processInputImpl(EventList events) {
		CampaignUIPersistentData data = CampaignEngine.getInstance().getUIData();
		for (InputEventImpl event : events) {
			// Events already consumed, by children or by earlier handlers, are skipped.
			if (event.isConsumed()) continue;
			if (zoomTracker.processInput(event, getPosition())) {
				// Only a drag saves the centre, and it also records this location as the one it
				// was saved in.
				data.getCampaignMapCoordinates().set(zoomTracker.getCenter());
				data.setCampaignMapCoordinatesValid(true);
				data.setCampaignMapLocation(location);
			}
			// The zoom is saved after every event, whether it changed or not.
			data.setCampaignMapZoom(zoomTracker.getZoomLevel());
			// A wheel turn or right press consumed by the tracker goes no further.
			if (event.isConsumed() || !getPosition().containsEvent(event)) continue;
			if (event.isLMBDownEvent()) {
				MapEntity marker = getMarkerAt(event.getX(), event.getY());
				CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
				// A click on a marker lays in a course only when the player's fleet is in this
				// same location, but the click is consumed either way.
				if (marker != null && player.getContainingLocation() == location) {
					layInCourse(marker.getEntity());
				}
				event.consume();
			} else if (event.isMouseMoveEvent()) {
				MapEntity marker = getMarkerAt(event.getX(), event.getY());
				// The tooltip is rebuilt only when the hovered marker changes, so it stays where
				// it first appeared while the mouse moves over the same marker.
				if (marker != hovered) {
					hovered = marker;
					tooltip = null;
					if (marker != null) {
						tooltip = new StandardTooltipV2(300f);
						marker.addTooltip(tooltip, false);
						// The tooltip is placed 15 pixels right of and 15 above or below the
						// pointer.
						tooltip.getPosition().setLocation(event.getX() + 15f, event.getY() + 15f);
					}
				}
			}
		}
		// Children get the events after the map has handled them.
		super.processInputImpl(events);
	}

	@Override
	protected void advanceImpl(float amount) {
		for (MapEntity marker : markers) {
			// The markers' faders advance before the children do.
			marker.advance(amount);
		}
		super.advanceImpl(amount);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Position p = getPosition();
		// Clipping keeps markers and labels that lie outside the panel from being drawn past its
		// edges.
		ScissorUtil.beginClip((int) p.getX(), (int) p.getY(), (int) p.getWidth(), (int) p.getHeight());
		float scale = getScale();
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		SectorEntityToken target = CampaignEngine.getInstance().getUIData().getCourseTarget();
		// The line needs both its ends, the fleet and the target, in this location.
		if (target != null && player != null && target.getContainingLocation() == location && player.getContainingLocation() == location) {
			ShapeRenderer.drawTexturedBar(toScreenX(player.getLocation().x, scale), toScreenY(player.getLocation().y, scale),
					toScreenX(target.getLocation().x, scale), toScreenY(target.getLocation().y, scale), 2f, 2f,
					Color.green, Color.green, alphaMult * 0.5f, false);
		}
		for (MapEntity marker : markers) {
			marker.render(scale, alphaMult);
		}
		// All icons are drawn first and then all labels, so no icon covers a label.
		for (MapEntity marker : markers) {
			marker.renderLabel(scale, alphaMult);
		}
		// The clip ends before the children and the tooltip are drawn, so the tooltip can reach
		// past the map's edge.
		ScissorUtil.endClip();
		super.renderImpl(alphaMult);
		if (tooltip != null) tooltip.render(alphaMult);
	}
}
