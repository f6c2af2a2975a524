/*
 * Keeps ribbon trails keyed by any object and draws each one as a textured OpenGL quad strip. A
 * caller registers a trail with addTrail and feeds positions through addPoint; extendTrail and
 * endTrail add a projected point past the end. advance is called each frame to age points, adjust
 * widths, drift points along their velocities and drop points that have fully faded. render draws
 * every trail that has at least two points. Ending a trail makes its points age faster, and the
 * trail is removed once fewer than two points remain.
 */
package com.fs.starfarer.combat.entities;

import static org.lwjgl.opengl.GL11.*;

import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class ContrailEngine {

	/**
	 * One vertex pair of the strip. direction points toward the following point and is set only
	 * when that point is added. normal is the strip's cross axis, and textureCoord accumulates
	 * trail length.
	 */
	private class TrailPoint {
		public Vector2f position;
		public Vector2f direction;
		public Vector2f normal;
		public Vector2f velocity;
		public float width;
		public float baseWidth;
		public float maxAge = 3f;
		public float age = 0f;
		public float alpha = 0f;
		public float ageFraction = 0f;
		public float segmentLength;
		public float textureCoord = 0f;
	}
	
	/**
	 * Per-key trail state. totalLength is kept equal to the sum of segmentLength over the points
	 * by addPoint and removeOldest.
	 */
	private class Trail {
		public Object key;
		public boolean ended = false;
		public List<TrailPoint> points = new LinkedList<TrailPoint>();
		public float totalLength = 0;
		public com.fs.graphics.Texture texture;
		public Vector2f endPoint;
		public Color color;
		public float width;
		public float fadeDuration;
		public float minSegmentLength;
		public float maxSegmentLength;
		public float widenAmount;
		public ContrailWidthMode widthMode;
		public EngineSlot.BlendMode blendMode;
		
		public void addPoint(TrailPoint point) {
			totalLength += point.segmentLength;
			points.add(point);
		}
		
		/**
		 * Requires at least two points. The head is dropped only when it and its follower have
		 * both reached maxAge. The follower's segment length is then subtracted and zeroed,
		 * because it now starts the trail. Otherwise the head is made fully transparent, so the
		 * strip fades out at its tail.
		 */
		public boolean removeOldest() {
			TrailPoint first = points.get(0);
			TrailPoint next = points.get(1);
			
			if (first.age >= first.maxAge && next.age >= next.maxAge) {
				points.remove(0);
				totalLength -= next.segmentLength;
				next.segmentLength = 0;
				return true;
			}
			
			first.alpha = 0;
			return false;
		}
	}
	
	private static final float edgeThreshold = .5f;
	private static final float maxLength = 50f;
	private Map<Object, Trail> trails = new HashMap<Object, Trail>();
	
	public void addTrail(Object key, Color color, float width, float fadeDuration, float minSegmentLength, float maxSegmentLength,
						 float widenAmount, ContrailWidthMode widthMode, EngineSlot.BlendMode blendMode) {
		Trail t = new Trail();
		t.key = key;
		t.texture = TextureLoader.load("graphics/fx/contrail64b.png");
		t.blendMode = blendMode;
		t.color = color;
		t.width = width;
		t.minSegmentLength = minSegmentLength;
		t.maxSegmentLength = maxSegmentLength;
		t.fadeDuration = fadeDuration;
		t.widthMode = widthMode;
		t.widenAmount = widenAmount;
		// Calling addTrail again with the same key replaces the earlier trail and its points.
		trails.put(key, t);
	}
	
	public void endTrail(Object key) {
		Trail t = trails.get(key);
		if (t == null) return;
		t.ended = true;
		
		extendTrail(key);
	}
	
	public void extendTrail(Object key) {
		Trail t = trails.get(key);
		if (t == null) return;
		
		if (t.points.size() >= 2) {
			TrailPoint last = t.points.get(t.points.size() - 1);
			TrailPoint secondLast = t.points.get(t.points.size() - 2);
			// The new point lies 20 units past the last point along the last segment's direction
			// and shares the last point's velocity object. It has alpha 0. Nothing is added with
			// fewer than two points, and addPoint drops it if 20 is below minSegmentLength.
			Vector2f newDest = new Vector2f(secondLast.direction);
			newDest.scale(20);
			Vector2f.add(newDest, last.position, newDest);
			addPoint(t.key, newDest, last.velocity, 0);
		}
	}
	
	public boolean hasTrail(Object key) {
		if (trails.get(key) != null) return true;
		return false;
	}
	
	public void addPoint(Object key, Vector2f point, Vector2f velocity, float alpha) {
		Trail t = trails.get(key);
		if (t == null) return;
		
		// endPoint is updated even when the point is rejected below for being too close, so the
		// end cap in render still follows the latest position.
		t.endPoint = new Vector2f(point);
		
		TrailPoint p = new TrailPoint();
		p.position = new Vector2f(point);
		p.baseWidth = t.width;
		p.width = t.width;
		p.alpha = alpha;
		// The velocity vector is kept by reference, and advance scales it in place every frame.
		p.velocity = velocity;
		p.maxAge = t.fadeDuration;
		
		// The first point has no neighbour yet, so it gets a fixed upward normal and zero alpha.
		if (t.points.isEmpty()) {
			p.normal = new Vector2f(0, 1);
			p.alpha = 0;
			p.segmentLength = 0;
			p.textureCoord = 0;
			t.addPoint(p);
		} else if (t.points.size() == 1) {
			TrailPoint secondLast = t.points.get(t.points.size() - 1);
			Vector2f dir = Vector2f.sub(point, secondLast.position, new Vector2f());
			p.segmentLength = dir.length();
			Utils.normalize(dir);
			Vector2f normal = Utils.perpendicular(dir);
			secondLast.direction = dir;
			p.normal = normal;
			// The texture coordinate grows by segment length over 256, so the texture repeats
			// every 256 units of trail; a 64-unit segment advances it by 0.25.
			p.textureCoord = secondLast.textureCoord + p.segmentLength / 256f;
			t.addPoint(p);
		} else {
			TrailPoint last = t.points.get(t.points.size() - 1);
			TrailPoint secondLast = t.points.get(t.points.size() - 2);
			
			// exclude points too close to the most recent point
			float lastDist = Utils.distance(last.position, point);
			if (lastDist < t.minSegmentLength) return;
			
			Vector2f extendedDest = new Vector2f(last.position);
			extendedDest.x += lastDist * secondLast.direction.x;
			extendedDest.y += lastDist * secondLast.direction.y;
			
			if (Utils.distance(secondLast.position, last.position) > t.maxSegmentLength ||
				Utils.distance(extendedDest, p.position) > edgeThreshold) {
			}
			
			Vector2f dir = Vector2f.sub(p.position, last.position, new Vector2f());
			p.segmentLength = dir.length();
			Utils.normalize(dir);
			Vector2f normal = Utils.perpendicular(dir);
			// The previous last point now points at the new point, while the new point's own
			// direction stays unset until a later point arrives.
			last.direction = dir;
			p.normal = normal;
			
			p.textureCoord = last.textureCoord + p.segmentLength / 256f;
			t.addPoint(p);
			return;
		}
	}
	
	
	
	/**
	 * Each point ages by amount, plus a third more once the trail has ended, clamped to maxAge.
	 * The resulting ageFraction, from 0 to 1, drives the width and, for live trails, the velocity
	 * decay.
	 */
	public void advance(float amount) {
		List<Object> noLongerNeeded = new ArrayList<Object>();
		
		for (Trail t : trails.values()) {
			float curr = amount * 0.25f;
			float currAge = curr * t.points.size() + amount;
			float x = 1f;
			for (TrailPoint p : t.points) {
				p.age += amount;
				if (t.ended) {
					p.age += amount / 3f;
				}
				if (p.age > p.maxAge) p.age = p.maxAge;
				p.ageFraction = p.age / p.maxAge;

				if (t.widthMode == ContrailWidthMode.WIDEN) {
					// WIDEN example: baseWidth 10, widenAmount 2 and ageFraction 0.5 give 10 * (1
					// + 1) = 20.
					p.width = p.baseWidth * (1f + p.ageFraction * t.widenAmount);
				} else if (t.widthMode == ContrailWidthMode.NARROW) {
					// NARROW shrinks from full width when new to a quarter width when fully aged;
					// at ageFraction 0.5 the width is 0.625 of baseWidth.
					p.width = p.baseWidth * (0.25f + (1f - p.ageFraction) * 0.75f);
				}
				
				
				if (!t.ended) {
				    // Scaling by 1 - ageFraction every frame compounds, so a fully aged point
				    // stops moving. Points of ended trails no longer drift at all.
				    p.velocity.scale(1f - p.ageFraction);
				    p.position.x += p.velocity.x * amount;
				    p.position.y += p.velocity.y * amount;
					float verticalMult = 1f - p.ageFraction * .9f;
				}
				currAge -= curr;
				x++;
			}
			
			if (t.points.size() >= 2) {
				// Keeps dropping expired heads until one cannot go; removeOldest then zeroes that
				// head's alpha.
				while (t.points.size() >= 2 && t.removeOldest()) {
					
				}
			} else {
				// Removal is collected and done after the loop, since removing from the map while
				// iterating its values would fail.
				if (t.ended) {
					noLongerNeeded.add(t.key);
				}
			}
		}
		
		for (Object key : noLongerNeeded) {
			trails.remove(key);
		}
	}
	
	public void render() {
		render(1f);
	}
	
	/**
	 * Enables texturing and blending and leaves them on. Blending is additive for GLOW trails and
	 * ordinary alpha blending otherwise. Each point emits two vertices offset by half its width
	 * along its normal.
	 */
	public void render(float alphaMult) {
		glEnable(GL11.GL_TEXTURE_2D);
		glEnable(GL11.GL_BLEND);
		
		int count = 0;
		for (Trail t : trails.values()) {
			if (t.blendMode == EngineSlot.BlendMode.GLOW) {
				glBlendFunc(GL_SRC_ALPHA, GL_ONE);
			} else {
				glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
			}
			
			count += t.points.size();
			
			if (t.points.size() <= 1) continue;
			
			t.texture.bind();
			
			glBegin(GL_QUAD_STRIP);
			
			TrailPoint last = null;
			
			for (TrailPoint p : t.points) {
				// percent is the fraction of a point's life spent fading in, covering 0.05 time
				// units and capped at half the life; with maxAge 1 it is 0.05.
				float percent = 0.05f / p.maxAge;
				if (percent > .5f) {
					percent = .5f;
				}
				// Alpha ramps up as ageFraction * 10 before percent, then falls linearly to 0 at
				// full age. With maxAge 1 and ageFraction 0.5, momentAlpha is 0.5 / 0.95, about
				// 0.53.
				float momentAlpha = p.ageFraction < percent? 
						p.ageFraction * 10f :
							(1f - p.ageFraction) / (1f - percent);
				
				// The alpha passed on is the colour's alpha times the point's own alpha,
				// momentAlpha and alphaMult.
				ColorUtil.setAlpha(t.color, (int) (t.color.getAlpha() * p.alpha * (momentAlpha * alphaMult)));
				glTexCoord2f(p.textureCoord, 0.01f);
				glVertex2f(p.position.x - p.normal.x * p.width / 2f, p.position.y - p.normal.y * p.width / 2f);
				glTexCoord2f(p.textureCoord, .99f);
				glVertex2f(p.position.x + p.normal.x * p.width / 2f, p.position.y + p.normal.y * p.width / 2f);
				
				last = p;
			}
			// The end cap reaches from the last point to endPoint at half the last point's width
			// and zero alpha, so the strip tapers to the latest reported position.
			if (t.endPoint != null && last != null) {
				ColorUtil.setAlphaFraction(t.color, 0f);
				glTexCoord2f(last.textureCoord, 0.01f);
				glVertex2f(t.endPoint.x - last.normal.x * last.width / 4f, t.endPoint.y - last.normal.y * last.width / 4f);
				glTexCoord2f(last.textureCoord, .99f);
				glVertex2f(t.endPoint.x + last.normal.x * last.width / 4f, t.endPoint.y + last.normal.y * last.width / 4f);
			}
			
			glEnd();
		}
	}
	
	/**
	 * CONSTANT matches neither width branch in advance, so those points keep baseWidth.
	 */
	public static enum ContrailWidthMode implements DoNotObfuscate {
		WIDEN,
		NARROW,
		CONSTANT,
	}
	
	public static void main(String[] args) {
		ContrailEngine engine = new ContrailEngine();
		Object key = new Object();
		System.out.println("here");
	}
}
