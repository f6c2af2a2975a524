/*
 * The widget starts at the sprite's own size. Any later resize stretches the sprite, which is
 * drawn centred on the widget with the render alpha.
 */
package com.fs.starfarer.ui;

import com.fs.graphics.Sprite;

/**
 * A sprite stretched over the widget's rectangle.
 */
public class ImageWidget extends ComponentBase {

	private Sprite sprite;

	public ImageWidget(String spritePath) {
		sprite = new Sprite(spritePath);
		// setSize calls back sizeChanged, which sets the sprite to its own size here.
		setSize(sprite.getWidth(), sprite.getHeight());
	}

	public Sprite getSprite() {
		return sprite;
	}

	@Override
	public void sizeChanged(float width, float height) {
		sprite.setSize(width, height);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		sprite.setAlphaMult(alphaMult);
		sprite.renderAtCenter(getPosition().getCenterX(), getPosition().getCenterY());
	}
}
