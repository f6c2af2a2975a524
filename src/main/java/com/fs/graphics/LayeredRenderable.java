/*
 * getActiveLayers is read only when a renderer files the object; render receives the layer being
 * drawn.
 */
package com.fs.graphics;

import java.util.EnumSet;

/**
 * Something drawn by a LayeredRenderer once for each layer it is active in.
 */
public interface LayeredRenderable<L extends Enum<L>, V> {

	EnumSet<L> getActiveLayers();

	void render(L layer, V viewport);
}
