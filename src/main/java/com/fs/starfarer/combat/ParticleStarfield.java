/*
 * Keeps star particles covering the area around a moving viewport rather than the whole map. Stars
 * are spawned at random positions into four particle groups, one per star texture, with a count
 * proportional to area and density. region tracks the rectangle already populated. updateViewport
 * spawns stars only in strips the new view uncovers, then cullAndClamp drops stars more than
 * padding outside the view and shrinks region to match. render2 draws the four groups with a given
 * offset.
 */
package com.fs.starfarer.combat;

import com.fs.graphics.Texture;
import com.fs.graphics.particle.BaseParticle;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.SmoothParticle;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ParticleStarfield {

	private DynamicParticleGroup[] groups = new DynamicParticleGroup[4];
	/**
	 * Stars per 10,000 square units of area.
	 */
	private float density = 1f;
	private Texture[] textures = new Texture[4];
	
	private class Rect {
		public float x, y, width, height;
		public Rect(float x, float y, float width, float height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}
	
	private Rect view;
	private Rect region;
	
	public ParticleStarfield(float x, float y, float w, float h, float density) {
		this.density = density;
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new DynamicParticleGroup();
		}
		
		textures[0] = StarfarerSettings.getTexture("backgrounds", "star0");
		textures[1] = StarfarerSettings.getTexture("backgrounds", "star1");
		textures[2] = StarfarerSettings.getTexture("backgrounds", "star2");
		textures[3] = StarfarerSettings.getTexture("backgrounds", "star3");
		
		view = new Rect(x, y, w, h);
		region = new Rect(x, y, w, h);
		
		spawnStars(x, y, w, h, randomStarCount(w * h)); 
	}
	
	private int randomStarCount(float area) {
		if (area == 0) return 0;
		
		// Example: an area of 25,000 at density 1 gives 2.5, which means 2 stars plus a third when
		// Math.random() is at most 0.5.
		float starCount = (float) ((area / 10000f) * density);
		
		// the fractional part becomes one extra star with matching probability
		float starf = (float) (Math.random() <= (starCount - (int) starCount) ? 1 : 0);
		return (int) starCount + (int) starf;
	}
	
	private static final float padding = 20f;
	
	/**
	 * Equals 19 units, so a view edge up to 19 units inside region still triggers a strip of at
	 * least padding width on that side.
	 */
	private static final float cullSlack = padding - 1;
	
	// grows the populated region to cover the new viewport, spawning stars in the added strips
	public void updateViewport(float x, float y, float w, float h) {
		view.x = x;
		view.y = y;
		view.width = w;
		view.height = h;
		
		float newW = 0, newH = 0;
		float newX = 0, newY = 0;
		
		// Each side's strip is the distance the new view extends past region on that side, at
		// least padding. With region.x = 0, a view at x = -50 gives newW = 50, x = 10 gives 20
		// (since -10 + 19 >= 0), and x = 30 gives 0. newW and newH cover the low-x and low-y
		// sides, newX and newY the high-x and high-y sides.
		float xdelta = region.x - x;
		if (xdelta + cullSlack < 0) {
			newW = 0;
		} else {
			newW = Math.max(xdelta, padding);
		}
		
		float wdelta = (x + w) - (region.x + region.width);
		if (wdelta + cullSlack < 0) {
			newX = 0;
		} else {
			newX = Math.max(wdelta, padding);
		}
		
		float ydelta = region.y - y;
		if (ydelta + cullSlack < 0) {
			newH = 0;
		} else {
			newH = Math.max(ydelta, padding);
		}
		
		float hdelta = (y + h) - (region.y + region.height);
		if (hdelta + cullSlack < 0) {
			newY = 0;
		} else {
			newY = Math.max(hdelta, padding);
		}
		
		
		// Nothing is uncovered, so it returns without culling.
		if (newW == 0f && newH == 0f && newX == 0f && newY == 0f) return;
		
		
		
		// A strip wider or taller than the view means the view jumped. The whole view is seeded
		// afresh, and cullAndClamp drops the stars left outside it.
		if (newW > view.width || newX > view.width || newY > view.height || newH > view.height) {
			// too far, just starfield the whole thing
			region.x = x;
			region.y = y;
			region.width = w;
			region.height = h;
			spawnStars(x, y, w, h, randomStarCount(w * h));
			cullAndClamp();
			return;
		}
		
		if (newW > 0) {
			spawnStars(
						region.x - newW, region.y,
						newW, region.height,
						randomStarCount(newW * region.height));
		}
		if (newX > 0) {
			spawnStars(
						region.x + region.width, region.y, 
						newX, region.height,
						randomStarCount(newX * region.height));
		}
		// The high-y and low-y strips span region.width plus both side strips, so the corners are
		// filled too.
		if (newY > 0) {
			spawnStars(
						region.x - newW, region.y + region.height, 
						region.width + newW + newX, newY,
						randomStarCount((region.width + newW + newX) * newY));
		}
		if (newH > 0) {
			spawnStars(
						region.x - newW, region.y - newH, 
						region.width + newW + newX, newH,
						randomStarCount((region.width + newW + newX) * newH));
		}
		
		// region becomes the union of itself and all four strips before being clamped.
		region.x -= newW;
		region.y -= newH;
		region.width += (float) newW + newX;
		region.height += (float) newH + newY;
		
		cullAndClamp();
	}
	
	/**
	 * Culls all four groups against the view padded by 20 units and shrinks region to its
	 * intersection with that padded view. Later strips are then measured from the area that still
	 * holds stars.
	 */
	private void cullAndClamp() {
		float px1 = view.x - padding;
		float py1 = view.y - padding;
		float px2 = view.x + view.width + padding;
		float py2 = view.y + view.height + padding;
		
		cullOutside(groups[0]);
		cullOutside(groups[1]);
		cullOutside(groups[2]);
		cullOutside(groups[3]);
		
		float x2 = region.x + region.width;
		float y2 = region.y + region.height;
		region.x = Math.max(px1, region.x);
		region.y = Math.max(py1, region.y);
		x2 = Math.min(px2, x2);
		y2 = Math.min(py2, y2);
		region.width = x2 - region.x;
		region.height = y2 - region.y;
	}
	
	private void cullOutside(DynamicParticleGroup group) {
		float px1 = view.x - padding;
		float py1 = view.y - padding;
		float px2 = view.x + view.width + padding;
		float py2 = view.y + view.height + padding;
		
		// Stars are collected first and removed after the loop, so the list isn't changed while
		// the for-each iterates it.
		List<BaseParticle> cull = new ArrayList<BaseParticle>();
		List<BaseParticle> particles = group.getParticles();
		for (BaseParticle p : particles) {
			float x,y;
			x = p.getX();
			y = p.getY();
			
			if (x < px1) cull.add(p);
			else if (x > px2) cull.add(p);
			else if (y < py1) cull.add(p);
			else if (y > py2) cull.add(p);
		}
		particles.removeAll(cull);
	}
	
	private void spawnStars(float rx, float ry, float rw, float rh, int stars) {
			Color [] colors = new Color [] {
					new Color (255, 255, 255),
			};
	
			for (int i = 0; i < stars; ++i) {
				// Size lies in [6.5, 11); using the product of two randoms weights it toward small
				// stars.
				float size = 6.5f + 4.5f * ((float) Math.random() * (float) Math.random());
				int x = (int) ((Math.random() * (rw)) + rx);
				int y = (int) ((Math.random() * (rh)) + ry);
				Color c = colors[(int)(Math.random() * colors.length)];
				float r = (float) Math.random();
				
				// Math.random() is below 1, so r is always raised to 1 and then scaled to 0.75,
				// giving every star colour (191, 191, 191) at alpha 200.
				if (r < 1.0f) r = 1f;
				r *= 0.75f;
				c = new Color((int)((float)c.getRed() * r),
							  (int)((float)c.getGreen() * r),
							  (int)((float)c.getBlue() * r),
							  200);
				
				int groupIndex = 0;

				// A fresh random picks one of four equally likely groups. The same index picks the
				// texture, so each group holds stars of one texture only.
				r = (float) Math.random();
				if (r < 0.25f) {
					groupIndex = 0;
				} else if (r < 0.50f) {
					
					groupIndex = 1;
				}
				else if (r < 0.75f){
					groupIndex = 2;
				}
				else {
					groupIndex = 3;
				}
	
				
				SmoothParticle p = new SmoothParticle(c, size);
				p.setTexture(textures[groupIndex]);
				p.setMaxAge(1f);
				p.setPos(x, y);
				p.setRampUpPeriod(0);
				
				groups[groupIndex].add(p);
				
			}
		}
	
	/**
	 * Draws the groups in index order, each shifted by the given offset.
	 */
	public void render2(float offsetX, float offsetY) {
		groups[0].render(offsetX, offsetY);
		groups[1].render(offsetX, offsetY);
		groups[2].render(offsetX, offsetY);
		groups[3].render(offsetX, offsetY);
	}

	
}
