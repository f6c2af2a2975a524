/*
 * Lists the ways a projectile can be spawned.
 */
package com.fs.starfarer.api.loading;

public enum ProjectileSpawnType {
	BALLISTIC, PLASMA, BALLISTIC_AS_BEAM
}
