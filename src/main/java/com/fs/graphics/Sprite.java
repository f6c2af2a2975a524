/*
 * Draws a textured quad using the sprite's own size, center, angle, color and blend settings.
 * Every render method first calls prepare, which sets texturing, blending and the GL color, then
 * sends four vertices through vertex, which maps a corner fraction to a point inside the chosen
 * pixel region of the image. renderRegionAtCenter is the only path that applies angle and center,
 * inside a pushed and popped matrix. The sprite holds no GL objects; the texture owns the uploaded
 * pixels.
 */
package com.fs.graphics;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * A texture drawn as a quad of a given size, turned by its angle (degrees, counter-clockwise)
 * about its center, which is measured from the lower left corner and is the middle unless set.
 * Without a texture, or with textures off, the quad is drawn in plain color.
 */
public class Sprite implements Cloneable {

	private Texture texture;
	private float width, height;
	/**
	 * Any negative value means the middle, which getCenterX works out from the current size.
	 */
	private float centerX = -1, centerY = -1;
	private float angle;
	private Color color = Color.white;
	private float alphaMult = 1f;
	private int blendSrc = GL11.GL_SRC_ALPHA, blendDest = GL11.GL_ONE_MINUS_SRC_ALPHA;
	/** The part of the image drawn, in pixels; a negative size means the whole image. */
	private float texX, texY, texWidth = -1, texHeight = -1;

	public Sprite() {
	}

	public Sprite(String path) {
		this(TextureLoader.getTexture(path));
	}

	/**
	 * The sprite starts at the image's pixel size; Sprite() has no texture and zero size until
	 * setSize is called.
	 */
	public Sprite(Texture texture) {
		this.texture = texture;
		width = texture.getWidth();
		height = texture.getHeight();
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setCenter(float x, float y) {
		centerX = x;
		centerY = y;
	}

	public void setCenterY(float y) {
		centerY = y;
	}

	public float getCenterX() {
		// With width 100 and no center set this returns 50, and it follows later size changes.
		return centerX < 0 ? width / 2f : centerX;
	}

	public float getCenterY() {
		return centerY < 0 ? height / 2f : centerY;
	}

	/**
	 * The center as set, or -1 while it is the middle.
	 */
	public float getOffsetX() {
		return centerX;
	}

	public float getOffsetY() {
		return centerY;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setAlphaMult(float alphaMult) {
		this.alphaMult = alphaMult;
	}

	public void setBlendFunc(int src, int dest) {
		blendSrc = src;
		blendDest = dest;
	}

	public void setNormalBlend() {
		setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void setAdditiveBlend() {
		setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	}

	public void setTexX(float x) {
		texX = x;
	}

	public void setTexY(float y) {
		texY = y;
	}

	public void setTexWidth(float width) {
		texWidth = width;
	}

	public void setTexHeight(float height) {
		texHeight = height;
	}

	public void bind() {
		if (texture != null) texture.bind();
	}

	/**
	 * The texture coordinate of the drawn part's right edge.
	 */
	public float getMaxU() {
		return texture == null ? 1f : texture.getTextureWidth();
	}

	public float getMaxV() {
		return texture == null ? 1f : texture.getTextureHeight();
	}

	public void renderAtCenter(float x, float y) {
		renderRegionAtCenter(x, y, 0, 0, 1, 1);
	}

	/**
	 * Draws only the part [tx, tx + tw] x [ty, ty + th] of the sprite, in fractions of its size,
	 * where it lies when the whole sprite is drawn at (x, y).
	 */
	public void renderRegionAtCenter(float x, float y, float tx, float ty, float tw, float th) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(angle, 0, 0, 1);
		// Moving by minus the center after rotating puts the center on (x, y) and turns the quad
		// about it; a 100x50 sprite with no center set, drawn at (200, 300) unturned, has its
		// lower left corner at (150, 275).
		GL11.glTranslatef(-getCenterX(), -getCenterY(), 0);
		// For tx 0.5 and tw 0.5 on width 100, x1 is 50 and x2 is 100: the right half, in the place
		// it has in the whole sprite.
		float x1 = width * tx, y1 = height * ty, x2 = width * (tx + tw), y2 = height * (ty + th);
		prepare(true);
		GL11.glBegin(GL11.GL_QUADS);
		// The same fractions go to vertex as texture fractions, so the image part matches the
		// drawn part.
		vertex(tx, ty, x1, y1);
		vertex(tx, ty + th, x1, y2);
		vertex(tx + tw, ty + th, x2, y2);
		vertex(tx + tw, ty, x2, y1);
		GL11.glEnd();
		GL11.glPopMatrix();
	}

	/**
	 * Draws the sprite unturned with its lower left corner at (x, y). The blend function is left
	 * as the caller set it; with noBlend, blending is turned off.
	 */
	public void renderNoBlendOrRotate(float x, float y, boolean noBlend) {
		// prepare(false) leaves GL_BLEND and the blend function unchanged, and no matrix is
		// pushed, so the caller's transform applies as it stands.
		prepare(false);
		if (noBlend) GL11.glDisable(GL11.GL_BLEND);
		GL11.glBegin(GL11.GL_QUADS);
		vertex(0, 0, x, y);
		vertex(0, 1, x, y + height);
		vertex(1, 1, x + width, y + height);
		vertex(1, 0, x + width, y);
		GL11.glEnd();
	}

	/**
	 * Stretches the sprite over the quad with corners lower left, upper left, upper right and
	 * lower right.
	 */
	public void renderWithCorners(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		prepare(true);
		GL11.glBegin(GL11.GL_QUADS);
		vertex(0, 0, x1, y1);
		vertex(0, 1, x2, y2);
		vertex(1, 1, x3, y3);
		vertex(1, 0, x4, y4);
		GL11.glEnd();
	}

	private void prepare(boolean blend) {
		if (texture != null && DisplayDriver.isTexturesEnabled()) {
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			texture.bind();
		} else {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		if (blend) {
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(blendSrc, blendDest);
		}
		// glColor4ub reads its bytes unsigned, so a channel of 200 that Java casts to -56 still
		// reaches GL as 200; alpha 255 with alphaMult 0.5 gives 127.
		GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
				(byte) (color.getAlpha() * alphaMult));
	}

	/**
	 * A vertex at (x, y) with the texture point at fraction (u, v) of the drawn part.
	 */
	private void vertex(float u, float v, float x, float y) {
		if (texture != null) {
			// The region fields are in image pixels and become fractions here: on a 256-wide
			// image, texX 64 and texWidth 64 give left 0.25 and right 0.5, so u 0.5 maps to 0.375.
			float w = texture.getWidth(), h = texture.getHeight();
			float left = texX / w, bottom = texY / h;
			float right = texWidth < 0 ? 1f : (texX + texWidth) / w;
			float top = texHeight < 0 ? 1f : (texY + texHeight) / h;
			GL11.glTexCoord2f((left + (right - left) * u) * getMaxU(), (bottom + (top - bottom) * v) * getMaxV());
		}
		GL11.glVertex2f(x, y);
	}

	@Override
	public Sprite clone() {
		try {
			// Object.clone copies fields, so the clone shares the Texture and Color objects but
			// has its own size, center, angle and region.
			return (Sprite) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
