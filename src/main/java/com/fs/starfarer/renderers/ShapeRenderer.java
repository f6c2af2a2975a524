/*
 * Immediate-mode OpenGL helpers that draw flat 2D shapes: arcs, pie fills, glow sectors, dashed
 * spokes, gradient bars and soft-edged lines. Curved and long shapes are cut into segments whose
 * count comes from their length. Per-vertex alpha is interpolated across those segments to make
 * brightness gradients. Most methods translate, and some rotate, inside a glPushMatrix/glPopMatrix
 * pair, so vertices are built around the local origin. Blend function and texture enable set here
 * stay in effect after return, so later drawing inherits them. Several public methods only forward
 * to the full drawArc, drawTexturedLine or drawEndpointLine with fixed or repeated arguments.
 */
package com.fs.starfarer.renderers;

import com.fs.graphics.Texture;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;

public class ShapeRenderer
{
	public static void drawArc(Texture texture,
							   float x,
							   float y,
							   float startAngle, 
							   float endAngle,
							   float radius,
							   float thickness,
							   Color color,
							   int bright1Alpha,
							   int bright2Alpha,
							   float alphaMult)
	{
		// Fixes targetArcLength at 20 units per segment, uses non-additive blending, and forwards
		// everything else unchanged.
		drawArc(texture, x, y, startAngle, endAngle, 20, radius, thickness, color, bright1Alpha, bright2Alpha, alphaMult, false);
	}
	
	public static void drawArc(Texture texture,
							   float x,
							   float y,
							   float startAngle, 
							   float endAngle,
							   float targetArcLength,
							   float radius,
							   float thickness,
							   Color color,
							   int bright1Alpha,
							   int bright2Alpha,
							   float alphaMult,
							   boolean additive)
	{
		float startRad = (float)Math.toRadians(startAngle);
		float endRad = (float)Math.toRadians(endAngle);
		float startToEnd = Utils.normalizeAngle(endRad - startRad);
			
		// Example: a span of π/2 radians at radius 100 gives arcLength ≈157.1. Divided by 20 and
		// rounded up that is 8, already a multiple of 4, so there are 8 segments of π/16 and 9
		// vertices. A count of 7 would become 8, and 9 would become 12. A zero span keeps 0
		// because 0 % 4 is 0.
		float arcLength = startToEnd * radius;
		float fitTexture = (float)Math.ceil(arcLength / targetArcLength);
		// round the segment count up to a multiple of 4
		if ((int)fitTexture % 4 != 0) fitTexture = ((int)fitTexture / 4) * 4 + 4;
		float fitTextureAngle = startToEnd / fitTexture;
		
		glPushMatrix();
		glTranslatef(x, y, 0);
		// The whole arc is rotated to startAngle, so the loops below only need offsets from 0 up
		// to the span.
		glRotatef(startAngle, 0, 0, 1);
		
		if (texture != null)
		{
			glEnable(GL_TEXTURE_2D);
			texture.bind();
		}
		else
		{
			glDisable(GL_TEXTURE_2D);
			glEnable(GL_LINE_SMOOTH);
			glHint(GL_LINE_SMOOTH_HINT, GL_NICEST);
			// In line mode the thickness becomes the GL line width, and the vertices lie on the
			// centre radius (radius - thickness/2) instead of on two edges.
			glLineWidth(thickness);
		}
		glEnable(GL_BLEND);
		if (additive)
		{
			glBlendFunc(GL_SRC_ALPHA, GL_ONE);
		}
		else
		{
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		}
		
		if (texture != null)
		{
			// Each step emits an outer vertex (v=0) and then an inner vertex (v=1), so the strip
			// is a band thickness wide; the texture is stretched across the band only, with u
			// always 0.
			glBegin(GL_QUAD_STRIP);
			
			for (float curve=0; curve < fitTexture+1; curve+=1)
			{
				// Ends get bright2Alpha and the middle gets bright1Alpha. With 8 segments, bright1
				// 50 and bright2 200: curve 0 gives 200; curve 2 gives min(0.25, 0.75)=0.25,
				// factor 0.5, alpha 125; curve 4 gives 50. The result is then scaled by alphaMult.
				int curAlpha = bright1Alpha + (int)((bright2Alpha - bright1Alpha) * (1.0f - 2*Math.min((curve/fitTexture),(fitTexture - curve)/fitTexture)));
				ColorUtil.setColor(color,  (int)(curAlpha * alphaMult));
				
				float curveRad = fitTextureAngle*curve;
				float upX,upY,lowX,lowY;
				upX = (float)Math.cos(curveRad) * radius;
				upY = (float)Math.sin(curveRad) * radius;
				lowX = (float)Math.cos(curveRad) * (radius - thickness);
				lowY = (float)Math.sin(curveRad) * (radius - thickness);
				glTexCoord2f(0,0);
				glVertex2f(upX, upY);
				glTexCoord2f(0,1);
				glVertex2f(lowX, lowY);
			}
			
			glEnd();
		}
		else
		{
			// The closed loop is chosen from the raw degree difference, not from the normalized
			// span, so 0 to 360 closes while the span itself still comes from normalizeAngle.
			float angle = Math.abs(startAngle - endAngle);
			
			if (angle >= 360f)
			{
				glBegin(GL_LINE_LOOP);
			}
			else
			{
				glBegin(GL_LINE_STRIP);
			}
			
			for (float curve=0; curve < fitTexture+1; curve+=1)
			{
				int curAlpha = bright1Alpha + (int)((bright2Alpha - bright1Alpha) * (1.0f - 2*Math.min((curve/fitTexture),(fitTexture - curve)/fitTexture)));
				
				ColorUtil.setColor(color,  (int)(curAlpha * alphaMult));
				
				float curveRad = fitTextureAngle*curve;
				float upX,upY;
				upX = (float)Math.cos(curveRad) * (radius - thickness/2.0f);
				upY = (float)Math.sin(curveRad) * (radius - thickness/2.0f);
				glVertex2f(upX, upY);
			}
			
			glEnd();
		}
		
		glPopMatrix();
		// Only line smoothing is undone; the blend and texture state stay as set above.
		if (texture == null)
		{
			glDisable(GL_LINE_SMOOTH);
		}
	}
	
