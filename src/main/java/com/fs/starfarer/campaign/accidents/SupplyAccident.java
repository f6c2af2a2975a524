/*
 * Builds an accident outcome from the number of days the fleet has gone without supplies. Severity
 * comes from that count, then createAccident chooses the cause text, title and advice and applies
 * losses through the inherited methods, with more and larger losses as severity rises. The field
 * random is shared between the severity branches and the loss methods, so the order of rolls
 * changes the outcome. Null is returned when no accident occurs.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;

import java.util.Random;

public class SupplyAccident extends AccidentEffects{

	public SupplyAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}
	
	public AccidentOutcome createAccident(AccidentContext context) {
		Severity severity = assessSeverity(context);
		
		// One day without supplies or fewer yields no accident and no outcome.
		if (severity == Severity.NONE) return null;
		
		String cause = pickCauseText(context, severity);
		AccidentOutcome outcome = new AccidentOutcome(severity, cause, getTitle(context), getAdvice(context));
		
		if (severity == Severity.MINOR) {
			applyRandomLosses(outcome, true, true, true, 0.5f, 1.0f);
			// A minor accident with no excess losses to take still lowers one ship's CR by 10 to
			// 15 percent.
			if (outcome.getItems().isEmpty()) {
				reduceRandomShipCR(outcome, random, 0.1f, 0.15f);
			}
		} else if (severity == Severity.MAJOR) {
			applyRandomLosses(outcome, true, true, true, 0.5f, 1.0f);
			float f = random.nextFloat();
			
			if (outcome.hasRoom()) {
				FleetMember target = null;
				// One roll f steers the branch: above 0.5 it tries a CR hit, and when that finds
				// no ship, f picks cargo, fuel or crew.
				if (f > 0.5f) {
					target = reduceRandomShipCR(outcome, random, 0.10f, 0.20f);
				}
				
				if (target == null) {
					if (f > 0.67f) {
						// Cargo and fuel take 5 to 10 percent of cargo capacity, at least 1.
						// Example: capacity 400 gives 20 to 40.
						int num = (int) (cargo.getMaxCapacity() * (0.05f + random.nextFloat() * 0.05f));
						if (num < 1) num = 1;
						loseCargoItems(outcome, num);
					} else if (f > 0.33f) {
						int num = (int) (cargo.getMaxCapacity() * (0.05f + random.nextFloat() * 0.05f));
						if (num < 1) num = 1;
						loseFuel(outcome, num);
					} else {
						// Crew loss is 1 to 6 percent of total crew, at least 1. Example: 200 crew
						// gives 2 to 12.
						int num = (int) (cargo.getTotalCrew() * (0.01f + random.nextFloat() * 0.05f));
						if (num < 1) num = 1;
						loseMarinesAndCrew(outcome, num);
					}
				}
			}
		} else {
			FleetMember target = null;
			float f = random.nextFloat();
			
			if (target == null && f > 0.25f) {
				// A critical accident hits CR on three rolls in four, by up to 40 percent, and
				// then also rolls a cargo, fuel or crew loss.
				target = reduceRandomShipCR(outcome, random, 0.10f, 0.40f);
			}
			
			if (outcome.hasRoom()) {
				if (f > 0.67f) {
					// Critical amounts reach 20 percent of capacity, and up to 10 percent of total
					// crew.
					int num = (int) (cargo.getMaxCapacity() * (0.05f + random.nextFloat() * 0.15f));
					if (num < 1) num = 1;
					loseCargoItems(outcome, num);
				} else if (f > 0.33f) {
					int num = (int) (cargo.getMaxCapacity() * (0.05f + random.nextFloat() * 0.15f));
					if (num < 1) num = 1;
					loseFuel(outcome, num);
				} else {
					int num = (int) (cargo.getTotalCrew() * (0.01f + random.nextFloat() * 0.09f));
					if (num < 1) num = 1;
					loseMarinesAndCrew(outcome, num);
				}
			}
			
			if (outcome.hasRoom()) {
				// The excess losses come last here, so they see any DESTROYED entry from the CR
				// step.
				applyRandomLosses(outcome, true, true, true, 0.5f, 1.0f);
			}
		}
	
		return outcome;
	}
	
	private String pickCauseText(AccidentContext context, Severity severity) {
		String[] choices;
		if (context.daysWithoutSupplies > 0) {
			if (severity == Severity.MINOR) {
				choices = new String[]{
						"A lack of supplies to perform routine maintenance caused an accident that resulted in",
				};
			} else if (severity == Severity.MAJOR) {
				choices = new String[]{
						"A lack of supplies to perform priority maintenance caused an accident that resulted in",
				};
			} else {
				choices = new String[]{
						"A lack of supplies to perform emergency maintenance caused an accident that resulted in",
				};
			}
		} else {
			
			if (severity == Severity.MINOR) {
				choices = new String[]{
						"A lack of proper planning caused an accident that resulted in",
				};
			} else if (severity == Severity.MAJOR) {
				choices = new String[]{
						"A lack of proper planning caused an accident that resulted in",
				};
			} else {
				choices = new String[]{
						"The chaotic logistical situation in the fleet caused an accident that resulted in",
				};
			}
		}
		// The index is truncated from a float below 1 times the length, so it stays inside the
		// array.
		return choices[(int) (choices.length * random.nextFloat())];
	}
	
	
	public AccidentRisk.Severity assessSeverity(AccidentRisk.AccidentContext context) {
		Severity s = Severity.NONE;
		
		float days = context.daysWithoutSupplies;
		
		// Thresholds are exclusive. Example: 7 days is MAJOR, 10 days is MAJOR, 11 is CRITICAL.
		if (days > 10f) {
			s = Severity.CRITICAL;
		} else if (days > 5f) {
			s = Severity.MAJOR;
		} else if (days > 1f) {
			s = Severity.MINOR;
		}
		
		return s; 
	}
	

	/**
	 * The title and advice both switch on whether any days without supplies were counted.
	 */
	@Override
	public String getTitle(AccidentContext context) {
		if (context.daysWithoutSupplies > 0) {
			return "Lack of supplies";
		}
		return "Low logistics rating";
	}


	public String getDescription() {
		return null;
	}


	public float getWeight() {
		return 0f;
	}

	@Override
	public String getAdvice(AccidentContext context) {
		if (context.daysWithoutSupplies > 0) {
			return "Procure additional supplies, or scuttle one of your ships for supplies if no better means are available.";
		}
		return "Reduce the supply expenditure. Selling or mothballing extra ships and suspending repairs or reducing the supplies spent on them are both good ways to so.";
	}

}
