/*
 * Shows a fighter wing on the radar ribbon as a group of blips, one per formation slot, drawn from
 * the wing leader's hull sprite. The icon sits at the leader's location and takes its owner's
 * color. Each advance sets how many slots count as active from the wing's current member count, so
 * slots for lost fighters draw dimmer. Wings owned by the player get a base and idle alpha of 0.
 */
package com.fs.starfarer.ui.radar;

import com.fs.graphics.Sprite;
import com.fs.profiler.Profiler;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.fog.ShipIcon;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.prototype.Utils;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

public class FighterWingRadarIcon extends RadarIcon {
   private FighterWing wing;
   private float spacing = 0.75F;

   public FighterWingRadarIcon(FighterWing wing, float size) {
      this.wing = wing;
      RadarBlip blip = new RadarBlip(new Sprite(wing.getLeader().getSpec().getHullSpec().getSpriteSpec().getSpriteName()));
      float fighterCount = (float)wing.getSpec().getNumFighters();
      // The cap stops larger wings from shrinking each blip further. With size 30 and 3 fighters
      // the blip is (2 - 0.75) * (15 - 4.5) = 13.125; with 5 or more it is 1.25 * 7.5 = 9.375.
      if (fighterCount > 5.0F) {
         fighterCount = 5.0F;
      }

      float iconSize = (2.0F - this.spacing) * (1.0F * (size / 2.0F - fighterCount * 1.5F));
      blip.setSize(iconSize, iconSize);
      // The offset table is indexed by the uncapped fighter count. The ring spacing for size 30 is
      // 30 * 0.5625 = 16.875.
      blip.setRings(ShipIcon.getRingOffsets(wing.getSpec())[wing.getSpec().getNumFighters()], size * 0.75F * 0.75F);
      this.setBlip(blip);
      this.getBlip().setPulse(1.1F, 0.1F);
   }

   @Override
   public void render(float alphaMult) {
      Profiler.begin("Fighter wing icons");
      super.render(alphaMult);
      Profiler.end();
   }

   @Override
   public void advance(float amount) {
      super.advance(amount);
      this.getBlip().setActiveRingCount(this.wing.getMembers().size());
   }

   @Override
   protected Vector2f getLocation2() {
      return this.wing.getLeader().getLocation();
   }

   @Override
   protected Color getColor() {
      return Utils.getColorForOwner(this.wing.getWingOwner());
   }

   @Override
   protected boolean isHidden() {
      return false;
   }

   @Override
   protected float getBaseAlpha() {
      // The player's own wings get 0 here, while other owners get 1.0, falling to 0.2 when idle.
      return this.wing.getWingOwner() == CombatEngine.getInstance().getPlayerId() ? 0.0F : 1.0F;
   }

   @Override
   protected float getIdleAlpha() {
      return this.wing.getWingOwner() == CombatEngine.getInstance().getPlayerId() ? 0.0F : 0.2F;
   }
}
