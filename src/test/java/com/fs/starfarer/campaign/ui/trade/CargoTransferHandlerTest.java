/*
 * Checks CargoTransferHandler. A picked-up stack leaves its source hold at once, then either moves
 * whole into the hold it is dropped on or goes back on cancel. getRenderable chooses a preview for
 * a stack from its content. The handler is done transferring after either a drop or a cancel.
 */
package com.fs.starfarer.campaign.ui.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.api.campaign.SpecialItemPlugin;
import com.fs.starfarer.campaign.CampaignTestData;
import com.fs.starfarer.campaign.fleet.CargoData;

import org.junit.Test;

public class CargoTransferHandlerTest {

	@Test
	public void aStackMovesWholeToTheHoldItIsDroppedOnAndACancelledOneGoesBack() {
		CargoData fleet = new CargoData(false), storage = new CargoData(false);
		fleet.addSupplies(40);
		fleet.addFuel(10);
		CargoTransferHandler handler = new CargoTransferHandler();
		// Supplies were added first, so they form stack 0. Picking the stack up removes it from
		// the fleet before any drop.
		handler.pickUp(fleet.getStacks().get(0));
		assertEquals(0f, fleet.getSupplies(), 0f);
		handler.dropInto(storage);
		assertEquals(40f, storage.getSupplies(), 0f);
		assertFalse(handler.isTransferring());

		// With the supplies gone, fuel is now the fleet's first stack.
		handler.pickUp(fleet.getStacks().get(0));
		assertEquals(0f, fleet.getFuel(), 0f);
		handler.cancel();
		assertEquals(10f, fleet.getFuel(), 0f);
		assertFalse(handler.isTransferring());
	}

	@Test
	public void aSpecialItemIsDrawnByItsPluginAndAFighterWingAsItsWing() throws Exception {
		CampaignTestData.newSector();
		CargoData cargo = new CargoData(false);
		// The plugin draws nothing; only its presence on the stack matters here.
		SpecialItemPlugin plugin = (x, y, w, h, alpha, glow, renderer) -> {};
		assertTrue(CargoTransferHandler.getRenderable(new CargoItemStack(CargoItemType.RESOURCES, plugin, cargo)) instanceof CargoItemRenderer);
		assertTrue(CargoTransferHandler.getRenderable(new CargoItemStack(CargoItemType.WEAPONS, "gnat_wing", cargo)) instanceof WingPreview);
		// A plugin stack gets a CargoItemRenderer, a weapons stack holding a wing id gets a
		// WingPreview, and a plain commodity gets no renderable.
		assertNull(CargoTransferHandler.getRenderable(new CargoItemStack(CargoItemType.RESOURCES, "supplies", cargo)));
	}
}
