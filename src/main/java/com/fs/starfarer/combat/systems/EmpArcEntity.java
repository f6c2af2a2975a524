/*
 * Creates a one-shot EMP arc in combat. The constructor stores the damage values, stores the start
 * point relative to the anchor when there is one, and chooses a target through findTarget and
 * getPotentialTargets. It then builds the arc graphic from the start point to that target. On the
 * first advance call, doDamage hits the chosen ship or collidable once. After that, the flicker
 * fades the drawing in render, and isExpired turns true once the flicker value reaches zero. When
 * anchored, the start and end points are kept relative to the anchor, and the arc is drawn around
 * the anchor's current location.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.BaseEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.NamedPosition;
import com.fs.starfarer.loading.specs.SoundSet;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.damage.Flicker;
import com.fs.util.GeometryUtil;

import java.awt.Color;
import java.util.Collection;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class EmpArcEntity extends BaseEntity implements CombatEntityAPI {

	private ArcParts.ArcGraphic graphic;
	/**
	 * The flicker value serves as the arc's fading alpha and as the expiry test.
	 */
	private Flicker flicker = new Flicker();
	/**
	 * Set once by findTarget, which falls back to a random point when nothing can be hit, so it is
	 * not null after construction.
	 */
	private ArcParts.ArcTarget target;
	/**
	 * Holds the anchor-relative, unrotated start point when there is an anchor, and the world
	 * start point otherwise.
	 */
	private Vector2f offset;
	private CombatEntityAPI pointAnchor;
	private Ship source;
	private Color fringe;
	private Color core;
	private WeaponSlot slot;
	private SoundSet impactSet;
	
	
	private final float damAmount;
	private final DamageType damageType;
	private final float empDamAmount;
	private final float maxRange;
	private final CombatEntityAPI empTargetEntity;
	private final boolean pierceTargetShields;
	
	/**
	 * Makes sure doDamage runs on one advance call only.
	 */
	private boolean didDamage = false;
	private EnumSet<CombatEngineLayers> layers = EnumSet.of(CombatEngineLayers.ABOVE_SHIPS_AND_MISSILES_LAYER);

	public CollidableEntity getSource() {
		return source;
	}
	
	
	public EmpArcEntity(Ship source, 
						Vector2f offset,
						CombatEntityAPI pointAnchor, 
						CombatEntityAPI empTargetEntity, 
						DamageType damageType,
						float damAmount, 
						float empDamAmount, 
						float maxRange,
						String impactSoundId,
						float width,
						Color fringe,
						Color core, 
						boolean pierceTargetShields) {
		this.source = source;
		this.pointAnchor = pointAnchor;
		this.empTargetEntity = empTargetEntity;
		this.damageType = damageType;
		this.damAmount = damAmount;
		this.empDamAmount = empDamAmount;
		this.maxRange = maxRange;
		this.fringe = fringe;
		this.core = core;
		this.pierceTargetShields = pierceTargetShields;
		
		if (impactSoundId != null) {
			impactSet = SpecStore.getSpec(SoundSet.class, impactSoundId);
		}
		
		// with an anchor, the offset is kept in the anchor's unrotated frame
		if (pointAnchor != null) {
			// Removing the anchor's location and then rotating by its negative facing gives a
			// point that stays fixed to the anchor as it moves and turns. For example, an anchor
			// at (100,0) and a start at (100,50) give (0,50) before the rotation.
			this.offset = Vector2f.sub(offset, pointAnchor.getLocation(), new Vector2f());
			this.offset = Utils.rotate(this.offset, -pointAnchor.getFacing());
		} else {
			this.offset = offset;
		}
		
		// A hidden system slot whose node sits at the stored offset, so computePosition and
		// computeRelativePosition can turn it back into world or anchor-relative points for the
		// anchor's current pose.
		this.slot = new WeaponSlot("blah", WeaponAPI.WeaponType.SYSTEM,
					   WeaponAPI.WeaponSize.SMALL, WeaponSlot.MountType.HIDDEN, new Vector2f(),
					   new NamedPosition("blah", this.offset), 0f, 90f);
		
		// Must run after offset and slot are set, because getPotentialTargets and computeWeight
		// read both.
		findTarget();
		
		if (target != null) {
			if (pointAnchor != null) {
				this.graphic = new ArcParts.ArcGraphic(slot.computeRelativePosition(pointAnchor), 
												target.getRelativePosition(pointAnchor),
												fringe, core);
			} else {
				this.graphic = new ArcParts.ArcGraphic(this.offset, 
						target.getPosition(),
						fringe, core);
			}
			
			this.graphic.setWidth(width);
			this.graphic.setFilled(true);
			// The entity's own location is the arc's end point.
			getLocation().set(target.getPosition());
		} else {
			getLocation().set(offset);
		}
	}

	@Override
	public EnumSet<CombatEngineLayers> getActiveLayers() {		
		return layers;
	}

	@Override
	public void init() {
	}


	@Override
	public void advance(float amount) {
		// At 0.8 times real time, the fade lasts 1.25 times the flicker's own duration.
		flicker.advance(amount * 0.8F);
		
		if (!didDamage) {
			doDamage();
			didDamage = true;
		}
	}

	@Override
	public boolean isExpired() {
		// Needs both conditions, so an arc whose flicker is already at zero still lives until its
		// damage is done.
		return flicker.getValue() <= 0.0F && didDamage;
	}

	@Override
	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		if (pointAnchor != null) {
			// Drawing is skipped unless the start is within maxRange plus a 500-unit margin of the
			// view, since the arc can reach up to maxRange from there.
			if (!viewport.isNearViewport(pointAnchor.getLocation(), maxRange + 500)) return;
		} else {
			if (!viewport.isNearViewport(offset, maxRange + 500)) return;
		}
		
		float mult = viewport.getAlphaMult();
		float alphaMult = flicker.getValue() * mult;
		
		if (graphic != null) {
			if (pointAnchor != null) {
				
				// Anchor-relative points are drawn in a frame translated to the anchor's location,
				// and the pop restores the previous matrix.
				GL11.glPushMatrix();
				GL11.glTranslatef(pointAnchor.getLocation().x, pointAnchor.getLocation().y, 0);
				
				// Alpha is scaled by 1.5 and capped at 1. A flicker value of 0.5 at full viewport
				// alpha draws at 0.75, and the arc stays fully opaque while the product is at
				// least two thirds.
				graphic.draw(slot.computeRelativePosition(pointAnchor),
							target.getRelativePosition(pointAnchor), 
							Math.min(1f, alphaMult * 1.5f));
				
				GL11.glPopMatrix();
			} else {
				graphic.draw(offset, target.getPosition(), Math.min(1f, alphaMult * 1.5f));
			}
		}
	}

	@Override
	public void cleanup() {
	}
	
	@Override
	public DamageResult applyDamage(Vector2f point,
            DamageImpl damage,
            boolean shieldHit,
            float momentumMult,
            Object damageSource) {
		// Arcs take no damage, so callers get null.
		return null;
	}
	
	
	private void doDamage() {
		Vector2f hitPoint;
		if (pointAnchor != null) {
			// The hit point is taken from the anchor's location at damage time, not from
			// construction time.
			hitPoint = Vector2f.add(pointAnchor.getLocation(), target.getRelativePosition(pointAnchor), new Vector2f());
		} else {
			hitPoint = target.getPosition();
		}
		
		
		DamageImpl damage; 
		// A ship anchor passes its mutable stats to the damage, and any other anchor, or none,
		// passes null.
		if (pointAnchor instanceof ShipAPI) {
			damage = new DamageImpl(damAmount, false, damageType, ((ShipAPI)pointAnchor).getMutableStats());
		} else {
			damage = new DamageImpl(damAmount, false, damageType, null);
		}
		
		// the EMP amount is carried as the damage's flux component
		damage.setFluxComponent(empDamAmount);
		
		
		if (target.ship != null) {
			// A ship with EMP resistance left loses one point instead of flaming out. At zero or
			// below it flames out, and the damage below applies in both cases.
			if (target.ship.getEmpResistance() <= 0) {
				target.ship.flameOut();
			} else {
				target.ship.decrEMPResistance();
			}
			target.ship.applyDamage(hitPoint, damage, false, 1f, pointAnchor);
			if (impactSet != null)
				EffectSpawner.playSound(impactSet.pickRandom(), 1f, 1f, hitPoint.x, hitPoint.y, 0, 0);
		} else if (target.collidable != null) {
			
			// Only a target marked as a shield hit is damaged with shieldHit set to true.
			if (target.hitType == ArcParts.HitType.SHIELD_HIT) {
				target.collidable.applyDamage(hitPoint, damage, true, 1f, pointAnchor);
				if (impactSet != null)
					EffectSpawner.playSound(impactSet.pickRandom(), 1f, 1f, hitPoint.x, hitPoint.y, 0, 0);
			} else {
				target.collidable.applyDamage(hitPoint, damage, false, 1f, pointAnchor);
				if (impactSet != null)
					EffectSpawner.playSound(impactSet.pickRandom(), 1f, 1f, hitPoint.x, hitPoint.y, 0, 0);
			}
		}
	}
	
	
	/**
	 * A missile target yields at most one candidate, and only if it is within range. Any other
	 * non-ship entity yields one unweighted point at its location, with no range check. A ship
	 * yields each engine slot and each damageable module within range, or a shield-hit point for
	 * each one whose path is covered by the shield.
	 */
	public WeightedRandomPicker<ArcParts.ArcTarget> getPotentialTargets(boolean pickShieldHits) {
		float maxRange = this.maxRange;
		this.source.getOriginalOwner();
		WeightedRandomPicker<ArcParts.ArcTarget> picker = new WeightedRandomPicker();
		
		
		Vector2f pointAnchorLoc;
		if (pointAnchor != null) {
			// pointAnchorLoc is the arc's start point in world space.
			pointAnchorLoc = this.slot.computePosition(pointAnchor);
		} else {
			pointAnchorLoc = offset;
		}
		
		if (empTargetEntity instanceof Missile) {
			Missile missile = (Missile) empTargetEntity;
			
			if (!(Utils.distance(pointAnchorLoc, missile.getLocation()) <= maxRange)) {
				return picker;
			}
			
			ArcParts.ArcTarget t = new ArcParts.ArcTarget(missile);
			float weight = this.computeWeight(t, this.slot);
			// A fizzling missile's weight is cut tenfold, so a weight of 0.005 becomes 0.0005.
			if (missile.isFizzling()) weight *= 0.1f;
			
			picker.add(t, weight);
			return picker;
		}
		
		Ship ship = null;
		
		if (empTargetEntity instanceof Ship) {
			ship = (Ship) empTargetEntity;
		}
		
		if (ship == null) {
			if (pointAnchor != null) {
				// The point is stored relative to the anchor's location when anchored, and as the
				// world location otherwise.
				picker.add(new ArcParts.ArcTarget(Vector2f.sub(empTargetEntity.getLocation(), pointAnchor.getLocation(), new Vector2f())));
			} else {
				picker.add(new ArcParts.ArcTarget(empTargetEntity.getLocation()));
			}
			return picker;
		}
		
		
		float d = Utils.distance(pointAnchorLoc, ship.getLocation());
		
		float weight;
		
		Collection<EngineSlot> engSlots = ship.getEngineLocations();
		Collection<WeaponSlotRenderer> sections = ship.getModules();
		
		// with shields up, a point whose path from the source crosses the shield arc becomes a shield hit
		
		for (EngineSlot slot : engSlots) {
			// A ray is cast from the slot towards the arc start and cut against the shield circle.
			// If the crossing lies inside the shield's arc, the slot counts as covered. It is then
			// skipped, and with pickShieldHits the crossing becomes a ship-relative candidate that
			// needs no range check.
			if (ship.isShieldOn() && !pierceTargetShields) {
				Vector2f eslotLoc = slot.computePosition(ship.getLocation(), ship.getFacing());
				
				Vector2f rayEnd = Vector2f.sub(pointAnchorLoc, eslotLoc, new Vector2f());
				Utils.normalise(rayEnd);
				// The ray length is three times the collision radius. A radius of 100 gives a
				// 300-unit ray.
				rayEnd.scale(ship.getCollisionRadius() * 3);
				Vector2f.add(rayEnd, eslotLoc, rayEnd);
				
				Vector2f p = GeometryUtil.getLineCircleIntersection(rayEnd, eslotLoc, ship.getShield().getLocation(), ship.getShield().getRadius());
				if (p != null && ship.getShield().isWithinArc(p)) {
					if (pickShieldHits) {
						ArcParts.ArcTarget t = new ArcParts.ArcTarget(Vector2f.sub(p, ship.getLocation(), new Vector2f()), ship);
						picker.add(t, computeWeight(t, this.slot));
					}
					continue;
				}
			}
			
			// Uncovered slots count only if their world position is within maxRange of the start.
			d = Utils.distance(slot.computePosition(ship.getLocation(), ship.getFacing()), pointAnchorLoc);
			
			if (d <= maxRange) {
				ArcParts.ArcTarget t = new ArcParts.ArcTarget(slot, ship);
				weight = computeWeight(t, this.slot);
				picker.add(t, weight);
			}
		}

		// Follows the engine loop for modules, but skips sections that are not damageable.
		for (WeaponSlotRenderer section : sections) {
			if (!section.isDamageable()) continue;
			
			if (ship.isShieldOn() && !pierceTargetShields) {
				Vector2f eslotLoc = section.getSlot().computePosition(ship);
				
				Vector2f rayEnd = Vector2f.sub(pointAnchorLoc, eslotLoc, new Vector2f());
				Utils.normalise(rayEnd);
				rayEnd.scale(ship.getCollisionRadius() * 3);
				Vector2f.add(rayEnd, eslotLoc, rayEnd);
				
				Vector2f p = GeometryUtil.getLineCircleIntersection(rayEnd, eslotLoc, ship.getShield().getLocation(), ship.getShield().getRadius());
				if (p != null && ship.getShield().isWithinArc(p)) {
					if (pickShieldHits) {
						ArcParts.ArcTarget t = new ArcParts.ArcTarget(Vector2f.sub(p, ship.getLocation(), new Vector2f()), ship);
						picker.add(t, computeWeight(t, this.slot));
					}
					continue;
				}
			}
			
			d = Utils.distance(section.getSlot().computePosition(ship), pointAnchorLoc);
			if (d <= maxRange) {
				ArcParts.ArcTarget t = new ArcParts.ArcTarget(section, ship);
				weight = computeWeight(t, this.slot);
				picker.add(t, weight);
			}
		}
		
		return picker;
	}
	
	
	
	/**
	 * The weight is the inverse of the distance from the start to the target, so targets at 100
	 * and 400 get 0.01 and 0.0025, and the nearer one is picked four times as often. A target
	 * exactly at the start gets an infinite weight.
	 */
	private float computeWeight(ArcParts.ArcTarget t, WeaponSlot slot) {
		float d;
		if (pointAnchor != null)
			d = t.getRelativePositionFrom(slot.getNode().getPosition(), pointAnchor).length();
		else {
			d = Utils.distance(offset, t.getPosition());
		}
		return 1f / d; 
	}
	
	private void findTarget() {
		// Shield-hit points are allowed here, and an empty picker gives null.
		target = getPotentialTargets(true).pick();
		if (target == null) {
			// nothing to hit: arc towards a random point 300 units away
			float a = (float) Math.random() * 360f;
			float length = 300;
			Vector2f endLoc = Utils.getUnitVector(a);
			endLoc.scale(length);
			// With an anchor, the end point stays relative to the anchor. Without one, it is
			// placed 300 units from the world start at a random angle.
			if (pointAnchor == null) Vector2f.add(endLoc, offset, endLoc);
			target = new ArcParts.ArcTarget(endLoc);
		}
	}
	
	
}
