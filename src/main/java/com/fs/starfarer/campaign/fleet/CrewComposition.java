package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.util.DoNotObfuscate;

/**
 * The crew and marines aboard one fleet member.
 */
public class CrewComposition implements CrewCompositionAPI, DoNotObfuscate {

	private float crew = 0f;
	private float marines = 0f;

	public float getCrew() {
		return crew;
	}

	public void setCrew(float crew) {
		this.crew = Math.max(0f, crew);
	}

	public void addCrew(float crew) {
		setCrew(this.crew + crew);
	}

	public float getMarines() {
		return marines;
	}

	public void addMarines(float marines) {
		this.marines = Math.max(0f, this.marines + marines);
	}
}
