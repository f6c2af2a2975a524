/*
 * Two strings that an accident report uses for each cost.
 */
package com.fs.starfarer.campaign.accidents;

/**
 * One thing an accident cost: the name reads as part of the report's sentence ("a loss of fuel"),
 * the description as a short entry in the summary ("lost fuel").
 */
public interface AccidentLoss {
	String getName();
	String getDescription();
}
