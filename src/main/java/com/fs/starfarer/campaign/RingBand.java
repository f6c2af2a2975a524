/*
 * Campaign entity that draws one textured band of a ring, or a spiral, around a focus entity. Each
 * advance moves it onto the focus and turns its angle by the share of one orbit that has passed.
 * render sets up the transform, texture and colour each frame, builds the band as a quad strip in
 * a GL display list the first time, and replays that list after that. Its transient settings are
 * packed into serializedFields by writeReplace and unpacked by readResolve. The constructor also
 * calls readResolve, so the texture is loaded the same way for a new band and for a loaded one.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Texture;
import com.fs.graphics.util.GLListManager;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.RingBandAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class RingBand extends BaseCampaignEntity implements DoNotObfuscate, RingBandAPI {
	/**
	 * Width of one band in the texture, used to choose the band's texture column and how often the
	 * texture repeats along the ring.
	 */
	private transient final float bandWidthInTexture;
	private transient final int bandIndex;
	private transient final Color color;
	private transient final float bandWidthInEngine;
	private transient final float orbitDays;
	private transient final float middleRadius;
	/**
	 * Starts at a random rotation, in degrees, so bands do not all line up.
	 */
	private transient float angle = (float) Math.random() * 360f;
	private transient final String category;
	private transient final String key;
	
	private transient boolean spiral = false;
	private transient float minSpiralRadius = 0f;
	private transient float spiralFactor = 2f;
	
	/**
	 * Holds the transient fields as one string while saved; written only by writeReplace.
	 */
	private String serializedFields = null;

	private final SectorEntityToken focus;
	private transient Texture texture;
	
	/**
	 * Display list holding the band geometry; null until the first render builds it.
	 */
	private transient GLListManager.GLListToken token = null;
	
	
	private EnumSet <CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.RINGS);
	
	public RingBand(SectorEntityToken focus, String category, String key, float bandWidthInTexture, 
					int bandIndex, Color color, float bandWidthInEngine, 
					float middleRadius, float orbitDays) {
		super(null);
		this.focus = focus;
		this.category = category;
		this.key = key;
		this.bandWidthInTexture = bandWidthInTexture;
		this.bandIndex = bandIndex;
		this.color = color;
		this.bandWidthInEngine = bandWidthInEngine;
		this.orbitDays = orbitDays;
		this.middleRadius = middleRadius;
		
		readResolve();
	}
	
	protected Object readResolve() {
		// The names here must match the list in writeReplace, or those fields are not restored
		// from a save.
		FieldSerializer.readFields(this, RingBand.class, serializedFields, new String [] {
				"bandWidthInTexture", "bandIndex", "color", "bandWidthInEngine", "orbitDays", 
				"middleRadius", "angle", "category", "key",
				"spiral", "minSpiralRadius", "spiralFactor",
		});
		
		// The texture is transient and is loaded again from category and key instead of being
		// saved.
		texture = StarfarerSettings.getTexture(category, key);
		return super.readResolve();
	}
	
	protected Object writeReplace() {
		super.writeReplace();
		serializedFields = FieldSerializer.writeFields(this, RingBand.class, new String [] {
				"bandWidthInTexture", "bandIndex", "color", "bandWidthInEngine", "orbitDays",
				"middleRadius", "angle", "category", "key",
				"spiral", "minSpiralRadius", "spiralFactor",
		});
		return this;
	}

	public String getSpriteCategory() {
		return category;
	}
	
	public String getSpriteKey() {
		return key;
	}
	
	@Override
	public boolean isStar() {
		return false;
	}
	
	public void advance(float amount) {
		super.advance(amount);
		
		getLocation().set(focus.getLocation());
		
		// degPerDay works out to 360 / orbitDays, whatever the radius. For example, orbitDays 90
		// gives 4 degrees per day.
		float circumference = 2f * (float) Math.PI * middleRadius;
		
		float pixelsPerDay = circumference / orbitDays;
		float degPerDay = 360f / (circumference / pixelsPerDay);
		
		float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
		float deg = degPerDay * days;
		
		// The angle only decreases. render applies it through glRotatef each frame, so the stored
		// list never needs rebuilding for rotation.
		angle -= deg;
	}
	
	
	public float getRadius() {
		return 0f;
	}
	
	public float getSpiralFactor() {
		return spiralFactor;
	}

	public void setSpiralFactor(float spiralFactor) {
		this.spiralFactor = spiralFactor;
	}

	public boolean isSpiral() {
		return spiral;
	}

	public void setSpiral(boolean spiral) {
		this.spiral = spiral;
	}

	public float getMinSpiralRadius() {
		return minSpiralRadius;
	}

	public void setMinSpiralRadius(float minSpiralRadius) {
		this.minSpiralRadius = minSpiralRadius;
	}
	
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}
	
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Skipped when a circle of the middle radius plus the band width is off screen.
		if (!isVisible(middleRadius + bandWidthInEngine)) return;
		
		super.render(layer, viewport);
		
		float alphaMult = viewport.getAlphaMult();
		
		float circumference = (float) (2f * Math.PI * middleRadius);
		float c = 50f;
		// One quad for about every 50 units of circumference. For example, middleRadius 1000 gives
		// a circumference of about 6283, which is 126 quads.
		float quads = Math.round(circumference / c);
		
		float startDeg = 0f;
		float endDeg = 360f;
		float a1 = (float) Math.toRadians(startDeg);
		float a2 = (float) Math.toRadians(endDeg);
		// Angle step, in radians, between neighbouring quads.
		float da = Utils.normalizeAngle(a2 - a1) / quads;
		
		Vector2f loc = getLocation();
		float x = loc.x;
		float y = loc.y;
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(angle, 0, 0, 1);
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		texture.bind();
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		Color light = getLightColor();
		Vector3f lightPos = null;
		if (getLightSource() != null) {
			Vector2f lsLoc = getLightSource().getLocation();
			float dist = Utils.getDistance(loc, lsLoc);
			lightPos = new Vector3f(lsLoc.x, lsLoc.y, dist * 0.75f);
		}
		// directional shading is not applied
		lightPos = null;
		
		// With a light colour, the band takes a mix of the light and the light scaled so its
		// largest channel reaches 255. The band's own colour is used only when there is no light.
		Color c2 = color;
		if (light != null) {
			Color lightColor = light;
			float maxComponent = lightColor.getRed();
			if (lightColor.getGreen() > maxComponent) maxComponent = lightColor.getGreen();
			if (lightColor.getBlue() > maxComponent) maxComponent = lightColor.getBlue();
			float upscaleToWhite = 255f / maxComponent;
			c2 = ColorUtil.blend(lightColor, ColorUtil.scale(lightColor, upscaleToWhite), 0.33f);
		}
		// This colour is set outside the display list, so in ring mode alpha and light changes
		// apply every frame without rebuilding the list.
		GL11.glColor4ub((byte) c2.getRed(), (byte)c2.getGreen(), (byte)c2.getBlue(), (byte)(c2.getAlpha() * alphaMult));
		
		float lightAngle = 0f;
		float lightness = 0f;
		if (lightPos != null) {
			Vector2f lightPosV2 = new Vector2f(lightPos.x, lightPos.y);
			float dist3D = Utils.getDistance3D(new Vector3f(loc.x, loc.y, 0), lightPos);
			float dist2D = Utils.getDistance(loc, lightPosV2);
			lightness = dist2D / dist3D;
			lightAngle = Utils.getAngle(loc, lightPosV2);
		}
		
		float sx = 1f;
		float width = bandWidthInEngine * sx;
		// radius is the inner edge, so the band runs from middleRadius - width/2 to middleRadius +
		// width/2.
		float radius = middleRadius - width / 2f;
	
		
		float v = 0f;
		// Per-quad step of v. The total repeat count is rounded to a whole number, at least 1, so
		// the closing pair at angle 0 lands on a whole v. For example, 126 quads and 3 repeats
		// gives a step of 3/126.
		float v2 = Math.max(1f, Math.round(c * texture.getHeight() / texture.getWidth() * bandWidthInTexture / width * quads)) / quads;
		
		float frameWidth = texture.getFrameWidth();
		float frameHeight = texture.getFrameHeight();
		
		// Chooses the texture column for bandIndex. The right edge is pulled in by 0.001 so it
		// stays inside this band's column.
		float u = bandIndex * frameWidth * bandWidthInTexture / frameHeight;
		float u2 = (bandIndex + 1) * frameWidth * bandWidthInTexture / frameHeight - 0.001f;
		
		// The geometry is only recorded when callList finds no list for the token. After that,
		// changes to radius, spiral settings or texture coordinates do not appear until the token
		// is rebuilt.
		if (!GLListManager.callList(token)) {
			token = GLListManager.beginList();
			GL11.glBegin(GL11.GL_QUAD_STRIP);
			if (!spiral) {
				for (float q = 0; q < quads; q++) {
					float angle = da * q;
					
					float cos = (float) Math.cos(angle);
					float sin = (float) Math.sin(angle);
					
					float x0 = cos * radius;
					float y0 = sin * radius;
					
					float x1 = cos * (radius + width);
					float y1 = sin * (radius + width);
					
					if (lightPos != null) {
						float myAngle = (float) Math.toDegrees(angle);
						float angleDiff = Utils.getAngleDifference(myAngle, lightAngle);
						float test = (float) Math.pow(1f - angleDiff / 180f, 1.5);
						test = (1f - lightness) + lightness * test;
						Color myColor = c2;
						test = 0.5f + 0.5f * test;
						GL11.glColor4ub(
								(byte) ((myColor.getRed()) * test), 
								(byte) ((myColor.getGreen()) * test), 
								(byte) ((myColor.getBlue()) * test), 
								(byte) ((myColor.getAlpha() * alphaMult)));
					}
					
					GL11.glTexCoord2f(u, v); GL11.glVertex2f(x0, y0);
					GL11.glTexCoord2f(u2, v); GL11.glVertex2f(x1, y1);
					
					v += v2;
				}
				
				// Closing pair at angle 0 with the final v, which shuts the strip so the ring has
				// no gap.
				float angle = da * 0;
				float cos = (float) Math.cos(angle);
				float sin = (float) Math.sin(angle);
				float x0 = cos * radius;
				float y0 = sin * radius;
				float x1 = cos * (radius + width);
				float y1 = sin * (radius + width);
				
				if (lightPos != null) {
					float myAngle = (float) Math.toDegrees(angle);
					float angleDiff = Utils.getAngleDifference(myAngle, lightAngle);
					float test = (float) Math.pow(1f - angleDiff / 180f, 1.5);
					test = (1f - lightness) + lightness * test;
					Color myColor = c2;
					test = 0.5f + 0.5f * test;
					GL11.glColor4ub(
							(byte) ((myColor.getRed()) * test), 
							(byte) ((myColor.getGreen()) * test), 
							(byte) ((myColor.getBlue()) * test), 
							(byte) ((myColor.getAlpha() * alphaMult)));
				}
				
				GL11.glTexCoord2f(u, v); GL11.glVertex2f(x0, y0);
				GL11.glTexCoord2f(u2, v); GL11.glVertex2f(x1, y1);
			} else {
				// Number of turns the spiral makes from radius down to minSpiralRadius, at least
				// 2. For example, radius 1000, min 200, width 100 and factor 2 gives 800 / 200 = 4
				// turns.
				float loops = (radius - minSpiralRadius) / (width * spiralFactor);
				if (loops < 2) loops = 2;
				float innerWidth = 1f;
				float overlap = 10;
				
				float fade = 0f;
				for (float q = 0; q < quads * loops; q++) {
					// mult goes from 1 to 0 as sqrt(1 - t), so the inner edge shrinks slowly at
					// first and faster towards minSpiralRadius.
					float mult = q / (quads * loops);
					mult = (float) Math.sqrt(1f - mult);
					
					innerWidth = 1f;
					// fade ramps from 0 to 1 over the first turn and back down to 0 over the last
					// turn, clamped to 0..1. This colour is recorded inside the list, so spiral
					// colours are fixed once built.
					fade = q / quads;
					if (q > quads * (loops - 1f)) {
						fade = (quads * loops - q) / quads;
					}
					if (fade > 1) fade = 1;
					if (fade < 0) fade = 0f;
					GL11.glColor4ub((byte) c2.getRed(), (byte)c2.getGreen(), 
									(byte)c2.getBlue(), (byte)(c2.getAlpha() * fade));
					
					float angle = da * q;
				
					float cos = (float) Math.cos(angle);
					float sin = (float) Math.sin(angle);
					
					float x0 = cos * ((radius - minSpiralRadius) * mult + minSpiralRadius);
					float y0 = sin * ((radius - minSpiralRadius) * mult + minSpiralRadius);
					
					float x1 = cos * ((radius - minSpiralRadius) * mult + width * innerWidth + minSpiralRadius);
					float y1 = sin * ((radius - minSpiralRadius) * mult + width * innerWidth + minSpiralRadius);
					
					if (lightPos != null) {
						float myAngle = (float) Math.toDegrees(angle);
						float angleDiff = Utils.getAngleDifference(myAngle, lightAngle);
						float test = (float) Math.pow(1f - angleDiff / 180f, 1.5);
						test = (1f - lightness) + lightness * test;
						Color myColor = c2;
						test = 0.5f + 0.5f * test;
						GL11.glColor4ub(
								(byte) ((myColor.getRed()) * test), 
								(byte) ((myColor.getGreen()) * test), 
								(byte) ((myColor.getBlue()) * test), 
								(byte) ((myColor.getAlpha() * alphaMult)));
					}
					
					GL11.glTexCoord2f(u, v); GL11.glVertex2f(x0, y0);
					GL11.glTexCoord2f(u2, v); GL11.glVertex2f(x1, y1);
					
					// The v step is scaled by the current radius over the outer radius, so texture
					// density follows the shorter arc as the spiral tightens.
					v += v2 * (((radius - minSpiralRadius) * mult + minSpiralRadius) / radius);
					if (q == 0) GL11.glColor4ub((byte) c2.getRed(), (byte)c2.getGreen(), 
												(byte)c2.getBlue(), (byte)(c2.getAlpha() * alphaMult));
				}
			}
			GL11.glEnd();
			GLListManager.endList();
		}
		
		GL11.glPopMatrix();
	}
	
	
}
