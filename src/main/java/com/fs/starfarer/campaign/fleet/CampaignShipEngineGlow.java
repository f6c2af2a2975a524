/*
 * Builds and draws the engine flames and glow sprites for one fleet member in the campaign view.
 * The constructor turns each non-excluded engine slot of the hull into scaled SlotData sorted
 * widest first, takes the flame colours from the first slot's style, and derives clusters.
 * readResolve reloads the transient textures and restores colours, order and clusters after
 * deserialization. advance must be called each frame to move two faders: accelFader follows
 * accelerate and decelerate, and fullFader follows whether the fleet is more than 100 units from
 * its move destination. render combines both faders with the member view's current colour and size
 * multipliers to draw additive textured quads and a hit-glow sprite per slot.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.graphics.Sprite;
import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.profiler.Profiler;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

import static java.lang.Math.pow;
import static java.lang.Math.signum;
import static org.lwjgl.opengl.GL11.*;

public class CampaignShipEngineGlow implements DoNotObfuscate {

	/**
	 * Holds one engine's geometry in the ship's local frame, already multiplied by scaleMult; the
	 * same type also holds averaged cluster entries. weight defaults to 1.
	 */
	public static class SlotData implements DoNotObfuscate {
		float angle;
		float baseLength;
		float glowSize;
		float width;
		float weight = 1f;
		Vector2f offset;
	}

	
	private MutableStat lengthMult = new MutableStat(1f);
	private final FleetMember member;
	private final float scaleMult;
	private transient Texture glow;
	private transient Sprite hitGlow;
	
	private Color color;
	private Color contrailColor;
	
	private List<SlotData> slots = new ArrayList<SlotData>();
	private List<SlotData> clusters = new ArrayList<SlotData>();
	
	private Fader accelFader = new Fader(0f, 0.5f);
	private Fader fullFader = new Fader(0f, 1f);
	
	Object readResolve() {
		glow = TextureLoader.getTexture("graphics/fx/particleline32ln.png");
		hitGlow = new Sprite("graphics/fx/hit_glow.png");
		hitGlow.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		// Sorting by signum of o2.width minus o1.width puts the widest slots first, which is the
		// same order the constructor produces.
		Collections.sort(slots, new Comparator<SlotData>() {
			public int compare(SlotData o1, SlotData o2) {
				return (int) signum(o2.width - o1.width);
			}
		});
		
		if (fullFader == null) {
			fullFader = new Fader(0f, 1f);
		}
		
		// Colours are not kept across serialization, so they are read again from the hull's first
		// engine slot style, with white used when the hull has no engine slots.
		List<EngineSlot> engines = member.getHullSpec().getEngineSlots();
		if (!engines.isEmpty()) {
			color = engines.get(0).getStyle(true).getColor();
			contrailColor = engines.get(0).getStyle(true).getContrailColor();
		} else {
			color = Color.white;
			contrailColor = Color.white;
		}
		hitGlow.setColor(color);
		
		if (clusters == null) {
			clusters = computeClusters();
		}
		return this;
	}
	
	
	public List<SlotData> getClusters() {
		return clusters;
	}
	
	/**
	 * Sorts a copy of the slots by offset.y, highest first, and collects every slot into one
	 * buffer, so the whole set is averaged into a single entry; with no slots the result is an
	 * empty list.
	 */
	public List<SlotData> computeClusters() {
		List<SlotData> in = new ArrayList<SlotData>(slots);
		Collections.sort(in, new Comparator<SlotData>() {
			public int compare(SlotData o1, SlotData o2) {
				return (int) signum(o2.offset.y - o1.offset.y);
			}
		});
		
		List<SlotData> out = new ArrayList<SlotData>();
		
		List<SlotData> buffer = new ArrayList<SlotData>();
		for (SlotData slot : in) {
			if (buffer.isEmpty()) {
				buffer.add(slot);
			} else {
				float prevY = buffer.get(buffer.size() - 1).offset.y;
				float dist = Math.abs(prevY - slot.offset.y);
				buffer.add(slot);
			}
		}
		
		
		if (!buffer.isEmpty()) {
			SlotData slo = getAverage(buffer);
			out.add(slo);
		}
		return out;
	}
	
	
	/**
	 * Averages baseLength, glowSize and offset, weighting each slot by its width. For widths 2 and
	 * 6 at y 0 and 8, y becomes (0·2 + 8·6) / 8 = 6. angle comes from the widest slot, width
	 * becomes the maximum width, and weight ends as 1.
	 */
	private SlotData getAverage(List<SlotData> buffer) {
		SlotData slo = new SlotData();
		slo.offset = new Vector2f();
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		
		float maxWidth = 0f;
		float totalWeight = 0f;
		for (SlotData slot : buffer) {
			float weight = slot.width;
			slo.baseLength += slot.baseLength * weight;
			slo.glowSize += slot.glowSize * weight;
			slo.offset.x += slot.offset.x * weight;
			slo.offset.y += slot.offset.y * weight;
			
			totalWeight += weight;
			
			if (slot.width > maxWidth) {
				maxWidth = slot.width;
				slo.angle = slot.angle;
			}
			
			slo.width += slot.width;
			if (slot.offset.y - slot.width/4f < minY) minY = slot.offset.y - slot.width/4f;
			if (slot.offset.y + slot.width/4f > maxY) maxY = slot.offset.y + slot.width/4f;
		}
		slo.weight = (float) pow(buffer.size(), 0.5);
		slo.weight = 1f;
		slo.width = maxWidth;
		slo.baseLength /= totalWeight;
		slo.glowSize /= totalWeight;
		slo.offset.x /= totalWeight;
		slo.offset.y /= totalWeight;
		return slo;
	}
	
	public CampaignShipEngineGlow(FleetMember member, float scaleMult) {
		this.member = member;
		this.scaleMult = scaleMult;
		
		glow = TextureLoader.getTexture("graphics/fx/particleline32ln.png");
		hitGlow = new Sprite("graphics/fx/hit_glow.png");
		hitGlow.setBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		
		List<EngineSlot> engines = member.getHullSpec().getEngineSlots();
		
		if (!engines.isEmpty()) {
			color = engines.get(0).getStyle(true).getColor();
			contrailColor = engines.get(0).getStyle(true).getContrailColor();
			hitGlow.setColor(color);
			
			for (EngineSlot engine : engines) {
				if (engine.isExcluded()) continue;
				SlotData data = new SlotData();
				data.angle = engine.getAngle();
				// For an engine of length 20 with scaleMult 0.5, baseLength is 10 and glowSize is
				// 10, reduced to 7.5 for any hull that is not a fighter. Widths below 1 are raised
				// to 1.
				data.baseLength = engine.getLength() * scaleMult;
				data.glowSize = engine.getLength() * scaleMult * 1f;
				if (member.getHullSpec().getHullSize() != ShipAPI.HullSize.FIGHTER) {
					data.glowSize *= 0.75f;
				}
				data.width = engine.getWidth() * scaleMult;
				if (data.width < 1) data.width = 1f;
				data.offset = new Vector2f();
				data.offset.set(engine.getStyle().getOffsetCopy());
				data.offset.scale(scaleMult);
				
				slots.add(data);
			}
			
			Collections.sort(slots, new Comparator<SlotData>() {
				public int compare(SlotData o1, SlotData o2) {
					return (int) signum(o2.width - o1.width);
				}
			});
		} else {
			color = Color.white;
			contrailColor = Color.white;
		}
		
		clusters = computeClusters();
		
	}

	public Color getColor() {
		return color;
	}
	
	
	public Color getContrailColor() {
		return contrailColor;
	}
	
	public List<SlotData> getSlots() {
		return slots;
	}
	
	
	
	public void accelerate() {
		accelFader.fadeIn();
	}
	
	public void decelerate() {
		accelFader.fadeOut();
	}
	
	public boolean isAccelerating() {
		return accelFader.isFadingIn() || accelFader.isFadedIn();
	}

	/**
	 * fullFader fades out both when there is no destination (distance stays 0) and when the fleet
	 * is within 100 units of it.
	 */
	public void advance(CampaignFleetMemberView view, float alphaMult) {
		accelFader.advance(alphaMult);
		
		CampaignFleet fleet = view.getFleet();
		Vector2f dest = fleet.getMoveDestination();

		
		float distToDest = 0f;
		if (dest != null) {
			distToDest = Utils.distance(fleet.getMovementModule().getLocation(), dest);
		}
		
		if (distToDest > 100f) {
			fullFader.fadeIn();
		} else {
			fullFader.fadeOut();
		}
		
		fullFader.advance(alphaMult);
	}

	
	public void render(CampaignFleetMemberView view, float facing, float alphaMult) {
		Profiler.begin("Campaign engine glow");
		float fader = fullFader.getBrightness();
		// When fully accelerating and under way (both faders at 1), lengthMult is 1 and widthMult
		// is 1.25. When idle and stopped (both at 0), they are 1.75·0.5 = 0.875 and 0.25·0.5 =
		// 0.125. widthMult scales the flame length, and lengthMult scales the glow sprite size.
		float lengthMult = 1f + 0.75f * (1f - accelFader.getBrightness());
		float widthMult = 1f + (accelFader.getBrightness() - 0.75f);
		
		lengthMult *= 0.5f + 0.5f * fader;
		widthMult *= 0.5f + 0.5f * fader;
		hitGlow.setAlphaMult(alphaMult);
		
		// Rotating by facing lets the slot offsets be drawn in ship-local coordinates; glPopMatrix
		// restores the caller's transform. The blend function adds colour on top of what is
		// already drawn.
		glPushMatrix();
		glRotatef(facing, 0f, 0f, 1f);
		
		glEnable(GL11.GL_TEXTURE_2D);
		glEnable(GL11.GL_BLEND);
		
		glBlendFunc(GL_SRC_ALPHA, GL11.GL_ONE);
		
		glow.bind();
		Color col = view.getEngineColor().getCurr();
		GL11.glBegin(GL11.GL_QUADS);
		for (SlotData slot : slots) {

			float weightMult = view.getEngineWidthMult().getCurr();

			// Widening above 1 fades in with fullFader, for example 1.4 at a fader value of 0.5
			// gives 1.2, while values of 1 or less pass through unchanged.
			if (weightMult > 1f) {
				weightMult = 1f + ((weightMult - 1f) * fader);
			}
			
			float width = slot.width / 2f * weightMult;
			float ishBase = slot.baseLength * widthMult * view.getEngineHeightMult().getCurr();
			float overlapMult = 3f;
			
			
			Vector2f offset = slot.offset;

			// The flame axis is (0,1) rotated by the slot angle minus 90. end runs ishBase units
			// along it from the nozzle offset, and start sits 3 units (overlapMult) behind the
			// nozzle.
			Vector2f end = Utils.rotate(new Vector2f(0f, 1f), slot.angle - 90f);
			Vector2f start = new Vector2f(end);
			end.scale(ishBase);
			end.x += offset.x;
			end.y += offset.y;

			start.scale(-overlapMult);
			start.x += offset.x;
			start.y += offset.y;
			
			// Each slot emits two quads, start to nozzle and nozzle to end. The nozzle edge is
			// opaque and spans ±width, while both far edges are transparent and span ±width/2, so
			// the flame tapers and fades at both ends.
			ColorUtil.glColor(col, 0f);
			glTexCoord2f(1f, 1f);
			glVertex2f(start.x, start.y + width/2f);
			glTexCoord2f(1f, 0f);
			glVertex2f(start.x, start.y - width/2f);
			
			ColorUtil.glColor(col, alphaMult);
			glTexCoord2f(0f, 0f);
			glVertex2f(offset.x, offset.y - width);
			glTexCoord2f(0f, 1f);
			glVertex2f(offset.x, offset.y + width);
			
			ColorUtil.glColor(col, alphaMult);
			glTexCoord2f(0f, 0f);
			glVertex2f(offset.x, offset.y - width);
			glTexCoord2f(0f, 1f);
			glVertex2f(offset.x, offset.y + width);
			
			ColorUtil.glColor(col, 0f);
			glTexCoord2f(1f, 1f);
			glVertex2f(end.x, end.y + width/2f);
			glTexCoord2f(1f, 0f);
			glVertex2f(end.x, end.y - width/2f);
		}
		GL11.glEnd();

		// The glow sprites are drawn after glEnd, centred on each slot's nozzle offset, with size
		// glowSize × lengthMult × the view's current glow size multiplier.
		for (SlotData slot : slots) {
			hitGlow.setColor(view.getEngineGlowColor().getCurr());
			float size = slot.glowSize * lengthMult * view.getEngineGlowSizeMult().getCurr();

			hitGlow.setSize(size, size);
			hitGlow.renderAtCenter(slot.offset.x, slot.offset.y);
		}
		
		glPopMatrix();
		
		Profiler.end();
	}


	public Fader getAccelFader() {
		return accelFader;
	}


	public MutableStat getLengthMult() {
		return lengthMult;
	}
}
