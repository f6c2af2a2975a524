/*
 * Wraps GL display lists in tokens. beginList allocates an id and starts compiling, endList closes
 * the recording, callList replays it, and invalidateList frees it. A token's valid flag keeps a
 * freed id from being replayed or deleted again.
 */
package com.fs.graphics.util;

import org.lwjgl.opengl.GL11;

/**
 * Records drawing into GL display lists that can be replayed until invalidated.
 */
public class GLListManager {

	/**
	 * A recorded list; it stops replaying once invalidated.
	 */
	public static class GLListToken {
		private int id;
		private boolean valid = true;

		private GLListToken(int id) {
			this.id = id;
		}
	}

	/**
	 * Starts recording a new list; what is drawn until endList is also shown at once.
	 */
	public static GLListToken beginList() {
		GLListToken token = new GLListToken(GL11.glGenLists(1));
		// COMPILE_AND_EXECUTE draws the commands while recording them, so the first frame needs no
		// separate callList.
		GL11.glNewList(token.id, GL11.GL_COMPILE_AND_EXECUTE);
		return token;
	}

	public static void endList() {
		GL11.glEndList();
	}

	/**
	 * Replays the list; false, drawing nothing, if the token is null or invalidated.
	 */
	public static boolean callList(GLListToken token) {
		if (token == null || !token.valid) return false;
		GL11.glCallList(token.id);
		return true;
	}

	public static void invalidateList(GLListToken token) {
		// A second invalidate returns here, so glDeleteLists never runs twice for one id.
		if (token == null || !token.valid) return;
		token.valid = false;
		GL11.glDeleteLists(token.id, 1);
	}
}
