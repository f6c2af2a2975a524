/*
 * Checks that render draws every layer in enum order, and within a layer draws things in the order
 * they were added. After a thing's layers change, recompile refiles it, and remove drops a thing
 * from every layer.
 */
package com.fs.graphics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class LayeredRendererTest {

	private enum Layer { BELOW, ABOVE }

	/**
	 * Static and shared by both render calls, so it is cleared between the two halves of the test.
	 */
	private static List<String> drawn = new ArrayList<String>();

	private static class Thing implements LayeredRenderable<Layer, String> {
		String name;
		EnumSet<Layer> layers;

		Thing(String name, EnumSet<Layer> layers) {
			this.name = name;
			this.layers = layers;
		}

		public EnumSet<Layer> getActiveLayers() {
			return layers;
		}

		public void render(Layer layer, String viewport) {
			drawn.add(name + " " + layer + " " + viewport);
		}
	}

	@Test
	public void drawsLayerByLayerInEnumOrderAndRefilesOnRecompile() {
		LayeredRenderer<Layer, String> renderer = new LayeredRenderer<Layer, String>(Layer.class);
		Thing top = new Thing("top", EnumSet.of(Layer.ABOVE));
		Thing both = new Thing("both", EnumSet.allOf(Layer.class));
		renderer.add(top);
		renderer.add(both);
		renderer.render("v");
		assertEquals("[both BELOW v, top ABOVE v, both ABOVE v]", drawn.toString());

		drawn.clear();
		// The renderer is told of the change through recompile before drawing again.
		top.layers = EnumSet.of(Layer.BELOW);
		renderer.recompile(top);
		renderer.remove(both);
		renderer.render("v");
		assertEquals("[top BELOW v]", drawn.toString());
	}
}
