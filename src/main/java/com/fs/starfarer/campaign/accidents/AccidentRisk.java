/*
 * Each accident source reports a severity and title for a context and builds an AccidentOutcome
 * from it. Severity holds a display label per level, and AccidentContext holds the days without
 * supplies.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.util.DoNotObfuscate;

public interface AccidentRisk {
	enum Severity {
		NONE ("None"),
		MINOR ("Minor"),
		MAJOR ("Major"),
		CRITICAL ("Critical"),
		;
		private String label;
		Severity (String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
	}
	final class AccidentContext implements DoNotObfuscate {
		public float daysWithoutSupplies;
	}	
	
	AccidentOutcome createAccident (AccidentContext context);
	
	Severity assessSeverity(AccidentContext context); 
	
	public String getTitle(AccidentContext context);
	
	public String getAdvice(AccidentContext context);
}
