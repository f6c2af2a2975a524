/*
 * Maneuver is the contract for ship maneuvers that ManeuverQueue steps each frame through advance,
 * stops through deactivate and reads for duration, progress, completion and target. ManeuverHost
 * gathers the ship-AI parts that maneuvers and the movement helpers call into, such as attack,
 * flocking, shield and threat modules, flags and configuration.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.ai.AIEvaluation;
import com.fs.starfarer.combat.ai.ShieldAI;
import com.fs.starfarer.combat.ai.ThreatEvaluator;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.attack.AttackGroup;
import com.fs.starfarer.combat.ai.attack.GroupConfig;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.systems.WeaponGroup;

import org.lwjgl.util.vector.Vector2f;

public interface Maneuver {
	/**
	 * Equal to Float.MAX_VALUE, the same value ManeuverQueue returns for duration and progress
	 * when nothing is running.
	 */
	public float UNLIMITED = Float.MAX_VALUE;
	
	public void advance(float amount);
	public boolean isComplete();
	public void deactivate();
	public float getDuration();
	public float getProgress();
	/**
	 * ManeuverQueue reads this for getCurrentTarget and when tagging the MANEUVER_TARGET flag
	 * after a maneuver finishes.
	 */
	CollidableEntity getTarget();
		
	/**
	 * The parts of the ship AI that maneuvers work with.
	 */
	public interface ManeuverHost {
		void cancelCurrentManeuver();
		AttackGroup getAttackingGroup();
		GroupConfig getEvaluationFor(WeaponGroup group);
		boolean doesShipVelocityMatterForAim();
		float getCollisionRadius();
		Vector2f getLocation();
		boolean isFighter();
		boolean keepTarget();
		float getMaxFiringRange();
		float getOptimalNonMissileRange();
		void setMaxTargetRange(float range);
		ShipwideAIFlags getAIFlags();
		ThreatEvaluator getThreatEvaluator();
		/**
		 * BroadsideAimer.aim takes its scan distance from this module's range.
		 */
		AttackAIModule getAttackAI();
		FlockingAI getFlockingAI();
		ShieldAI getShieldAI();
		AIEvaluation getEval();
		ShipAIConfig getConfig();
	}
}
