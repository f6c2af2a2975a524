/*
 * Checks tooltip lookup: an entry written as an object has a title, one written as a plain string
 * has a null title, and a missing key returns a Missing tooltip message naming the category and
 * key.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StarfarerStringsTest {
	
	@Test
	public void tooltipsTakeObjectsOrPlainStrings() throws Exception {
		StarfarerStrings.loadStrings();
		assertEquals("Flux", StarfarerStrings.getTooltipEntry("combat", "flux").title);
		assertNull(StarfarerStrings.getTooltipEntry("combat", "vent").title);
		assertEquals("Missing tooltip for combat->none", StarfarerStrings.getTooltip("combat", "none"));
	}
}
