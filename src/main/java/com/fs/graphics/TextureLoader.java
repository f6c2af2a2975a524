/*
 * Keeps one static map from id to Text. getTexture, loadTexture(id) and load read through it and
 * load only on a miss, while loadTexture(id, path) and preload always read the file and replace
 * the entry. Files are found through the class loader, so paths are relative to the classpath
 * root.
 */
package com.fs.graphics;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Loads images from the classpath and keeps them by id; the id is the path unless one is given.
 */
public class TextureLoader {

	private static TextureLoader instance = new TextureLoader();

	private static Map<String, Text> textures = new HashMap<String, Text>();

	public static TextureLoader getInstance() {
		return instance;
	}

	/**
	 * The texture kept under this id, loaded from the path of that name if it is not kept yet.
	 */
	public static Text getTexture(String id) {
		Text texture = textures.get(id);
		if (texture == null) {
			// Without an explicit path the id itself is used as the path, so getTexture("a/b.png")
			// reads that resource and caches it under "a/b.png".
			texture = loadTexture(id, id);
		}
		return texture;
	}

	public static Text loadTexture(String id) {
		return getTexture(id);
	}

	public static Text load(String id) {
		return getTexture(id);
	}

	/**
	 * Loads the image at path and keeps it under id, replacing what was kept there.
	 */
	public static Text loadTexture(String id, String path) {
		try {
			preload(id, path);
		} catch (IOException e) {
			// Turns a missing or unreadable file into an unchecked exception; preload instead
			// leaves the checked one to its caller.
			throw new RuntimeException("Could not load texture " + path, e);
		}
		return textures.get(id);
	}

	public static void preload(String id, String path) throws IOException {
		textures.put(id, new Text(path, readImage(path)));
	}

	public static void unloadTexture(String id) {
		Text texture = textures.remove(id);
		// The GL name is freed as the entry leaves the map.
		if (texture != null) texture.release();
	}

	/**
	 * Puts the image at path into the given texture, which takes the path as its name.
	 */
	public void reloadTexture(Texture texture, String path) throws IOException {
		texture.setImage(path, readImage(path));
	}

	private static BufferedImage readImage(String path) throws IOException {
		InputStream in = TextureLoader.class.getClassLoader().getResourceAsStream(path);
		// getResourceAsStream yields null for a missing resource, which is reported as
		// FileNotFoundException.
		if (in == null) throw new FileNotFoundException(path);
		try {
			return ImageIO.read(in);
		} finally {
			in.close();
		}
	}
}
