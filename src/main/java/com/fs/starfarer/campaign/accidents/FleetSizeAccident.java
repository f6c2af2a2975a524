/*
 * Builds an accident when fleet points in use exceed a fixed limit of 500, with ship damage or
 * loss growing by severity. createAccident classifies severity itself instead of calling
 * assessSeverity and returns null at NONE. It then pairs a random cause phrase with
 * AccidentEffects loss helpers.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class FleetSizeAccident extends AccidentEffects {
	public FleetSizeAccident(FleetData fleet, CargoData cargo, Random random) {
		super(cargo, fleet, random);
	}

	@Override
	public AccidentOutcome createAccident (AccidentContext context) {
		float used = fleet.getFleetPointsUsed();

		float max = 500;
		Severity severity = classifySeverity(used, max);
		if (severity == Severity.NONE) return null;

		
		Severity level = severity;
		String cause = describeCause(level);
		AccidentOutcome outcome = new AccidentOutcome(level, cause, getTitle(context), getAdvice(context));

		if (severity == Severity.MINOR) {
			damageRandomShip(outcome, true, true, true);
			applyRandomLosses(outcome, true, true, true, 0.25f, 0.5f);
		} else if (severity == Severity.MAJOR) {
			applyRandomLosses(outcome, true, true, true, 0.25f, 0.5f);
			// MAJOR passes 0.25 to loseShipAndCargo, half of the CRITICAL base value, and calls it
			// after the random losses, while CRITICAL calls it first.
			loseShipAndCargo(outcome, 0.25f);
		} else {
			float shipLossChance = 0.5f;
			// Above twice the limit the value passed to loseShipAndCargo rises from 0.5 to 1: 1200
			// points against 500 gets 1, and 900 points keeps 0.5.
			if (used > max * 2) {
				shipLossChance = 1f;
			}
			loseShipAndCargo(outcome, shipLossChance);
			applyRandomLosses(outcome, true, true, true, 0.25f, 0.5f);
		}

		return outcome;
	}
	
	/**
	 * MINOR returns one complete phrase. MAJOR and CRITICAL join a cause ending in "causing " to
	 * an effect, so the result reads as one clause ending in "resulting in" for the loss list.
	 */
	private String describeCause(Severity severity) {
		String[] minor = null;
		String[] major = null;
		if (severity == Severity.MINOR) {
			minor = new String[] {
					"Your command staff produced an incorrect set of logistical support requirements, causing some routine maintenance tasks to be left undone and resulting in"
			};
			int index = (int) (minor.length * random.nextFloat());
			String reason = minor[index];
			return reason;
		} else if (severity == Severity.MAJOR) {
			String[] cause = new String[] {
					"Important maintenance tasks were left undone in a coordination mixup, causing ",
			};
			String[] effect = new String[] {
					"a spot failure of a ship's artificial gravity generator and resulting in",
					"a life support system malfunction and resulting in",
					"a brief shutdown of a ship's reactor containment field and resulting in",
					"a flicker in a ship's fore radiation screens and resulting in"
			};
			return cause[(int) (cause.length * random.nextFloat())] +
					effect[(int) (effect.length * random.nextFloat())];
		} else if (severity == Severity.CRITICAL) {
			String[] cause = new String[] {
					"Critical maintenance tasks were left undone in a coordination mixup, causing ",
			};
			String[] effect = new String[] {
					"a temporary failure of a ship's artificial gravity generator and resulting in",
					"a major life support system malfunction and resulting in",
					"a shutdown of a ship's reactor containment field and resulting in",
					"the fore radiation screens of a ship to shut off and resulting in"
			};
			return cause[(int) (cause.length * random.nextFloat())] +
					effect[(int) (effect.length * random.nextFloat())];
		} else {
			return "An unknown accident occurred, resulting in";
		}
	}
	
	@Override
	public Severity assessSeverity (AccidentContext context) {
		// Uses the same inputs as createAccident, so both give the same level for the same fleet
		// state.
		float used = fleet.getFleetPointsUsed();
		float max = 500;
		if (max < 10) max = 10;
		return classifySeverity(used, max);
	}

	@Override
	public String getTitle(AccidentContext context) {
		return "Fleet too large for command ability";
	}
	
	@Override
	public String getAdvice(AccidentContext context) {
		return "Scuttle excess ships, or increase your command rating to be able to control a larger fleet effectively";
	}
}
