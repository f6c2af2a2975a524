/*
 * Runs a windowed LWJGL loop. run creates the display, calls onInit once, then each frame passes
 * the elapsed milliseconds to processInput, renders, swaps and syncs. The display is destroyed on
 * the way out, however the loop ends.
 */
package com.fs.starfarer.prototype.vertexarray;

import org.lwjgl.LWJGLException;
import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

/**
 * A windowed GL program: run opens a width x height window, calls onInit, then each frame
 * handles input, renders and shows the frame, until Escape is pressed or the window is closed.
 */
public abstract class GlApplication {

	protected int width = 1024;
	protected int height = 768;

	protected abstract void onInit();

	protected abstract void render();

	/**
	 * deltaMs is the time since the last frame.
	 */
	protected abstract void processInput(long deltaMs);

	public void run() {
		try {
			// width and height are read only here, so a subclass must change them before calling
			// run.
			Display.setDisplayMode(new DisplayMode(width, height));
			Display.setTitle(getClass().getSimpleName());
			Display.create();
		} catch (LWJGLException e) {
			throw new RuntimeException(e);
		}
		try {
			onInit();
			// Milliseconds are ticks times 1000 over ticks per second. last is taken after onInit,
			// so the first delta leaves out start-up time.
			long last = Sys.getTime() * 1000 / Sys.getTimerResolution();
			while (!Display.isCloseRequested() && !Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) {
				long now = Sys.getTime() * 1000 / Sys.getTimerResolution();
				processInput(now - last);
				last = now;
				render();
				Display.update();
				// Caps the loop at 60 frames a second.
				Display.sync(60);
			}
		} finally {
			// Runs even when onInit or a frame throws, so the window is always released.
			Display.destroy();
		}
	}
}
