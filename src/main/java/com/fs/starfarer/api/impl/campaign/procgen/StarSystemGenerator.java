/*
 * Holds the StarSystemType enum, SINGLE or NEBULA.
 */
package com.fs.starfarer.api.impl.campaign.procgen;

/**
 * Kinds of star system: one star at the centre, or a nebula with none.
 */
public class StarSystemGenerator {
	public static enum StarSystemType {
		SINGLE,
		NEBULA,
	}
}
