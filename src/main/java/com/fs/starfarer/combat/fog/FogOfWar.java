/*
 * Tracks which 500-unit map tiles one side can see and draws the fog over the war-room map.
 * updateVisibility clears the tile grid and reveals a circle around each qualifying ship of
 * playerId, or one map-wide circle when fog is disabled; each reveal also creates or moves a faded
 * entry keyed by its owner. advance steps those entries' faders and drops faded-out ones, and
 * renderForWarroom cuts their circles out of a fog alpha layer. isVisible reads the grid, so it
 * reflects the most recent updateVisibility call.
 */
package com.fs.starfarer.combat.fog;

import static org.lwjgl.opengl.GL11.*;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.Fader;
import com.fs.profiler.Profiler;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.FogOfWarAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class FogOfWar implements FogOfWarAPI {
	public static final float TILE_SIZE = 500f;

	/**
	 * One revealed circle per owner; moveTo restarts its fade-in, and advance removes it from
	 * entries once its fader reports faded out.
	 */
	private static class FogEntry {
		float x;
		float y;
		float radius;
		final Object owner;
		private Fader fader = new Fader(0f, 0.25f, 0.5f);
		
		private FogEntry(Object owner, float x, float y, float radius) {
			this.owner = owner;
			this.x = x;
			this.y = y;
			this.radius = radius;
			fader.setBounceDown(true);
			fader.fadeIn();
		}
		
		public boolean isFadedOut() {
			return fader.isFadedOut();
		}
		
		public void moveTo(float x, float y) {
			this.x = x;
			this.y = y;
			fader.fadeIn();
		}

		public void advance2(float deltaTime) {
			fader.advance(deltaTime);
		}
		
		public float getBrightness() {
			return fader.getBrightness();
		}
	}
	
	private BattleMap combatMap;
	private Texture fogTexture;
	
	/**
	 * Indexed as [originX + x / TILE_SIZE][originY + y / TILE_SIZE], so negative map coordinates
	 * land on nonnegative indices.
	 */
	private boolean[][] visible;
	private int originX, originY;
	private int eastTiles;
	private int northTiles;
	private Map<Object, FogEntry> entries = new LinkedHashMap<Object, FogEntry>();
	private int playerId;
	
	public FogOfWar(BattleMap combatMap, int playerId) {
		this.combatMap = combatMap;
		this.playerId = playerId;
		// Example: minX -6200 and maxX 6200 give originX 13 and eastTiles 13, so x = -6200 maps to
		// index 0 and x = 6200 to index 25 of 26.
		originX = (int) Math.ceil(-combatMap.getMinX()/TILE_SIZE);
		originY = (int) Math.ceil(-combatMap.getMinY()/TILE_SIZE);
		eastTiles = (int) Math.ceil(combatMap.getMaxX()/TILE_SIZE);
		northTiles = (int) Math.ceil(combatMap.getMaxY()/TILE_SIZE);
		visible = new boolean[originX + eastTiles][originY + northTiles];

		fogTexture = TextureLoader.getTexture("graphics/fx/fog_circle2.png");
		
		// With the fogOfWar setting off, every tile starts visible.
		if (StarfarerSettings.getBoolean("fogOfWar")) {
			for (int x = 0; x < originX + eastTiles; x++) {
				for (int y = 0; y < originY + northTiles; y++) {
					visible[x][y] = false;
				}
			}
		} else {
			for (int x = 0; x < originX + eastTiles; x++) {
				for (int y = 0; y < originY + northTiles; y++) {
					visible[x][y] = true;
				}
			}			
		}
	}

	public void renderForWarroom(CombatViewport viewport, float scale, float unused) {
		Profiler.begin("Rendering fog of war");

		glDisable(GL11.GL_TEXTURE_2D);
		glEnable(GL11.GL_BLEND);
		// write the base fog alpha over the map area
		glBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
		glColorMask(false, false, false, true);

		glColor4ub((byte) 0, (byte) 0, (byte) 0, (byte) 100);

		BattleMap combatMap = CombatEngine.getInstance().getCombatMap();

		float minX = combatMap.getMinX();
		float minY = combatMap.getMinY();
		float maxX = combatMap.getMaxX();
		float maxY = combatMap.getMaxY();
		
		// The int cast truncates toward zero, so bounds snap inward to multiples of 1000: -6200
		// becomes -6000 and 6200 becomes 6000.
		minX = ((int) (minX / 1000f)) * 1000f;
		minY = ((int) (minY / 1000f)) * 1000f;
		maxX = ((int) (maxX / 1000f)) * 1000f;
		maxY = ((int) (maxY / 1000f)) * 1000f;
		
		float width = maxX - minX;
		float height = maxY - minY;
		
		float x = minX * scale;
		float y = minY * scale;
		width = width * scale + 1f;
		height = height * scale + 1f;
		
		glBegin(GL_QUADS);
		glVertex2f(x, y);
		glVertex2f(x, y + height);
		glVertex2f(x + width, y + height);
		glVertex2f(x + width, y);
		glEnd();
		
		glEnable(GL11.GL_TEXTURE_2D);
		fogTexture.bind();
		// cut the revealed circles out of the fog alpha
		glBlendFunc(GL11.GL_ZERO, GL11.GL_ONE_MINUS_SRC_ALPHA);

		glBegin(GL_QUADS);
		for (FogEntry curr : entries.values()) {
			float bright = curr.getBrightness();
			// An entry's alpha follows its fader brightness, so fading entries clear less of the
			// stored fog alpha under this blend.
			glColor4ub((byte) 0, (byte) 0, (byte) 0, (byte) ((int) (255f * bright)));

			float centerX, centerY;
			centerX = curr.x * scale;
			centerY = curr.y * scale;
			// The quad reaches half a tile past the sight radius and is 5% larger; radius 3000 at
			// scale 0.1 gives a 682.5-unit quad.
			width = (curr.radius + TILE_SIZE / 2f) * 2f * scale * 1.05f;
			height = (curr.radius + TILE_SIZE / 2f) * 2f * scale * 1.05f;

			x = centerX - width / 2f;
			y = centerY - height / 2f;

			glTexCoord2f(0, 0);
			glVertex2f(x, y);
			glTexCoord2f(0, 1f);
			glVertex2f(x, y + height);
			glTexCoord2f(1f, 1f);
			glVertex2f(x + width, y + height);
			glTexCoord2f(1f, 0f);
			glVertex2f(x + width, y);
		}
		glEnd();
		
		glDisable(GL11.GL_TEXTURE_2D);
		// tint the map by the fog alpha left in the framebuffer
		glBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
		glColorMask(true, true, true, false);
		Color fogColor = StarfarerSettings.getColor("fogOfWarColor");
		// Source alpha plays no part here because alpha writes are masked off and the blend
		// weights come from destination alpha.
		glColor4ub((byte) fogColor.getRed(), (byte) fogColor.getGreen(), (byte) fogColor.getBlue(), (byte) 0);
		
		x = minX * scale;
		y = minY * scale;
		// Same snapped bounds as the base fog quad, so the tint covers exactly the area given fog
		// alpha.
		width = (maxX - minX) * scale + 1f;
		height = (maxY - minY) * scale + 1f;
		
		glBegin(GL_QUADS);
		glVertex2f(x, y);
		glVertex2f(x, y + height);
		glVertex2f(x + width, y + height);
		glVertex2f(x + width, y);
		glEnd();
		
		
		Profiler.end();
	}

	public void advance(float deltaTime) {
		List<Object> remove = new ArrayList<Object>();
		for (FogEntry entry : entries.values()) {
			// While combat is paused, entries that are not fading in get zero time, so fade-outs
			// freeze but fade-ins still finish.
			if (CombatEngine.getInstance().isPaused() && !entry.fader.isFadingIn()) {
				entry.advance2(0f);
			} else {
				entry.advance2(deltaTime);
			}
			if (entry.isFadedOut()) {
				remove.add(entry.owner);
			}
		}
		
		// Removal happens after the loop because removing from the map while iterating its values
		// would throw ConcurrentModificationException.
		for (Object o : remove) {
			entries.remove(o);
		}
	}
	
	/**
	 * The grid is rebuilt from scratch on each call, but entries are not cleared; stale ones fade
	 * out through advance.
	 */
	public void updateVisibility() {
		if (StarfarerSettings.getBoolean("fogOfWar")) {
			for (int i = 0; i < visible.length; i++) {
				for (int j = 0; j < visible[0].length; j++) {
					visible[i][j] = false;
				}
			}

			List<Ship> Ships = (List<Ship>) (List) CombatEngine.getInstance().getObjects().getList(Ship.class);

			for (Ship Ship : Ships) {
				// Drones, hulks, station modules, fighters other than wing leaders and ships of
				// other owners reveal nothing.
				if (Ship.isDrone() || Ship.isHulk() || Ship.isStationModule())
					continue;

				if (Ship.isFighter() && !Ship.isWingLeader()) continue;

				if (Ship.getOwner() != playerId)
					continue;

				Vector2f loc = Ship.getLocation();
				// Sight radius is the ship's sight-radius modifier applied to a base of 3000.
				float seenRadius = Ship.getStats().getSightRadiusMod().computeEffective(3000f);
				revealAroundPoint(Ship, loc.x, loc.y, seenRadius);
			}
		} else {
			BattleMap combatMap = CombatEngine.getInstance().getCombatMap();
			// Fog disabled: one circle at the origin, owned by this object, with radius 1.41 times
			// half the larger map side; 20000 by 16000 gives 14100.
			revealAroundPoint(this, 0f, 0f, Math.max(combatMap.getWidth() / 2f, combatMap.getHeight() / 2f) * 1.41f);
		}
	}

	public void revealAroundPoint(Object owner, float x, float y, float seenRadius) {
		FogEntry entry = entries.get(owner);
		// The owner's entry is reused only if the new point is within 100 units on both axes; a
		// bigger jump replaces it with a new entry that fades in from the start.
		if (entry != null && !(Math.abs(entry.x - x) > TILE_SIZE/5f) && !(Math.abs(entry.y - y) > TILE_SIZE/5f)) {
			entry.moveTo(x, y);
			entry.radius = seenRadius;
		} else {
			entry = new FogEntry(owner, x, y, seenRadius);
			entries.put(owner, entry);
		}
		
		Vector2f loc = new Vector2f(x, y);
		float radius = seenRadius;
		
		// Rounded up to a whole number of tiles: 3000 stays 3000 and 3100 becomes 3500.
		radius = (float) Math.ceil(radius/TILE_SIZE) * TILE_SIZE;
			
		float minX = loc.x - radius;
		float minY = loc.y - radius;
		float maxX = loc.x + radius;
		float maxY = loc.y + radius;
		
		// Samples points on a 500-unit lattice from the corner of the rounded square; each sample
		// marks the tile containing it.
		for (float xx = minX; xx <= maxX; xx += TILE_SIZE) {
			for (float yy = minY; yy <= maxY; yy += TILE_SIZE) {
				int ix = (int) (originX + xx / TILE_SIZE);
				int iy = (int) (originY + yy / TILE_SIZE);
				if (ix < 0 || ix >= visible.length || iy < 0 || iy >= visible[0].length) {
					continue;
				}
				
				if (visible[ix][iy]) continue;
				
				// The distance test uses the unrounded seenRadius, so only samples inside the true
				// sight circle reveal tiles.
				if (Utils.getDistance(new Vector2f(xx, yy), loc) > seenRadius) continue;
				
				visible[ix][iy] = true;
			}
		}
	}
	
	public boolean isVisible(Vector2f loc) {
		return isVisible(loc.x, loc.y);
	}

	public boolean isVisible(CombatEntityAPI entity) {
		// Ships listed by getRecentCornerCheeseTargets count as visible regardless of the grid.
		if (entity instanceof Ship && CombatEngine.getInstance().getRecentCornerCheeseTargets().contains((Ship) entity)) {
			return true;
		}
		return isVisible(entity.getLocation().x, entity.getLocation().y);
	}
	
	public boolean isVisible(float x, float y) {
		// Coordinates off the grid clamp to the nearest edge tile, so points beyond the map report
		// that edge tile's visibility.
		int xx = (int) (originX + x/TILE_SIZE);
		int yy = (int) (originY + y/TILE_SIZE);
		if (xx < 0) xx = 0;
		if (xx >= visible.length) xx = visible.length - 1;
		if (yy < 0) yy = 0;
		if (yy >= visible[0].length) yy = visible[0].length - 1;
		return visible[xx][yy];
	}

	public int getPlayerId() {
		return playerId;
	}


}