	/**
	 * The fleet icons' name for the 13-argument drawArc.
	 */
	public static void renderArc(Texture texture, float x, float y, float startAngle, float endAngle,
			float targetArcLength, float radius, float thickness, Color color,
			int bright1Alpha, int bright2Alpha, float alphaMult, boolean additive)
	{
		drawArc(texture, x, y, startAngle, endAngle, targetArcLength, radius, thickness, color, bright1Alpha, bright2Alpha, alphaMult, additive);
	}
	
	/**
	 * The selection marks' name for drawTexturedLine.
	 */
	public static void drawLine(Texture tex, float x1, float y1, float x2, float y2, float width, Color color, float outerSize1, float outerSize2, float outerSize3, boolean additive)
	{
		drawTexturedLine(tex, x1, y1, x2, y2, width, color, outerSize1, outerSize2, outerSize3, additive);
	}
	
	/**
	 * A line-only arc that alternates between color and altColor along its length; with a null
	 * altColor it behaves like the untextured drawArc.
	 */
	public static void drawTwoToneArc(float x, float y, float startAngle, float endAngle, float targetArcLength, float radius, float thickness, Color color, Color altColor, int numSwitches, int bright1Alpha, int bright2Alpha, float alphaMult, boolean additive)
	{
		float startRad = (float)Math.toRadians(startAngle);
		float endRad = (float)Math.toRadians(endAngle);
		float startToEnd = Utils.normalizeAngle(endRad - startRad);
		float arcLength = startToEnd * radius;
		float fitTexture = (float)Math.ceil(arcLength / targetArcLength);
		// A switch count of zero or less is treated as 1.
		if (numSwitches <= 0) numSwitches = 1;
		
		// round the segment count up to a multiple of the switch count (or of 4 for a single color)
		if (altColor != null)
		{
			// Example: with 10 segments and numSwitches 3, 10 % 3 is 1, so the count becomes 3*3+3
			// = 12.
			if ((int)fitTexture % numSwitches != 0) fitTexture = ((int)fitTexture / numSwitches) * numSwitches + numSwitches;
		}
		else
		{
			if ((int)fitTexture % 4 != 0) fitTexture = ((int)fitTexture / 4) * 4 + 4;
		}
		
		float fitTextureAngle = startToEnd / fitTexture;
			
		glPushMatrix();
		glTranslatef(x, y, 0);
		glRotatef(startAngle, 0, 0, 1);
		glDisable(GL_TEXTURE_2D);
		glEnable(GL_LINE_SMOOTH);
		glHint(GL_LINE_SMOOTH_HINT, GL_NICEST);
		glLineWidth(thickness);
		glEnable(GL_BLEND);
		if (additive)
		{
			glBlendFunc(GL_SRC_ALPHA, GL_ONE);
		}
		else
		{
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		}
		
		if (altColor == null)
		{
			float angle = Math.abs(startAngle - endAngle);
			
			if (angle >= 360f)
			{
				glBegin(GL_LINE_LOOP);
			}
			else
			{
				glBegin(GL_LINE_STRIP);
			}
			
			for (float curve=0; curve < fitTexture+1; curve+=1)
			{
				int curAlpha = bright1Alpha + (int)((bright2Alpha - bright1Alpha) * (1.0f - 2*Math.min((curve/fitTexture),(fitTexture - curve)/fitTexture)));
								
				ColorUtil.setColor(color,  (int)(curAlpha * alphaMult));
								
				float curveRad = fitTextureAngle*curve;
				float upX,upY;
				upX = (float)Math.cos(curveRad) * (radius - thickness/2.0f);
				upY = (float)Math.sin(curveRad) * (radius - thickness/2.0f);
				glVertex2f(upX, upY);
			}
			
			glEnd();
		}
		else
		{
			// GL_LINES pairs vertices independently. Each interior vertex is sent twice, once
			// closing the previous segment and once opening the next, so neighbouring segments can
			// differ in color. The final vertex is only sent as a closer.
			glBegin(GL_LINES);
			
			Color colorArray[] = new Color[2];
			colorArray[0] = altColor;
			
			// Caps numSwitches at the segment count so the step (int)(fitTexture / numSwitches)
			// below is at least 1 when there is at least one segment.
			if (numSwitches > fitTexture) numSwitches = (int)fitTexture;
			
			for (float curve=0; curve < fitTexture+1; curve+=1)
			{
				int curAlpha = bright1Alpha + (int)((bright2Alpha - bright1Alpha) * (1.0f - 2*Math.min((curve/fitTexture),(fitTexture - curve)/fitTexture)));
				curAlpha = (int)(curAlpha * alphaMult);
												
				float curveRad = fitTextureAngle*curve;
				float upX,upY;
				upX = (float)Math.cos(curveRad) * (radius - thickness/2.0f);
				upY = (float)Math.sin(curveRad) * (radius - thickness/2.0f);
				
				// At curve 0 the first vertex is sent twice before any color change, which makes a
				// zero-length first pair.
				if (curve == 0)
				{
					ColorUtil.setColorFloat(colorArray[0],curAlpha/255.0f);
					glVertex2f(upX, upY);
				}
				
				ColorUtil.setColorFloat(colorArray[0],curAlpha/255.0f);
				glVertex2f(upX, upY);
				// Example: 12 segments and 3 switches give a step of 4. Curve 0 flips the starting
				// altColor to color, so segments 0–4 use color, 4–8 use altColor and 8–12 use
				// color. The flip at 12 has no opening vertex after it.
				if ((curve % (int)((fitTexture / numSwitches)) == 0))
				{
					// Colors are compared by reference against the two arguments.
					if (colorArray[0] == altColor)
					{
						colorArray[0] = color;
					}
					else if (colorArray[0] == color)
					{
						colorArray[0] = altColor;
					}
					
				}
				if (curve != fitTexture)
				{
					ColorUtil.setColorFloat(colorArray[0],curAlpha/255.0f);
					glVertex2f(upX, upY);
				}
			}
			
			float angle = Math.abs(startAngle - endAngle);
			
			glEnd();
		}
		
		glPopMatrix();
		glDisable(GL_LINE_SMOOTH);
	}
	
