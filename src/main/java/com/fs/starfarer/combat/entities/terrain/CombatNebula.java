/*
 * Keeps a combat map's nebula as a fixed grid of 125-unit Cloud tiles, with the index origin
 * tilesLeft columns and tilesBelow rows from world (0,0), so every world-to-tile lookup adds those
 * offsets before truncating. Clouds enter the grid through setHasNebula, spawnCloud and dumpFlux,
 * all via createCloud, which never overwrites an occupied tile. They leave it when advance finds
 * them dissipated. Each advance call turns the clouds, moves density from dense clouds to sparser
 * neighbours, then flags ships in or near a cloud and caps their speed. The render methods draw
 * only tiles around the viewport as OpenGL immediate-mode quads, one texture bound per pass.
 */
package com.fs.starfarer.combat.entities.terrain;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.combat.CombatNebulaAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CombatNebula implements CombatNebulaAPI {
   /** The side of a tile. */
   public static final float CLOUD_SIZE = 125F;
   private BattleMap spec;
   private Texture texture;
   private Texture mapTexture;
   /**
    * Indexed [column][row]; tile (tilesLeft, tilesBelow) covers world x and y from 0 up to 125. A
    * null entry means no nebula, and every method that reads clouds[0] assumes the grid has at
    * least one column.
    */
   private Cloud[][] clouds;
   /**
    * Columns left and right of world x = 0 and rows below and above y = 0, set once in the
    * constructor; their sums are the grid dimensions.
    */
   private int tilesLeft;
   private int tilesBelow;
   private int tilesRight;
   private int tilesAbove;
   /**
    * Scales the alpha of the first, normally blended pass in renderAbove; renderBelow passes 1
    * instead.
    */
   private float cloudAlpha = 0F;
   private Color cloudColor = StarfarerSettings.getColor("cloudColor");
   private Color ambientColor = new Color(155, 155, 255, 255);
   private static final float REDUCTION_FACTOR = 0.005F;
   private static final float SHIP_FLUX_SCALE = 200F;

   public CombatNebula(BattleMap map) {
      this.spec = map;
      float margin = 100F;
      // Counts round up after adding a 100-unit margin: minX -1000 gives ceil(1100 / 125) = 9
      // columns left of the origin, maxX 1000 gives 9 right, so the grid is 18 columns wide with
      // world x 0 in column 9.
      this.tilesLeft = (int) Math.ceil((-map.getMinX() + margin) / CLOUD_SIZE);
      this.tilesBelow = (int) Math.ceil((-map.getMinY() + margin) / CLOUD_SIZE);
      this.tilesRight = (int) Math.ceil((map.getMaxX() + margin) / CLOUD_SIZE);
      this.tilesAbove = (int) Math.ceil((map.getMaxY() + margin) / CLOUD_SIZE);
      this.clouds = new Cloud[this.tilesLeft + this.tilesRight][this.tilesBelow + this.tilesAbove];
      // The nebula texture serves the combat passes; the map texture serves only renderForWarroom.
      this.texture = TextureLoader.load(map.getNebulaType());
      this.mapTexture = TextureLoader.load(map.getNebulaMapType());
      int tileCount = this.clouds.length * this.clouds[0].length;
   }

   public int getTilesWide() {
      return this.clouds.length;
   }

   public int getTilesHigh() {
      return this.clouds[0].length;
   }

   public float getTileSizeInPixels() {
      return CLOUD_SIZE;
   }

   public boolean tileHasNebula(int tileX, int tileY) {
      // Int arguments select the tile-index getCloud overload, while locationHasNebula's float
      // arguments select the world-coordinate one; both give false off the grid.
      return this.getCloud(tileX, tileY) != null;
   }

   public boolean locationHasNebula(float x, float y) {
      return this.getCloud(x, y) != null;
   }

   /**
    * Tiles off the grid are ignored. The tile is cleared first because createCloud refuses
    * occupied tiles; an intensity of zero or less leaves it empty, anything above replaces it with
    * a new permanent cloud.
    */
   public void setHasNebula(int tileX, int tileY, float intensity) {
      if (tileX >= 0 && tileX < this.clouds.length) {
         if (tileY >= 0 && tileY < this.clouds[0].length) {
            this.clouds[tileX][tileY] = null;
            if (intensity > 0F) {
               this.createCloud(tileX, tileY, intensity, Cloud.CloudLifetime.PERMANENT);
            }

         }
      }
   }

   public int getLeftOf() {
      return this.tilesLeft;
   }

   public int getBelow() {
      return this.tilesBelow;
   }

   public int getRightOf() {
      return this.tilesRight;
   }

   public int getAbove() {
      return this.tilesAbove;
   }

   public void renderBelow(CombatViewport viewport) {
      // The window is the visible area in grid indices, widened by three tiles (four below) so
      // clouds partly off-screen still draw; drawCloudRect drops any index outside the grid.
      float minX = (float) Math.floor(viewport.getLLX() / CLOUD_SIZE) + (float) this.tilesLeft - 3F;
      float minY = (float) Math.floor(viewport.getLLY() / CLOUD_SIZE) + (float) this.tilesBelow - 4F;
      float maxX = (float) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + (float) this.tilesLeft + 3F;
      float maxY = (float) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + (float) this.tilesBelow + 3F;
      // Blending and texturing stay enabled on return.
      GL11.glEnable(GL11.GL_BLEND);
      this.texture.bind();
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      this.drawCloudRect(minX, maxX, minY, maxY, 1F);
   }

   /**
    * Draws every occupied tile with the map texture at the given scale, or, when a viewport is
    * given, only tiles near it. Bounds are only ever pulled inward, so loop indices stay inside
    * the grid; upper bounds here are exclusive, unlike the inclusive ones in the other render
    * methods.
    */
   public void renderForWarroom(CombatViewport viewport, float scale, float alphaMult) {
      int minX = 0;
      int minY = 0;
      int maxX = this.clouds.length;
      int maxY = this.clouds[0].length;
      if (viewport != null) {
         int bound = (int) Math.floor(viewport.getLLX() / CLOUD_SIZE) + this.tilesLeft - 4;
         if (minX < bound) {
            minX = bound;
         }

         bound = (int) Math.floor(viewport.getLLY() / CLOUD_SIZE) + this.tilesBelow - 4;
         if (minY < bound) {
            minY = bound;
         }

         bound = (int) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + this.tilesLeft + 3;
         if (maxX > bound) {
            maxX = bound;
         }

         bound = (int) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + this.tilesBelow + 3;
         if (maxY > bound) {
            maxY = bound;
         }
      }

      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      this.mapTexture.bind();
      GL11.glBegin(GL11.GL_QUADS);

      for (int x = minX; x < maxX; ++x) {
         for (int y = minY; y < maxY; ++y) {
            Cloud cloud = this.clouds[x][y];
            if (cloud != null) {
               // White, since (byte) -1 is 255, with alpha 100 * intensity * alphaMult: a cloud of
               // intensity 0.5 at alphaMult 1 gets alpha 50.
               GL11.glColor4ub((byte) -1, (byte) -1, (byte) -1,
                     (byte) (int) (100F * cloud.getIntensity() * alphaMult));
               cloud.renderScaled(scale);
            }
         }
      }

      // Blending and texturing stay enabled on return, as in renderBelow.
      GL11.glEnd();
   }

   private void drawQuad(float x, float y, float width, float height) {
      GL11.glVertex2f(x, y);
      GL11.glVertex2f(x, y + height);
      GL11.glVertex2f(x + width, y + height);
      GL11.glVertex2f(x + width, y);
   }

   /**
    * Draws the same tile window twice: a normal blended pass scaled by cloudAlpha, then an
    * additive pass whose destination factor is GL_ONE, so clouds with density brighten whatever
    * lies beneath them.
    */
   public void renderAbove(CombatViewport viewport) {
      float minX = (float) Math.floor(viewport.getLLX() / CLOUD_SIZE) + (float) this.tilesLeft - 4F;
      float minY = (float) Math.floor(viewport.getLLY() / CLOUD_SIZE) + (float) this.tilesBelow - 4F;
      float maxX = (float) Math.floor((viewport.getLLX() + viewport.getVisibleWidth()) / CLOUD_SIZE) + (float) this.tilesLeft + 3F;
      float maxY = (float) Math.floor((viewport.getLLY() + viewport.getVisibleHeight()) / CLOUD_SIZE) + (float) this.tilesBelow + 3F;
      GL11.glEnable(GL11.GL_BLEND);
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
      GL11.glEnable(GL11.GL_TEXTURE_2D);
      this.texture.bind();
      this.drawCloudRect(minX, maxX, minY, maxY, this.cloudAlpha);
      // additive pass for clouds that carry density
      GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      GL11.glBegin(GL11.GL_QUADS);

      for (float x = minX; x <= maxX; ++x) {
         if (!(x < 0F) && !(x >= (float) this.clouds.length)) {
            for (float y = minY; y <= maxY; ++y) {
               if (!(y < 0F) && !(y >= (float) this.clouds[0].length)) {
                  Cloud cloud = this.clouds[(int) x][(int) y];
                  if (cloud != null && cloud.getDensity() > 0F) {
                     Color baseColor = this.cloudColor;
                     Color color = Color.white;
                     // Alpha is 250 * density, so density 0.4 gives 100; the quad stays white.
                     GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
                           (byte) (int) (250F * cloud.getDensity()));
                     cloud.render();
                  }
               }
            }
         }
      }

      GL11.glEnd();
      // Leaves blending and texturing disabled, the reverse of renderBelow.
      GL11.glDisable(GL11.GL_BLEND);
      GL11.glDisable(GL11.GL_TEXTURE_2D);
   }

   /**
    * Callers must bind a texture and set blending first, as all three do. Window bounds are whole
    * numbers, so the float counters cast to exact tile indices, and the per-axis checks skip
    * anything off the grid.
    */
   private void drawCloudRect(float minX, float maxX, float minY, float maxY, float alpha) {
      GL11.glBegin(GL11.GL_QUADS);

      for (float x = minX; x <= maxX; ++x) {
         if (!(x < 0F) && !(x >= (float) this.clouds.length)) {
            for (float y = minY; y <= maxY; ++y) {
               if (!(y < 0F) && !(y >= (float) this.clouds[0].length)) {
                  Cloud cloud = this.clouds[(int) x][(int) y];
                  if (cloud != null) {
                     Color baseColor = this.cloudColor;
                     Color color = Color.white;
                     GL11.glColor4ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue(),
                           (byte) (int) (color.getAlpha() * cloud.getIntensity() * alpha));
                     cloud.render();
                  }
               }
            }
         }
      }

      GL11.glEnd();
   }

   /**
    * Takes the frame's elapsed amount. All cloud updates finish before ship state is set, so
    * clouds removed this call no longer count for ships.
    */
   public void advance(float amount) {
      for (int x = 0; x < this.clouds.length; ++x) {
         for (int y = 0; y < this.clouds[0].length; ++y) {
            Cloud cloud = this.clouds[x][y];
            if (cloud != null) {
               cloud.addAngle(amount);
               if (cloud.isDissipated()) {
                  this.clouds[x][y] = null;
               } else if (cloud.getDensity() > 0.25F) {
                  Cloud neighbor = cloud.getSparsestNeighbor();
                  if (neighbor != null) {
                     cloud.transferDensity(neighbor, amount);
                  }
               }
            }
         }
      }

      this.updateShipNebulaState(amount);
   }

   /**
    * Ships over a cloud with any density gain flux of density * intensity * 200 * amount: density
    * 0.5, intensity 0.8 and amount 0.1 give 8 flux. Missiles over clouds denser than 0.2 are
    * overloaded and take energy damage of density * intensity * 100 on each call.
    */
   private void applyCloudEffects(float amount) {
      for (Ship ship : (List<Ship>) (List) CombatEngine.getInstance().getObjects().getList(Ship.class)) {
         Vector2f location = ship.getLocation();
         Cloud cloud;
         if ((cloud = this.getCloud(location.x, location.y)) != null && cloud.getDensity() > 0F) {
            float flux = cloud.getDensity() * cloud.getIntensity() * 200F * amount;
            ship.increaseFlux(flux, false, true, false);
         }
      }

      for (Missile missile : (List<Missile>) (List) CombatEngine.getInstance().getObjects().getList(Missile.class)) {
         Vector2f location = missile.getLocation();
         Cloud cloud;
         if ((cloud = this.getCloud(location.x, location.y)) != null && cloud.getDensity() > 0.2) {
            missile.causeOverload();
            float damageAmount = cloud.getDensity() * cloud.getIntensity() * 100F;
            DamageImpl damage = new DamageImpl(damageAmount, true, DamageType.ENERGY);
            missile.applyDamage(missile.getLocation(), damage, false, amount, null);
         }
      }

   }

   /**
    * A ship near a cloud and affected by nebula gets the inside flag, plus a max-speed multiplier
    * under "nebula_speed_mult" when the setting for its hull size is below 1. Every other ship
    * loses the flag and has that key unmodified, so the same key must be used in both places.
    */
   private void updateShipNebulaState(float amount) {
      for (Ship ship : (List<Ship>) (List) CombatEngine.getInstance().getObjects().getList(Ship.class)) {
         if (this.findCloudNearShip(ship) == null || !ship.isAffectedByNebula()) {
            ship.setInsideNebula(false);
            ship.getStats().getMaxSpeed().unmodifyMult("nebula_speed_mult");
            continue;
         }

         ship.setInsideNebula(true);
         float speedMult;
         if ((speedMult = StarfarerSettings.getSpeedMultiplierForHullSize(ship.getHullSize())) < 1F) {
            ship.getStats().getMaxSpeed().modifyMult("nebula_speed_mult", speedMult);
         }
      }

   }

   /**
    * Returns the cloud under the ship's centre, else the first hit of eight probes at offset: the
    * four diagonals, then up, down, right and left. Offset is half the collision radius plus one
    * tile, halved under the smallClouds setting, so radius 100 gives 175, or 87.5.
    */
   private Cloud findCloudNearShip(Ship ship) {
      Vector2f location = ship.getLocation();
      Object unused = null;
      Cloud cloud;
      if ((cloud = this.getCloud(location.x, location.y)) != null) {
         return cloud;
      } else {
         float offset = ship.getCollisionRadius() * 0.5F + CLOUD_SIZE;
         if (StarfarerSettings.getBoolean("smallClouds")) {
            offset *= 0.5F;
         }

         Cloud found;
         if ((found = this.getCloud(location.x + offset, location.y + offset)) != null) {
            return found;
         } else {
            Cloud nearby;
            if ((nearby = this.getCloud(location.x - offset, location.y + offset)) != null) {
               return nearby;
            } else {
               if ((nearby = this.getCloud(location.x + offset, location.y - offset)) != null) {
                  return nearby;
               } else {
                  if ((nearby = this.getCloud(location.x - offset, location.y - offset)) != null) {
                     return nearby;
                  } else {
                     if ((nearby = this.getCloud(location.x, location.y + offset)) != null) {
                        return nearby;
                     } else {
                        if ((nearby = this.getCloud(location.x, location.y - offset)) != null) {
                           return nearby;
                        } else {
                           if ((nearby = this.getCloud(location.x + offset, location.y)) != null) {
                              return nearby;
                           } else {
                              return (nearby = this.getCloud(location.x - offset, location.y)) != null ? nearby : null;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Adds the origin offsets and truncates: with tilesLeft 9, x = 300 gives 9 + 2.4, which is
    * column 11. Returns null off the grid.
    */
   public Cloud getCloud(float x, float y) {
      int tileX = (int) ((float) this.tilesLeft + x / CLOUD_SIZE);
      int tileY = (int) ((float) this.tilesBelow + y / CLOUD_SIZE);
      if (tileX >= 0 && tileX < this.clouds.length) {
         return tileY >= 0 && tileY < this.clouds[0].length ? this.clouds[tileX][tileY] : null;
      } else {
         return null;
      }
   }

   /**
    * Bounds-checks raw tile indices and returns null for any outside the grid.
    */
   public Cloud getCloud(int tileX, int tileY) {
      return tileX >= 0 && tileX < this.clouds.length ? (tileY >= 0 && tileY < this.clouds[0].length ? this.clouds[tileX][tileY] : null) : null;
   }

   /**
    * Adds density to the occupied tiles among the 3x3 block around location, falling off linearly
    * with the distance to each tile's centre and skipping those beyond 178.75. From a tile's own
    * centre, that tile gets the full amount, side neighbours at 125 about 30% and diagonal ones at
    * about 176.8 about 1%.
    */
   public void chargeCloudsAround(Vector2f location, float amount) {
      int tileX = (int) ((float) this.tilesLeft + location.x / CLOUD_SIZE);
      int tileY = (int) ((float) this.tilesBelow + location.y / CLOUD_SIZE);
      List<Cloud.GridCell> tiles = new LinkedList<>();

      for (int x = tileX - 1; x <= tileX + 1; ++x) {
         for (int y = tileY - 1; y <= tileY + 1; ++y) {
            tiles.add(new Cloud.GridCell(x, y));
         }
      }

      float maxDist = 178.75F;

      for (Cloud.GridCell tile : tiles) {
         Cloud cloud = this.getCloud(tile.x, tile.y);
         if (cloud == null) {
            continue;
         }

         // This is the inverse of getCloud's mapping plus half a tile (62.5), giving the tile's
         // centre in world coordinates.
         float centerX = (float) tile.x * CLOUD_SIZE + 62.5F - (float) this.tilesLeft * CLOUD_SIZE;
         float centerY = (float) tile.y * CLOUD_SIZE + 62.5F - (float) this.tilesBelow * CLOUD_SIZE;
         float dist = Utils.distance(location, new Vector2f(centerX, centerY));
         if (dist > maxDist) {
            continue;
         }

         cloud.addDensity((1F - dist / maxDist) * amount);
      }
   }

   /**
    * Uses the same 3x3 falloff as chargeCloudsAround but adds intensity (1 - dist / 178.75) * flux
    * / 500 and creates a flux-caused cloud in empty tiles: flux 1000 dumped at a tile centre gives
    * that tile intensity 2. Off-grid tiles are dropped by createCloud.
    */
   public void dumpFlux(Vector2f location, float flux) {
      int tileX = (int) ((float) this.tilesLeft + location.x / CLOUD_SIZE);
      int tileY = (int) ((float) this.tilesBelow + location.y / CLOUD_SIZE);
      List<Cloud.GridCell> tiles = new LinkedList<>();

      for (int x = tileX - 1; x <= tileX + 1; ++x) {
         for (int y = tileY - 1; y <= tileY + 1; ++y) {
            tiles.add(new Cloud.GridCell(x, y));
         }
      }

      float maxDist = 178.75F;

      for (Cloud.GridCell tile : tiles) {
         float centerX = (float) tile.x * CLOUD_SIZE + 62.5F - (float) this.tilesLeft * CLOUD_SIZE;
         float centerY = (float) tile.y * CLOUD_SIZE + 62.5F - (float) this.tilesBelow * CLOUD_SIZE;
         float dist;
         if ((dist = Utils.distance(location, new Vector2f(centerX, centerY))) > maxDist) {
            continue;
         }

         float intensity = (float) ((1F - dist / maxDist) * flux / 500F);
         Cloud cloud;
         if ((cloud = this.getCloud(tile.x, tile.y)) == null) {
            this.createCloud(tile.x, tile.y, intensity, Cloud.CloudLifetime.FLUX_CAUSED);
         } else {
            cloud.addIntensity(intensity);
         }
      }

   }

   /**
    * Adds each beam's damage for the frame to the density of every cloud the beam crosses; the set
    * makes it once per cloud per beam.
    */
   private void applyBeamDamage(float amount) {
      for (BeamWeaponRay ray : (List<BeamWeaponRay>) (List) CombatEngine.getInstance().getObjects().getList(BeamWeaponRay.class)) {
         Set<Cloud> hitClouds = new HashSet<>();
         Vector2f from = ray.getFrom();
         Vector2f to = ray.getTo();
         float length = Utils.distance(from, to);
         Vector2f dir = Utils.normalise(Vector2f.sub(to, from, new Vector2f()));
         Vector2f point = new Vector2f(from);
         // Samples start at length % step, so the last lands exactly on the beam's end: a 250-long
         // beam samples 50, 150 and 250. A beam shorter than 100 samples its start and end, and a
         // zero-length one gets step 0, a NaN start and no samples.
         float step = 100F;
         if ((float) length < step) {
            step = length;
         }

         // sample points along the beam and collect every cloud it passes through
         for (float dist = length % step; dist <= length; dist += step) {
            point.x = from.x + dir.x * dist;
            point.y = from.y + dir.y * dist;
            Cloud cloud;
            if ((cloud = this.getCloud(point.x, point.y)) != null) {
               hitClouds.add(cloud);
            }
         }

         float damage = ray.getDamage().computeDamageDealt(amount);

         for (Cloud cloud : hitClouds) {
            cloud.addDensity(damage);
         }
      }

   }

   /**
    * Blends a fixed share of max speed with a share scaled by clearness (1 - intensity): a cruiser
    * in an intensity 0.5 cloud gets 0.4 + 0.6 * 0.5 = 0.7 of max speed. Fighters are unaffected,
    * and unlisted hull sizes get 0.5 plus 0.5 * clearness.
    */
   private float computeSpeedLimit(Ship ship, Cloud cloud) {
      float maxSpeed = ship.getMaxSpeed();
      float clearness = 1F - cloud.getIntensity();
      switch (ship.getHullSize()) {
         case FIGHTER:
            return maxSpeed * 1F;
         case FRIGATE:
            return maxSpeed * 0.8F + maxSpeed * 0.2F * clearness;
         case DESTROYER:
            return maxSpeed * 0.6F + maxSpeed * 0.4F * clearness;
         case CRUISER:
            return maxSpeed * 0.4F + maxSpeed * 0.6F * clearness;
         case CAPITAL_SHIP:
            return maxSpeed * 0.3F + maxSpeed * 0.8F * clearness;
         default:
            return maxSpeed * 0.5F + maxSpeed * 0.5F * clearness;
      }
   }

   /**
    * Returns null and changes nothing when the tile is off the grid or already holds a cloud, so a
    * caller that must replace a cloud clears it first, as setHasNebula does.
    */
   private Cloud createCloud(int tileX, int tileY, float intensity, Cloud.CloudLifetime kind) {
      if (tileX >= 0 && tileX < this.clouds.length) {
         if (tileY < 0 || tileY >= this.clouds[0].length) {
            return null;
         } else if (this.clouds[tileX][tileY] != null) {
            return null;
         } else {
            // With tilesLeft 9, column 9 has centre x 9 * 125 + 62.5 - 9 * 125 = 62.5.
            float centerX = (float) tileX * CLOUD_SIZE + 62.5F - (float) this.tilesLeft * CLOUD_SIZE;
            float centerY = (float) tileY * CLOUD_SIZE + 62.5F - (float) this.tilesBelow * CLOUD_SIZE;
            Cloud cloud = new Cloud(tileX, tileY, centerX, centerY, intensity, kind, this);
            this.clouds[tileX][tileY] = cloud;
            return cloud;
         }
      } else {
         return null;
      }
   }

   /**
    * A radius under 125 still yields a tile radius of 1. The noise grid's side is cp2 of the
    * diameter plus one, so radius 300 gives tile radius 2, cp2(4) = 4 and a 5x5 grid centred on
    * the location's tile.
    */
   public void spawnCloud(Vector2f location, float radius) {
      int tileX = (int) ((float) this.tilesLeft + location.x / CLOUD_SIZE);
      int tileY = (int) ((float) this.tilesBelow + location.y / CLOUD_SIZE);
      int tileRadius = (int) (radius / CLOUD_SIZE);
      if (tileRadius <= 0) {
         tileRadius = 1;
      }

      int size = this.cp2(tileRadius * 2) + 1;
      float[][] noise = MidpointDisplacement.generate(size, 1F, 0.7F,
            (float[][]) null);

      for (int x = 0; x < size; ++x) {
         for (int y = 0; y < size; ++y) {
            float dist;
            // Keeps cells within tileRadius of the grid centre with chance 1 - dist / (1.5 *
            // tileRadius), nearly certain at the centre and about one in three at the rim.
            // Intensity is the noise value but at least 0.25; occupied tiles keep their clouds.
            if ((dist = (float) Math.sqrt((x - size / 2) * (x - size / 2) + (y - size / 2) * (y - size / 2))) <= (float) tileRadius && (float) Math.random() > dist / (((float) tileRadius * 1.5F))) {
               this.createCloud(tileX - size / 2 + x, tileY - size / 2 + y,
                     Math.max(0.25F, noise[x][y]), Cloud.CloudLifetime.PERMANENT);
            }
         }
      }

   }

   /**
    * Returns the smallest power of two not below value, never less than 2: 4 gives 4, 5 gives 8
    * and 0 gives 2.
    */
   public int cp2(int value) {
      int result;
      for (result = 2; value > result; result *= 2) {
         ;
      }

      return result;
   }

   /**
    * Prints speed * speed * 0.005 for speeds 0 to 180 in steps of 20; speed 100 gives 50.
    */
   public static void main(String[] args) {
      for (float speed = 0F; speed < 200F; speed += 20F) {
         System.out.println(String.format("Speed: % 5f, Reduction: % 5f", Float.valueOf(speed),
               Float.valueOf(speed * speed * 0.005F)));
      }

   }
}
