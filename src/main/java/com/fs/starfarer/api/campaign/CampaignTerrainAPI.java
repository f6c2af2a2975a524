/*
 * A terrain is a sector entity that adds nothing to SectorEntityToken.
 */
package com.fs.starfarer.api.campaign;

public interface CampaignTerrainAPI extends SectorEntityToken {
}
