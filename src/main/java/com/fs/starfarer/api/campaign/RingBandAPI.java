/*
 * A SectorEntityToken kind that adds no methods, so callers use the token's methods.
 */
package com.fs.starfarer.api.campaign;

public interface RingBandAPI extends SectorEntityToken {
}
