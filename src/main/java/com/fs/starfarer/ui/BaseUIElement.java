/*
 * Adds centre getters that read through to the component's position.
 */
package com.fs.starfarer.ui;

/**
 * A leaf element drawn around its centre.
 */
public class BaseUIElement extends ComponentBase {

	public float getCenterX() {
		return getPosition().getCenterX();
	}

	public float getCenterY() {
		return getPosition().getCenterY();
	}
}
