package com.fs.starfarer.campaign.ui.marketinfo;

/**
 * A commodity's row in the market panel.
 */
public class CommodityItem {
}
