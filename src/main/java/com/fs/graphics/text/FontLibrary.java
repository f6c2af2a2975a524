/*
 * Forwards to FontRepository, so both return the same cached object for a path.
 */
package com.fs.graphics.text;

/**
 * The font cache under the name TextShortener uses; FontRepository keeps the fonts.
 */
public class FontLibrary {

	public static Font getFont(String path) {
		return FontRepository.getFont(path);
	}
}
