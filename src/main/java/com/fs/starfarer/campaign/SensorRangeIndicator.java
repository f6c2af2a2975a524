/*
 * Draws a faint marker for a fleet in the current location that is not the player's fleet. advance
 * fades the marker in or out depending on whether the player fleet can see the target, and it
 * moves a shared scroll offset. render uses that offset and the fade to draw three arcs near the
 * target's sensor range, centred on the direction of the player. The display-list helpers and the
 * glow-arc routine use the same color field that render sets.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.GLListManager;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.ArcRenderer;

import java.awt.Color;

import org.lwjgl.opengl.GL11;

/**
 * Draws scrolling arcs at a fleet's sensor range, facing the player fleet.
 */
public class SensorRangeIndicator {
	public static final float BAND_WIDTH = 400;
	public static final float ARC_SIZE_LIMIT = 500f;
	public static final float ARC_THICKNESS = 5;
	public static final float SCROLL_SPEED = 50;
	public static final float SCROLL_PERIOD = 150;
	
	private Color color;
	private CampaignFleet target;
	
	private Fader fader = new Fader(0, 0.5f, 0.5f);
	
	/**
	 * Grows at SCROLL_SPEED units per second and wraps at SCROLL_PERIOD, so each arc's motion
	 * repeats every 3 seconds.
	 */
	private float scrollOffset = 0;
	
	private Texture lineTex;
	private GLListManager.GLListToken displayList;
	/**
	 * render sets this before each drawSegment call, and drawSegment reads it as the arc radius.
	 */
	private float radius;
	private float width;
	
	public SensorRangeIndicator(CampaignFleet target) {
		this.target = target;
		lineTex = TextureLoader.loadTexture("graphics/hud/line8x8.png");
	}
	
	
	public void advance(float amount) {
		// The fade and scroll state stay frozen while the target is elsewhere or is the player
		// fleet.
		if (!target.isInCurrentLocation() || target.isPlayerFleet()) return;
		
		if (target.getVisibilityLevelTo(CampaignEngine.getInstance().getPlayerFleet()) == SectorEntityToken.VisibilityLevel.NONE) {
			fader.fadeOut();
		} else {
			fader.fadeIn();
		}
		fader.advance(amount);
		
		scrollOffset += amount * SCROLL_SPEED;
		scrollOffset %= SCROLL_PERIOD;
	}
	
	public void render(float alphaMult) {
		if (!target.isInCurrentLocation() || target.isPlayerFleet()) return;
		
		if (fader.getBrightness() <= 0f) return;
		
		CampaignFleet player = CampaignEngine.getInstance().getPlayerFleet();
		
		// Gap from the target's centre to the edge of the player fleet, clamped at zero when the
		// player overlaps that centre.
		float dist = Utils.distance(target.getLocation(), player.getLocation()) - player.getRadius();
		if (dist < 0) dist = 0;
		
		float range = target.getMaxSensorRangeToDetect(CampaignEngine.getInstance().getPlayerFleet()) + target.getRadius();
		
		// Outside the band around the sensor range, draw only while the fleet is under the tooltip
		boolean shouldAlwaysRender = false;
		// The band is range ± BAND_WIDTH. For example, a range of 1000 accepts a dist strictly
		// between 600 and 1400.
		if (!(dist > range - BAND_WIDTH && dist < range + BAND_WIDTH)) {
			CampaignTooltipManager dialog = CampaignEngine.getInstance().getTooltipManager();
			if (dialog == null) return;
			if (dialog.getFleet() != target) return;
			shouldAlwaysRender = true;
		}
			
		color = target.getIndicator().getColor();
		width = 5;
		float length = 75;
		
		float facing = Utils.angle(target.getLocation(), player.getLocation());
		// Angular width in degrees that spans an arc length of ARC_SIZE_LIMIT. A range of 2000
		// gives 0.25 rad, about 14.3°, and small ranges are capped at 150°.
		float arc = (float) Math.toDegrees(ARC_SIZE_LIMIT / range);
		
		
		if (arc > SCROLL_PERIOD) arc = SCROLL_PERIOD;
		
		
		int num = 3;
		
		for (int i = 0; i < num; i++) {
			// The three arcs sit a third of the period apart, which is 50 units.
			float scroll = scrollOffset + i * SCROLL_PERIOD / (float) num;
			scroll %= SCROLL_PERIOD;
			
			// The radius sweeps from range - 75 to range + 75 as scroll goes from 0 to 150.
			radius = range - length + scroll;
			
			float alpha = 1;
			// Triangular fade that is 0 at both ends and full at scroll 75. A scroll of 30 gives
			// an alpha of 0.4.
			if (scroll < length) {
				alpha = scroll / length;
			} else if (scroll > SCROLL_PERIOD - length) {
				alpha = (SCROLL_PERIOD - scroll) / length;
			}
			
			// Arcs far from the player's distance fade out. An offset of 300 gives 0.25, which is
			// then doubled to 0.5. An offset within 200 gives full strength, and one beyond 400 is
			// skipped, unless the tooltip forced full strength.
			float distMult = 1f - Math.abs(dist - radius) / BAND_WIDTH;
			if (shouldAlwaysRender) distMult = 1f;
			if (distMult < 0) continue;
			if (distMult > 1) distMult = 1f;
			if (distMult > 0.5f) {
				distMult = 1f;
			} else {
				distMult /= 0.5f;
			}
			
			drawSegment(target.getLocation().x, target.getLocation().y, 
							  facing - arc / 2f, facing + arc / 2f, alphaMult * (alpha * distMult) * fader.getBrightness() * 0.5f);
		}
	}
	
