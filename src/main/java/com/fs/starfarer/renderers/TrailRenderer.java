/*
 * Draws an additive, textured glow trail for a projectile from a tail point to a head point, with
 * an extra section behind the tail that is either a sprite or a tapered glow. ProjectileTrail
 * holds the textures and a texture offset that advance() scrolls; drawTrail reads that offset so
 * the trail texture flows along the trail. drawTrail leaves texturing and blending enabled, with
 * source-alpha/one blending, when it returns.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class TrailRenderer {
	private static boolean initialized = false;
	
	private static Color white = new Color(255, 255, 255, 255);

	
	/**
	 * A null sprite path leaves sprite null, which makes drawTrail draw tapered fans instead of
	 * the sprite and one strip.
	 */
	public static class ProjectileTrail {
		Texture sprite = null;
		public Texture trailTexture;
		public Texture bodyTexture;
		private float offset = 1f;
		public ProjectileTrail(String sprite) {
			trailTexture = TextureLoader.getTexture("graphics/fx/projtrail.png");  
			bodyTexture = TextureLoader.getTexture("graphics/fx/projbody.png");  
			if (sprite != null) this.sprite = TextureLoader.getTexture(sprite);  
		}
		public Texture getSprite() {
			return sprite;
		}
		public Texture getTrailTexture() {
			return trailTexture;
		}
		public Texture getBodyTexture() {
			return bodyTexture;
		}
		public float getOffset() {
			return offset;
		}
		/**
		 * Moves the offset back by amount times speed and adds whole units while it is negative,
		 * e.g. offset 0.2, amount 0.1, speed 5 gives -0.3, then 0.7.
		 */
		public void advance(float amount, float speed) {
			offset -= amount * speed;
			while (offset < 0f) offset += 1f;
		}
	}
	
	/**
	 * Draws a blended trail additively.
	 */
	public static void drawTrail(ProjectileTrail trail, Vector2f loc, 
								 Color bottom, Color top, Vector2f tail, Vector2f head, float width, float alphaMult) {
		float w2 = width /  2f;
		float offset = trail.getOffset();
		Color clear = ColorUtil.setAlpha(bottom, 0);
		Color zero = new Color(0, 0, 0, 0);
		
		// c0 and c1 get half of alphaMult scaled by each colour's own alpha; c2 and c3 get the
		// squared value. Top feeds the body and sprite layers, bottom feeds the trail-texture
		// layer.
		int colorAlphaInt = (int) (255f * alphaMult);
		float cA = bottom.getAlpha() / 255f;
		float cB = top.getAlpha() / 255f;
		Color c0 = ColorUtil.setAlpha(top, (int)(colorAlphaInt * cB) / 2);
		Color c1 = ColorUtil.setAlpha(bottom, (int)(colorAlphaInt * cA) / 2);
		
		// squared alpha for the brighter layers
		colorAlphaInt *= colorAlphaInt / 255f; 
		// The compound assignment truncates back to int: alphaMult 0.5 gives 127, then 127 * 127 /
		// 255 = 63.25, so 63.
		Color c2 = ColorUtil.setAlpha(top, (int)(colorAlphaInt * cB));
		Color c3 = ColorUtil.setAlpha(bottom, (int)(colorAlphaInt * cA));

		Vector2f dir = new Vector2f(head.x - tail.x, head.y - tail.y);
		
		float len = dir.length();
		boolean needToComputeDir = false;
		// A zero-length segment has no direction, so the sprite is aimed along the negated loc,
		// and the flag makes drawTrail return before any trail layer.
		if (dir.x == 0 && dir.y == 0) {
			needToComputeDir = true;
			dir = Utils.normalise(new Vector2f(loc));
			dir.negate();
		} else {
			dir.normalise();
		}
		
		// perpendicular
		float px = -dir.y;
		float py = dir.x;
		
		// The unit perpendicular scaled to half the width, so tail and head plus or minus (px, py)
		// are the rectangle's long edges.
		px *= w2;
		py *= w2;
		
		// Length of the section behind the tail: the larger of half the width and a fifth of the
		// segment, or the sprite's aspect ratio times the width.
		float spriteLength = Math.max(w2, len * 0.2f);
		if (trail.getSprite() != null) {
			spriteLength = (float) trail.getSprite().getWidth() / trail.getSprite().getHeight() * width;
		}
		
		// The trail texture repeats every 128 world units: U is offset at the tail, offset plus
		// length/128 at the head, and offset minus spriteLength/128 at the end of the section
		// behind the tail.
		float radOffset = Vector2f.sub(head, tail, new Vector2f()).length() / 128f + offset;
		float radOffset2 = offset - spriteLength / 128f;
		
		float tlx = tail.x - px;
		float trx = tail.x + px;
	
		float tly = tail.y - py;
		float try_ = tail.y + py;
		
		float hlx = head.x - px;
		float hrx = head.x + px;
		
		float hly = head.y - py;
		float hry = head.y + py;
		
		// tt points are the tail corners moved back by spriteLength; mh and mt points sit at half
		// width and form the tapered tips of the fans.
		float ttlx = tail.x - px - dir.x * spriteLength;
		float ttrx = tail.x + px - dir.x * spriteLength;
		float ttly = tail.y - py - dir.y * spriteLength;
		float ttry = tail.y + py - dir.y * spriteLength;
		
		float mhlx = head.x - px * 0.5f;
		float mhrx = head.x + px * 0.5f;
		float mhly = head.y - py * 0.5f;
		float mhry = head.y + py * 0.5f;
		
		float mtlx = tail.x - px * 0.5f - dir.x * spriteLength;
		float mtrx = tail.x + px * 0.5f - dir.x * spriteLength;
		float mtly = tail.y - py * 0.5f - dir.y * spriteLength;
		float mtry = tail.y + py * 0.5f - dir.y * spriteLength;
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		// With GL_ONE as the destination factor, vertices with alpha 0 add nothing, so each layer
		// fades out at its ends.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		Texture sprite = trail.getSprite();
		if (sprite != null) {
			sprite.bind();
			float spriteWidth = sprite.getTextureWidth();
			float spriteHeight = sprite.getTextureHeight();
			
			ColorUtil.glColor(c2);
			
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			GL11.glTexCoord2f(0, spriteHeight); GL11.glVertex2f(ttlx, ttly);
			GL11.glTexCoord2f(spriteWidth, spriteHeight); GL11.glVertex2f(ttrx, ttry);
			GL11.glTexCoord2f(0, 0); GL11.glVertex2f(tlx, tly);
			GL11.glTexCoord2f(spriteWidth, 0); GL11.glVertex2f(trx, try_);
			GL11.glEnd();
		}
		
		if (needToComputeDir) return;
		
		if (sprite != null) {
			// One strip across both sections, transparent at the far end of the tail section and
			// at the head, brightest (c3) across the tail.
			trail.getTrailTexture().bind();
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			ColorUtil.glColor(clear);
			GL11.glTexCoord2f(radOffset2, 0); GL11.glVertex2f(ttlx, ttly);
			GL11.glTexCoord2f(radOffset2, 1); GL11.glVertex2f(ttrx, ttry);
			
			ColorUtil.glColor(c3);
			GL11.glTexCoord2f(offset, 0); GL11.glVertex2f(tlx, tly);
			GL11.glTexCoord2f(offset, 1); GL11.glVertex2f(trx, try_);
			
			ColorUtil.glColor(clear);
			GL11.glTexCoord2f(radOffset, 0); GL11.glVertex2f(hlx, hly);
			GL11.glTexCoord2f(radOffset, 1); GL11.glVertex2f(hrx, hry);
			GL11.glEnd();
		} 
		
		
		
		// Two fans share the tail edge: one tapers to half width at the head, the other tapers
		// over the tail section; each repeats its first rim vertex to close.
		if (sprite == null) {
			trail.getTrailTexture().bind();
			GL11.glBegin(GL11.GL_TRIANGLE_FAN);
			ColorUtil.glColor(c1);
			GL11.glTexCoord2f((radOffset + offset)/2f, 0.5f);
			GL11.glVertex2f((tlx + hlx + trx + hrx)/4f, (tly + hly + try_ + hry)/4f);
			
			ColorUtil.glColor(c3);
			GL11.glTexCoord2f(offset, 0); GL11.glVertex2f(tlx, tly);
			GL11.glTexCoord2f(offset, 1); GL11.glVertex2f(trx, try_);
			ColorUtil.glColor(clear);
			GL11.glTexCoord2f(radOffset, 1); GL11.glVertex2f(mhrx, mhry);
			GL11.glTexCoord2f(radOffset, 0); GL11.glVertex2f(mhlx, mhly);
			ColorUtil.glColor(c3);
			GL11.glTexCoord2f(offset, 0); GL11.glVertex2f(tlx, tly);
			
			GL11.glEnd();
			
			GL11.glBegin(GL11.GL_TRIANGLE_FAN);
			ColorUtil.glColor(c1);
			GL11.glTexCoord2f((radOffset2 + offset)/2f, 0.5f);
			GL11.glVertex2f((mtlx + mtrx + tlx + trx)/4f, (mtly + mtry + tly + try_)/4f);
			
			ColorUtil.glColor(clear);
			GL11.glTexCoord2f(radOffset2, 0); GL11.glVertex2f(mtlx, mtly);
			GL11.glTexCoord2f(radOffset2, 1); GL11.glVertex2f(mtrx, mtry);
			
			ColorUtil.glColor(c3);
			GL11.glTexCoord2f(offset, 1); GL11.glVertex2f(trx, try_);
			GL11.glTexCoord2f(offset, 0); GL11.glVertex2f(tlx, tly);
			
			ColorUtil.glColor(clear);
			GL11.glTexCoord2f(radOffset2, 0); GL11.glVertex2f(mtlx, mtly);
			GL11.glEnd();
			
			// The same fans with the top colour, drawn twice so additive blending adds them twice;
			// they fade to transparent black, so the colour also dims toward the tips.
			trail.getBodyTexture().bind();
			for (int i = 0; i < 2; i++) {
				GL11.glBegin(GL11.GL_TRIANGLE_FAN);
				ColorUtil.glColor(c0);
				GL11.glTexCoord2f((radOffset + offset)/2f, 0.5f);
				GL11.glVertex2f((tlx + hlx + trx + hrx)/4f, (tly + hly + try_ + hry)/4f);
				
				ColorUtil.glColor(c2);
				GL11.glTexCoord2f(offset, 0); GL11.glVertex2f(tlx, tly);
				GL11.glTexCoord2f(offset, 1); GL11.glVertex2f(trx, try_);
				ColorUtil.glColor(zero);
				GL11.glTexCoord2f(radOffset, 1); GL11.glVertex2f(mhrx, mhry);
				GL11.glTexCoord2f(radOffset, 0); GL11.glVertex2f(mhlx, mhly);
				ColorUtil.glColor(c2);
				GL11.glTexCoord2f(offset, 0); GL11.glVertex2f(tlx, tly);
				GL11.glEnd();
				
				GL11.glBegin(GL11.GL_TRIANGLE_FAN);
				ColorUtil.glColor(c0);
				GL11.glTexCoord2f((radOffset2 + offset)/2f, 0.5f);
				GL11.glVertex2f((mtlx + mtrx + tlx + trx)/4f, (mtly + mtry + tly + try_)/4f);
				
				ColorUtil.glColor(zero);
				GL11.glTexCoord2f(radOffset2, 0); GL11.glVertex2f(mtlx, mtly);
				GL11.glTexCoord2f(radOffset2, 1); GL11.glVertex2f(mtrx, mtry);
				
				ColorUtil.glColor(c2);
				GL11.glTexCoord2f(offset, 1); GL11.glVertex2f(trx, try_);
				GL11.glTexCoord2f(offset, 0); GL11.glVertex2f(tlx, tly);
				ColorUtil.glColor(zero);
				GL11.glTexCoord2f(radOffset2, 0); GL11.glVertex2f(mtlx, mtly);
				GL11.glEnd();
			}
		}
	}
}
