/*
 * Asks FontRepository for a Texture by path and keeps no cache of its own.
 */
package com.fs.graphics.text;

/**
 * The font cache under the name FluxBar uses; FontRepository keeps the fonts.
 */
public class Textures {

	public static Texture load(String path) {
		return FontRepository.getFont(path);
	}
}
