/*
 * Names two kinds of noise, each pairing two texture paths under graphics/fx that the getters
 * return; nothing here loads images.
 */
package com.fs.starfarer.renderers;

/**
 * The scrolling noise textures of shields and rough lines.
 */
public class NoiseTextures {

	public static enum NoiseType {
		CHUNKY("graphics/fx/noise_chunky1.png", "graphics/fx/noise_chunky2.png"),
		ROUGH("graphics/fx/noise_rough1.png", "graphics/fx/noise_rough2.png");

		private final String primaryPath, secondaryPath;

		private NoiseType(String primaryPath, String secondaryPath) {
			this.primaryPath = primaryPath;
			this.secondaryPath = secondaryPath;
		}

		public String getPrimaryPath() {
			return primaryPath;
		}

		public String getSecondaryPath() {
			return secondaryPath;
		}
	}
}
