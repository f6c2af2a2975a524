/*
 * Holds the settings for one commodity's price curve and prices single units, or runs of units,
 * against a stockpile. With the defaults every price is 0, since the base price starts at zero.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.util.DoNotObfuscate;

/**
 * The price of one unit of a commodity on a market. It starts from the base price and moves with
 * how the stockpile compares to demand: scarce goods (stockpile 0) cost base times
 * (1 + variability), plentiful ones (stockpile twice the demand or more) base times
 * (1 - variability). Below the high-price threshold the high multiplier applies on top; above the
 * low-price threshold, the low one. A negative threshold is off.
 */
public class PriceCalculator implements DoNotObfuscate {

	private float basePrice;
	private float variability;
	private float demand;
	/**
	 * -1 switches the threshold off; any value of 0 or more switches it on.
	 */
	private float highPriceThreshold = -1f;
	private float highPriceMult = 1f;
	private float lowPriceThreshold = -1f;
	private float lowPriceMult = 1f;

	public void setBasePrice(float basePrice) {
		this.basePrice = basePrice;
	}
	public void setVariability(float variability) {
		this.variability = variability;
	}
	public void setDemand(float demand) {
		this.demand = demand;
	}
	public float getHighPriceThreshold() {
		return highPriceThreshold;
	}
	public void setHighPriceThreshold(float highPriceThreshold) {
		this.highPriceThreshold = highPriceThreshold;
	}
	public void setHighPriceMult(float highPriceMult) {
		this.highPriceMult = highPriceMult;
	}
	public float getLowPriceThreshold() {
		return lowPriceThreshold;
	}
	public void setLowPriceThreshold(float lowPriceThreshold) {
		this.lowPriceThreshold = lowPriceThreshold;
	}
	public void setLowPriceMult(float lowPriceMult) {
		this.lowPriceMult = lowPriceMult;
	}

	public float getUnitPrice(float stockpile) {
		// With no demand the ratio is 1, which yields the plain base price.
		float ratio = demand <= 0 ? 1f : stockpile / demand;
		// Clamped to 0..2: a stockpile of 150 against a demand of 50 gives ratio 3, which is
		// treated as 2.
		ratio = Math.max(0f, Math.min(2f, ratio));
		// Example: base 100, variability 0.5 and a stockpile of 25 against a demand of 50 give
		// ratio 0.5 and a price of 100 × 1.25 = 125.
		float price = basePrice * (1f + variability * (1f - ratio));
		// Both multipliers apply at once when the low threshold is below the high one and the
		// stockpile lies between them.
		if (highPriceThreshold >= 0 && stockpile < highPriceThreshold) price *= highPriceMult;
		if (lowPriceThreshold >= 0 && stockpile > lowPriceThreshold) price *= lowPriceMult;
		return price;
	}

	/**
	 * The price of a quantity, unit by unit, while the stockpile falls (the market sells) or rises
	 * (the market buys).
	 */
	public float getPrice(float stockpile, int quantity, boolean marketSells) {
		float total = 0f;
		for (int i = 0; i < quantity; i++) {
			// Selling 3 units from a stockpile of 25 prices them at 25, 24 and 23. A quantity of 0
			// or less returns 0, and a stockpile below 0 prices as 0 would.
			total += getUnitPrice(marketSells ? stockpile - i : stockpile + i);
		}
		return total;
	}
}
