/*
 * Forwards to ScissorStack's push and pop, so each beginClip must be matched by exactly one
 * endClip.
 */
package com.fs.graphics.util;

/**
 * The clipping calls under the names the UI panels use; ScissorStack does the work.
 */
public class ScissorUtil {

	public static void beginClip(int x, int y, int width, int height) {
		ScissorStack.push(x, y, width, height);
	}

	public static void endClip() {
		ScissorStack.pop();
	}
}
