/*
 * Checks that UIIndicator, when given a next shape, keeps its current colour while it fades out,
 * then swaps in the new colour and fades back in.
 */
package com.fs.starfarer.campaign.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class UIIndicatorTest {

	@Test
	public void nextShapeWaitsForTheFadeOutThenFadesIn() {
		UIIndicator indicator = new UIIndicator(UIIndicator.IndicatorType.SQUARE, Color.red, 10, 2);
		indicator.advance(1f);
		assertEquals(1f, indicator.getFader().getBrightness(), 0.001f);
		indicator.setNext(UIIndicator.IndicatorType.CIRCLE, Color.blue);
		indicator.advance(0.1f);
		// 0.1 into the fade-out, the old colour still shows. After a further 0.21, the swap has
		// happened and the fader is fading in.
		assertEquals(Color.red, indicator.getColor());
		indicator.advance(0.2f);
		indicator.advance(0.01f);
		assertEquals(Color.blue, indicator.getColor());
		assertEquals(true, indicator.getFader().isFadingIn());
	}
}
