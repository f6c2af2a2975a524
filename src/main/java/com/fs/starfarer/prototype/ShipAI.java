package com.fs.starfarer.prototype;

import com.fs.starfarer.prototype.entities.Ship;

import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * Per-ship AI: re-chooses a State every 1 to 3 time units and issues commands on every advance.
 */
public class ShipAI {
	
	private static enum State {
		ATTACKING,
		DEFENDING,
		FLEEING,
	};
	
	private static final float DECISION_RANGE = 2;
	private static final float DECISION_MIN = 1;
	
	private State state = State.FLEEING;
	private CombatEngine2 context;
	private Ship ship;
	private Ship target;
	private float elapsed = 0;
	private float nextDecision = 0;
	boolean targetHurt = false;
	
	private float lastArmor = -1;
	
	public ShipAI(CombatEngine2 ce, Ship s) {
		// The first decision falls in [0,2), staggering ships created together. Later waits fall
		// in [1,3).
		nextDecision = (float) Math.random() * DECISION_RANGE;
		context = ce;
		ship = s;
	}
	
	public void advance(float amount) {		
		elapsed += amount;
		if (elapsed >= nextDecision) {
			
			nextDecision = (float) Math.random() * DECISION_RANGE + DECISION_MIN;
			chooseState();
			// Reset to 0, not reduced by nextDecision, so any overshoot is dropped.
			elapsed = 0;
		}
		
		if (state == State.DEFENDING) {
			defend();
		} else if (state == State.ATTACKING) {
			attack();
		} else if (state == State.FLEEING) {
			flee();
		}
	}
	
	/**
	 * 25% chance to drop the target. After armour loss it defends, or flees half the time when
	 * energy is below 100. Otherwise, below 100 energy it flees 75% of the time, else attacks.
	 */
	private void chooseState() {
		if (shouldRetarget()) {
			target = null;
		}
		pickEnemyTarget();
		
		if (armorDropped()) {
			state = State.DEFENDING;
			
			if (ship.getEnergy() < 100 && Math.random() > 0.5) {
				state = State.FLEEING;
			}
		} else {
			if (ship.getEnergy() < 100 && Math.random() > 0.25) {
				state = State.FLEEING;
			} else {
				state = State.ATTACKING;
			}
		}
		
		// Clears the flag so armorDropped reports only damage after this decision; flee() may set
		// it again in between.
		targetHurt = false;
	}
	
	private void pickEnemyTarget() {
		if (hasValidTarget()) return;
		
		// Up to 10 random picks. If all are allies, target stays null and attack() does nothing.
		// An empty list makes get(0) throw.
		List enemies = context.getEntities().getList(Ship.class);
		int tries = 10;
		for (int i = 0; i < tries; i++) {
			Ship s = (Ship) enemies.get((int) (Math.random() * enemies.size()));
			if (ship.getOwner() != s.getOwner()) {
				target = s;
				return;
			}			
		}
	}
	