	private void drawSegment(float x, float y, float facingStart, float facingEnd, float alphaMult) {
		// The integer test drops segments that would round to fully transparent. Fader brightness
		// is applied here on top of the factor that render already included.
		int alpha = (int) (color.getAlpha() * alphaMult * fader.getBrightness());
		if (alpha <= 0) return;
		
		Color c = color;
		ArcRenderer.drawLine(null, 
				x, y, facingStart, facingEnd, 10, radius, 2.5f, c, c.getAlpha(), 0, alphaMult * fader.getBrightness(), false);
	}
	
	private void drawGlowArc(float radius, float width, float facingStart, float facingEnd, Color color) {
		float span = Utils.angularSpan(facingStart, facingEnd);
		span = (float) Math.toRadians(span);
	
		// One point per 15 units of arc length, with a minimum of 36, then doubled.
		int numPoints = (int) Math.max((int)(span * radius / 15f), 36);
		
		numPoints *= 2;
		
		facingStart = (float) Math.toRadians(facingStart);
		
		float fadeLen = numPoints / 3f;
		
		float rad = radius;
		float inRad = radius - width;
		
		float angleStep = span / numPoints;
		for (float i = 0; i < numPoints; i++) {
			float angle = angleStep * i + facingStart;
			
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			
			float x = cos * rad;
			float y = sin * rad;
			float inX = cos * inRad;
			float inY = sin * inRad;

			
			// Each step emits an outer vertex at zero alpha and an inner vertex with the faded
			// alpha, so the band fades toward its outer edge.
			GL11.glColor4ub((byte)color.getRed(),(byte)color.getGreen(),(byte)color.getBlue(),(byte)((int)(0)));
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex2f(x,y);
			
			float alphaMult = 1f;
			// The first and last third of the points ramp alpha linearly to soften the arc ends.
			if (i < fadeLen) {
				alphaMult = i / fadeLen;
			} else if (i >= numPoints - fadeLen) {
				alphaMult = (numPoints - i) / fadeLen;
			}
			
			GL11.glColor4ub((byte)color.getRed(),(byte)color.getGreen(),(byte)color.getBlue(),(byte)((int)(color.getAlpha() * alphaMult)));
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex2f(inX,inY);
		}
	}
	
	private void endDisplayList(boolean high) {
		// Both cases pop the matrix pushed by beginDisplayList, but only the non-high path closes
		// the recording list.
		if (!high) {
			GLListManager.endList();
		}
		GL11.glPopMatrix();
	}
	
	private boolean beginDisplayList(float x, float y, float alphaMult, float facing, boolean high) {
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		float s = 1f;
		GL11.glScalef(s, s, 1);

		boolean tex = true;
		
		if (tex) {
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			lineTex.bind();
		} else {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4ub((byte)color.getRed(),(byte)color.getGreen(),(byte)color.getBlue(),(byte)((int)(color.getAlpha() * alphaMult)));

		// Returns true when the cached list was replayed. Otherwise it starts recording a new list
		// and returns false, so the caller draws the geometry and then calls endDisplayList.
		if (GLListManager.callList(displayList)) return true;
		displayList = GLListManager.beginList();
		return false;
	}
	
}
