/*
 * Stores clip rectangles as {left, bottom, right, top} and mirrors the top one into GL's scissor
 * test. push intersects the new rectangle with the current top before storing it, so an inner clip
 * never reaches outside its outer one. Every push needs a matching pop.
 */
package com.fs.graphics.util;

import java.util.ArrayDeque;
import java.util.Deque;

import org.lwjgl.opengl.GL11;

/**
 * Nested clipping rectangles, in window pixels: each push clips to its rectangle within the one
 * before it, and pop goes back to that one, or to no clipping.
 */
public class ScissorStack {

	private static final Deque<int[]> stack = new ArrayDeque<int[]>();

	public static void push(int x, int y, int width, int height) {
		int[] clip = {x, y, x + width, y + height};
		int[] outer = stack.peek();
		if (outer != null) {
			// Example: an outer x range of 0..100 and a new range of 80..150 store 80..100.
			clip = new int[] {Math.max(clip[0], outer[0]), Math.max(clip[1], outer[1]),
					Math.min(clip[2], outer[2]), Math.min(clip[3], outer[3])};
		}
		stack.push(clip);
		apply(clip);
	}

	public static void pop() {
		// Calling pop with nothing pushed throws NoSuchElementException from the ArrayDeque.
		stack.pop();
		int[] outer = stack.peek();
		if (outer == null) {
			GL11.glDisable(GL11.GL_SCISSOR_TEST);
		} else {
			apply(outer);
		}
	}

	private static void apply(int[] clip) {
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		// Sizes are floored at zero, so rectangles that do not overlap clip everything away
		// instead of passing a negative size.
		GL11.glScissor(clip[0], clip[1], Math.max(0, clip[2] - clip[0]), Math.max(0, clip[3] - clip[1]));
	}
}
