/*
 * Sets a colony's basic demand and supply from its size, and caps how many industries it may have.
 */
package com.fs.starfarer.api.impl.campaign.econ.impl;

/**
 * A colony's people and their basic works: they need supplies for all and fuel once the colony
 * is past size 2, and give crew from size 3 and marines from size 4, a level for each size above.
 */
public class PopulationAndInfrastructure extends BaseIndustry {

	/**
	 * How many industries a colony of this size can hold: one per two sizes above the first.
	 */
	public static int getMaxIndustries(int size) {
		// Integer division: size 1 gives 0, 3 gives 1, 6 gives 2, 7 gives 3.
		return Math.max(0, (size - 1) / 2);
	}

	@Override
	public void apply() {
		// Example for size 3: supplies 3, fuel 1, crew 1, marines 0.
		int size = market.getSize();
		demand("supplies", size);
		demand("fuel", size - 2);
		supply("crew", size - 2);
		supply("marines", size - 3);
	}
}
