/*
 * Wraps a Sprite loaded through TextureLoader's cache, so particles with the same path share one
 * Texture. render copies the particle's brightness and angle into the sprite and draws it centered
 * on the particle's position.
 */
package com.fs.graphics.particle;

import com.fs.graphics.Sprite;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * A particle drawn as a textured quad of the given size and blend function, turned by its angle.
 */
public class GenericTextureParticle extends BaseParticle {

	private Sprite sprite;
	private Color color;

	public GenericTextureParticle(String texturePath, Color color, float width, float height, float angle) {
		sprite = new Sprite(texturePath);
		sprite.setSize(width, height);
		this.color = color;
		this.angle = angle;
	}

	public void setBlendFunc(int src, int dest) {
		sprite.setBlendFunc(src, dest);
	}

	@Override
	public void render() {
		sprite.setColor(color);
		sprite.setAlphaMult(getBrightness());
		sprite.setAngle(angle);
		sprite.renderAtCenter(x, y);
	}
}
