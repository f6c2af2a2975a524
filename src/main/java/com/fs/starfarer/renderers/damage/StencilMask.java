/*
 * Static helpers for GL state that must be called in the order beginStencil, endStencilWrite,
 * endStencil. endStencilWrite tests against the reference that beginStencil stored.
 */
package com.fs.starfarer.renderers.damage;

import org.lwjgl.opengl.GL11;

/**
 * Masks drawing to a shape: between beginStencil and endStencilWrite, what is drawn writes the
 * reference value into the stencil buffer (inside the rectangle only, and not to the colour
 * buffer); after endStencilWrite, drawing passes only where the stencil holds that value;
 * endStencil turns the test off.
 */
public class StencilMask {

	private static int reference = 1;

	public static void beginStencil(int x, int y, int w, int h, int ref) {
		reference = ref;
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		GL11.glScissor(x, y, w, h);
		// The scissor limits this clear to the rectangle, so only that area's stencil goes back to
		// 0 and values outside it stay.
		GL11.glClearStencil(0);
		GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
		GL11.glDisable(GL11.GL_SCISSOR_TEST);
		GL11.glEnable(GL11.GL_STENCIL_TEST);
		GL11.glColorMask(false, false, false, false);
		// GL_REPLACE on all three outcomes writes ref wherever a fragment is drawn, whatever the
		// depth test decides.
		GL11.glStencilFunc(GL11.GL_ALWAYS, ref, 0xff);
		GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
	}

	public static void endStencilWrite() {
		GL11.glColorMask(true, true, true, true);
		GL11.glStencilFunc(GL11.GL_EQUAL, reference, 0xff);
		GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
	}

	public static void endStencil() {
		GL11.glDisable(GL11.GL_STENCIL_TEST);
	}
}
