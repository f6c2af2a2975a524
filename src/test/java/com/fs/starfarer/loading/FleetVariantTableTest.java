/*
 * Checks that FleetVariantTable builds named groups of weighted variants from JSON and indexes
 * variant ids by hull. With includeDefault, a group copies the entries of the registry's default
 * table instead of sharing them.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;

import com.fs.starfarer.loading.FleetVariantTable.VariantEntry;
import com.fs.starfarer.loading.FleetVariantTable.VariantGroup;

import org.json.JSONObject;
import org.junit.Test;

public class FleetVariantTableTest {
	
	@Test
	public void groupsIndexVariantsAndCopyTheDefaults() throws Exception {
		SpecStore.loadAll(null);
		FleetVariantTable table = new FleetVariantTable(new JSONObject("{combatSmall:{includeDefault:true, bastion_Standard:2},"
				+ " doctrine:{}}"));
		VariantGroup group = table.getGroups().get("combatSmall");
		// Two entries: bastion_Standard from this JSON plus one taken from the default table.
		assertEquals(2, group.getEntries().size());
		assertEquals("bastion_Standard", table.getVariantsByHull().getList("bastion").get(0));
		// the group takes copies of the default table's entries
		for (VariantEntry entry : group.getEntries()) {
			if (entry.getVariantId().equals("kestrel_Standard")) entry.setWeight(99);
		}
		// kestrel's weight was set to 99 in this group's copy, yet the registry's entry keeps its
		// weight of 10, which would not hold if the entry objects were shared.
		assertEquals(10f, VariantGroupRegistry.getVariantTable().getGroups().get("combatSmall").getEntries().get(0).getWeight(), 0.001f);
	}
}
