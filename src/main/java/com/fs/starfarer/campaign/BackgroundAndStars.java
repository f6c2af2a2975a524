/*
 * Renders the campaign backdrop, which is a replaceable background sprite plus three particle
 * starfields that move at different parallax rates. In hyperspace mode the sprite is drawn through
 * a WarpingSpriteRenderer that is advanced every frame. readResolve, which the constructor also
 * calls, rebuilds the transient starfields and the missing warping renderer, then sizes the sprite
 * through spriteUpdated. This object is registered as the sprite's update delegate. Callers pass
 * the same camera offsets to updateStarfield, renderBG and renderStarfield.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.combat.ParticleStarfield;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.ReplaceableSprite;
import com.fs.util.DoNotObfuscate;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class BackgroundAndStars implements DoNotObfuscate, ReplaceableSprite.SpriteUpdateDelegate {
	
	private transient ParticleStarfield starfield;
	private transient ParticleStarfield starfield2;
	private transient ParticleStarfield starfield3;

	/**
	 * Selects which part of the oversized background is visible; spriteUpdated randomizes it and
	 * setBackgroundOffset overrides it.
	 */
	private Vector2f bgOffset = new Vector2f();
	private ReplaceableSprite sprite;
	private boolean hyperspaceMode = false;
	/**
	 * Non-null only in hyperspace mode, and its presence alone chooses the warped render path in
	 * renderBG.
	 */
	private WarpingSpriteRenderer warpngRenderer = null;
	
	public BackgroundAndStars(boolean hyperspace) {
	    hyperspaceMode = hyperspace;
	    
	    if (hyperspace) {
	        warpngRenderer = new WarpingSpriteRenderer(16, 16);
	        this.sprite = new ReplaceableSprite(
	                StarfarerSettings.getSpriteName("backgrounds", "defaultHyperBackground"), this);
	    } else {
	        this.sprite = new ReplaceableSprite(
	                StarfarerSettings.getSpriteName("backgrounds", "defaultSpaceBackground"), this);
	    }

        readResolve();
	}
	
	java.lang.Object readResolve() {
		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();
		// All three starfields are identical, and they differ only in the offset scaling applied
		// by updateStarfield and renderStarfield.
		starfield = new ParticleStarfield(0, 0, width, height, 0.25f);
		starfield2 = new ParticleStarfield(0, 0, width, height, 0.25f);
		starfield3 = new ParticleStarfield(0, 0, width, height, 0.25f);
		
		// Restores the warping renderer for a hyperspace background if it is absent after
		// readResolve.
		if (hyperspaceMode && warpngRenderer == null) {
	        warpngRenderer = new WarpingSpriteRenderer(16, 16);
		}
		
		spriteUpdated();
	    return this;
	}

	public void advance(float amount) {
	    if (warpngRenderer != null) {
	        warpngRenderer.advance(amount);
	    }
	}
	
	public void updateStarfield(float offsetX, float offsetY, float width, float height) {
		starfield.updateViewport(offsetX, offsetY, width, height);
		// Viewport offsets are scaled by 1, 1/2 and 1/4, while renderStarfield uses 0, 1/2 and
		// 0.75.
		starfield2.updateViewport(offsetX / 2f, offsetY / 2f, width, height);
		starfield3.updateViewport(offsetX / 4f, offsetY / 4f, width, height);
	}

	public void renderBG(float offsetX, float offsetY) {
		renderBG(offsetX, offsetY, 1f);
	}

	public void renderBG(float offsetX, float offsetY, float alphaMult) {
	    sprite.update();
	    
		// Blending is set up only for partial alpha; opaque draws skip it, and the renderer is
		// passed the inverse flag.
		boolean transparent = alphaMult < 1f;
		if (transparent) {
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		sprite.getSprite().setAlphaMult(alphaMult);
		
		if (warpngRenderer != null) {
		    warpngRenderer.renderNoBlendOrRotate(sprite.getSprite(), offsetX - bgOffset.x, offsetY - bgOffset.y, !transparent);
		} else {
		    sprite.getSprite().renderNoBlendOrRotate(offsetX - bgOffset.x, offsetY - bgOffset.y, !transparent);
		}
	}

	public void renderStarfield(float background_offset_x, float background_offset_y) {
		starfield.render2(0, 0);
		starfield2.render2(background_offset_x / 2f, background_offset_y / 2f);
		starfield3.render2(background_offset_x * 0.75f, background_offset_y * 0.75f);
	}


	public void setDefaultBackground() {
	    if (hyperspaceMode) {
	        replaceBackground(StarfarerSettings.getSpriteName("backgrounds", "defaultHyperBackground"));
	    } else {
	        replaceBackground(StarfarerSettings.getSpriteName("backgrounds", "defaultSpaceBackground"));
	    }
	}
	
	public void replaceBackground(java.lang.String filename) {
		// A null filename falls back to the default background for the current mode.
		if (filename == null) {
	        if (hyperspaceMode) {
	            filename = StarfarerSettings.getSpriteName("backgrounds", "defaultHyperBackground");
	        } else {
	            filename = StarfarerSettings.getSpriteName("backgrounds", "defaultSpaceBackground");
	        }
		}
	    sprite.replaceTexture(filename);
	}

	
	public void spriteUpdated() {
		float oWidth = sprite.getSprite().getWidth();
		float oHeight = sprite.getSprite().getHeight();

		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();
		
		// Scales the sprite up, keeping its aspect ratio, until it covers the screen. A 1024x768
		// sprite on a 1920x1080 screen becomes 1920x1440, and the height check then does nothing.
		if (width > oWidth) {
			sprite.getSprite().setWidth(width);
			float newHeight = oHeight * width / oWidth;
			sprite.getSprite().setHeight(newHeight);
		}
		// Reads the size again so that the height check uses the dimensions after the width step.
		oWidth = sprite.getSprite().getWidth();
		oHeight = sprite.getSprite().getHeight();
		
		if (height > oHeight) {
			sprite.getSprite().setHeight(height);
			
			float newWidth = oWidth * height / oHeight;
			sprite.getSprite().setWidth(newWidth);
		}
		
		// The random offset stays within the sprite's slack over the screen, so the screen never
		// runs off its edge; in the example above x has no slack and y ranges over 0 to 360.
		bgOffset.x = (float) Math.random() * (sprite.getSprite().getWidth() - width);
		bgOffset.y = (float) Math.random() * (sprite.getSprite().getHeight() - height);
	}

	public ReplaceableSprite getSprite() {
		return sprite;
	}

	public void setBackgroundOffset(float x, float y) {
		bgOffset.x = x;
		bgOffset.y = y;
	}
	
}
