/*
 * The sprite name and draw size are stored in final fields, fixed when the object is constructed.
 */
package com.fs.starfarer.api;

/** The picture an interaction dialog shows: a sprite and the size to draw it at. */
public class InteractionDialogImageVisual {

	private final String spriteName;
	private final float width;
	private final float height;

	public InteractionDialogImageVisual(String spriteName, float width, float height) {
		this.spriteName = spriteName;
		this.width = width;
		this.height = height;
	}
}
