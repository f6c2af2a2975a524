/*
 * Draws a rotating, textured ring band around a given centre as one closed OpenGL quad strip whose
 * radius wobbles per segment. advance turns the ring angle and the wave phase, and steps each
 * per-segment MutatingValue. render first resizes that offset list to match the segment count
 * taken from the circumference, then emits vertices. The texture is transient and is looked up
 * again by category and key in readResolve, which the constructor also calls. Changing
 * maxFluctuation drops the offsets so that render rebuilds them with the new range.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Texture;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.MutatingValue;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class DynamicRingBand implements DoNotObfuscate {
	private float bandWidthInTexture;
	private int bandIndex;
	private Color color;
	private float bandWidthInEngine;
	private float angularVelocity;
	private float innerRadius;
	private float pixelsPerSegment;
	private transient Texture texture;
	
	/**
	 * Both start at a random number of degrees. angle goes straight to glRotatef, while waveAngle
	 * is converted with toRadians when the wobble is computed.
	 */
	private float angle = (float) Math.random() * 360f;
	private float waveAngle = (float) Math.random() * 360f;

    private final String category;
    private final String key;

	private float maxFluctuation;
	private boolean additiveBlend;
	private float fluctuationAngVel;
	private float fluctuationAngleMult;
	
	private float extraAlphaMult = 1f;
	
	/**
	 * Holds one wobble value per segment, indexed by segment number, and is rebuilt lazily by
	 * updateOffsets from render.
	 */
	private List<MutatingValue> offsets = new ArrayList<MutatingValue>();
	
	public DynamicRingBand(String category, String key,
							float bandWidthInTexture, int bandIndex, Color color, float bandWidthInEngine,
							float pixelsPerSegment, float innerRadius, float angularVelocity, 
							float maxFluctuation, float fluctuationVel, float fluctuationAngleMult, boolean additiveBlend) {
		this.category = category;
        this.key = key;
		this.bandWidthInTexture = bandWidthInTexture;
		this.bandIndex = bandIndex;
		this.color = color;
		this.bandWidthInEngine = bandWidthInEngine;
		this.pixelsPerSegment = pixelsPerSegment;
		this.angularVelocity = angularVelocity;
		this.innerRadius = innerRadius;
		
		this.maxFluctuation = maxFluctuation;
		this.fluctuationAngVel = fluctuationVel;
		this.fluctuationAngleMult = fluctuationAngleMult;
		this.additiveBlend = additiveBlend;
		
		readResolve();
	}
	
	/**
	 * The texture field is transient, so it must be fetched again here before render can bind it.
	 */
	protected Object readResolve() {
		texture = StarfarerSettings.getTexture(category, key);
		return this;
	}

	/**
	 * amount scales both velocities, so angle and waveAngle advance in degrees per unit of amount.
	 */
	public void advance(float amount) {
		angle += angularVelocity * amount;
		waveAngle += fluctuationAngVel * amount;
		for (MutatingValue offset : offsets) {
			offset.advance(amount);
		}
	}
	
	public float getExtraAlphaMult() {
		return extraAlphaMult;
	}

	public void setExtraAlphaMult(float extraAlphaMult) {
		this.extraAlphaMult = extraAlphaMult;
	}

	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}

	public float getInnerRadius() {
		return innerRadius;
	}

	/**
	 * The count is the circumference over pixelsPerSegment; for example innerRadius 100 and
	 * pixelsPerSegment 10 give 628.3 / 10, rounded to 63. The list is never trimmed when the count
	 * is 0. New values range over plus or minus maxFluctuation, have a rate between maxFluctuation
	 * and twice that with a random sign, and start at 0.
	 */
	private void updateOffsets() {
		// one fluctuating offset per segment of the ring's circumference
		int size = Math.round((float) (2f * Math.PI * innerRadius) / pixelsPerSegment);
		if (offsets.size() != size) {
			while (offsets.size() > size && size > 0) {
				offsets.remove(offsets.size() - 1);
			}
			while (offsets.size() < size) {
				MutatingValue offset = new MutatingValue(-maxFluctuation, maxFluctuation, maxFluctuation *
															(1f + (float) Math.random()));
				offset.setRandomRateSign();
				offset.setValue(0f);
				offsets.add(offset);
			}
		}
	}
	
	public void render(float x, float y, float alphaMult) {
		float alpha = alphaMult * extraAlphaMult;
		updateOffsets();

		float engWidth = bandWidthInEngine * 1f;
		// This uses the same formula as updateOffsets, so offset index i lines up with segment i.
		float segCount = Math.round((float) (2f * Math.PI * innerRadius) / pixelsPerSegment);
		
		float startAngle = (float) Math.toRadians(0f);
		float endAngle = (float) Math.toRadians(360f);

		float range = endAngle - startAngle;
		range = Utils.normalizeAngle(range);
		
		float angDelt = range / segCount;
		
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0f);
		GL11.glRotatef(angle, 0f, 0f, 1f);
		
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		
		GL11.glEnable(GL11.GL_BLEND);
		if (additiveBlend) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		} else {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		// Only the alpha channel is scaled, by the caller's alphaMult times extraAlphaMult.
		GL11.glColor4ub((byte)color.getRed(),
						(byte)color.getGreen(),
						(byte)color.getBlue(),
						(byte)((float) color.getAlpha() * alpha));

		
		
		
		float texW = texture.getWidth();
		float texH = texture.getHeight();
		
		float ratio = pixelsPerSegment * texW / texH;
		
		// texture v advanced per segment
		ratio = Math.max(1f, Math.round(ratio * bandWidthInTexture / engWidth * segCount)) / segCount;
		
		float v;
		v = 0f;
		
		float leftOutX = texture.getTextureWidth();
		float leftInX = texture.getImageWidth();
		
		// bandIndex selects a column bandWidthInTexture pixels wide, scaled by
		// getTextureWidth()/getImageWidth(). The right edge is then pulled in slightly so sampling
		// stays inside this band's column.
		float left = leftOutX * bandIndex * bandWidthInTexture / leftInX;
		float right = leftOutX * (bandIndex + 1f) * bandWidthInTexture / leftInX;
		
		right -= 0.001f;
		
		GL11.glBegin(GL11.GL_QUAD_STRIP);
		// Each segment emits an inner vertex and an outer vertex. Both are displaced by the same
		// mult (the segment's offset times a sine of the angle times fluctuationAngleMult plus
		// waveAngle), so the band keeps width engWidth while its radius wobbles.
		for (float i = 0f; i < segCount; i++) {
			float ang = startAngle + angDelt * (float) i;
			
			float cos = (float) Math.cos(ang);
			float sin = (float) Math.sin(ang);
			
			float offset = 0f;
			if (offsets.size() > i) {
				offset = offsets.get((int) i).getValue();
			}
			float mult = offset * (float) Math.sin(ang * fluctuationAngleMult + Math.toRadians(waveAngle));
			float amount = maxFluctuation * mult;
			
			GL11.glTexCoord2f(left, v);
			GL11.glVertex2f(cos * (innerRadius + mult),
					sin * (innerRadius + mult));

			GL11.glTexCoord2f(right, v);
			GL11.glVertex2f(cos * (innerRadius + engWidth + mult),
					sin * (innerRadius + engWidth + mult));

			v += ratio;
		}

		// ends segment at end point
		int i = 0;
		float ang;
		ang = startAngle + angDelt * (float) i;
		
		float cos = (float) Math.cos(ang);
		float sin = (float) Math.sin(ang);

		float offset = 0f;
		if (offsets.size() > i) {
			offset = offsets.get(i).getValue();
		}
		float mult = offset * (float) Math.sin(ang * fluctuationAngleMult + Math.toRadians(waveAngle));
		float amount = maxFluctuation * mult;
		
		GL11.glTexCoord2f(left, v);
		GL11.glVertex2f(cos * (innerRadius + mult),
				sin * (innerRadius + mult));

		GL11.glTexCoord2f(right, v);
		GL11.glVertex2f(cos * (innerRadius + engWidth + mult),
				sin * (innerRadius + engWidth + mult));
		
		GL11.glEnd();
		
		GL11.glPopMatrix();
	}
	
	public float getBandWidthInTexture() {
		return bandWidthInTexture;
	}

	public void setBandWidthInTexture(float bandWidthInTexture) {
		this.bandWidthInTexture = bandWidthInTexture;
	}

	public int getBandIndex() {
		return bandIndex;
	}

	public void setBandIndex(int bandIndex) {
		this.bandIndex = bandIndex;
	}

	public float getBandWidthInEngine() {
		return bandWidthInEngine;
	}

	public void setBandWidthInEngine(float bandWidthInEngine) {
		this.bandWidthInEngine = bandWidthInEngine;
	}

	public float getAngularVelocity() {
		return angularVelocity;
	}

	public void setAngularVelocity(float angularVelocity) {
		this.angularVelocity = angularVelocity;
	}

	public float getPixelsPerSegment() {
		return pixelsPerSegment;
	}

	public void setPixelsPerSegment(float pixelsPerSegment) {
		this.pixelsPerSegment = pixelsPerSegment;
	}

	public float getAngle() {
		return angle;
	}
	
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getWaveAngle() {
		return waveAngle;
	}
	
	public void setWaveAngle(float waveAngle) {
		this.waveAngle = waveAngle;
	}
	
	public float getMaxFluctuation() {
		return maxFluctuation;
	}
	
	public void setMaxFluctuation(float maxFluctuation) {
		// The list is cleared only on a real change, so the next render recreates the offsets with
		// bounds matching the new value.
		if (this.maxFluctuation != maxFluctuation) {
			offsets.clear();
		}
		this.maxFluctuation = maxFluctuation;
	}

	public boolean isAdditiveBlend() {
		return additiveBlend;
	}
	
	public void setAdditiveBlend(boolean additiveBlend) {
		this.additiveBlend = additiveBlend;
	}
	
	public float getFluctuationAngVel() {
		return fluctuationAngVel;
	}
	
	public void setFluctuationAngVel(float fluctuationAngVel) {
		this.fluctuationAngVel = fluctuationAngVel;
	}

	public float getFluctuationAngleMult() {
		return fluctuationAngleMult;
	}
	
	public void setFluctuationAngleMult(float fluctuationAngleMult) {
		this.fluctuationAngleMult = fluctuationAngleMult;
	}
	
	public void setInnerRadius(float innerRadius) {
		this.innerRadius = innerRadius;
	}
	
}
