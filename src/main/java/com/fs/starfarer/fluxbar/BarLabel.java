/*
 * Draws a progress bar filled to a given fraction of its length, and can also draw that fraction
 * as percentage text. Orientation decides whether the fill grows along x or y; thickness is the
 * size on the other axis. With a texture, render draws one textured quad cut to the fraction.
 * Without one, it draws a gray background quad for the whole bar and then a fill quad over it. The
 * fill and background colors come from setters, and their alpha is scaled by alphaMult on each
 * draw.
 */
package com.fs.starfarer.fluxbar;

import com.fs.graphics.text.TextRenderer;
import com.fs.graphics.text.FontRepository;
import com.fs.graphics.text.Font;
import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

public class BarLabel {
	/**
	 * HORIZONTAL grows the fill along x from the left edge; VERTICAL grows it along y from the
	 * bottom edge.
	 */
	public static enum Orientation {
		HORIZONTAL,
		VERTICAL
	}
	
	private Texture texture;
	private float length, thickness;
	private Orientation orientation;
	private TextRenderer textRenderer;
	/**
	 * Holds the fraction from the latest render call, which overwrites it each time.
	 */
	private float fraction;
	private Color labelColor;
	/**
	 * Default fill is opaque white and default background is translucent gray; render multiplies
	 * their alpha by alphaMult when drawing.
	 */
	private Color fillColor = new Color(255, 255, 255, 255);
	private Color backColor = new Color(100, 100, 100, 155);
	
	/**
	 * A null textureFile selects the untextured two-quad path in render. A null font leaves
	 * textRenderer unset, so drawLabel needs a font to have been given here.
	 */
	public BarLabel(String textureFile, String font, Color color, float thickness, float length, Orientation orientation) {
		texture = null;
		if (textureFile != null) {
			texture = TextureLoader.getTexture(textureFile);
		}
		this.length = length;
		this.thickness = thickness;
		this.orientation = orientation;
		labelColor = color;
		
		if (font != null) {
			Font loadedFont = FontRepository.getFont(font);
			textRenderer = new TextRenderer(loadedFont);
		}
	}
	
	public void drawLabel(float fraction, float x, float y, float alphaMult) {
		// Rounds to a whole percent, for example 0.456 becomes 46.
		int int_01 = Math.round(fraction * 100);
		// The space flag and width 4 pad the number on the left so the digits stay aligned: 46
		// becomes "  46%" and 100 becomes " 100%".
		String str1 = new StringBuilder(String.format("% 4d", int_01)).append("%").toString();
		// Label alpha is 255 times alphaMult, so 0.5 gives 127.
		textRenderer.setColor(ColorUtil.setAlpha(labelColor, (int)(255 * alphaMult)));
		textRenderer.setText(str1);
		textRenderer.draw(x, y);
		textRenderer.draw(x, y);
	}
	
	public void render(float fraction, float x, float y, float alphaMult) {
		this.fraction = fraction;
		
		if (texture != null) {
			// Texturing is turned off when there is no texture, so the quads below take their
			// color only from glColor.
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			texture.bind();
		} else {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		
		GL11.glEnable(GL11.GL_BLEND);
		
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		

		// The defaults describe a vertical bar. (x2, y2) is the fill's far corner and (x3, y3) is
		// the whole bar's far corner. With y 10, length 100 and fraction 0.3, y2 is 40 and y3 is
		// 110.
		float x2 = x + thickness;
		float y2 = y + length * this.fraction;
		float x3 = x + thickness;
		float y3 = y + length;
		
		if (orientation == Orientation.HORIZONTAL) {
			x2 = x + length * this.fraction;
			y2 = y + thickness;
			x3 = x + length;
			y3 = y + thickness;
		}
		
		if (texture != null) {
			// The byte casts keep the low 8 bits, and glColor4ub reads them as unsigned, so 255
			// still means full intensity.
			GL11.glColor4ub((byte)fillColor.getRed(), 
						    (byte)fillColor.getGreen(), 
						    (byte)fillColor.getBlue(), 
						    (byte)(fillColor.getAlpha() * alphaMult));
			
			// Texture coordinates are cut to the same fraction as the quad, so the image is
			// revealed up to the fill edge instead of being squeezed into it.
			float tx2 = texture.getTextureWidth();
			float ty2 = this.fraction * texture.getTextureHeight();
			if (orientation == Orientation.HORIZONTAL) {
				tx2 = this.fraction * texture.getTextureWidth();
				ty2 = texture.getTextureHeight();
			}
			
			// Vertex order bottom-left, bottom-right, top-left, top-right makes the strip cover
			// one rectangle with two triangles.
			GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
			GL11.glTexCoord2f(0, 0);   GL11.glVertex2f(x, y);
			GL11.glTexCoord2f(tx2, 0); GL11.glVertex2f(x2, y);
			GL11.glTexCoord2f(0, ty2); GL11.glVertex2f(x, y2);
			GL11.glTexCoord2f(tx2, ty2); GL11.glVertex2f(x2, y2);
			GL11.glEnd();
		} else {
			// background
			GL11.glColor4ub((byte)backColor.getRed(), 
						    (byte)backColor.getGreen(), 
						    (byte)backColor.getBlue(), 
						    (byte)(backColor.getAlpha() * alphaMult));
			// The background covers the whole bar and is drawn first, so the fill drawn next
			// blends over it.
			GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
			GL11.glVertex2f(x, y);
			GL11.glVertex2f(x3, y);
			GL11.glVertex2f(x, y3);
			GL11.glVertex2f(x3, y3);
			GL11.glEnd();
			
			// fill
			GL11.glColor4ub((byte)fillColor.getRed(), 
						    (byte)fillColor.getGreen(), 
						    (byte)fillColor.getBlue(), 
						    (byte)(fillColor.getAlpha() * alphaMult));
			GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
			GL11.glVertex2f(x, y);
			GL11.glVertex2f(x2, y);
			GL11.glVertex2f(x, y2);
			GL11.glVertex2f(x2, y2);
			GL11.glEnd();
		}
	}
	
	public float getLength() {
		return length;
	}
	
	public float getThickness() {
		return thickness;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}
	
	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}
}
