/*
 * Gives one shared instance that lists the display modes LWJGL reports.
 */
package com.fs.graphics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

public class DisplayManager {

	private static DisplayManager instance = new DisplayManager();

	public static DisplayManager getInstance() {
		return instance;
	}

	/**
	 * The modes that the display offers, as LWJGL lists them.
	 */
	public List<DisplayMode> getDisplayModes() {
		try {
			// A fresh ArrayList is returned, so callers may sort or filter it; a failed query
			// becomes an unchecked exception.
			return new ArrayList<DisplayMode>(Arrays.asList(Display.getAvailableDisplayModes()));
		} catch (LWJGLException e) {
			throw new RuntimeException(e);
		}
	}
}
