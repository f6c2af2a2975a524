/*
 * Checks that TextureLoader returns the same texture object for the same path and that a sprite
 * centres on half the texture's width. It also checks that reloading under another name changes
 * the id and the image size in place, and that a missing file throws.
 */
package com.fs.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class TextureLoaderTest {

	@Test
	public void loadsAndKeepsImagesWithoutGLAndReloadsPixelsUnderANewName() throws Exception {
		Text texture = TextureLoader.getTexture("graphics/longbow.png");
		assertSame(texture, TextureLoader.loadTexture("graphics/longbow.png"));
		assertEquals(50f, texture.getWidth(), 0);

		Sprite sprite = new Sprite(texture);
		assertEquals(25f, sprite.getCenterX(), 0);
		TextureLoader.getInstance().reloadTexture(sprite.getTexture(), "graphics/reaper.png");
		assertEquals("graphics/reaper.png", sprite.getTexture().getTextureId());
		// The same texture object now reports the second image's height, 25.
		assertEquals(25, texture.getImageHeight());
		TextureLoader.unloadTexture("graphics/longbow.png");
	}

	@Test(expected = RuntimeException.class)
	public void aMissingImageFails() {
		TextureLoader.getTexture("graphics/no_such_image.png");
	}
}
