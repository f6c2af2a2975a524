/*
 * A faction's identity and look: its id and names, its UI colors, its tariff fraction, and the
 * commodities it forbids.
 */
package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface FactionAPI {
	String getId();
	String getDisplayName();
	String getDisplayNameWithArticle();
	boolean isNeutralFaction();
	Color getColor();
	Color getBaseUIColor();
	Color getDarkUIColor();
	Color getSecondaryUIColor();
	int getSecondarySegments();
	float getTariffFraction();
	/**
	 * Whether the faction bans trade in the commodity.
	 */
	boolean isIllegalAssumePrimary(String commodityId);
}
