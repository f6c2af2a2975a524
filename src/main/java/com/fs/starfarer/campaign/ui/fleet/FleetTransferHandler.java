package com.fs.starfarer.campaign.ui.fleet;

/**
 * Moves fleet members between fleets in the fleet tab.
 */
public class FleetTransferHandler {
}
