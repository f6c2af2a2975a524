/*
 * Hurts a fleet according to how many days it has gone without supplies, read from
 * context.daysWithoutSupplies. assessSeverity maps the day count to a level, and createAccident
 * returns null on NONE. MINOR removes cargo, fuel or crew; MAJOR damages a ship and removes cargo
 * or fuel; CRITICAL calls loseShipAndCargo with a fraction that grows with the days. Each level
 * ends with the same applyRandomLosses call.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.AccidentContext;
import com.fs.starfarer.campaign.accidents.AccidentRisk.Severity;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

@SuppressWarnings("unused")
public class SupplyShortageAccident extends AccidentEffects {
	
	
	public SupplyShortageAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}
	
	public AccidentOutcome createAccident(AccidentContext context) {
		Severity severity = assessSeverity(context);
		if (severity == Severity.NONE) return null;
		
		String summary = getCauseText(severity);
		AccidentOutcome outcome = new AccidentOutcome(severity, 
				summary, 
				getTitle(context), 
				getAdvice(context));
		
		if (severity == Severity.MINOR) {
			float r = random.nextFloat();
			// The draw is split in thirds: above 0.66 loses cargo, above 0.33 loses fuel,
			// otherwise crew; r of 0.5 loses fuel.
			if (r > 0.66f) {
				// 2.5% to just under 5% of cargo capacity, at least 1: capacity 400 gives 10 to
				// 19.
				int max = (int) (cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (max < 1) max = 1;
				loseCargoItems(outcome, (float) max);
			} else if (r > 0.33f) {
				int max = (int) (cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (max < 1) max = 1;
				loseFuel(outcome, max);
			} else {
				// 1% to just under 2% of crew, at least 1: 300 crew gives 3 to 5.
				int max = (int) (cargo.getTotalCrew() * (0.01f + random.nextFloat() * 0.01f));
				if (max < 1) max = 1;
				loseMarinesAndCrew(outcome, max);
			}
			
			applyRandomLosses(outcome, true, true, true, 0.25f, 0.5f);
		} else if (severity == Severity.MAJOR) {
			boolean forceDamage = true;
			damageRandomShip(outcome, true, true, forceDamage);
			
			if (random.nextFloat() > 0.5f) {
				int max = (int) (cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (max < 1) max = 1;
				loseCargoItems(outcome, (float) max);
			} else {
				int max = (int) (cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (max < 1) max = 1;
				loseFuel(outcome, max);
			}
			
			applyRandomLosses(outcome, true, true, true, 0.25f, 0.5f);
		} else { // CRITICAL
			// Zero up to day 10, then a thirtieth per day past 10, with no upper clamp: 16 days
			// gives 0.2, 40 gives 1.0 and 70 gives 2.0.
			float f = Math.max(0f, (context.daysWithoutSupplies - 10f) / 30f);
			loseShipAndCargo(outcome, f);
			applyRandomLosses(outcome, true, true, true, 0.25f, 0.5f);
		}
		
		
		return outcome;
	}
	
	private String getCauseText(Severity severity) {
		String [] text = null;
		if (severity == Severity.MINOR) {
			text = new String [] {
				"A lack of supplies to perform routine maintenance caused" +
				" an accident that resulted in",
			};
		} else if (severity == Severity.MAJOR) {
			text = new String [] {
				"A lack of supplies to perform priority maintenance caused" +
				" an accident that resulted in",
			};
		} else {
			text = new String [] {
					"A lack of supplies to perform emergency maintenance" +
					" caused an accident that resulted in",
			};
		}
		// Each array has one entry, so index 0 is always chosen, yet a value is still drawn from
		// random.
		return text[(int) (text.length * random.nextFloat())];
	}
	
	public Severity assessSeverity(AccidentContext context) {
		Severity severity = Severity.NONE;
		
		// The bounds are strict: 5 days is NONE, 10 is MINOR, 15 is MAJOR and 16 is CRITICAL.
		if (context.daysWithoutSupplies > 15) {
			severity = Severity.CRITICAL;
		} else if (context.daysWithoutSupplies > 10) {
			severity = Severity.MAJOR;
		} else if (context.daysWithoutSupplies > 5) {
			severity = Severity.MINOR;
		}
		
		return severity;
	}


	public String getTitle(AccidentContext context) {
		return "Lack of supplies";
	}

	public String getAdvice(AccidentContext context) {
		return "Procure additional supplies, or scuttle one of your ships "
				+ "for supplies if no better means are available";
	}
}