	/**
	 * Uses whatever texture, blend and color state is current; only the position is set here.
	 */
	public static void fillPie(float x, float y, float radius, float startAngle, float endAngle)
	{
		float start = (float)Math.toRadians(startAngle);
		float end = (float)Math.toRadians(endAngle);
		
		float pieArc = (float)Math.toRadians(endAngle - startAngle);
		// segments of roughly 20 degrees
		float granularity = 0.34906587f;
		// Example: 0° to 90° is ≈1.571 rad / 0.349 = 4.5, rounded up to 5 wedges of 18°, giving 6
		// rim vertices. A negative or tiny span gives at most 1 here, so it becomes 2, and a
		// negative span winds the fan the other way.
		float divisions = (float)Math.ceil(pieArc / granularity);
		if (divisions < 2) divisions = 2;
		float arc = pieArc / divisions;
		
		glPushMatrix();
		glTranslatef(x, y, 0);
		
		glBegin(GL_TRIANGLE_FAN);
		
		// The fan centre sits at the pie's origin; the rim vertices run from start to start +
		// pieArc.
		glVertex2f(0,0);
		for (float i=0; i < divisions+1; i+=1)
		{
			float angle = arc * i + start;
			float dx = (float)Math.cos(angle);
			float dy = (float)Math.sin(angle);
			
			glVertex2f(dx * radius, dy * radius);
		}
		
		glEnd();
		
		glPopMatrix();
	}
	
