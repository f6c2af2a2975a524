/*
 * Checks FieldSerializer. writeFields turns named fields of one object into a string, and
 * readFields writes them onto another instance. The JSON helpers read vectors, enums, colours and
 * enum sets from spec data.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.util.EnumSet;

import org.json.JSONObject;
import org.junit.Test;

public class FieldSerializerTest {
	enum Hint { CARRIER, CIVILIAN }
	
	/**
	 * The fields are private, final and transient, so the round trip must set them by name
	 * whatever their modifiers, final included.
	 */
	static class Band {
		private transient final float width;
		private transient final Color color;
		private transient String key;
		Band(float width, Color color, String key) {
			this.width = width;
			this.color = color;
			this.key = key;
		}
	}
	
	@Test
	public void fieldsSurviveWriteAndRead() {
		String[] names = {"width", "color", "key"};
		String data = FieldSerializer.writeFields(new Band(2.5f, new Color(1, 2, 3, 4), null), Band.class, names);
		// The target starts with other values, so each assert shows a field was overwritten; key
		// was null when written and must come back null, not keep x.
		Band band = new Band(0, null, "x");
		FieldSerializer.readFields(band, Band.class, data, names);
		assertEquals(2.5f, band.width, 0);
		assertEquals(new Color(1, 2, 3, 4), band.color);
		assertNull(band.key);
	}
	
	@Test
	public void specValues() throws Exception {
		JSONObject json = new JSONObject("{\"offsets\":[1,2,3,4], \"type\":\"\", \"glow\":[10,20,30]}");
		// Index 1 takes the second pair, 3 and 4, so y is 4.
		assertEquals(4f, FieldSerializer.getVector2fAt(json, "offsets", 1).y, 0);
		// An empty string for the enum comes back as null here instead of failing.
		assertNull(FieldSerializer.getEnum(json, "type", Hint.class, null));
		// Three components and no alpha give an alpha of 255.
		assertEquals(255, FieldSerializer.getColor(json, "glow").getAlpha());
		// The order of names, the spaces and the trailing comma make no difference to the set.
		assertEquals(EnumSet.of(Hint.CARRIER, Hint.CIVILIAN), FieldSerializer.readEnumSet("CIVILIAN, CARRIER,", Hint.class));
	}
}
