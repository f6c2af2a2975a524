/*
 * Checks that Background.scroll places copies of its tiled star layer so that they cover the view,
 * by recording each setOffset call in a stub ParticleLayer.
 */
package com.fs.starfarer.prototype;

import static org.junit.Assert.assertEquals;

import com.fs.graphics.particle.ParticleLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BackgroundTest {

	@Test
	public void starsAreDrawnWhereverTheViewGoes() {
		final List<String> drawn = new ArrayList<String>();
		Background background = new Background();
		// The stub draws nothing and records each offset as an x,y string, in call order.
		background.stars = new ParticleLayer() {
			public void setOffset(int x, int y) {
				drawn.add(x + "," + y);
			}
		};
		// a view about five screens right of and four below the start spans two copies, one above the other
		background.scroll(5000, -3000);
		// Both copies share x 3072 and sit 2304 apart in y.
		assertEquals(Arrays.asList("3072,-4608", "3072,-2304"), drawn);
	}
}