	/**
	 * Draws two textured quads on a ring of outer radius glowDistance and width glowWidth, one at
	 * each edge of a sector centred on angle.
	 */
	public static void drawGlowSector(Texture tex,
									  float x,
									  float y,
									  float angle,
									  float arc,
									  float glowDistance,
									  float glowWidth,
									  Color color,
									  int bright,
									  float alphaMult)
	{
		float angleRad = (float)Math.toRadians(angle);
		float arcRad = (float)Math.toRadians(arc);
		float sectorLength = arcRad * glowDistance;
		// This equals 1/glowDistance, so fitTextureAngle * glowWidth below is the angle subtending
		// glowWidth of arc length at the outer radius.
		float fitTextureAngle = arcRad / sectorLength;
		// enforce a minimum sector length
		if (sectorLength < 15)
		{
			// Example: arc 10° at glowDistance 50 is ≈8.7 long, so it is widened to 15, and arcRad
			// becomes 0.3 rad (≈17.2°).
			sectorLength = 15;
			arcRad = sectorLength / glowDistance;
			fitTextureAngle = arcRad / sectorLength;
		}
		
		glPushMatrix();
		glTranslatef(x, y, 0);
		glEnable(GL_TEXTURE_2D);
		tex.bind();
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		// One color for the whole sector: bright scaled by alphaMult.
		ColorUtil.setColor(color,  (int)(bright * alphaMult));
		
		for (int yMod=0; yMod<2; yMod++)
		{
			float curAngle = angleRad;
			if (yMod == 0)
				curAngle -= arcRad/2.0f;
			if (yMod == 1)
				curAngle += arcRad/2.0f;
			
			glBegin(GL_QUAD_STRIP);
			
			// For yMod 0 curve runs 0..1, stepping inward from the lower edge; for yMod 1 it runs
			// -1..0, ending at the upper edge. Each strip is therefore a single quad.
			for (float curve=0-yMod; curve < 2-yMod; curve+=1)
			{
				float thisAngle = curAngle + curve * (fitTextureAngle * glowWidth);
				float x1,y1;
				x1 = (float)Math.cos(thisAngle);
				y1 = (float)Math.sin(thisAngle);				
				float upX,upY,lowX,lowY;
				upX = x1 * glowDistance;
				upY = y1 * glowDistance;
				lowX = x1 * (glowDistance - glowWidth);
				lowY = y1 * (glowDistance - glowWidth);
				glTexCoord2f(0,0);
				glVertex2f(upX, upY);
				glTexCoord2f(0,1);
				glVertex2f(lowX, lowY);
			}
			
			glEnd();
		}
		
		glPopMatrix();
	}
	
