/*
 * The map is static and never emptied, so each path is built once on its first request and the
 * same object is returned on every later one.
 */
package com.fs.graphics.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one Font per path.
 */
public class FontRepository {

	private static Map<String, Texture> fonts = new HashMap<String, Texture>();

	public static Texture getFont(String path) {
		Texture font = fonts.get(path);
		if (font == null) {
			font = new Texture(path);
			fonts.put(path, font);
		}
		return font;
	}
}
