/*
 * An asteroid is a sector entity that adds nothing to SectorEntityToken.
 */
package com.fs.starfarer.api.campaign;

public interface AsteroidAPI extends SectorEntityToken {
}
