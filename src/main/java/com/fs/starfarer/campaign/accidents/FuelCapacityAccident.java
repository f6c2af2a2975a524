/*
 * Punishes carrying more fuel than the fleet can hold. createAccident rates fuel against capacity
 * with the inherited classifySeverity and returns null on NONE. Otherwise it removes part of the
 * overflow as fuel, adds crew deaths at MAJOR and a damaged or destroyed ship at CRITICAL, then
 * applies random losses. assessSeverity rates the same values but raises a capacity below 10 to
 * 10, which createAccident does not do.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.Severity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

@SuppressWarnings("unused")
public class FuelCapacityAccident extends AccidentEffects {
	
	public FuelCapacityAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}

	public AccidentOutcome createAccident(AccidentContext context) {
		float fuel = cargo.getFuel();
		float maxFuel = cargo.getMaxFuel();
		
		Severity severity = classifySeverity(fuel, maxFuel);
		if (severity == Severity.NONE) return null;
		
		float diff = fuel - maxFuel;
		AccidentOutcome outcome = new AccidentOutcome(severity, 
				pickCauseText(severity), 
				getTitle(context), 
				getAdvice(context));
		
		if (severity == Severity.MINOR) {
			// Lose 25% of the overflow, but at least the overflow up to 10: overflow 100 loses 25,
			// 30 loses 10, and 6 loses all 6.
			int max = (int) Math.max(diff * 0.25f, Math.min(diff, 10));
			loseFuel(outcome, max);
			applyRandomLosses(outcome, true, false, true, 0.25f, 0.5f);
		} else if (severity == Severity.MAJOR) {
			int max = (int) Math.max(diff * 0.4f, Math.min(diff, 10));
			loseFuel(outcome, max);
			
			final float BASE = 0.005f;
			// r lies in [0.005, 0.505). With 200 crew and a draw of 0.2, r is 0.105 and 21 people
			// are lost; at least one always is.
			float r = BASE + random.nextFloat() * 0.5f;
			int men = (int) Math.max(1f, cargo.getTotalCrew() * r);
			loseMarinesAndCrew(outcome, men);
			applyRandomLosses(outcome, true, false, true, 0.25f, 0.5f);
		} else { // CRITICAL
			// A ship is destroyed only when the overflow exceeds twice capacity: capacity 100
			// holding 350 destroys one, while holding 250 damages one.
			if (diff > maxFuel * 2f) {
				boolean forceDestroyed = true;
				destroyRandomShip(outcome, 99999,
								  true, true, forceDestroyed);
			} else {
				boolean forceDamage = true;
				damageRandomShip(outcome, 
								 true, true, forceDamage);
			}
			
			int max = (int) Math.max(diff * 0.5f, Math.min(diff, 10));
			loseFuel(outcome, max);
			applyRandomLosses(outcome, true, false, true, 0.25f, 0.5f);
		}
		
		return outcome;
	}

	private String pickCauseText(Severity severity) {
		String [] prefix = new String [] {
				"A makeshift fuel cell",
				"A valve's magnetic seal",
				"A jury-rigged containment field",
		};
		String [] suffix = null; 
		if (severity == Severity.MINOR || severity == Severity.MAJOR) {
			suffix = new String [] {
				" developed a slow leak",
				" required emergency maintenance",
			};
		} else if (severity == Severity.CRITICAL) {
			suffix = new String [] {
				" suffered a catastrophic failure",
				" collapsed",
				" exploded"
			};
		} else {
			suffix = new String [] {
				" suffered an unknown problem"
			};
		}
		
		// nextFloat is below 1, so each index stays within its array; with three entries, a draw
		// of 0.7 picks index 2.
		String text = prefix[(int) (prefix.length * random.nextFloat())] + 
					  suffix[(int) (suffix.length * random.nextFloat())] +
					  ", resulting in";
		return text;
	}

	public Severity assessSeverity(AccidentContext context) {
		float fuel = cargo.getFuel();
		float maxFuel = cargo.getMaxFuel();
		if (maxFuel < 10) maxFuel = 10;
		return classifySeverity(fuel, maxFuel);
	}

	public String getTitle(AccidentContext context) {
		return "Fuel capacity exceeded";
	}

	public String getAdvice(AccidentContext context) {
		return "Dispose of excess fuel, or acquire more ships to increase you " +
				"fleet's fuel capacity";
	}
}
