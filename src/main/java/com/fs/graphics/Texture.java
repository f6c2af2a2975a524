/*
 * Converts a BufferedImage into an RGBA byte buffer in setImage and keeps it until bind uploads it
 * to a GL texture name; after that only the name is kept. Calling setImage on an uploaded texture
 * stores new pixels, which the next bind uploads into the same name. The size getters always
 * report the image's pixel size.
 */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * An image for drawing. Its pixels go to GL on the first bind, so a texture can be loaded and
 * measured without a GL context; while textures are off (DisplayDriver), bind turns texturing
 * off instead and nothing is uploaded.
 */
public class Texture implements TextureObject {

	private String name;
	private int width;
	private int height;
	private ByteBuffer pixels;
	/**
	 * Zero means no GL name yet; glGenTextures never returns 0, so it works as the not-created
	 * mark.
	 */
	private int glId = 0;

	public Texture(String name, BufferedImage image) {
		setImage(name, image);
	}

	/**
	 * Takes new pixels, uploaded at the next bind, and a new name.
	 */
	void setImage(String name, BufferedImage image) {
		this.name = name;
		width = image.getWidth();
		height = image.getHeight();
		// GL's first row is the bottom one, so rows go in bottom-up: the image stands upright
		// with y growing upward.
		pixels = BufferUtils.createByteBuffer(width * height * 4);
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				int argb = image.getRGB(x, y);
				// Bytes go in as R, G, B, A from the packed ARGB int: 0x80FF0000 gives FF, 00, 00,
				// 80.
				pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
			}
		}
		// flip sets the limit to the bytes written and the position to 0, so glTexImage2D reads
		// the whole image.
		pixels.flip();
	}

	public void bind() {
		if (!DisplayDriver.isTexturesEnabled()) {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			// Returning before the upload keeps the pixels, so they go up on the first bind after
			// textures are turned back on.
			return;
		}
		if (glId == 0) glId = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId);
		if (pixels != null) {
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
			GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
			GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
			// Dropping the buffer after upload means later binds only bind; the GL copy is then
			// the only copy of the pixels.
			pixels = null;
		}
	}

	/**
	 * Frees the GL copy, if there is one.
	 */
	void release() {
		if (glId != 0) GL11.glDeleteTextures(glId);
		glId = 0;
	}

	/**
	 * The file the pixels came from.
	 */
	public String getName() {
		return name;
	}

	public String getTextureId() {
		return getName();
	}

	/**
	 * Width of the image in pixels.
	 */
	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public int getImageWidth() {
		return width;
	}

	public int getImageHeight() {
		return height;
	}

	/**
	 * The largest texture coordinate the image reaches: 1, since images are stored unpadded.
	 */
	public float getTextureWidth() {
		return 1f;
	}

	public float getTextureHeight() {
		return 1f;
	}

	/**
	 * RingBand's names for the pair that DynamicRingBand reads as getTextureWidth and
	 * getImageWidth: texture coordinates per image width, in pixels.
	 */
	public float getFrameWidth() {
		return getTextureWidth();
	}

	public float getFrameHeight() {
		return getImageWidth();
	}
}
