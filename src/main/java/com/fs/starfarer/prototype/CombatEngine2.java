/*
 * Runs one combat simulation step and draws its results. Entities go into an object repository
 * and, if they can be drawn, into a layered renderer. advance updates ships, moves each combat
 * entity by its velocity, pushes overlapping pairs apart, and traces each beam to the entity it
 * hits, draining shield energy first and then armor. Ships whose armor reaches zero get an
 * explosion and are removed once all beams are processed. Hit and explosion effects share one
 * particle group, which render draws after the layers.
 */
package com.fs.starfarer.prototype;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.LayeredRenderer;
import com.fs.graphics.anim.AnimationManager;
import com.fs.graphics.particle.BaseParticleEmitter;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.starfarer.prototype.entities.Beam;
import com.fs.starfarer.prototype.entities.CombatEntity;
import com.fs.starfarer.prototype.entities.EmitterFactory;
import com.fs.starfarer.prototype.entities.Ship;
import com.fs.util.container.repo.ObjectRepository;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class CombatEngine2 {
	
	/**
	 * Holds every added object; advance asks it by class for the ships, combat entities and beams.
	 */
	ObjectRepository entities = new ObjectRepository();
	LayeredRenderer<RenderLayer, Viewport> layers = new LayeredRenderer<RenderLayer, Viewport>(RenderLayer.class);
	DynamicParticleGroup particles = new DynamicParticleGroup();
	
	public CombatEngine2() {
		// Registering the group here lets AnimationManager.advanceAll step its particles along
		// with the emitters created in advance.
		AnimationManager.getInstance().addAnimation(particles);
	}
	
	public void addEntity(Object entity) {
		entities.add(entity);
		if (entity instanceof LayeredRenderable) {
			layers.add((LayeredRenderable) entity);
		}
	}
	
	public void removeEntity(Object entity) {
		entities.remove(entity);
		if (entity instanceof LayeredRenderable) {
			layers.remove((LayeredRenderable) entity);
		}
		
		// A ship leaving the engine is told to stop firing in it.
		if (entity instanceof Ship) {
			((Ship) entity).stopFire(this);
		}
	}

	public void advance(float dt) {
		
		List<Ship> ships = entities.getList(Ship.class);
		for (Ship s : ships) {
			s.advance(dt);
		}
		
		// Plain Euler integration: an entity at (0,0) moving at (150,0) with dt 0.02 ends at
		// (3,0).
		List<CombatEntity> combatEntities = entities.getList(CombatEntity.class);
		for (CombatEntity e : combatEntities) {
			Vector2f v = e.getVelocity();
			Vector2f loc = e.getLocation();
			loc.x += v.x * dt;
			loc.y += v.y * dt;
		}
		
		// collide ships
		Vector2f temp = new Vector2f();
		// Each unordered pair is tested once, since j starts at i + 1. A pair overlaps when the
		// distance between centers is at most the sum of the radii. Both velocities are then
		// replaced, not added to, by a push of length 5 along the line between the centers, first
		// away from second and second the opposite way.
		for (int i = 0; i < combatEntities.size(); i++) {
			CombatEntity first = combatEntities.get(i);
			for (int j = i + 1; j < combatEntities.size(); j++) {
				CombatEntity second = combatEntities.get(j);
				if (Vector2f.sub(first.getLocation(), second.getLocation(), temp).length() 
						<= first.getCollisionRadius() + second.getCollisionRadius()) {
					Vector2f v = new Vector2f();
					
					v.x = first.getLocation().x - second.getLocation().x;
					v.y = first.getLocation().y - second.getLocation().y;
					
					Utils.normalize(v);
					v.scale(5f);
					
					first.getVelocity().x = v.x;
					first.getVelocity().y = v.y;
					v.negate();
					second.getVelocity().x = v.x;
					second.getVelocity().y = v.y;
				}
			}
		}


		List<Beam> beams = entities.getList(Beam.class);
		List<Object> toRemove = new ArrayList<Object>();
		
		for (Beam b : beams) {
			CombatEntity hitEntity = null;
			Vector2f  hitLoc = null;
			// true when the beam struck outside the shield's arc
			boolean shieldHit = false;
			
			// The beam's end is moved to each hit, so later entities are tested against a segment
			// that ends at the last hit recorded.
			for (CombatEntity e : combatEntities) {
				if (e == b.getSource()) continue; // can't shoot yourself
				
				float radius = e.getCollisionRadius();
				// A raised shield widens the target to the shield radius. If the beam meets that
				// circle outside the shield's arc, the test is redone against the collision radius
				// and outsideShield is set.
				if (e.getShield().isOn()) {
					radius = e.getShieldRadius();
				}
				
				boolean outsideShield = false;
				Vector2f loc = Intersections.lineCircleIntersection(b.getStart(), b.getEnd(), e.getLocation(), radius);
				if (loc != null) {
					if (!e.getShield().isWithinArc(loc)) {
						radius = e.getCollisionRadius();
						loc = Intersections.lineCircleIntersection(b.getStart(), b.getEnd(), e.getLocation(), radius);
						outsideShield = true;
					} 
				}
				
				if (loc != null) {
					b.setEnd(loc);
					shieldHit = outsideShield;
					hitEntity = e;
					hitLoc = loc;
				}
			}
			
			if (hitEntity != null && hitEntity instanceof Ship) {
				Ship ship = (Ship) hitEntity;
				// Beam damage is a rate per second scaled by the frame time, e.g. 100 × 0.02 = 2.
				float armorDamage = b.getDamage() * dt;
				
				// The shield takes damage from energy, and any shortfall carries over to armor:
				// energy 1 against 2 damage leaves energy 0 and 1 armor damage.
				if (ship.getShield().isOn() && !shieldHit) {
					float energy = ship.getEnergy() - armorDamage;
					if (energy < 0) {
						armorDamage = -energy;
						energy = 0;
					} else {
						armorDamage = 0;
					}
					ship.setEnergy(energy);
					
					BaseParticleEmitter emitter = EmitterFactory.createShieldHit(hitLoc,
							particles);
					AnimationManager.getInstance().addAnimation(emitter);
				}
				
				// Armor is clamped at zero, and a ship that reaches it gets an explosion and is
				// queued for removal.
				if (armorDamage > 0) {
					float armor = ship.getArmor() - armorDamage;
					if (armor < 0) {
						armor = 0;
					}
					ship.setArmor(armor);

					if (ship.getArmor() <= 0) {
						BaseParticleEmitter emitter = EmitterFactory.createExplosion(ship,
								particles);
						AnimationManager.getInstance().addAnimation(emitter);
						toRemove.add(ship);
					}

					BaseParticleEmitter emitter = EmitterFactory.createArmorHit(hitLoc,
							particles);
					AnimationManager.getInstance().addAnimation(emitter);
				}
			}
		}
		
		// Removal waits until every beam is handled, so the entity lists read above do not change
		// while in use.
		for (Object o : toRemove) {
			removeEntity(o);
		}
	}

	public void render() {
		layers.render(null);
		
		particles.render(0, 0);
	}

	public ObjectRepository getEntities() {
		return entities;
	}
}
