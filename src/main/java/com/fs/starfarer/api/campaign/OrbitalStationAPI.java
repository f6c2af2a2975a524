/*
 * A SectorEntityToken kind that adds no methods, so all work goes through the token's methods.
 */
package com.fs.starfarer.api.campaign;

public interface OrbitalStationAPI extends SectorEntityToken {
}
