/*
 * Adds no behaviour to Texture; only its type differs, so a Text can be passed wherever a Texture
 * is expected.
 */
package com.fs.graphics;

import java.awt.image.BufferedImage;

/**
 * A Texture under the name that the shield and HUD renderers use. TextureLoader hands out these,
 * so either name holds what it loads.
 */
public class Text extends Texture {

	public Text(String name, BufferedImage image) {
		super(name, image);
	}
}