	private void flee() {
		// Shadows the field: flees from the nearest enemy, not the chosen target.
		Ship target = findNearestEnemy();
		if (target == null) return;
		
		float angle = Utils.angleOf(Utils.subtract(target.getLocation(), ship.getLocation()));
		// -1 or +1, rolled again on every call, so the heading is 120 degrees to either side of
		// the enemy's bearing.
		float r = (float) Math.signum(Math.random() - 0.5);
		angle = angle + 120 * r;
		if (angle < 0) angle += 360;
		float f = ship.getFacing();
		float l = Utils.shortestAngle(f, angle);
		
		float offTarget = Math.abs(l);
		
		// the point of these is to work out which
		// way to turn to head away from the enemy
		if (offTarget > 10) {
			if (l < 0) {
				ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_RIGHT, null));
			} else if (l > 0) {
				ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_LEFT, null));
			}
		}
		
		ship.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
		
		float dist = Utils.distance(ship.getLocation(), target.getLocation());
		// Shields only within 300 units and only after recent armour loss.
		if (dist < 300 && armorDropped()) {
			ship.giveCommand(new Ship.Command(Ship.CommandType.RAISE_SHIELD, 
											  target.getLocation()));
		}
	}
	
	private void defend() {
		Ship target = findNearestEnemy();
		if (target == null) return;
		
		float f = ship.getFacing();
		float angle = Utils.signedAngleTo(f, ship.getLocation(), target.getLocation());
		
		// the point of these is
		// to work out which
		// direction to turn,
		float off = Utils.angleOffTarget(f, ship.getLocation(), target.getLocation());
		// Turns once the enemy is beyond a quarter of weapon coverage; attack() uses coverage /
		// 2.25.
		float cov = ship.getWeaponCoverage() / 4;
		if (off > cov) {
			if (angle < 0) {
				ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_RIGHT, null));
			} else if (angle > 0) {
				ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_LEFT, null));
			}
		}
		
		ship.giveCommand(new Ship.Command(Ship.CommandType.DECELERATE, null));
		// try to use the shield against the nearest enemy
		ship.giveCommand(new Ship.Command(Ship.CommandType.RAISE_SHIELD, 
										  target.getLocation()));
	}
	
	private Ship findNearestEnemy() {
		List enemies = context.getEntities().getList(Ship.class);
		float closest = Float.MAX_VALUE;
		Ship enemy = null;
		for (Iterator it = enemies.iterator(); it.hasNext();) {
			 Ship s = (Ship) it.next();
			 if (ship.getOwner() == s.getOwner()) continue;
			 
			 float dist = Utils.distance(ship.getLocation(), s.getLocation());
			 if (dist < closest) {
				 enemy = s;
				 closest = dist;
			 }
		}
		
		return enemy;
	}
	
	private void attack() {				
		if (!hasValidTarget()) return;
		
		float angle = Utils.signedAngleTo(ship.getFacing(), 
										  ship.getLocation(), 
										  target.getLocation());		
		float off = Utils.angleOffTarget(ship.getFacing(), 
										 ship.getLocation(), 
										 target.getLocation());
		
		float cov = ship.getWeaponCoverage() / 2.25f;
		// so, here we try to face the
		// enemy to bring weapons to bear
		// we'll turn towards them as soon
		// as they're more than a fraction of
		// the weapon coverage off our facing
		if (off > cov) {
			if (angle < 0) {
				ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_RIGHT, null));
			} else if (angle > 0) {
				ship.giveCommand(new Ship.Command(Ship.CommandType.TURN_LEFT, null));
			}
		}
		
		ship.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
		
		// can we shoot?
		// if the target is within range,
		// the target is in a cone drawn out
		// from us and we'll be looking at them,
		// then shoot.
		if (Utils.isWithinArc(ship.getFacing(), 
							  ship.getWeaponCoverage() + 30, 
							  ship.getLocation(), 
							  target.getLocation())) {
			float dist = Utils.distance(ship.getLocation(), target.getLocation());
			if (dist <= 350) {				
				Vector2f targ = new Vector2f(target.getLocation());
				ship.giveCommand(new Ship.Command(Ship.CommandType.FIRE, targ));
			}
		}
	}
	
	
	// randomly decides to drop the current
	// target every now and then
	private boolean shouldRetarget() {
		double rand = Math.random();
		if (rand > 0.75) return true;
		
		return false;
	}
	
	// reports whether our own armor has dropped
	// since the flag was last cleared
	private boolean armorDropped() {
		// -1 marks "not yet sampled": the first call records armour and returns the flag
		// unchanged.
		if (lastArmor == -1) {
			lastArmor = ship.getArmor();
			return targetHurt;
		}
		
		float amount = ship.getArmor();
		// lastArmor only ever decreases, so repairs are not tracked and later drops count from the
		// lowest value seen.
		if (amount < lastArmor) {
			lastArmor = amount;
			targetHurt = true;
		}
		return targetHurt;
	}
	
	private boolean hasValidTarget() {
		List enemies = context.getEntities().getList(Ship.class);
		// A target counts as valid only while it is still in the entity list.
		if (target != null && enemies.contains(target)) return true;
		
		return false;
	}
}
