/*
 * Draws the panel's children, then a flat-colored triangle spanning the panel's full height that
 * fades from a quarter of color's alpha at its tip to nothing at its base. The sign of dir picks
 * the side the tip is on, and a dir of zero draws no triangle.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.ChildContainerPanel;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class HorizontalFadeBar extends ChildContainerPanel {

	private Color color;
	private float dir;
	
	public HorizontalFadeBar(Color color, float dir)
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
				
		// The triangle is about 0.746 of the panel's width and centered on it; a 200-pixel panel
		// gives a triangle about 149 pixels wide.
		drawFade(pos.getCenterX(), pos.getCenterY(), width * 0.5f / 0.67f, height, alphaMult, dir);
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
	
	// a triangle fading from the tip to its base; dir picks whether the tip is on the left or the right
	private void drawFade(float cx, float cy, float wid, float ht, float alpha, float dir) {
		Color base = color;
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// x is the left end: with dir<0 the tip sits there and the base at x + wid, and with dir>0
		// the reverse.
		float x = cx - wid / 2;
		float y = cy;
		
		if (dir < 0) {
			// Three passes offset by -0.25, 0 and 0.25 pixels overlap and stack their alpha; these
			// steps are exact in binary, so the loop runs three times. At full alpha each pass's
			// tip gets 255*0.25, truncated to 63.
			for (float w = -0.25f; w <= 0.25f; w += 0.25f) {
				GL11.glBegin(GL11.GL_TRIANGLES);
				
				GL11.glColor4ub((byte) base.getRed(), (byte) base.getGreen(),
								(byte) base.getBlue(), 
								(byte)(base.getAlpha() * alpha * 0.25f));
				GL11.glVertex2f(x + w, y);
				
				
				GL11.glColor4ub((byte) base.getRed(), (byte) base.getGreen(),
						(byte) base.getBlue(), 
						(byte)(base.getAlpha() * alpha * 0f));
				
				GL11.glVertex2f(x + w + wid, y + ht / 2);
				GL11.glVertex2f(x + w + wid, y - ht / 2);
				
				GL11.glEnd();
			}
		}
		
		if (dir > 0) {
			for (float w = -0.25f; w <= 0.25f; w += 0.25f) {
				GL11.glBegin(GL11.GL_TRIANGLES);
				
				GL11.glColor4ub((byte) base.getRed(), (byte) base.getGreen(),
								(byte) base.getBlue(), 
								(byte)(base.getAlpha() * alpha * 0.25f));
				GL11.glVertex2f(x + w + wid, y);
				
				
				GL11.glColor4ub((byte) base.getRed(), (byte) base.getGreen(),
						(byte) base.getBlue(), 
						(byte)(base.getAlpha() * alpha * 0f));
				
				GL11.glVertex2f(x + w, y + ht / 2);
				GL11.glVertex2f(x + w, y - ht / 2);
				
				GL11.glEnd();
			}
		}
	}
}
