/*
 * Raises a MAJOR accident when a player fleet has an active ship with combat readiness below 0.1
 * that cannot recover, because its repairs are suspended or the fleet has no supplies.
 * createAccident calls assessSeverity first and returns null when it reports NONE. Otherwise it
 * builds an AccidentOutcome from a fixed cause sentence, title and advice, then damages a random
 * ship and applies random losses.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.Severity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;

import java.util.Random;

@SuppressWarnings("unused")
public class CombatReadinessAccident extends AccidentEffects {
	
	public CombatReadinessAccident(FleetData fleet, CargoData cargo, Random random) {
		// The superclass takes cargo before fleet, the reverse of this constructor's parameter
		// order.
		super(cargo, fleet, random);
	}
	
	/**
	 * Only a fleet that assessSeverity rates MAJOR is affected. One ship is always damaged, then the
	 * usual random losses are applied on top.
	 */
	public AccidentOutcome createAccident(AccidentContext context) {
		Severity severity = assessSeverity(context);
		if (severity == Severity.NONE) return null;
		
		String cause = getCausePrefix(context, severity);
		AccidentOutcome outcome = new AccidentOutcome(severity, cause, 
				getTitle(context), getAdvice(context));
		
		boolean forceDamage = true;
		damageRandomShip(outcome, true, false, forceDamage);
		// The last two values, 0.5 and 1, are twice the 0.25 and 0.5 that the other accidents in
		// this package pass.
		applyRandomLosses(outcome, true, true, true, 0.5f, 1f);
		return outcome;
	}


	private String getCausePrefix(AccidentContext context, Severity severity) {
		return "A lack of maintenance and the consequent lack of combat readiness" +
				" has caused an accident that has resulted in ";
	}
	
	
	public Severity assessSeverity(AccidentContext context) {
		// AI-controlled fleets never suffer this accident; a null fleet reference falls through to
		// the member check.
		if (fleet.getFleet() != null && fleet.getFleet().isAIMode()) return Severity.NONE;
		boolean hasSupply = fleet.getCargo() != null && fleet.getCargo().getSupplies() > 0;
		
		Severity severity = Severity.NONE;
		for (FleetMember member : fleet.getMembers()) {
			if (member.isMothballed()) continue;
			if (member.isFighterWing()) continue;
			float cr = member.getCR();
			// Mothballed ships and fighter wings were skipped above. Example: CR 0.05 returns
			// MAJOR at once if there are no supplies or repairs are suspended. CR 0.05 with
			// supplies and repairs running is ignored, as is any CR of 0.1 or more.
			if (cr < 0.1f) {
				if (member.isSuspendRepairs() || !hasSupply) {
					return Severity.MAJOR;
				}
			}
		}
		return severity;
	}


	public String getTitle(AccidentContext context) {
		return "0% combat readiness";
	}
	
	public String getDetail() {
		return null;
	}
	
	public float getRiskWeight() {
		return 0;
	}
	
	public String getAdvice(AccidentContext context) {
		return "Take steps to restore the combat readiness of your ships as" +
				" soon as possible. Ships at zero combat readiness continue to " +
				"be in danger of suffering accidents, unless they're already " +
				"being repaired.";
	}

}
