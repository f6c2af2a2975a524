/*
 * Keeps one RadarIcon per combat target in a map that remembers insertion order. Each advance
 * collects non-fighter ships, active fighter wings, battle objectives and non-flare missiles,
 * creates icons for targets not yet in the map, and then advances each icon whose target is still
 * in play, dropping the rest. render draws icons in the order they were first added, so newer
 * icons are drawn over older ones. getIcon looks up an icon by the same target object used as its
 * key.
 */
package com.fs.starfarer.ui.radar;

import com.fs.profiler.Profiler;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.terrain.Asteroid;
import com.fs.starfarer.combat.entities.terrain.Planet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RadarRibbonIconManager {
   /**
    * Targets are keys, so they are matched by their equals and hashCode.
    */
   private LinkedHashMap<java.lang.Object, RadarIcon> iconsByTarget = new LinkedHashMap();

   public void advance(float amount) {
      Profiler.begin("RadarRibbonIconManager.advance()");
      CombatEngine engine = CombatEngine.getInstance();
      List ships = engine.getObjects().getList(Ship.class);
      engine.getObjects().getList(Asteroid.class);
      engine.getObjects().getList(Planet.class);
      List missiles = engine.getObjects().getList(Missile.class);
      List objectives = engine.getObjects().getList(BattleObjective.class);
      // Fighters are left out one by one because their wing gets a single icon instead.
      List nonFighters = new LinkedList();
      Iterator iter = ships.iterator();

      while(iter.hasNext()) {
         Ship candidate = (Ship)iter.next();
         if (!candidate.isFighter()) {
            nonFighters.add(candidate);
         }
      }

      Set wings = engine.getActiveFighterWings();
      iter = nonFighters.iterator();

      Ship ship;
      while(iter.hasNext()) {
         ship = (Ship)iter.next();
         this.createIconFor(ship);
      }

      iter = wings.iterator();

      while(iter.hasNext()) {
         FighterWing wing = (FighterWing)iter.next();
         this.createIconFor(wing);
      }

      iter = objectives.iterator();

      while(iter.hasNext()) {
         BattleObjective objective = (BattleObjective)iter.next();
         this.createIconFor(objective);
      }

      iter = missiles.iterator();

      while(iter.hasNext()) {
         Missile missile = (Missile)iter.next();
         if (!missile.isFlare()) {
            this.createIconFor(missile);
         }
      }

      // Icons whose targets have left play are dropped.
      List removed = new ArrayList();
      iter = this.iconsByTarget.keySet().iterator();

      while(iter.hasNext()) {
         java.lang.Object target = iter.next();
         RadarIcon icon = this.iconsByTarget.get(target);
         // An icon created earlier in this same call is advanced right away if its target is in
         // play.
         if (engine.isInPlay(target)) {
            icon.advance(amount);
         } else {
            removed.add(target);
         }
      }

      iter = removed.iterator();

      while(iter.hasNext()) {
         java.lang.Object target = iter.next();
         this.iconsByTarget.remove(target);
      }

      Profiler.end();
   }

   public RadarIcon getIcon(java.lang.Object target) {
      return this.iconsByTarget.get(target);
   }

   public void render(float alphaMult) {
      Iterator iter = this.iconsByTarget.values().iterator();

      while(iter.hasNext()) {
         RadarIcon icon = (RadarIcon)iter.next();
         icon.render(alphaMult);
      }

   }

   private void createIconFor(java.lang.Object target) {
      // Ships without a ribbon icon store nothing, so they are checked again on every advance.
      if (!this.iconsByTarget.containsKey(target)) {
         RadarIcon icon = null;
         if (target instanceof Ship) {
            if (((Ship)target).hasRadarRibbonIcon()) {
               // Ships, wings and objectives use size 30; missiles use 15.
               icon = new ShipRadarIcon((Ship)target, 30.0F);
            }
         } else if (target instanceof FighterWing) {
            icon = new FighterWingRadarIcon((FighterWing)target, 30.0F);
         } else if (target instanceof BattleObjective) {
            icon = new ObjectiveRadarIcon((BattleObjective)target, 30.0F);
         } else if (target instanceof Missile) {
            icon = new MissileRadarIcon((Missile)target, 15.0F);
         }

         if (icon != null) {
            this.iconsByTarget.put(target, icon);
         }
      }

   }
}
