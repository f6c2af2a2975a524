/*
 * Checks ColorUtil channel by channel: blend at 0.5 averages all four channels, e.g. alpha (255 +
 * 145) / 2 = 200, scale clamps at 255 and leaves alpha alone, scaleAlpha halves only alpha, and
 * withAlpha clamps 300 to 255.
 */
package com.fs.graphics.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class ColorUtilTest {

	@Test
	public void blendsAllFourChannelsAndScalesColorWithinRange() {
		assertEquals(new Color(50, 100, 150, 200), ColorUtil.blend(new Color(0, 0, 100, 255), new Color(100, 200, 200, 145), 0.5f));
		assertEquals(new Color(255, 200, 0, 10), ColorUtil.scale(new Color(200, 100, 0, 10), 2f));
		assertEquals(new Color(200, 100, 0, 5), ColorUtil.scaleAlpha(new Color(200, 100, 0, 10), 0.5f));
		assertEquals(255, ColorUtil.withAlpha(Color.red, 300).getAlpha());
	}
}
