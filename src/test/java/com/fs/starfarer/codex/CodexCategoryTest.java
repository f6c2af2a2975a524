/*
 * Checks how a codex category filters its entries and how the codex panel shows them. Filters
 * carry a group number. An entry must match at least one enabled filter in every group, so filters
 * combine with OR inside a group and AND across groups. The panel test opens an entry and clicks
 * its category's first filter button to toggle that filter.
 */
package com.fs.starfarer.codex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.fs.starfarer.codex.ui.CodexPanel;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.TextLabel;

public class CodexCategoryTest {

	private static CodexEntry weapon(String name, String type, String size) {
		// The size goes into the slot that getDescription reads, which is the field the size
		// filter below matches.
		return new CodexEntry(name, type, size, name, null);
	}

	@Test
	public void filtersOrWithinAGroupAndAndAcrossGroups() {
		CodexCategory weapons = new CodexCategory("Weapons");
		CodexEntry laser = weapon("Laser", "ENERGY", "MEDIUM");
		CodexEntry cannon = weapon("Cannon", "BALLISTIC", "MEDIUM");
		CodexEntry autocannon = weapon("Autocannon", "BALLISTIC", "SMALL");
		CodexEntry missileRack = weapon("Missile Rack", "MISSILE", "MEDIUM");
		for (CodexEntry e : new CodexEntry[] {laser, cannon, autocannon, missileRack}) weapons.addEntry(e);
		// The two type filters share group 0 and the size filter is in group 1. Laser and cannon
		// pass, autocannon fails on size and the missile rack fails on type.
		CodexData.FieldFilter ballistic = new CodexData.FieldFilter("Ballistic", 0, CodexNode::getType, "BALLISTIC");
		CodexData.FieldFilter energy = new CodexData.FieldFilter("Energy", 0, CodexNode::getType, "ENERGY");
		CodexData.FieldFilter medium = new CodexData.FieldFilter("Medium", 1, CodexNode::getDescription, "MEDIUM");
		weapons.addFilter(ballistic);
		weapons.addFilter(energy);
		weapons.addFilter(medium);

		assertEquals(Arrays.asList(laser, cannon), weapons.getFilteredEntries());
		energy.setEnabled(false);
		assertEquals(Arrays.asList(cannon), weapons.getFilteredEntries());
		ballistic.setEnabled(false);
		// With both type filters disabled, group 0 matches nothing, so the list is empty rather
		// than unfiltered.
		assertTrue(weapons.getFilteredEntries().isEmpty());
		// Adding an entry makes the category its parent.
		assertSame(laser.getParent(), weapons);
	}

	@Test
	public void panelShowsAnEntryInItsCategoryAndTogglesFilters() {
		CodexData data = new CodexData();
		CodexCategory root = data.getRoot();
		// The root's first child serves as the ship category, and its first filter is the one the
		// test toggles.
		CodexCategory ships = root.getChildren().get(0);
		CodexEntry wolf = new CodexEntry("Wolf", "FRIGATE", "Frigate", "wolf", null);
		ships.addEntry(wolf);
		CodexPanel panel = new CodexPanel(800, 600);
		panel.setCurrentItem(wolf);
		// the category's name on top, the entry's details beside the list
		List<String> texts = new ArrayList<String>();
		CodexFilter frigates = ships.getFilters().get(0);
		Button filterButton = null;
		for (GridCellView v : panel.getChildrenNonCopy()) {
			if (v instanceof TextLabel) texts.add(((TextLabel) v).getText());
			if (v instanceof Button && ((Button) v).getCustomData() == frigates) filterButton = (Button) v;
		}
		// The first text label is the category's name.
		assertEquals(ships.getName(), texts.get(0));
		assertTrue(texts.contains("Wolf"));
		// Clicking the button whose custom data is the filter disables that filter, and the wolf
		// then drops out of the filtered entries.
		panel.actionPerformed(null, filterButton);
		assertTrue(!frigates.isEnabled());
		assertTrue(!ships.getFilteredEntries().contains(wolf));
	}
}
