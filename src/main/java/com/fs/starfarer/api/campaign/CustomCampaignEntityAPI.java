/*
 * A custom entity is a sector entity that adds no methods of its own.
 */
package com.fs.starfarer.api.campaign;

public interface CustomCampaignEntityAPI extends SectorEntityToken {
}
