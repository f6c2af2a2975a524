/*
 * Draws an additive hit flash from one sprite in two passes at the same center: a tinted halo
 * twice the configured size, then a smaller white core at half the halo's alpha.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class HitGlow {


	private Sprite sprite;
	private float size;
	private float coreSize;
	private Color color;
	private float alphaMult = 1f; 

	public HitGlow(float size, float coreSize, Color color) {
		this.size = size;
		this.coreSize = coreSize;
		this.color = color;
		sprite = new Sprite("graphics/fx/hit_glow.png");
		sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}

	public void render(float x, float y, float totalAlphaMult) {
		// Combined fade: with totalAlphaMult 0.8 and alphaMult 0.5, t is 0.4, so the halo draws at
		// 0.4 and the core at 0.2.
		float t = totalAlphaMult * alphaMult;
		sprite.setSize(size * 2f, size * 2f);
		sprite.setColor(color);
		sprite.setAlphaMult(t * 1f);
		sprite.renderAtCenter(x, y);
		
		sprite.setSize(coreSize, coreSize);
		sprite.setColor(Color.white);
		sprite.setAlphaMult(t * 0.5f);
		sprite.renderAtCenter(x, y);
	}

	public float getAlphaMult() {
		return alphaMult;
	}

	public void setAlphaMult(float fadeIn) {
		this.alphaMult = fadeIn;
	}
	
	
}
