/*
 * Wraps a single MutableStat, so any change to the quantity goes through the stat it returns.
 */
package com.fs.starfarer.api.campaign.econ;

import com.fs.starfarer.api.combat.MutableStat;

/**
 * How much of one commodity an industry supplies or demands.
 */
public interface MutableCommodityQuantity {
	MutableStat getQuantity();
}
