/*
 * Draws the panel's children, then a flat-colored triangle spanning the panel's full width that
 * fades from a quarter of color's alpha at its tip to nothing at its base. The sign of dir picks
 * whether the tip is at the bottom or the top, and a dir of zero draws no triangle.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.ChildContainerPanel;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class VerticalFadeBar extends ChildContainerPanel {

	private Color color;
	private float dir;
	
	public VerticalFadeBar(Color color, float dir)
	{
		this.color = color;
		this.dir = dir;
	}
	
	@Override
	protected void renderImpl(float alphaMult) {
		super.renderImpl(alphaMult);
		
		Position pos = getPosition();
		float x = pos.getX();
		float y = pos.getY();
		
		float width = pos.getWidth();
		float height = pos.getHeight();
		
		// The triangle is about 0.746 of the panel's height and centered on it; a 200-pixel panel
		// gives a triangle about 149 pixels tall.
		drawFade(pos.getCenterX(), pos.getCenterY(), width, height * 0.5f / 0.67f, alphaMult, dir);
	}

	
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	
	public float getDir() {
		return dir;
	}

	public void setDir(float dir) {
		this.dir = dir;
	}
	
	// a triangle fading from the tip to its base; dir picks whether the tip is at the bottom or the top
	private void drawFade(float cx, float cy, float wid, float ht, float alpha, float dir) {
		Color base = color;
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		float x = cx;
		// y is the bottom end: with dir<0 the tip sits there and the base at y + ht, and with
		// dir>0 the reverse.
		float y = cy - ht / 2;
		
		if (dir < 0) {
			// Three passes offset vertically by -0.25, 0 and 0.25 pixels overlap and stack their
			// alpha; the loop runs exactly three times. At full alpha each pass's tip gets
			// 255*0.25, truncated to 63.
			for (float w = -0.25f; w <= 0.25f; w += 0.25f) {
				GL11.glBegin(GL11.GL_TRIANGLES);
				
				GL11.glColor4ub((byte) base.getRed(), (byte) base.getGreen(),
								(byte) base.getBlue(), 
								(byte)(base.getAlpha() * alpha * 0.25f));
				GL11.glVertex2f(x, y + w);
				
				
				GL11.glColor4ub((byte) base.getRed(), (byte) base.getGreen(),
						(byte) base.getBlue(), 
						(byte)(base.getAlpha() * alpha * 0f));
				
				GL11.glVertex2f(x - wid / 2, y + w + ht);
				GL11.glVertex2f(x + wid / 2, y + w + ht);
				
				GL11.glEnd();
			}
		}
		
		if (dir > 0) {
			for (float w = -0.25f; w <= 0.25f; w += 0.25f) {
				GL11.glBegin(GL11.GL_TRIANGLES);
				
				GL11.glColor4ub((byte) base.getRed(), (byte) base.getGreen(),
								(byte) base.getBlue(), 
								(byte)(base.getAlpha() * alpha * 0.25f));
				GL11.glVertex2f(x, y + ht + w);
				
				
				GL11.glColor4ub((byte) base.getRed(), (byte) base.getGreen(),
						(byte) base.getBlue(), 
						(byte)(base.getAlpha() * alpha * 0f));
				
				GL11.glVertex2f(x - wid / 2, y + w);
				GL11.glVertex2f(x + wid / 2, y + w);
				
				GL11.glEnd();
			}
		}
	}
}
