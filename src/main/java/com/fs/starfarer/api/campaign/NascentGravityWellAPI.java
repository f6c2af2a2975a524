/*
 * A SectorEntityToken kind that adds no methods, so callers use it only through the token's
 * methods.
 */
package com.fs.starfarer.api.campaign;

public interface NascentGravityWellAPI extends SectorEntityToken {
}
