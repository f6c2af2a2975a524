/*
 * Builds an accident when cargo in use exceeds cargo capacity, and scales losses with the
 * overflow. createAccident first asks assessSeverity, which passes used space and a capacity
 * floored at 10 to the inherited classifySeverity, and it returns null at NONE. Otherwise it
 * builds a random cause phrase and applies AccidentEffects loss helpers to the outcome, with
 * harsher combinations at higher severities.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class CargoOverloadAccident extends AccidentEffects {
	public CargoOverloadAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}

	@Override
	public AccidentOutcome createAccident (AccidentContext context) {
		Severity severity = assessSeverity(context);

		if (severity == Severity.NONE) return null;
		
		float spaceUsed = cargo.getSpaceUsed();
		float totalSpace = cargo.getMaxCapacity();
		// Overflow in cargo units; the capacity used here is not floored at 10 as it is in
		// assessSeverity.
		float extra = spaceUsed - totalSpace;
		
		String cause = describeCause(severity);
		AccidentOutcome outcome = new AccidentOutcome(severity, cause, getTitle(context), getAdvice(context));
		
		if (severity == Severity.MINOR) {
			applyRandomLosses(outcome, false, true, true, 0.25f, 0.5f);
			// Loses a quarter of the overflow but at least min(overflow, 10): an overflow of 100
			// loses 25, and an overflow of 8 loses 8.
			loseCargoItems(outcome, Math.max(extra * 0.25f, Math.min(extra, 10)));
		} else if (severity == Severity.MAJOR) {
			// Crew lost is 0.5% to under 1% of total crew, truncated, with a minimum of 1; 400
			// crew gives 2.0 to just under 4.0, so 2 or 3.
			loseMarinesAndCrew(outcome, (int) Math.max(1f, cargo.getTotalCrew() * (0.005f + 0.005f * random.nextFloat())));
			loseCargoItems(outcome, Math.max(extra * 0.4f , Math.min(extra, 10)));
			
			applyRandomLosses(outcome, false, true, true, 0.25f, 0.5f);
		} else {
			// A ship is destroyed only when overflow is more than twice capacity, e.g. 350 used of
			// 100 gives 250 > 200; otherwise one is damaged.
			if (extra > totalSpace * 2) {
				destroyRandomShip(outcome, 99999, true, true, true);
			} else {
				damageRandomShip(outcome, true, true, true);
			}
			
			float toLose = Math.max(extra * 0.5f, Math.min(extra, 10));

			if (toLose > 1) {
				loseCargoItems(outcome, toLose);
			}
			applyRandomLosses(outcome, false, true, true, 0.25f, 0.5f);
		}
		
		return outcome;
	}
	
	private String describeCause(Severity severity) {
		String[] offenders = new String[] {
				"A makeshift cargo container",
				"An improvised cargo container",
				"A jury-rigged cargo container",
		};
		
		String[] effects = null;
		if (severity == Severity.MINOR) {
			effects = new String[] {
				"'s magnetic coupling has failed, causing a high-speed collision and resulting in",
				" depressurized, causing a high-speed collision and resulting in",
				" required emergency maintenance, resulting in",
			};			
		} else if (severity == Severity.MAJOR) {
			effects = new String[] {
				"'s magnetic coupling has failed, causing a high-speed collision and resulting in",
				" depressurized, scattering high-velocity shrapnel and resulting in",
			};			
		} else if (severity == Severity.CRITICAL) {
			effects = new String[] {
				" suffered a catastrophic depressurization, scattering high-velocity debris in the path of your fleet and resulting in",
			};			
		} else {
			effects = new String[] {
				" suffered an unknown problem",
			};						
		}
		
		// nextFloat is below 1, so each computed index stays inside its array.
		String reason = offenders[(int) (offenders.length * random.nextFloat())] +
				effects[(int) (effects.length * random.nextFloat())];
		return reason;
				
	}
	
	@Override
	public Severity assessSeverity (AccidentContext context) {
		float space = cargo.getSpaceUsed();
		float total = cargo.getMaxCapacity();
		if (total < 10) total = 10;
		return classifySeverity(space, total);
	}	
	
	@Override
	public String getTitle(AccidentContext context) {
		return "Cargo capacity exceeded";
	}
	
	public String getCapacityLabel() {
		return "Makeshift cargo capacity";
	}
	
	@Override
	public String getAdvice(AccidentContext context) {
		return "Dispose of excess cargo, or acquire more ships to increase your fleet's cargo capacity";
	}


}
