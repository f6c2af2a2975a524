/*
 * Hangar-overload accident source. Its createAccident always returns null and its assessSeverity
 * always reports NONE, so neither method yields an outcome.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class FighterHangarAccident extends AccidentEffects {
	public FighterHangarAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}

	@Override
	public AccidentOutcome createAccident (AccidentContext context) {
		return null;	
	}
	
	/**
	 * Picks one reason with equal odds and appends " resulted in" so a list of losses can follow.
	 */
	private String describeCause(Severity severity, boolean addEllipsesAfter) {
		String[] reasons = new String[] {
			"A mix-up at the mini-fac producing dormant fighter chassis",
			"An error in the CSP schedule, compounded by multiple fighter wings being prepared for duty,",
			"A fighter wing making an emergency landing to address a fire control malfunction",
		};
		int index = (int) (reasons.length * random.nextFloat());
		String reason = reasons[index];
		return reason + " resulted in";
	}
	
	@Override
	public Severity assessSeverity (AccidentContext context) {
		return Severity.NONE;
	}	
	
	@Override
	public Severity classifySeverity(float used, float available) {
		float ratio = used / available;
		if (ratio <= 1) return Severity.NONE;
		if (ratio <= 1.25) return Severity.MINOR;
		if (ratio <= 1.5) return Severity.MINOR;
		return Severity.MINOR;
	}

	
	@Override
	public String getTitle(AccidentContext context) {
		return null;
	}
	
	@Override
	public String getAdvice(AccidentContext context) {
		return "Reduce the number of fighters in your fleet, or acquire more ships with hangar space";
	}
}
