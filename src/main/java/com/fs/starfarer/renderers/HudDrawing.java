/*
 * Static helpers for HUD drawing. loadTextures fills the shared texture fields, which stay null
 * until it runs. drawFrame fills a flat-colored panel whose left side has both corners cut
 * diagonally.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Text;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.renderers.NoiseTextures.NoiseType;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class HudDrawing {
	
	public static Text lineTexture;
	public static Text roughTexture;

	public static Text atmosphereTexture;
	public static Text atmosphere2Texture;
	
	public static void loadTextures() {
		lineTexture = TextureLoader.getTexture("graphics/hud/line4x4.png");

		roughTexture = TextureLoader.getTexture(NoiseType.ROUGH.getPrimaryPath());

		atmosphereTexture = StarfarerSettings.getTexture("planets", "atmosphere");
		atmosphere2Texture = StarfarerSettings.getTexture("planets", "atmosphere2");
	}
	
	/**
	 * Leaves texturing off and alpha blending on. The first strip fills a left band inset1 wide,
	 * with diagonal corner cuts inset2 high. The second strip fills x+inset1..x2 over y..y2. For
	 * example, x=0, y=0, x2=100, y2=50 and both insets 5 give a 5-pixel band whose cuts meet the
	 * left edge at (0,5) and (0,45).
	 */
	public static void drawFrame(float x, float y, float x2, float y2, float inset1, float inset2, Color color, float alphaMult) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		ColorUtil.applyColor(color, alphaMult);

		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
			GL11.glVertex2f(x + inset1, y);
			GL11.glVertex2f(x, y + inset2);
			GL11.glVertex2f(x + inset1, y + inset2);
			GL11.glVertex2f(x, y2 - inset2);
			GL11.glVertex2f(x + inset1, y2 - inset2);
			GL11.glVertex2f(x + inset1, y2);
		GL11.glEnd();
		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
			GL11.glVertex2f(x + inset1, y);
			GL11.glVertex2f(x2, y);
			GL11.glVertex2f(x + inset1, y2);
			GL11.glVertex2f(x2, y2);
		GL11.glEnd();
	}
	
	public enum Orientation {
		VERTICAL,
		HORIZONTAL
	}
}
