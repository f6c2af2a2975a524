/*
 * Builds one layer of 2000 white star particles when a Background is made. update advances that
 * layer, and scroll places it against the view. The layer covers three base screens each way, so
 * one fixed set of stars can be repeated over the whole plane instead of being generated per
 * screen.
 */
package com.fs.starfarer.prototype;

import com.fs.graphics.particle.ParticleLayer;

import java.awt.Color;

public class Background {
	// should be integral values!
	private static final int BASE_WIDTH = 1024;
	private static final int BASE_HEIGHT = 768;
	
	
	/**
	 * Three base screens wide and high. scroll repeats the layer over the plane at this size.
	 */
	private static final int LAYER_WIDTH = (int) (BASE_WIDTH * 3);
	private static final int LAYER_HEIGHT = (int) (BASE_HEIGHT * 3);
	ParticleLayer farLayer;
	ParticleLayer nearLayer;
	
	/**
	 * With the sizes above, the layer is 3072 by 2304 and is built once, as part of field
	 * initialisation.
	 */
	ParticleLayer stars = Background.createStarLayer(LAYER_WIDTH, LAYER_HEIGHT, 2000);
	
	
	public void update() {
		stars.advance();
	}
		
	
	/**
	 * Draws each copy of the layer that the view, one base screen from (dx, dy), overlaps, so the
	 * stars keep their place in the world wherever the view goes.
	 */
	public void scroll(float dx, float dy) {
		// Math.floor rounds negative offsets down rather than toward zero, so the first copy
		// starts at or left of the view. Example: dx 4000 gives floor(1.30) * 3072 = 3072, and x
		// takes only 3072. dx -100 gives -3072, and x takes -3072 and then 0, because 0 is still
		// below -100 + 1024.
		int left = (int) Math.floor(dx / LAYER_WIDTH) * LAYER_WIDTH;
		int bottom = (int) Math.floor(dy / LAYER_HEIGHT) * LAYER_HEIGHT;
		for (int x = left; x < dx + BASE_WIDTH; x += LAYER_WIDTH) {
			for (int y = bottom; y < dy + BASE_HEIGHT; y += LAYER_HEIGHT) {
				stars.setOffset(x, y);
			}
		}
	}
	
	
	public static ParticleLayer createStarLayer(int width, int height, int count) {
		Color[] colors = { new Color(255, 255, 255) };
		
		ParticleLayer gs = new ParticleLayer();
		
		for (int i = 0; i < count; i++) {
			// Always 3 or 4.
			int size = (int) (Math.random() * 2) + 3;
			
			// Keeps each star at least size pixels from every edge: x lies in [size, width -
			// size).
			int x = (int) (Math.random() * (width - size * 2)) + size;
			int y = (int) (Math.random() * (height - size * 2)) + size;
			// colors has one entry, so every star's base colour is white.
			Color base = colors[(int) (Math.random() * colors.length)];
			// Roughly three quarters of stars clamp to exactly 0.75, so white becomes
			// (191,191,191). The rest range up to full brightness.
			float scalar = (float) Math.random();
			if (scalar < 0.75f) {
				scalar = .75f;
			}
			Color c = new Color((int) (base.getRed() * scalar), 
								(int) (base.getGreen() * scalar), 
								(int) (base.getBlue() * scalar));
			
			// size here is always 3 or 4, so only those two branches of drawStar are taken from
			// this method.
			drawStar(gs, x, y, c, size);
		}
		return gs;
	}
	
	/**
	 * Sizes 2 to 4 are built from smaller half-colour particles; any other size is one particle of
	 * colour c.
	 */
	public static void drawStar(ParticleLayer p,
								int x, int y, Color c, int size) {
		// determine what circle to draw
		if (size == 1) {
			p.addParticle(x, y, c, size);
		} else if (size == 2) {
			// Integer halving: a star of brightness 191 gives arms of 95.
			Color fade = new Color(c.getRed() / 2,
					c.getGreen() / 2,
					c.getBlue() / 2);
			// A plus sign: one full-colour centre pixel with four half-colour pixels beside it.
			p.addParticle(x, y, c, 1);
			p.addParticle(x + 1, y, fade, 1);
			p.addParticle(x - 1, y, fade, 1);
			p.addParticle(x, y + 1, fade, 1);
			p.addParticle(x, y - 1, fade, 1);
		} else if (size == 3) {
			Color fade = new Color(c.getRed() / 2,
					c.getGreen() / 2,
					c.getBlue() / 2);
			// A 2x2 block of size-2 dots covering x-1..x and y-1..y, all at half colour, so size 3
			// has no full-colour centre.
			p.addParticle(x, y, fade, 2);
			p.addParticle(x - 1, y, fade, 2);
			p.addParticle(x, y - 1, fade, 2);
			p.addParticle(x - 1, y - 1, fade, 2);
		} else if (size == 4) {
			Color fade = new Color(c.getRed() / 2,
					c.getGreen() / 2,
					c.getBlue() / 2);
			// 2x2 block of size-3 dots, four size-2 dots two pixels out, and a second size-2 dot
			// at the centre.
			p.addParticle(x, y, fade, 3);
			p.addParticle(x - 1, y, fade, 3);
			p.addParticle(x, y - 1, fade, 3);
			p.addParticle(x - 1, y - 1, fade, 3);
			
			p.addParticle(x + 2, y, fade, 2);
			p.addParticle(x - 2, y, fade, 2);
			p.addParticle(x, y + 2, fade, 2);
			p.addParticle(x, y - 2, fade, 2);
			
			p.addParticle(x, y, fade, 2);
		} else {
			p.addParticle(x, y, c, size);
		}
	}
}
