/*
 * Draws a short glow quad centered on the current origin, blended additively and faded out
 * linearly over a fixed duration. Each call to advance ages the effect and scrolls the texture.
 * restart resets the age so the fade starts again. Once the age passes the duration, render draws
 * nothing.
 */
package com.fs.starfarer.fluxbar;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.loading.specs.SoundSpec;
import com.fs.starfarer.renderers.damage.DamageRenderer;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

import sound.Sound;

public class BeamFringe {
	private static final float textureSize = 1024f;
	
	private Texture glowTexture;
	private float width, height;
	private Color color;
	/**
	 * Fade length, in the same units as the amounts passed to advance.
	 */
	private float duration = 0.5f;
	private float elapsed = 0f;
	/**
	 * Texture offset, kept in [0, 1) by advance.
	 */
	private float scroll = 0f;
	private SoundSpec soundSpec = new SoundSpec("sounds/fx/ui/wr_select_target01.ogg", 1f, 1f);
	private Sound sound = null;
	private DamageRenderer damageInfo = new DamageRenderer();
	
	public BeamFringe(float width, float height, Color color) {
		this.glowTexture = TextureLoader.getTexture("graphics/fx/beamfringe.png");
		
		this.width = width;
		this.height = height;
		this.color = color;
		
		sound = soundSpec.createSound();
	}

	/**
	 * With amount 0.3, scroll drops by 2.4 and the loop adds 1 three times, so a starting scroll
	 * of 0 ends at 0.6.
	 */
	public void advance(float amount) {
		elapsed += amount;
		
		// scroll the texture, wrapped back into [0, 1)
		scroll -= amount * 8f;
		while (scroll < 0f) scroll += 1f;
	}
	
	public void restart() {
		elapsed = 0f;
	}
	
	public void render(float alphaMult) {
		if (elapsed > duration) return;
		
		// Alpha falls linearly to zero: an elapsed time of 0.125 out of 0.5 gives 0.75.
		float fader = 1f - elapsed / duration;
		if (fader < 0) fader = 0f;
		
		alphaMult *= fader;
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		glowTexture.bind();
		GL11.glEnable(GL11.GL_BLEND);
		// Blend factor ONE adds the glow to what is already drawn, so it can only brighten.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		GL11.glColor4ub((byte)color.getRed(), 
					    (byte)color.getGreen(), 
					    (byte)color.getBlue(), 
					    (byte)(color.getAlpha() * alphaMult));
		
		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
		
		// The second texture coordinate runs 0.25 to 0.75 across the quad's width. The scrolled
		// first coordinate spans half the texture along its height, so the scroll moves along y.
		float u1 = 0.25f;
		float u2 = 0.75f;
		
		
		
		GL11.glTexCoord2f(scroll, u1); 
		GL11.glVertex2f(-width/2f, -height/2f);
		
		GL11.glTexCoord2f(scroll, u2); 
		GL11.glVertex2f(width/2f, -height/2f);
		
		GL11.glTexCoord2f(scroll + 0.5f, u1); 
		GL11.glVertex2f(-width/2f, height/2f);
		
		GL11.glTexCoord2f(scroll + 0.5f, u2); 
		GL11.glVertex2f(width/2f, height/2f);
		
		GL11.glEnd();
	}
}
