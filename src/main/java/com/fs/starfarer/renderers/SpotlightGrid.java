/*
 * Draws a grid overlay, optionally with a spotlight glow, limited to a sprite's or quad's shape by
 * using destination alpha as a mask. Each render call first writes only alpha: the shape's alpha,
 * then multiplied by the spotlight's alpha. The grid and spotlight, blended with
 * GL_DST_ALPHA/GL_ONE, then add color scaled by that mask. When enabled, the work is wrapped in a
 * StencilMask pass and the alpha inside the shape's inset rectangle is filled back with white
 * afterwards.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.renderers.damage.StencilMask;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class SpotlightGrid {
	private Sprite spotlight;
	private Sprite grid;
	private float gridWidth;
	public static final Color TRANSPARENT = new Color(0,0,0,0);

	private boolean enabled = false;
	
	public SpotlightGrid() {
		spotlight = new Sprite(TextureLoader.getTexture("graphics/hud/spotlight_small.png"));
		spotlight.setColor(new Color(255,255,0));
		spotlight.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
		
		grid = new Sprite(TextureLoader.getTexture("graphics/hud/grid_small.png"));
		grid.setColor(new Color(255,210,0));
		grid.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
		
		// fitToSprite scales from this stored width rather than the grid's current size, so
		// repeated calls don't compound: 64 with factor 2 gives 128 every time; only setGridSize
		// changes the base.
		gridWidth = grid.getWidth();
		enabled = true;
	}
	
	public void setGridSize(float size) {
		this.gridWidth = size;
		grid.setSize(size, size);
	}
	
	public void setColors(Color gridColor, Color spotlight) {
		this.spotlight.setColor(spotlight);
		this.grid.setColor(gridColor);
	}
	
	public void setSpotlightColor(Color spotlightColor) {
		this.spotlight.setColor(spotlightColor);
	}
	
	public void setGridColor(Color gridColor) {
		this.grid.setColor(gridColor);
	}
	
	public Color getSpotlightColor() {
		return spotlight.getColor();
	}
	
	public void fitToSprite(Sprite sprite, float gridSpriteRelativeSize) {
		grid.setSize(gridWidth * gridSpriteRelativeSize, gridWidth * gridSpriteRelativeSize);
		spotlight.setSize(sprite.getWidth() * 1.25f, sprite.getHeight() * 1.25f);
	}
	
	public void renderMasked(Sprite sprite, float x, float y, float alphaMult, boolean withSpotlight) {
		// The grid bounds grow by 2 and the sprite mask shrinks by 2, insetting the masked
		// rectangle by one unit per side.
		float w = grid.getWidth() + 2f;
		float h = grid.getHeight() + 2f;
		
		float swMask = sprite.getWidth() - 2f;
		float shMask = sprite.getHeight() - 2f;
		
		// The stencil region adds 5 units on each side of the grid bounds: a 128 grid gives w 130,
		// a box starting at x - 70 that is 140 wide.
		if (enabled) StencilMask.beginStencil((int)(x - w/2f - 5), (int)(y - h/2f - 5), (int)w + 10, (int)h + 10, 1);
		
		if (enabled) {
			RectDraw.fillRect(x - swMask/2f, y - shMask/2f, swMask, shMask, Color.white, 1f);
		}
		
		if (enabled) StencilMask.endStencilWrite();
		
		GL11.glColorMask(false, false, false, true);
		if (enabled) RectDraw.drawRect(x - swMask/2f, y - shMask/2f, swMask, shMask, TRANSPARENT, 1f);
		else RectDraw.drawRect(x - w/2f, y - h/2f, w, h, TRANSPARENT, 1f);
		
		sprite.setAlphaMult(alphaMult);
		// With alpha-only writes, GL_SRC_ALPHA/GL_ZERO replaces destination alpha by the sprite's
		// alpha times itself, discarding what was there.
		sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
		sprite.renderAtCenter(x, y);
		
		spotlight.setAlphaMult(alphaMult);
		// GL_ZERO/GL_SRC_ALPHA multiplies that alpha by the spotlight's, so the mask is limited to
		// where both are present.
		spotlight.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
		spotlight.renderAtCenter(x, y);
		
		// Alpha writes stay on only when enabled; when disabled, the later draws leave the mask in
		// the alpha channel.
		GL11.glColorMask(true, true, true, enabled);
		
		// Puts the caller's sprite back to standard alpha blending after the mask pass changed it.
		sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		if (withSpotlight) {
			spotlight.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
			spotlight.renderAtCenter(x, y);
		}
		grid.renderAtCenter(x - 0.5f, (int)y);
		
		if (enabled) {
			// blank the alpha channel for an additional pass over the affected area
			GL11.glColorMask(false, false, false, true);
			RectDraw.fillRect(x - swMask/2f, y - shMask/2f, swMask, shMask, Color.white, 1f);
			
			GL11.glColorMask(true, true, true, true);
		}
		
		if (enabled) StencilMask.endStencil();
	}
	
	/**
	 * this is for restricting the grid to any quad, rather than just the rectangular bounds of the sprite
	 */
	public void renderMaskedCorners(Sprite sprite, float x1, float y1, 
										   float x2, float y2, 
										   float x3, float y3,
										   float x4, float y4, 
										   float alphaMult, 
										   boolean withSpotlight) {
		
		float w = grid.getWidth() + 2f;
		float h = grid.getHeight() + 2f;
		
		// The center is the corner average, and the mask rectangle averages opposite edges,
		// pairing corners 1 and 2 against 3 and 4 in x, and 1 and 4 against 2 and 3 in y: corners
		// (0,0), (0,100), (100,100), (100,0) give center (50,50) and a 96x96 rectangle.
		float x = (x1 + x2 + x3 + x4) / 4f;
		float y = (y1 + y2 + y3 + y4) / 4f;

		float sw = (x4 - x1 + x3 - x2) / 2f - 4f;
		float sh = (y2 - y1 + y3 - y4) / 2f - 4f;
		
		float pad = 50f;
		if (enabled) {
			StencilMask.beginStencil((int)(x - w/2f - pad), (int)(y - h/2f - pad), (int)w + (int)(pad * 2f), (int)h + (int)(pad * 2f), 1);
			RectDraw.fillRect(x - sw/2f, y - sh/2f, sw, sh, Color.white, 1f);
		}
		if (enabled) StencilMask.endStencilWrite();
		
		
		GL11.glColorMask(false, false, false, true);
		if (enabled) RectDraw.drawRect(x - sw/2f, y - sh/2f, sw, sh, TRANSPARENT, 1f);
		else RectDraw.drawRect(x - w/2f, y - h/2f, w, h, TRANSPARENT, 1f);
		
		// Without a sprite, the quad itself becomes the mask: an untextured white fan around the
		// center with alpha 255*alphaMult, closed by repeating corner 1.
		if (sprite != null) {
			sprite.setAlphaMult(alphaMult);
			
			// transfer the sprite's shape to the alpha channel
			sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
			sprite.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		} else {
			GL11.glPushMatrix();
			Color color = Color.white;
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
					(byte) (color.getAlpha() * alphaMult * 1));
			
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ZERO);
			
			float cx = (x1 + x2 + x3 + x4) / 4f;
			float cy = (y1 + y2 + y3 + y4) / 4f;
			GL11.glBegin(GL11.GL_TRIANGLE_FAN);
			GL11.glVertex2f(cx, cy);
			GL11.glVertex2f(x1, y1);
			GL11.glVertex2f(x2, y2);
			GL11.glVertex2f(x3, y3);
			GL11.glVertex2f(x4, y4);
			GL11.glVertex2f(x1, y1);
			GL11.glEnd();
			
			GL11.glDisable(GL11.GL_BLEND);
			
			GL11.glPopMatrix();
		}
		
		spotlight.setAlphaMult(alphaMult);
		
		// transfer the spotlight to alpha channel
		spotlight.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
		spotlight.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		
		GL11.glColorMask(true, true, true, enabled);
		
		if (sprite != null) {
			sprite.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		if (withSpotlight) {
			spotlight.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE);
			spotlight.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		}
		// The grid is stretched onto the quad's corners instead of being centered as in
		// renderMasked.
		grid.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		
		if (enabled) {
			// blank the alpha channel for an additional pass over the affected area
			GL11.glColorMask(false, false, false, true);
			RectDraw.fillRect(x - sw/2f, y - sh/2f, sw, sh, Color.white, 1f);
			
			GL11.glColorMask(true, true, true, true);
		}
		
		if (enabled) StencilMask.endStencil();
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
