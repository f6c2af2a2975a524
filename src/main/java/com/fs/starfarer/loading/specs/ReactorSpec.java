/*
 * A plain holder for two numbers, both zero until set. Nothing here checks their range or ties one
 * to the other.
 */
package com.fs.starfarer.loading.specs;

/**
 * A hull's flux capacity and dissipation per second.
 */
public class ReactorSpec {
	private float fluxDissipation;
	private float maxFlux;
	
	public float getFluxDissipation() {
		return fluxDissipation;
	}
	public void setFluxDissipation(float fluxDissipation) {
		this.fluxDissipation = fluxDissipation;
	}
	public float getMaxFlux() {
		return maxFlux;
	}
	public void setMaxFlux(float maxFlux) {
		this.maxFlux = maxFlux;
	}
}
