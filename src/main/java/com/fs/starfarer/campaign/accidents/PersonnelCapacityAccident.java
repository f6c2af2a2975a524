/*
 * Punishes carrying more crew and marines than the fleet's personnel capacity. createAccident asks
 * assessSeverity for the level and returns null on NONE. It then sizes a loss from the overflow,
 * builds an AccidentOutcome with a random cause sentence, and removes that many marines and crew
 * before applying random losses. assessSeverity raises a capacity below 10 to 10, while the
 * overflow in createAccident uses the raw capacity.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.Severity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

@SuppressWarnings("unused")
public class PersonnelCapacityAccident extends AccidentEffects {

	
	public PersonnelCapacityAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}
	
	public AccidentOutcome createAccident(AccidentContext context) {
		float people = cargo.getTotalCrew() + cargo.getMarines();
		float maxPeople = cargo.getMaxPersonnel();
		
		// Example: capacity 4 with 12 people is rated against 10, yet diff is 8.
		float diff = people - maxPeople;
		
		Severity severity = assessSeverity(context);
		if (severity == Severity.NONE) return null;
		
		
		float max = 0f;
		// Each level takes a share of the overflow, but at least the overflow up to a cap. At diff
		// 100, MINOR gives 5, MAJOR 10 and CRITICAL 25; at diff 2, every level gives 2.
		switch (severity) {
		case MINOR:
			max = Math.max(diff * 0.05f, Math.min(diff, 3));
			break;
		case MAJOR:
			max = Math.max(diff * 0.1f, Math.min(diff, 7));
			break;
		case CRITICAL:
			max = Math.max(diff * 0.25f, Math.min(diff, 10));
			break;
		// Unreachable after the NONE return above; max would stay 0.
		case NONE:
			break;
		}
		String summary = getCauseText(severity);
		AccidentOutcome outcome = new AccidentOutcome(severity, 
				summary, 
				getTitle(context), 
				getAdvice(context));
		
		// All three branches make the same calls with the same arguments; severity changes only
		// max, which the cast truncates, so 7.5 becomes 7.
		if (severity == Severity.MINOR) {
			loseMarinesAndCrew(outcome, (int) max);
			applyRandomLosses(outcome, true, true, false, 0.25f, 0.5f);
		} else if (severity == Severity.MAJOR) {
			loseMarinesAndCrew(outcome, (int) max);
			applyRandomLosses(outcome, true, true, false, 0.25f, 0.5f);
		} else { // CRITICAL
			loseMarinesAndCrew(outcome, (int) max);
			applyRandomLosses(outcome, true, true, false, 0.25f, 0.5f);
		}
		
		return outcome;
	}
	
	private String getCauseText(Severity severity) {
		String [] systems = null;
		String [] problems = null;
		// The three system phrases are the same at every level and end in a space so a problem
		// phrase can follow; only the problems grow harsher.
		if (severity == Severity.MINOR) {
			systems = new String [] {
				"A makeshift life support system ",
				"A vacuum-tight seal in a makeshift crew compartment ",
				"An improvised habitat "
			};
			problems = new String [] {
					"developed a slow leak in the off hours",
					"required emergency maintenance",
					"suffered a brief malfunction"
				};
			String text = systems[(int) (systems.length * random.nextFloat())] +
			  			  problems[(int) (problems.length * random.nextFloat())] +
			  			  ", resulting in";
			return text;
		} else if (severity == Severity.MAJOR) {
			systems = new String [] {
				"A makeshift life support system ",
				"A vacuum-tight seal in a makeshift crew compartment ",
				"An improvised habitat "
			};
			problems = new String [] {
					"suffered an extended shutdown",
					"failed unexpectedly",
					"depressurized"
				};
			String text = systems[(int) (systems.length * random.nextFloat())] +
			  			  problems[(int) (problems.length * random.nextFloat())] +
			  			  ", resulting in";
			return text;
		} else if (severity == Severity.CRITICAL) {
			systems = new String [] {
					"A makeshift life support system ",
					"A vacuum-tight seal in a makeshift crew compartment ",
					"An improvised habitat "
			};
			problems = new String [] {
					"suffered a catastrophic depressurization",
					"exploded",
					"failed after exposure to an unexpected burst of radiation"
			};
			String text = systems[(int) (systems.length * random.nextFloat())] +
					  			  problems[(int) (problems.length * random.nextFloat())] +
					  			  ", resulting in";
			return text;
		}
		
		// Reached only for NONE, which createAccident never passes.
		return "An unknown accident occurred, resulting in";
	}

	public Severity assessSeverity(AccidentContext context) {
		float people = cargo.getTotalCrew() + cargo.getMarines();
		float maxPeople = cargo.getMaxPersonnel();
		if (maxPeople < 10) maxPeople = 10;
		return classifySeverity(people, maxPeople);
	}

	public String getTitle(AccidentContext context) {
		return "Personnel capacity exceeded";
	}

	public String getAdvice(AccidentContext context) {
		return "Offload excess crew, or acquire more ships to increase your " +
				"fleet's personnel capacity";
	}
}
