/*
 * Holds a sprite whose texture can be swapped at runtime: replaceTexture only queues a filename,
 * and a later update applies it by reloading the texture in place and notifying the delegate.
 * textureFilename is the file the sprite should show, and readResolve rebuilds the transient
 * sprite from the original texture so the next update reloads any replacement.
 */
package com.fs.starfarer.util;

import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.util.DoNotObfuscate;

import java.io.IOException;

public class ReplaceableSprite implements DoNotObfuscate {

	private final SpriteUpdateDelegate delegate;
	
	private transient Sprite sprite;
	private String originalTextureId;
	
	private String textureFilename;
	private String pendingTextureFilename;
	
	
	public ReplaceableSprite(String originalTextureId, SpriteUpdateDelegate delegate) {
		this.delegate = delegate;
		sprite = new Sprite(originalTextureId);
		
		this.originalTextureId = originalTextureId;
		textureFilename = originalTextureId;
		pendingTextureFilename = null;
		
		readResolve();
	}

	
	Object readResolve() {
		sprite = new Sprite(originalTextureId);
		// A pending name equal to the current one stays queued while textureFilename falls back to
		// the original, so the next update reapplies it to the fresh sprite.
		if (pendingTextureFilename != null && pendingTextureFilename.equals(textureFilename)) {
			pendingTextureFilename = textureFilename;
			textureFilename = originalTextureId;
		}
		return this;
	}

	public void update() {
		
		if (pendingTextureFilename != null) {
			textureFilename = pendingTextureFilename;
		}
		
		if (!textureFilename.equals(sprite.getTexture().getTextureId())) {
			try {
				TextureLoader.getInstance().reloadTexture(sprite.getTexture(), textureFilename);
				sprite.setSize(sprite.getTexture().getWidth(), sprite.getTexture().getHeight());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			
			if (delegate != null) delegate.spriteUpdated();
			
			pendingTextureFilename = null;
		}
		
	}
	
	public void replaceTexture(String filename) {
		// Asking for the name already applied cancels any queued change instead of queuing one
		// that would do nothing.
		if (textureFilename.equals(filename)) {
			pendingTextureFilename = null;
		} else {
			pendingTextureFilename = filename;
		}
	}

	public Sprite getSprite() {
		return sprite;
	}
	
	public String getOriginalTextureId() {
		return originalTextureId;
	}
	public String getTextureFilename() {
		return textureFilename;
	}

	public static interface SpriteUpdateDelegate extends DoNotObfuscate {
		void spriteUpdated();
	}
	
}
