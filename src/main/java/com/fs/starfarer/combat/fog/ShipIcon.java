/*
 * Icon for one ship or one fighter wing. For a wing, everything is read from the wing's current
 * leader, so the icon follows whichever fighter leads. render skips ships hidden by the player's
 * fog unless they are the player's own. It rebuilds its ShipMarker only when the drawn size
 * changes, and brightens it while highlighted or selected. getRingOffsets gives unit-circle
 * layouts for a wing's fighters.
 */
package com.fs.starfarer.combat.fog;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.marker.ShipMarker;

import org.lwjgl.util.vector.Vector2f;

/**
 * The war room's icon for a ship, or for a fighter wing shown at its leader.
 */
public class ShipIcon extends BaseCombatIcon {

	/**
	 * Floor in pixels, so that small ships stay visible and clickable when the map is zoomed out.
	 */
	private static final float MIN_SIZE = 8f;

	private Ship ship;
	private FighterWing wing;
	private ShipMarker marker;
	private float markerSize;

	public ShipIcon(Ship ship) {
		this.ship = ship;
		show();
	}

	public ShipIcon(FighterWing wing) {
		this.wing = wing;
		show();
	}

	/**
	 * The ship, or the wing's leader.
	 */
	public Object getEntity() {
		// Read anew on each call, so a change of leader moves the icon.
		if (wing != null) return wing.getLeader();
		return ship;
	}

	private Ship getShip() {
		return (Ship) getEntity();
	}

	public Vector2f getLocation() {
		return getShip().getLocation();
	}

	public int getOwner() {
		return getShip().getOwner();
	}

	public float getSize(float zoom) {
		// A radius of 50 at zoom 0.05 gives 2.5, which is raised to 8.
		return Math.max(MIN_SIZE, getShip().getCollisionRadius() * zoom);
	}

	/**
	 * The player's own ships are never hidden from the player.
	 */
	public boolean isAlwaysVisible() {
		return getOwner() == CombatEngine.getInstance().getPlayerId();
	}

	public int getColorKey() {
		return getOwner();
	}

	public void render(float zoom, float alphaMult) {
		if (!isAlwaysVisible() && !CombatEngine.getInstance().getPlayerPOVFog().isVisible(getLocation())) return;
		// The marker's size is the diameter, twice the hit radius.
		float size = getSize(zoom) * 2f;
		// The marker is rebuilt only on the first draw or when zoom changes the size.
		if (marker == null || markerSize != size) {
			CombatFleetManager manager = CombatEngine.getInstance().getFleetManager(getShip().getOriginalOwner());
			CombatFleetManager.FleetUnit unit = manager == null ? null : manager.getDeployedFleetMember(getShip());
			// a carrier's own wing is no fleet member: its marker is drawn from its leader
			if (unit == null && wing != null) unit = new CombatFleetManager.FleetUnit(null, wing);
			// With no unit, nothing is drawn and the marker stays unbuilt, so the lookup repeats
			// on the next frame.
			if (unit == null) return;
			marker = new ShipMarker(unit, size, CombatEngine.getInstance().getPlayerId());
			markerSize = size;
		}
		// While the icon is highlighted or selected, resetColor is applied; otherwise
		// restoreColor.
		if (getHighlightFader().getBrightness() > 0 || isSelected()) {
			marker.resetColor();
		} else {
			marker.restoreColor();
		}
		marker.place(getLocation().x * zoom, getLocation().y * zoom, getShip().getFacing());
	}

	/**
	 * Where the fighters of a wing sit around its icon, as x,y pairs in units of the ring spacing:
	 * entry n holds the places of n fighters, evenly around a circle (one fighter at the middle).
	 */
	public static float[][] getRingOffsets(FighterWingSpec spec) {
		// n starts at 0, so offsets[0] is empty. Each ring starts at 90 degrees: for n = 4 the
		// places are (0,1), (-1,0), (0,-1), (1,0), up to rounding.
		int max = spec.getNumFighters();
		float[][] offsets = new float[max + 1][];
		for (int n = 0; n <= max; n++) {
			offsets[n] = new float[n * 2];
			// A single fighter keeps the zeros of the new array, which is the ring's middle.
			if (n == 1) continue;
			for (int i = 0; i < n; i++) {
				double angle = Math.toRadians(90 + 360.0 * i / n);
				offsets[n][i * 2] = (float) Math.cos(angle);
				offsets[n][i * 2 + 1] = (float) Math.sin(angle);
			}
		}
		return offsets;
	}
}
