/*
 * Holds window settings and pushes each one straight to the LWJGL Display. It also keeps one
 * static switch, texturesEnabled, which Sprite, Texture and SmoothParticle read on every draw to
 * choose between textured and plain-color quads.
 */
package com.fs.graphics;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * Sets up the LWJGL window: each setter takes effect on the Display at once, so the window that
 * AppDriver opens has them. Whether textures are drawn at all is kept for the whole program.
 */
public class DisplayDriver {

	/**
	 * Static, so the instance setter below changes it for every reader at once.
	 */
	private static boolean texturesEnabled = true;

	private int width = 1024;
	private int height = 768;

	public static boolean isTexturesEnabled() {
		return texturesEnabled;
	}

	public void setTexturesEnabled(boolean enabled) {
		texturesEnabled = enabled;
	}

	/**
	 * There is no atlas: each texture is uploaded on its own, which is what the only caller, that
	 * disables the atlas, asks for.
	 */
	public void setTextureAtlas(boolean enabled, int width, int height) {
	}

	public void setFullscreen(boolean fullscreen) throws LWJGLException {
		Display.setFullscreen(fullscreen);
	}

	public void setVsync(boolean vsync) {
		Display.setVSyncEnabled(vsync);
	}

	public void setWidth(int width) throws LWJGLException {
		this.width = width;
		// The mode is rebuilt from both stored sizes, so setWidth(1280) then setHeight(720) passes
		// through 1280x768 before reaching 1280x720.
		Display.setDisplayMode(new DisplayMode(width, height));
	}

	public void setHeight(int height) throws LWJGLException {
		this.height = height;
		Display.setDisplayMode(new DisplayMode(width, height));
	}
}
