/*
 * A full-screen panel that holds one map at a time: a SystemMapPanel or a Minimap. setMap swaps in
 * the map and its title. The Minimap calls back through onStarClicked to lay in a course or to
 * switch to a system map. processInputImpl lets the map handle input first and then acts on Escape
 * and Tab. Dismissing removes the panel from its parent and then tells the listener.
 */
package com.fs.starfarer.campaign.ui.map;

import com.fs.starfarer.HudColors;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.coreui.map.SystemMapPanel;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;

import org.lwjgl.input.Keyboard;

/**
 * The campaign's map, opened on Tab over the paused campaign: the map of the star system the
 * player is in, or the sector map in hyperspace. Tab goes on from a system's map to the sector
 * map, and closes the sector map; a click on a star of the sector map lays in a course to its
 * system from hyperspace, and elsewhere opens the map of a system the player has entered; Escape
 * closes the map. It takes all input while open.
 */
public class MapScreen extends ChildContainerPanel implements Dialog, Minimap.MinimapDelegate {

	private Dialog.DismissListener listener;
	private ChildContainerPanel map;
	private TextLabel title = new TextLabel("", "graphics/fonts/victor14.fnt", HudColors.textColor, false, Alignment.MID);

	public MapScreen(float width, float height, LocationAPI location, Dialog.DismissListener listener) {
		super(width, height);
		this.listener = listener;
		// Any location that is not a star system, such as hyperspace, opens on the sector map.
		if (location instanceof StarSystemAPI) {
			showSystemMap((StarSystemAPI) location);
		} else {
			showSectorMap();
		}
	}

	public void showSystemMap(StarSystemAPI system) {
		setMap(new SystemMapPanel(system, getWidth(), getHeight()), system.getNameWithLowercaseType());
	}

	public void showSectorMap() {
		Minimap minimap = new Minimap(new Minimap.MinimapConfig(), getWidth(), getHeight());
		minimap.setDelegate(this);
		minimap.addSystems(CampaignEngine.getInstance().getStarSystems());
		setMap(minimap, "Sector");
	}

	private void setMap(ChildContainerPanel newMap, String name) {
		// The current map and title are removed before the new ones go in, so only one map is ever
		// a child of the panel.
		remove(map);
		remove(title);
		map = newMap;
		add(map).inBL(0, 0);
		add(title).setSize(getWidth(), 20f).inTL(0, 20f);
		title.setText(name);
	}

	/**
	 * In hyperspace, the player's fleet heads for the nearest jump point into the star's system.
	 * Elsewhere the system's map opens, if the player has entered the system.
	 */
	public void onStarClicked(CampaignPlanet star) {
		// The star's containing location is taken to be a StarSystem.
		StarSystem system = (StarSystem) star.getContainingLocation();
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		if (player.isInHyperspace()) {
			JumpPoint nearest = null;
			// Only jump points whose first destination lies in the clicked system are candidates;
			// jump points with no destinations are skipped, and the candidate closest to the fleet
			// is kept.
			for (SectorEntityToken entity : player.getContainingLocation().getAllEntities()) {
				if (!(entity instanceof JumpPoint) || ((JumpPoint) entity).getDestinations().isEmpty()) continue;
				if (((JumpPoint) entity).getDestinations().get(0).getDestination().getContainingLocation() != system) continue;
				if (nearest == null || Utils.getDistance(player.getLocation(), entity.getLocation()) < Utils.getDistance(player.getLocation(), nearest.getLocation())) {
					nearest = (JumpPoint) entity;
				}
			}
			// If no jump point leads to that system, the click does nothing.
			if (nearest != null) SystemMapPanel.layInCourse(nearest);
		} else if (system.isEnteredByPlayer()) {
			showSystemMap(system);
		}
	}

	@Override
	protected void processInputImpl(EventList events) {
		// The map's own handlers run first; only events they leave unconsumed can close the screen
		// or switch maps.
		super.processInputImpl(events);
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			if (event.isKeyDownEvent() && event.getEventValue() == Keyboard.KEY_ESCAPE) {
				dismiss(-1);
			} else if (event.isTabGroupEvent()) {
				// Tab on a system map moves on to the sector map, and Tab on the sector map closes
				// the screen.
				if (map instanceof SystemMapPanel) showSectorMap(); else dismiss(-1);
			}
			// Every event is consumed, whether it was handled or not, so no input reaches the
			// campaign beneath.
			event.consume();
		}
	}

	/**
	 * The map hides the campaign behind it.
	 */
	@Override
	protected void renderImpl(float alphaMult) {
		// A black fill the size of the panel is drawn before the map.
		RectDraw.fillRect(getPosition().getX(), getPosition().getY(), getWidth(), getHeight(), Color.black, alphaMult);
		super.renderImpl(alphaMult);
	}

	public void dismiss(int option) {
		// A second dismiss finds no parent, so the listener is told only once.
		if (getParent() == null) return;
		getParent().remove(this);
		listener.dialogDismissed(this, option);
	}
}
