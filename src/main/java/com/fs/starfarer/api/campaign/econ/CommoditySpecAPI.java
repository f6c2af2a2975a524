/*
 * Fixed data for a commodity type: its id, an econ unit value and tags.
 */
package com.fs.starfarer.api.campaign.econ;

public interface CommoditySpecAPI {
	String getId();
	float getEconUnit();
	boolean hasTag(String tag);
}
