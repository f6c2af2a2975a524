/*
 * Declares just bind and getWidth, both of which Texture implements.
 */
package com.fs.graphics;

/**
 * The texture type under the name that ShieldArc uses; Texture is its body.
 */
public interface TextureObject {

	void bind();

	float getWidth();
}
