/*
 * Keeps one list per layer value in an EnumMap, which iterates in the enum's declared order, so
 * render draws every layer in turn. add files a renderable under its current layers, and recompile
 * must be called after those layers change.
 */
package com.fs.graphics;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Draws its renderables layer by layer, in the order of the layer enum; within a layer, in the
 * order they were added. A renderable's layers are read when it is added or recompiled.
 */
public class LayeredRenderer<L extends Enum<L>, V> {

	private Map<L, List<LayeredRenderable<L, V>>> byLayer;

	public LayeredRenderer(Class<L> layerType) {
		// Every layer gets an empty list up front, so add and render never meet a missing key.
		byLayer = new EnumMap<L, List<LayeredRenderable<L, V>>>(layerType);
		for (L layer : layerType.getEnumConstants()) {
			byLayer.put(layer, new ArrayList<LayeredRenderable<L, V>>());
		}
	}

	public void add(LayeredRenderable<L, V> renderable) {
		for (L layer : renderable.getActiveLayers()) {
			byLayer.get(layer).add(renderable);
		}
	}

	public void remove(LayeredRenderable<L, V> renderable) {
		for (List<LayeredRenderable<L, V>> list : byLayer.values()) {
			// List.remove drops one occurrence, so a renderable added twice needs two removes.
			list.remove(renderable);
		}
	}

	/**
	 * Files the renderable again under the layers it reports now.
	 */
	public void recompile(LayeredRenderable<L, V> renderable) {
		remove(renderable);
		add(renderable);
	}

	public void render(V viewport) {
		for (Map.Entry<L, List<LayeredRenderable<L, V>>> entry : byLayer.entrySet()) {
			// Drawing from a copy lets a renderable add or remove itself during render; such
			// changes show from the next call.
			for (LayeredRenderable<L, V> renderable : new ArrayList<LayeredRenderable<L, V>>(entry.getValue())) {
				renderable.render(entry.getKey(), viewport);
			}
		}
	}
}
