/*
 * Creates a Font from a path and adds no state or behavior of its own.
 */
package com.fs.graphics.text;

/**
 * A Font under the name that FluxBar uses; FontRepository hands out these, so either name holds
 * what it loads.
 */
public class Texture extends Font {

	public Texture(String path) {
		super(path);
	}
}
