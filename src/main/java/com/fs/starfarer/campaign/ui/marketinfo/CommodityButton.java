package com.fs.starfarer.campaign.ui.marketinfo;

/**
 * A commodity's button in the market panel.
 */
public class CommodityButton {
}