	/**
	 * Draws a size-by-size textured square centred on (x, y) in the current matrix. Its alpha is
	 * the color's own alpha times alphaMult.
	 */
	public static void drawTexturedQuad(Texture tex,
										float x,
										float y,
										float size,
										Color color,
										float alphaMult)
	{
		glEnable(GL_TEXTURE_2D);
		tex.bind();
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		ColorUtil.setColor(color,  (int)(color.getAlpha() * alphaMult));
		glBegin(GL_QUADS);
		glTexCoord2f(0,0);
		glVertex2f(x - size/2, y - size/2);
		glTexCoord2f(1,0);
		glVertex2f(x + size/2, y - size/2);
		glTexCoord2f(1,1);
		glVertex2f(x + size/2, y + size/2);
		glTexCoord2f(0,1);
		glVertex2f(x - size/2, y + size/2);
		glEnd();
	}

	public static void drawDashedSpoke(Texture tex, float x, float y, float radiansFacing, boolean dashed, float dashSize, float distanceAlong, float spokeLength, float spokeWidth, Color color, int endAlpha, int outerAlpha, float alphaMult)
	{		
		float fitTexture = 8;
		// The spoke is always cut into 8 equal pieces, giving 9 vertex pairs.
		float fitTextureWidth = spokeLength / fitTexture;
		float distSinceDash = 0;
		boolean state = false;
		glPushMatrix();
		glTranslatef(x, y, 0);
		glRotatef(radiansFacing, 0, 0, 1);
		// After the rotation, the strip starts distanceAlong units out from (x, y) along the
		// facing direction.
		glTranslatef(distanceAlong, 0, 0);
		glEnable(GL_TEXTURE_2D);
		tex.bind();
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glBegin(GL_QUAD_STRIP);
				
		for (float curve=0; curve < fitTexture+1; curve+=1)
		{
			if (dashed)
			{
				// The distance is added before the check, so toggling happens per vertex. Example:
				// spokeLength 80 (pieces of 10) and dashSize 20 toggle on at vertex 1 and off at
				// vertex 3. Vertices 1, 2, 5 and 6 are lit and 0, 3, 4, 7 and 8 are at alpha 0;
				// colors blend across the quads between them.
				distSinceDash += fitTextureWidth;
				if (distSinceDash >= dashSize)
				{
					state = !state;
					distSinceDash = 0;
					
				}
			}

			// Fades linearly from endAlpha at the near end to outerAlpha at the far end.
			int curAlpha = (int)(endAlpha + (int)((outerAlpha - endAlpha) * curve / fitTexture));
			if (dashed)
			{
				if (state == false)
					curAlpha = 0;
			}
			
			ColorUtil.setColor(color,  (int)(curAlpha * alphaMult));
			
			float upX,upY,lowX,lowY;
			upX = curve * (spokeLength/fitTexture);
			upY = 0 - spokeWidth/2.0f;
			lowX = curve * (spokeLength/fitTexture);
			lowY = 0 + spokeWidth/2.0f;
			
			glTexCoord2f(0,0);
			glVertex2f(upX, upY);
			glTexCoord2f(0,1);
			glVertex2f(lowX, lowY);						
		}
		
		glEnd();
		
		glPopMatrix();
	}
	
