/*
 * Switches the native mouse cursor between a blue and a red image. loadCursors fills the map once
 * and must run before setCursor, which reads it. setCursor builds an LWJGL cursor only when the
 * requested type differs from the one last set.
 */
package com.fs.starfarer.cursor;

import com.fs.starfarer.combat.CombatState;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;

public class CursorManager {
	public static enum CursorType {
		STANDARD, RED;
	}
	private static Logger logger = Logger.getLogger(CombatState.class);
	private static Map<CursorType, IntBuffer> cursors = new HashMap<CursorType, IntBuffer>();
	private static CursorType currentCursor = null;
	
	public static void loadCursors() throws IOException {
		cursors.put(CursorType.STANDARD, CursorImageLoader.load("graphics/cursors/cursor_blue.png"));
		cursors.put(CursorType.RED, CursorImageLoader.load("graphics/cursors/cursor_red.png"));
	}
	
	public static void setCursor(CursorType ct) {
		if (currentCursor == ct) return;
		IntBuffer cursor = cursors.get(ct);
		try {
			// The hotspot is x 0, y 31; LWJGL counts y from the bottom, so this is the top-left
			// pixel. One image, with no animation delays.
			Cursor c = new Cursor(32, 32, 0, 31, 1, cursor, null);
			Mouse.setNativeCursor(c);
		}
		catch (LWJGLException e) {
			logger.error(e);
		}
		
		// This is recorded even when creating the cursor fails, so a repeat call with the same
		// type returns early without retrying.
		currentCursor = ct;
	}
}
