/*
 * A target is picked at construction and checked on each advance. An invalid target is replaced by
 * the enemy nearest the missile only when retargetNearest is set; otherwise it is dropped, and
 * with no target the missile just accelerates. The aim point is the target's location plus the
 * missile's fixed random offset (only beyond the zero-offset range). Lead from the relative
 * velocity is added unless directAim is set. The missile then turns toward that point and
 * accelerates, or decelerates near the target under mine steering. The setters take effect from
 * the next advance.
 */
package com.fs.starfarer.combat.ai.missile;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.combat.ai.AI;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import org.lwjgl.util.vector.Vector2f;

/**
 * Steers a guided missile onto its target: the enemy nearest the point it was fired at, led by
 * the target's motion unless aiming directly. Beyond the zero-offset range each missile aims at
 * its own spot on the target, so a salvo spreads over it. Mine steering slows down on arrival.
 */
public class MissileAI implements AI, MissileAIPlugin, GuidedMissileAI {

	private final Missile missile;
	private final boolean includeFighters;
	private CollidableEntity target;
	private boolean useMineSteering = false;
	private boolean directAim = false;
	private boolean retargetNearest = false;
	private float zeroOffsetRange = 0f;
	private float projSpeedOverride = 0f;
	/**
	 * A random direction with a length up to 0.5, later scaled by the target's collision radius,
	 * so the aim point lies within half that radius of the centre.
	 */
	private final Vector2f offset;

	public MissileAI(Missile missile, Vector2f targetLoc, boolean includeFighters) {
		this.missile = missile;
		this.includeFighters = includeFighters;
		// With no fire point, the search starts from the missile's own position.
		target = findTarget(targetLoc != null ? targetLoc : missile.getLocation());
		offset = Utils.getUnitVector((float) Math.random() * 360f);
		offset.scale((float) Math.random() * 0.5f);
	}

	private CollidableEntity findTarget(Vector2f near) {
		CollisionClass [] classes = includeFighters ?
				new CollisionClass[] {CollisionClass.SHIP, CollisionClass.FIGHTER} : new CollisionClass[] {CollisionClass.SHIP};
		// Float.MAX_VALUE puts no distance limit on the search.
		return AIUtils.findClosestEnemy(near, missile.getOwner(), Float.MAX_VALUE, classes);
	}

	private boolean isValid(CollidableEntity entity) {
		if (entity == null || entity.isExpired() || entity.wasRemoved()) return false;
		// Hulks count as invalid targets, so the missile retargets or drops them.
		return !(entity instanceof Ship && ((Ship) entity).isHulk());
	}

	public void advance(float amount) {
		// A fizzling or fading missile gets no commands at all.
		if (missile.isFizzling() || missile.isFading()) return;
		if (!isValid(target)) {
			target = retargetNearest ? findTarget(missile.getLocation()) : null;
		}
		if (target == null) {
			give(Ship.ShipCommandType.ACCELERATE);
			return;
		}
		float dist = Utils.getDistance(missile.getLocation(), target.getLocation());
		Vector2f aim = new Vector2f(target.getLocation());
		if (dist > zeroOffsetRange) {
			aim.x += offset.x * target.getCollisionRadius();
			aim.y += offset.y * target.getCollisionRadius();
		}
		if (!directAim) {
			// The lead time is distance over the missile's speed, which is at least 1. Example:
			// 1000 away at speed 500 is 2 seconds, so the aim shifts by twice the relative
			// velocity.
			float speed = projSpeedOverride > 0 ? projSpeedOverride : Math.max(1f, missile.getEngineController().getEffectiveMaxSpeed());
			float time = dist / speed;
			aim.x += (target.getVelocity().x - missile.getVelocity().x) * time;
			aim.y += (target.getVelocity().y - missile.getVelocity().y) * time;
		}
		float delta = Utils.signedAngleTo(missile.getFacing(), missile.getLocation(), aim);
		float spin = missile.getAngularVelocity();
		// turn toward the aim point, against the spin once it would overshoot within a tenth of a second
		if (Math.abs(delta) > 1f || Math.abs(spin) > 1f) {
			boolean left = delta > 0;
			// Example: 5 degrees off to the left while spinning left at 60 per second gives 5 < 6,
			// so the missile turns right to brake.
			if (Math.signum(spin) == Math.signum(delta) && Math.abs(delta) < Math.abs(spin) * 0.1f) left = !left;
			give(left ? Ship.ShipCommandType.TURN_LEFT : Ship.ShipCommandType.TURN_RIGHT);
		}
		// Brakes once the target's edge is within one second of travel at the current speed.
		if (useMineSteering && dist < missile.getVelocity().length() + target.getCollisionRadius()) {
			give(Ship.ShipCommandType.DECELERATE);
		} else {
			give(Ship.ShipCommandType.ACCELERATE);
		}
	}

	private void give(Ship.ShipCommandType type) {
		missile.giveCommand(new Ship.ShipCommand(type, null));
	}

	public void render() {
	}

	public CombatEntityAPI getTarget() {
		return target;
	}

	public void setTarget(CombatEntityAPI target) {
		this.target = (CollidableEntity) target;
	}

	public void setUseMineSteering(boolean useMineSteering) {
		this.useMineSteering = useMineSteering;
	}

	public void setDirectAim(boolean directAim) {
		this.directAim = directAim;
	}

	public void setRetargetNearest(boolean retargetNearest) {
		this.retargetNearest = retargetNearest;
	}

	public void setZeroOffsetRange(float zeroOffsetRange) {
		this.zeroOffsetRange = zeroOffsetRange;
	}

	public void setProjSpeedOverride(float projSpeedOverride) {
		this.projSpeedOverride = projSpeedOverride;
	}
}