	/**
	 * Draws the same segment twice: first with HudDrawing.lineTexture at width1/color1, then with
	 * HudDrawing.roughTexture at width2/color2 on top. alphaMult is used as all three alpha
	 * weights.
	 */
	public static void drawTexturedBar(float x1, float y1, float x2, float y2, float width1, float width2, Color color1, Color color2, float alphaMult, boolean additive)
	{		
		drawTexturedLine(HudDrawing.lineTexture, x1, y1, x2, y2, width1, color1, alphaMult,alphaMult,alphaMult, additive);
		drawTexturedLine(HudDrawing.roughTexture, x1, y1, x2, y2, width2, color2, alphaMult,alphaMult,alphaMult, additive);
	}
	
	public static void drawGradientBar(float x, float y, float rotation, float dist, float thickness, Color color, int bright1Alpha, int bright2Alpha, float alphaMult)
	{		
		// Segments of about 10 units: dist 45 gives 5 segments of 9.
		float fitTexture = (float)Math.ceil(dist / 10);
		float fitTextureWidth = dist / fitTexture;
				
		glPushMatrix();
		glTranslatef(x, y, 0);
		glRotatef(rotation, 0, 0, 1);
		glDisable(GL_TEXTURE_2D);
		glEnable(GL_BLEND);
		// Always additive, whatever the caller uses elsewhere.
		glBlendFunc(GL_SRC_ALPHA, GL_ONE);
		glBegin(GL_QUAD_STRIP);
		
		for (float curve=0; curve < fitTexture+1; curve+=1)
		{
			// brightest in the middle of the bar
			int curAlpha = (int)((1.0f - Math.abs(fitTexture/2.0f - curve)/(fitTexture/2.0f)) * (bright2Alpha - bright1Alpha) + bright1Alpha);
								
			curAlpha = (int)(curAlpha * alphaMult);
							
			ColorUtil.setColor(color,  curAlpha);
			
			float upX,upY,lowX,lowY;
			upX = curve * fitTextureWidth;
			upY = 0 - thickness/2.0f;
			lowX = curve * fitTextureWidth;
			lowY = 0 + thickness/2.0f;
			
			glVertex2f(upX, upY);
			glVertex2f(lowX, lowY);
					
		}
		
		glEnd();
		
		glPopMatrix();
	}
	
	/**
	 * Callback giving an alpha weight for a world position; drawFunctionBar multiplies it by 255
	 * and then by alphaMult, so 1 maps to full alpha.
	 */
	public static interface AlphaField
	{
		public float evaluate(float x, float y);
	}
	
	public static void drawFunctionBar(float x, float y, float rotation, float dist, float thickness, Color color, AlphaField field, float alphaMult)
	{				
		// Uses the same 10-unit segmentation as drawGradientBar.
		float fitTexture = (float)Math.ceil(dist / 10);
		float fitTextureWidth = dist / fitTexture;
				
		glPushMatrix();
		glTranslatef(x, y, 0);
		glRotatef(rotation, 0, 0, 1);
		glDisable(GL_TEXTURE_2D);
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glBegin(GL_QUAD_STRIP);
		
		// the field is sampled at the far end of the bar
		float catX = fitTexture * fitTextureWidth * (float)Math.cos(Math.toRadians(rotation)) + x;
		float catY = fitTexture * fitTextureWidth * (float)Math.sin(Math.toRadians(rotation)) + y;
		
		for (float curve=0; curve < fitTexture+1; curve+=1)
		{
			int curAlpha = (int)(255*field.evaluate(catX, catY));
			
			curAlpha = (int)(curAlpha * alphaMult);
							
			ColorUtil.setColor(color,  curAlpha);
			
			float upX,upY,lowX,lowY;
			upX = curve * fitTextureWidth;
			upY = 0 - thickness/2.0f;
			lowX = curve * fitTextureWidth;
			lowY = 0 + thickness/2.0f;
			
			glVertex2f(upX, upY);
			glVertex2f(lowX, lowY);
					
		}
		
		glEnd();
		
		glPopMatrix();
	}
	
