package com.fs.starfarer.campaign.ui.trade;

/**
 * Moves cargo between holds in the cargo tab.
 */
public class CargoTransferHandler {
}
