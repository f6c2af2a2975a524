/*
 * Animates and draws a tapered textured arc that grows along a fixed direction. The constructor
 * derives segment length and fade-in time from the arc length. update() scrolls the noise offset
 * and, while the fader fades in, moves the end point outward with its brightness. render() draws
 * two additive strips between the current points, taking textures and colors from the given shield
 * renderer and swapping their pairing between the strips.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.TextureObject;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ShieldArc {
	private Fader fader;
	private NoiseUtil.Noise noise = new NoiseUtil.Noise(NoiseUtil.NoiseType.CHUNKY);
	private float segmentLength = 100;
	private float textureRepeat = 4;
	
	private final float length;
	private final Vector2f direction;
	private final float startOffset;
	private final ShipShieldRenderer shieldRenderer;
	
	private Vector2f startPoint = new Vector2f();
	private Vector2f endPoint = new Vector2f();
	private float widthStart = 50;
	private float widthEnd = 200;

	public ShieldArc(Vector2f direction, float length, float startOffset, ShipShieldRenderer shieldRenderer) {
		super();
		this.direction = direction;
		this.length = length;
		this.startOffset = startOffset;
		this.shieldRenderer = shieldRenderer;
		
		// Arcs shorter than two segments get exactly two: length 150 gives 1.5 < 2, so
		// segmentLength becomes 75 and fade-in lasts 150/75*0.5 = 1 second, while length 400 keeps
		// 100 and takes 2.
		if (length / segmentLength < 2) {
			segmentLength = length * 0.5f;
		}
		
		// half a second per segment, so longer arcs take longer to extend
		float fadeInDuration = length / segmentLength * 0.5f;
		fader = new Fader(0, fadeInDuration);
		noise.init();
	}
	
	public void restart() {
		fader.forceOut();
		fader.fadeIn();
	}
	
	public void update(float amount) {
		noise.advance(amount, segmentLength);
		
		// Points are recomputed only while fading in; otherwise they keep their last values, which
		// are zero vectors until the first fade-in.
		if (fader.isFadingIn()) {
			fader.advance(amount);
			startPoint.set(direction);
			startPoint.scale(startOffset);
			endPoint.set(direction);
			float f = 0f;
			f += 1f;
			// The end point is direction scaled by startOffset + brightness*(length -
			// startOffset): for length 300, startOffset 100 and brightness 0.5 that scale is 200.
			endPoint.scale(f * fader.getBrightness() * (length - startOffset));
			endPoint.x += startPoint.x;
			endPoint.y += startPoint.y;
		}
	}
	
	public Vector2f getStartPoint() {
		return startPoint;
	}
	public Vector2f getEndPoint() {
		return endPoint;
	}

	public void render(float shieldHitBrightness) {
		// This becomes only the center vertex's alpha in drawQuad; both end edges get zero alpha,
		// so each strip fades toward its ends.
		float b = shieldHitBrightness * fader.getBrightness();
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		drawQuad(shieldRenderer.getPrimaryTextObject(), startPoint.x, startPoint.y, endPoint.x, endPoint.y, widthStart,
				widthEnd,
				shieldRenderer.getSecondaryColor(), noise.getOffset(),
				0, b * 1f, 0 );
		
		drawQuad(shieldRenderer.getSecondaryTextObject(), startPoint.x, startPoint.y, endPoint.x, endPoint.y, widthStart,
				widthEnd,
				shieldRenderer.getPrimaryColor(), noise.getOffset(),
				0, b * 1, 0 );
	}
	
	private void drawQuad(TextureObject textObject, float x1, float y1, float x2, float y2,
			 float startWidth, float endWidth, Color color, float textStart,
			 float startColorMult, float middleColorMult, float endColorMult) {
			textObject.bind();
			
			Vector2f perpendicular = new Vector2f(x2 - x1, y2 - y1);
			float w = perpendicular.length();
			float u1 = textStart;
			// The u span grows with strip length: 400 units on a 256-wide texture with
			// textureRepeat 4 adds about 0.39, starting at the noise offset.
			float u2 = u1 + (((w / textObject.getWidth()) / textureRepeat));
			
			float uMid = (u1 + u2) / 2f;
			
			Utils.normalize(perpendicular);
			
			// Rotating the unit segment vector (x, y) to (y, -x) gives the sideways axis used for
			// the half-widths.
			perpendicular.set(perpendicular.y, -perpendicular.x);
			Vector2f startPerpendicular = new Vector2f(perpendicular);
			Vector2f endPerpendicular = new Vector2f(perpendicular);
			startPerpendicular.scale(startWidth * 0.5f);
			endPerpendicular.scale(endWidth * 0.5f);


			// Cap points extend along the direction field by the width difference, split by each
			// end's share of the total width: widths 50 and 200 give 150, so with a unit direction
			// the start cap sits 30 behind the start point and the end cap 120 past the end.
			float wDelta = Math.abs(endWidth - startWidth);
			float startWidthFractionTopBottom = startWidth / (endWidth + startWidth);
			float endWidthFractionTopBottom = endWidth / (endWidth + startWidth);
			
			GL11.glBegin(GL11.GL_TRIANGLE_FAN);

			
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
					(byte) (255 * middleColorMult));
			GL11.glTexCoord2f(uMid, 0.5f);
			GL11.glVertex2f((x1 + x2) * 0.5f, (y1 + y2) * 0.5f);
			
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
					(byte) (255 * startColorMult));
			GL11.glTexCoord2f(u1, 0);
			GL11.glVertex2f(x1 - startPerpendicular.x, y1 - startPerpendicular.y);

			
			GL11.glTexCoord2f(u1, 0.5f);
			GL11.glVertex2f(x1 - direction.x * wDelta * startWidthFractionTopBottom, y1 - direction.y * wDelta * startWidthFractionTopBottom);
			
			GL11.glTexCoord2f(u1, 1);
			GL11.glVertex2f(x1 + startPerpendicular.x, y1 + startPerpendicular.y);
			
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
					(byte) (255 * endColorMult));
			GL11.glTexCoord2f(u2, 1);
			GL11.glVertex2f(x2 + endPerpendicular.x, y2 + endPerpendicular.y);

			GL11.glTexCoord2f(u2, 0.5f);
			GL11.glVertex2f(x2 + direction.x * wDelta * endWidthFractionTopBottom, y2 + direction.y * wDelta * endWidthFractionTopBottom);
			
			GL11.glTexCoord2f(u2, 0);
			GL11.glVertex2f(x2 - endPerpendicular.x, y2 - endPerpendicular.y);
			GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
					(byte) (255 * startColorMult));
			GL11.glTexCoord2f(u1, 0);
			GL11.glVertex2f(x1 - startPerpendicular.x, y1 - startPerpendicular.y);
			GL11.glEnd();
	}

	public void setWidthStart(float widthStart) {
		this.widthStart = widthStart;
	}

	public void setWidthEnd(float widthEnd) {
		this.widthEnd = widthEnd;
	}

	
}
