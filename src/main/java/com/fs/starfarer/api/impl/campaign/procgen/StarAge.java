/*
 * Star ages; AVERAGE is the only one declared.
 */
package com.fs.starfarer.api.impl.campaign.procgen;

/**
 * How old a star system's stars are.
 */
public enum StarAge {
	AVERAGE,
}
