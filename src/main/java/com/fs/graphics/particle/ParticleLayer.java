/*
 * Stores dots as {x, y, ARGB, size} arrays. advance records them into one GL display list that is
 * reused across calls, and setOffset replays that list under a translation, so advance must run
 * with a GL context before the first setOffset.
 */
package com.fs.graphics.particle;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * A layer of still, square dots. advance records them into a GL display list, and setOffset
 * draws that list with its origin at the given point.
 */
public class ParticleLayer {

	private List<int[]> dots = new ArrayList<int[]>();
	private int list = 0;

	public void addParticle(int x, int y, Color color, int size) {
		// getRGB keeps the alpha, and new Color(..., true) below reads it back.
		dots.add(new int[] {x, y, color.getRGB(), size});
	}

	public void advance() {
		if (list == 0) list = GL11.glGenLists(1);
		// GL_COMPILE only records the calls; nothing is drawn until glCallList.
		GL11.glNewList(list, GL11.GL_COMPILE);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_QUADS);
		for (int[] dot : dots) {
			Color c = new Color(dot[2], true);
			GL11.glColor4ub((byte) c.getRed(), (byte) c.getGreen(), (byte) c.getBlue(), (byte) c.getAlpha());
			// A dot of size 4 at (10, 10) covers 8 to 12 on both axes.
			float half = dot[3] / 2f;
			GL11.glVertex2f(dot[0] - half, dot[1] - half);
			GL11.glVertex2f(dot[0] - half, dot[1] + half);
			GL11.glVertex2f(dot[0] + half, dot[1] + half);
			GL11.glVertex2f(dot[0] + half, dot[1] - half);
		}
		GL11.glEnd();
		GL11.glEndList();
	}

	public void setOffset(int x, int y) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glCallList(list);
		GL11.glPopMatrix();
	}
}
