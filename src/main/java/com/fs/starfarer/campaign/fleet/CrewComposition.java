/*
 * Holds one crew count that setCrew and addCrew keep at zero or above; adding -10 to 4 gives 0.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.util.DoNotObfuscate;

/**
 * The crew aboard one fleet member.
 */
public class CrewComposition implements CrewCompositionAPI, DoNotObfuscate {

	private float crew = 0f;

	public void setCrew(float crew) {
		this.crew = Math.max(0f, crew);
	}

	public void addCrew(float crew) {
		setCrew(this.crew + crew);
	}
}