	public static void drawTexturedLine(float x1, float y1, float x2, float y2, float width, Color color, float outerSize1, float outerSize2, float outerSize3, boolean additive)
	{
		drawTexturedLine(HudDrawing.lineTexture, x1,y1,x2,y2,width, color, outerSize1,outerSize2,outerSize3, additive);
	}
	
	/**
	 * Draws a quad strip of full width along the segment in three sections: start, midpoint and
	 * end. Each section takes the color's alpha times outerSize1, outerSize2 and outerSize3 in
	 * that order, and the texture's u runs 0, 0.5, 1.
	 */
	public static void drawTexturedLine(Texture tex, float x1, float y1, float x2, float y2, float width, Color color, float outerSize1, float outerSize2, float outerSize3, boolean additive)
	{
		glPushMatrix();
		if (tex != null)
		{
			glEnable(GL_TEXTURE_2D);
			tex.bind();
		}
		else
		{
			glDisable(GL_TEXTURE_2D);
		}
		glEnable(GL_BLEND);
		if (additive)
		{
			glBlendFunc(GL_SRC_ALPHA, GL_ONE);
		}
		else
		{
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		}
		Vector2f normal = new Vector2f(x2 - x1, y2 - y1);
		Utils.normalize(normal);
		// Rotating the unit direction by 90° gives the perpendicular; scaling it to half the width
		// puts the two edge vertices width apart.
		normal.set(normal.y, -normal.x);
		normal.scale(width * 0.5f);
				
		glBegin(GL_QUAD_STRIP);
		// Example: color alpha 200 with outer sizes 0, 1, 0 gives alpha 0 at both ends and 200 at
		// the midpoint, so the line fades out toward its ends.
		glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha()*outerSize1));
		glTexCoord2f(0,0);
		glVertex2f(x1 - normal.x, y1 - normal.y);
		glTexCoord2f(0,1);
		glVertex2f(x1 + normal.x, y1 + normal.y);
		glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha()*outerSize2));
		glTexCoord2f(0.5f,0);
		glVertex2f((x2 + x1) * 0.5f - normal.x, (y2 + y1) * 0.5f - normal.y);
		glTexCoord2f(0.5f,1);
		glVertex2f((x2 + x1) * 0.5f + normal.x, (y2 + y1) * 0.5f + normal.y);
		glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha()*outerSize3));
		glTexCoord2f(1,0);
		glVertex2f(x2 - normal.x, y2 - normal.y);
		glTexCoord2f(1,1);
		glVertex2f(x2 + normal.x, y2 + normal.y);
		glEnd();
		
		glPopMatrix();
	}
	
	/**
	 * Draws a tapered, textured shape of width1 at the start and width2 at the end as a triangle
	 * fan around the midpoint. tex is bound without a null check, so it must not be null.
	 */
	public static void drawGradientLine(Texture tex, float x1,float y1,float x2,float y2, float width1, float width2, Color color, float outerSize1, float outerSize2, float outerSize3, boolean additive)
	{
		glPushMatrix();
		glEnable(GL_TEXTURE_2D);
		tex.bind();
		glEnable(GL_BLEND);
		if (additive)
		{
			glBlendFunc(GL_SRC_ALPHA, GL_ONE);
		}
		else
		{
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		}
		Vector2f normal = new Vector2f(x2 - x1, y2 - y1);
		Utils.normalize(normal);
		normal.set(normal.y, -normal.x);
		// The unit perpendicular is copied before scaling so each end can get its own half-width.
		Vector2f renormal = new Vector2f(normal);
		normal.scale(width1 * 0.5f);
		
		renormal.scale(width2 * 0.5f);
		
				
		// Fan order: midpoint (alpha weight outerSize2), both start corners (outerSize1), both end
		// corners (outerSize3), then the first start corner again to close the outline.
		glBegin(GL_TRIANGLE_FAN);
		glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha()*outerSize2));
		glTexCoord2f(0.5f,0.5f);
		glVertex2f((x2 + x1) * 0.5f, (y2 + y1) * 0.5f);
		glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha()*outerSize1));
		glTexCoord2f(0,0);
		glVertex2f(x1 - normal.x, y1 - normal.y);
		glTexCoord2f(0,1);
		glVertex2f(x1 + normal.x, y1 + normal.y);
		glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha()*outerSize3));
		glTexCoord2f(1,1);
		glVertex2f(x2 + renormal.x, y2 + renormal.y);
		glTexCoord2f(1,0);
		glVertex2f(x2 - renormal.x, y2 - renormal.y);
		glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)(color.getAlpha()*outerSize1));
		glTexCoord2f(0,0);
		glVertex2f(x1 - normal.x, y1 - normal.y);
		glEnd();
		
		glPopMatrix();
	}
	
	/**
	 * Untextured quad strip with no blend or texture setup and no matrix push, so the current GL
	 * state applies.
	 */
	public static void drawEndpointLine(float x1,float y1,float x2,float y2, float width, Color color, float outerSize1, float outerSize2, float outerSize3)
	{
		// The width offset is axis-aligned only: along x when the line is vertical, otherwise
		// along y, so a diagonal line gets its thickness measured vertically.
		boolean vertical = (x1 == x2);
		float offsetX = 0;
		float offsetY = width/2.0f;
		
		if (vertical)
		{
			offsetX = width/2.0f;
			offsetY = 0;
		}
				
		glBegin(GL_QUAD_STRIP);
		
		// When all three weights match, only the two end pairs are sent, with no midpoint pair.
		if (outerSize1 == outerSize2 && outerSize2 == outerSize3 && outerSize1 == outerSize3)
		{
			byte alpha = (byte)(color.getAlpha() * outerSize1);
			glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), alpha);
			glVertex2f(x1 - offsetX, y1 - offsetY);
			glVertex2f(x1 + offsetX, y1 + offsetY);
			alpha = (byte)(color.getAlpha() * outerSize3);
			glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), alpha);
			glVertex2f(x2 - offsetX, y2 - offsetY);
			glVertex2f(x2 + offsetX, y2 + offsetY);
		}
		else
		{
			byte alpha = (byte)(color.getAlpha() * outerSize1);
			glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), alpha);
			glVertex2f(x1 - offsetX, y1 - offsetY);
			glVertex2f(x1 + offsetX, y1 + offsetY);
			alpha = (byte)(color.getAlpha() * outerSize2);
			glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), alpha);
			// The midpoint pair lies halfway between the endpoints, carrying the outerSize2 alpha.
			glVertex2f(x1 - offsetX + (x2-x1)/2.0f, y1 - offsetY + (y2-y1)/2.0f);
			glVertex2f(x1 + offsetX + (x2-x1)/2.0f, y1 + offsetY + (y2-y1)/2.0f);
			alpha = (byte)(color.getAlpha() * outerSize3);
			glColor4ub((byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), alpha);
			glVertex2f(x2 - offsetX, y2 - offsetY);
			glVertex2f(x2 + offsetX, y2 + offsetY);			
		}
		glEnd();
	}
	
	/**
	 * Draws the same line twice, width1/color1 first and width2/color2 over it, sharing the three
	 * alpha weights.
	 */
	public static void drawDoubleEndLine(float x1,float y1,float x2,float y2,float width1,float width2,Color color1,Color color2,float outerSize1,float outerSize2,float outerSize3)
	{
		drawEndpointLine(x1,y1,x2,y2,width1,color1,outerSize1,outerSize2,outerSize3);
		drawEndpointLine(x1,y1,x2,y2,width2,color2,outerSize1,outerSize2,outerSize3);
	}
}
