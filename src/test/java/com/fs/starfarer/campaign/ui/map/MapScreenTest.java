/*
 * Tests for the campaign map screens, each against a sector rebuilt in setUp. One test feeds a
 * system map panel synthetic mouse input and checks that zoom, map position and a clicked course
 * target reach the engine's persistent UI data, and that a new panel restores them. The other
 * drives the map screen with Tab and star clicks, first inside Corvus and then from hyperspace,
 * checking which map is shown, which markers are dimmed and which jump point becomes the course
 * target.
 */
package com.fs.starfarer.campaign.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.campaign.BaseLocation;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignEntity;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.campaign.CampaignUIPersistentData;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.util.MainPanel;
import com.fs.starfarer.coreui.map.SystemMapPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import org.junit.Before;
import org.junit.Test;
import org.lwjgl.input.Keyboard;

public class MapScreenTest {

	private CampaignEngine engine;
	private CampaignFleet player;
	private StarSystem corvus, meridian;

	@Before
	public void setUp() throws Exception {
		// Runs before buildSector, so the engine and the fields read from it come from a freshly
		// built sector in every test.
		CampaignTestData.newSector();
		engine = CampaignState.buildSector(CampaignState.SECTOR_FILE);
		player = engine.getPlayerFleet();
		corvus = (StarSystem) engine.getStarSystem("Corvus");
		meridian = (StarSystem) engine.getStarSystem("Meridian");
	}

	/**
	 * Wraps one event in a new list. Mouse events pass screen pixels and a button or scroll amount
	 * as value; keyboard events pass the key code as value. No character is typed, hence '\0'.
	 */
	private static EventList event(InputEventClass type, InputEventType kind, int x, int y, int value) {
		EventList events = new EventList();
		events.add(new InputEventImpl(type, kind, x, y, value, '\0'));
		return events;
	}

	/** The map the screen shows: its first child, under the title. */
	private static GridCellView map(MapScreen screen) {
		return screen.getChildrenCopy().get(0);
	}

	@Test
	public void theSystemMapKeepsItsZoomAndPlaceAndLaysInCourses() {
		SystemMapPanel map = new SystemMapPanel(corvus, 1000f, 800f);
		// The panel opens centred on the fleet: its x lands at 500, half the 1000 width.
		assertEquals(500f, map.toScreenX(player.getLocation().x, map.getScale()), 0.01f);
		// One scroll notch at the centre should leave the zoom at 2 divided by ZOOM_STEP, saved in
		// the UI data and not only in the panel.
		map.processInput(event(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_SCROLL, 500, 400, 1));
		CampaignUIPersistentData data = engine.getUIData();
		assertEquals(2f / SystemMapPanel.ZOOM_STEP, data.getCampaignMapZoom(), 0.001f);

		SectorEntityToken calder = engine.getEntityById("calder");
		// World coordinates become screen pixels, so the click below lands on calder.
		int x = (int) map.toScreenX(calder.getLocation().x, map.getScale()), y = (int) map.toScreenY(calder.getLocation().y, map.getScale());
		map.processInput(event(InputEventClass.MOUSE_EVENT, InputEventType.MOUSE_DOWN, x, y, 0));
		assertSame(calder, player.getInteractionTarget());
		assertSame(calder, data.getCourseTarget());
		// The marker's SELECTED state is checked only after one engine tick.
		engine.advance(0.1f, new EventList());
		assertSame(MainPanel.State.SELECTED, ((CampaignEntity) calder).getIndicator().getState());

		// A new Corvus panel should centre on saved point (100, 200), putting x=100 at screen x
		// 500, and keep the earlier zoom.
		data.getCampaignMapCoordinates().set(100f, 200f);
		data.setCampaignMapCoordinatesValid(true);
		data.setCampaignMapLocation(corvus);
		map = new SystemMapPanel(corvus, 1000f, 800f);
		assertEquals(500f, map.toScreenX(100f, map.getScale()), 0.01f);
		assertEquals(2f / SystemMapPanel.ZOOM_STEP, map.getZoomTracker().getZoomLevel(), 0.001f);
	}

	@Test
	public void aSectorMapStarOpensAnEnteredSystemsMapOrLaysInACourseFromHyperspace() {
		MapScreen screen = new MapScreen(1000f, 800f, corvus, new Dialog.DismissListener() {
			public void dialogDismissed(Dialog dialog, int option) {}
		});
		// Tab switches the screen to the sector minimap.
		screen.processInput(event(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, 0, 0, Keyboard.KEY_TAB));
		assertTrue(map(screen) instanceof Minimap);
		// Meridian's marker is dim, while Corvus, which holds the fleet, is not.
		assertTrue(((Minimap) map(screen)).getNearestMarker(meridian.getLocation()).isMakeDim());
		assertFalse(((Minimap) map(screen)).getNearestMarker(corvus.getLocation()).isMakeDim());
		// Clicking an unentered system keeps the minimap; clicking Corvus opens its system map.
		screen.onStarClicked((CampaignPlanet) meridian.getStar());
		assertTrue(map(screen) instanceof Minimap);
		screen.onStarClicked((CampaignPlanet) corvus.getStar());
		assertTrue(map(screen) instanceof SystemMapPanel);

		// Moves the fleet into hyperspace at Corvus's position and makes hyperspace current, so
		// the next click is handled as from hyperspace.
		corvus.removeEntity(player);
		((BaseLocation) engine.getHyperspace()).addEntity(player);
		player.setLocation(corvus.getLocation().x, corvus.getLocation().y);
		engine.setCurrentLocation(engine.getHyperspace());
		// From hyperspace the click lays in a course to a jump point leading into Meridian, also
		// made the fleet's interaction target.
		screen.onStarClicked((CampaignPlanet) meridian.getStar());
		JumpPoint target = (JumpPoint) engine.getUIData().getCourseTarget();
		assertSame(meridian, target.getDestinations().get(0).getDestination().getContainingLocation());
		assertSame(target, player.getInteractionTarget());

		// On the reopened sector map the fleet is nearest Corvus's star and the jump point nearest
		// Meridian's.
		screen.showSectorMap();
		Minimap minimap = (Minimap) map(screen);
		assertSame(corvus.getStar(), minimap.getNearestMarker(player.getLocationInHyperspace()).getStar());
		assertSame(meridian.getStar(), minimap.getNearestMarker(target.getLocationInHyperspace()).getStar());
	}
}
