/*
 * Tracks one commodity on one market: its stockpile, its two price calculators, its availability
 * level and the temporary trade modifiers that shift that level. updateCalc feeds the demand
 * entry's base spec price and demand value into both PriceCalculators, and the supply side also
 * adds greed. Availability is a stat with two flat mods. The "supply" mod is set by
 * updateMaxSupplyAndDemand from the market's industries. The "eMod" mod is rebuilt by
 * reapplyEventMod, which turns the three trade-mod stats into whole levels through
 * getModValueForQuantity. The spec and the calculators are transient, so readResolve rebuilds them
 * from the serialized id and demand entry.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.combat.MutableStatWithTempMods;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.impl.campaign.econ.impl.BaseIndustry;
import com.fs.starfarer.campaign.econ.reach.CommodityMarketData;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

public class CommodityOnMarket implements DoNotObfuscate, CommodityOnMarketAPI {

	private Market market;
	private String commodityId;
	private float stockpile = 0;
	/**
	 * Looked up from commodityId; since it is transient, readResolve fetches it again after
	 * loading.
	 */
	private transient CommoditySpec commodity;
	/**
	 * Both calculators are transient: readResolve recreates them and updateCalc refills them.
	 */
	private transient PriceCalculator supplyPrice = new PriceCalculator();
	private transient PriceCalculator demandPrice = new PriceCalculator();
	/**
	 * Added to the demand value only on the supply-price side, so a positive greed gives that
	 * calculator a higher demand input than the demand-price side.
	 */
	private MutableStat greed = new MutableStat(0);
	private MarketDemand demand;
	private StatBonus playerMod = new StatBonus();
	
	/**
	 * Availability level. Its flat mod "supply" comes from updateMaxSupplyAndDemand and its flat
	 * mod "eMod" from reapplyEventMod.
	 */
	private MutableStatWithTempMods available = new MutableStatWithTempMods(0f);
	/**
	 * Feeds getCombinedTradeModQuantity: tradeMod counts in full, tradeModPlus only when positive
	 * and tradeModMinus only when negative.
	 */
	private MutableStatWithTempMods tradeMod = new MutableStatWithTempMods(0f);
	private MutableStatWithTempMods tradeModPlus = new MutableStatWithTempMods(0f);
	private MutableStatWithTempMods tradeModMinus = new MutableStatWithTempMods(0f);
	
	/**
	 * Largest supply and demand among the market's industries; the legality flags come from the
	 * industry that holds that largest value.
	 */
	private int maxSupply = 0;
	private boolean isSupplyLegal = true;
	private int maxDemand = 0;
	private boolean isDemandLegal = true;
	
	private transient CommodityMarketData commodityMarketData = null; // for exports, demand
	
	/**
	 * Holds the last exotic utility computed by getUtilityOnMarket.
	 */
	private float exoticUtility;
	
	
	/**
	 * After deserialization, recreates any stats absent from the saved data, plus the transient
	 * spec and calculators, then fills the calculators through updateCalc. commodityMarketData
	 * stays null until it is set again.
	 */
	Object readResolve() {
		if (available == null) available = new MutableStatWithTempMods(0f);
		if (tradeMod == null) tradeMod = new MutableStatWithTempMods(0f);
		if (tradeModPlus == null) tradeModPlus = new MutableStatWithTempMods(0f);
		if (tradeModMinus == null) tradeModMinus = new MutableStatWithTempMods(0f);
		
		commodity = EconomyLoader.getCommodity(commodityId);
		if (playerMod == null) playerMod = new StatBonus();
		
		supplyPrice = new PriceCalculator();
		demandPrice = new PriceCalculator();
		
		updateCalc();
		return this;
	}

	/**
	 * Without stored data, each call builds and returns a fresh object from the commodity id and
	 * the market's econ group without keeping it. getExportIncome and getDemandValue return 0 in
	 * that same case.
	 */
	public CommodityMarketData getCommodityMarketData() {
		if (commodityMarketData == null) {
			return new CommodityMarketData(getId(), market.getEconGroup());
		}
		return commodityMarketData;
	}

	public void setCommodityMarketData(CommodityMarketData commodityMarketData) {
		this.commodityMarketData = commodityMarketData;
	}

	public boolean isSupplyLegal() {
		return isSupplyLegal;
	}

	public void setSupplyLegal(boolean isSupplyLegal) {
		this.isSupplyLegal = isSupplyLegal;
	}

	public boolean isDemandLegal() {
		return isDemandLegal;
	}

	public void setDemandLegal(boolean isDemandLegal) {
		this.isDemandLegal = isDemandLegal;
	}

	public int getExportIncome() {
		if (commodityMarketData != null) {
			return commodityMarketData.getExportIncome(this);
		}
		return 0;
	}

	public int getDemandValue() {
		if (commodityMarketData != null) {
			return commodityMarketData.getDemandValue(this);
		}
		return 0;
	}

	public boolean isNonEcon() {
		return getCommodity().hasTag("nonecon");
	}

	public StatBonus getPlayerPriceMod() {
		return playerMod;
	}

	public String getId() {
		return commodityId;
	}

	/**
	 * The prices shown are the market's per-unit prices for a quantity of 1, truncated to int.
	 */
	@Override
	public String toString() {
		String result = "";
		result += commodity.getName() + "\n";
		result += "\tStockpile: " + (int) stockpile + "\n";
		result += "\tBuying at: " + (int) market.getDemandPrice(commodity.getId(), 1, false) + " credits per unit" + "\n";
		result += "\tSelling for: " + (int) market.getSupplyPrice(commodity.getId(), 1, false) + " credits per unit" + "\n";
		return result;
	}

	/**
	 * The demand entry is looked up in the market's demand data by this commodity's demand class.
	 * updateCalc dereferences it, so the lookup must yield an entry.
	 */
	public CommodityOnMarket(Market market, String id) {
		commodity = EconomyLoader.getCommodity(id);
		commodityId = id;
		this.market = market;
		
		demand = market.getDemandData().getDemand(commodity.getDemandClass());
	}
	
	/**
	 * Base price is the demand entry's base spec price divided by its utility, so price 100 with
	 * utility 2 gives 50. The supply calculator gets the same base and variability, but its demand
	 * input includes greed.
	 */
	public void updateCalc() {
		CommoditySpec spec = demand.getBaseCommodity();
		demandPrice.setBasePrice(spec.getBasePrice()/spec.getUtility());
		demandPrice.setVariability(spec.getPriceVariability());
		demandPrice.setDemand(demand.getDemandValue());
		
		supplyPrice.setBasePrice(spec.getBasePrice()/spec.getUtility());
		supplyPrice.setVariability(spec.getPriceVariability());
		supplyPrice.setDemand(demand.getDemandValue() + greed.getModifiedValue());
	}

	public PriceCalculator getDemandPrice() {
		return demandPrice;
	}

	public PriceCalculator getSupplyPrice() {
		return supplyPrice;
	}

	public CommoditySpec getCommodity() {
		return commodity;
	}

	public void setCommodity(CommoditySpec commodity) {
		this.commodity = commodity;
	}

	public MutableStat getGreed() {
		return greed;
	}
	
	public float getGreedValue() {
		return greed.getModifiedValue();
	}

	public MarketDemand getDemand() {
		return demand;
	}

	public String getDemandClass() {
		return demand.getDemandClass();
	}

	public float getStockpile() {
		// x*0 differs from itself only when x is NaN or infinite, so a non-finite stockpile is
		// reset to 0 before it is returned.
		if (stockpile*0 != stockpile*0) {
			stockpile = 0;
		}
		return stockpile;
	}

	public void setStockpile(float stockpile) {
		// Non-finite values are ignored and leave the stockpile unchanged; the add and remove
		// methods below apply the same check.
		if (stockpile*0 != stockpile*0) return;
		
		this.stockpile = stockpile;
	}
	public void addToStockpile(float amount) {
		if (amount*0 != amount*0) return;
		
		this.stockpile += amount;
	}
	public void removeFromStockpile(float amount) {
		if (amount*0 != amount*0) return;

		this.stockpile -= amount;
		// Removal clamps the stockpile at 0, while additions have no upper bound.
		if (stockpile < 0) stockpile = 0;
	}

	public Market getMarket() {
		return market;
	}
	
	/**
	 * Non-exotic commodities use the spec utility as is. Exotic ones multiply it by 1 plus the
	 * distance from the origin market divided by the max range (capped at 1) times the exotic
	 * multiplier. With a multiplier of 2, a market at half the range gets 1 + 0.5*2 = 2 times the
	 * utility. An unknown origin market gets the multiplier alone.
	 */
	public float getUtilityOnMarket() {
		if (!commodity.isExotic()) {
			return commodity.getUtility();
		}
		
		float extraUtilMult = Economy.EXOTIC_UTILITY_MULT;
		float rangeForMax = Economy.RANGE_FOR_MAX_EXOTIC_DEMAND;
		
		MarketAPI originMarket = Global.getSector().getEconomy().getMarket(commodity.getOrigin());
		if (originMarket == null) {
			exoticUtility = commodity.getUtility() * extraUtilMult;
			return exoticUtility;
		}
		
		float distFracAdd = Utils.getDistance(originMarket.getLocation(), market.getLocation()) / rangeForMax;
		distFracAdd = Math.min(distFracAdd, 1);
		float extraUtilityMult = 1 + distFracAdd * extraUtilMult;
		
		exoticUtility = commodity.getUtility() * extraUtilityMult;
		return exoticUtility;
	}

	public boolean isPersonnel() {
		return commodity.isPersonnel();
	}
	public boolean isFuel() {
		return getDemandClass().equals("fuel");
	}
	
	/**
	 * Rounds the stat to the nearest integer and never returns less than 0.
	 */
	public int getAvailable() {
		return Math.max(0, Math.round(available.getModifiedValue()));
	}

	public MutableStatWithTempMods getAvailableStat() {
		return available;
	}

	public MutableStatWithTempMods getTradeMod() {
		return tradeMod;
	}
	public MutableStatWithTempMods getTradeModPlus() {
		return tradeModPlus;
	}
	public MutableStatWithTempMods getTradeModMinus() {
		return tradeModMinus;
	}
	
	/**
	 * A zero quantity is dropped. Otherwise the temporary flat mod is stored under the id for the
	 * given days, and the availability eMod is recomputed at once; the Plus and Minus variants
	 * below work the same way.
	 */
	public void addTradeMod(String id, float quantity, float days) {
		if (quantity == 0) return;
		tradeMod.addTemporaryModFlat(days, id, null, quantity);
		reapplyEventMod();
	}
	public void addTradeModPlus(String id, float quantity, float days) {
		if (quantity == 0) return;
		tradeModPlus.addTemporaryModFlat(days, id, null, quantity);
		reapplyEventMod();
	}
	public void addTradeModMinus(String id, float quantity, float days) {
		if (quantity == 0) return;
		tradeModMinus.addTemporaryModFlat(days, id, null, quantity);
		reapplyEventMod();
	}
	
	/**
	 * Example: tradeMod 10, plus 4 and minus -6 give 8. A plus stat of -5 or a minus stat of 3 is
	 * clamped to 0 and adds nothing.
	 */
	public float getCombinedTradeModQuantity() {
		float modPlus = tradeModPlus.getModifiedValue();
		if (modPlus < 0) modPlus = 0;
		
		float modMinus = tradeModMinus.getModifiedValue();
		if (modMinus > 0) modMinus = 0;
		
		return tradeMod.getModifiedValue() + Math.max(modPlus, 0) + Math.min(modMinus, 0);
	}
	
	/**
	 * eMod is removed before getModValueForQuantity runs, so the level it starts from excludes the
	 * previous event effect. A combined quantity too small for a whole level leaves no eMod at
	 * all.
	 */
	public void reapplyEventMod() {
		float combinedTradeQuantity = getCombinedTradeModQuantity();
		if (combinedTradeQuantity != 0) {
			available.unmodifyFlat("eMod");
			float mod = getModValueForQuantity(combinedTradeQuantity);
			if (mod != 0) {
				available.modifyFlat("eMod", mod, "Recent trade/events");
			}
		} else {
			available.unmodifyFlat("eMod");
		}
	}
	
	/**
	 * Converts a raw quantity into whole availability levels, starting from the current level
	 * minus any eMod. Stepping up to level n costs getCommodityEconUnitMult(n) times the econ
	 * unit, and stepping down from level n costs the same. Any leftover below one step is dropped.
	 * If the multiplier were 1, an econ unit of 500 and a quantity of 1200 would give 2 levels.
	 * Steps down stop at level 0, and steps up never start from a base of -1 or lower.
	 */
	public float getModValueForQuantity(float quantity) {
		float mod = available.getModifiedValue();
		float eMod = 0;
		if (available.getFlatMods().get("eMod") != null) {
			eMod = available.getFlatMods().get("eMod").value;
			mod -= eMod;
		}
		float econUnit = getCommodity().getEconUnit();
		
		float result = 0;
		
		if (quantity > 0) {
			float start = mod + 1;
			float units = BaseIndustry.getCommodityEconUnitMult(start) * econUnit;
			
			while (quantity >= units && start + result > 0) {
				result += 1;
				quantity -= units;
				units = BaseIndustry.getCommodityEconUnitMult(start + result) * econUnit;
			}
		} else if (quantity < 0) {
			float remaining = -quantity;
			float units = BaseIndustry.getCommodityEconUnitMult(mod) * econUnit;
			
			while (remaining >= units && mod + result > 0) {
				result -= 1;
				remaining -= units;
				units = BaseIndustry.getCommodityEconUnitMult(mod + result) * econUnit;
			}
		}
		
		return result;
	}
	
	/**
	 * Inverse of getModValueForQuantity: it sums the cost of each level crossed, starting from the
	 * base level without eMod. The loop runs while value is above 0, so a value of 1.5 costs two
	 * levels. A value of 0 returns 0, and negative values stop at level 0 and return a negative
	 * quantity.
	 */
	public float getQuantityForModValue(float value) {
		float mod = available.getModifiedValue();
		float eMod = 0;
		if (available.getFlatMods().get("eMod") != null) {
			eMod = available.getFlatMods().get("eMod").value;
			mod -= eMod;
		}
		float econUnit = getCommodity().getEconUnit();
		
		float result = 0;
		
		if (value > 0) {
			while (value > 0) {
				float units = BaseIndustry.getCommodityEconUnitMult(mod + 1) * econUnit;
				result += units;
				value -= 1;
				mod += 1;
			}
		} else {
			value *= -1f;
			while (value > 0 && mod > 0) {
				float units = BaseIndustry.getCommodityEconUnitMult(mod) * econUnit;
				result -= units;
				value -= 1;
				mod -= 1;
			}
		}
		
		return result;
	}


	public int getMaxSupply() {
		return maxSupply;
	}

	public void setMaxSupply(int maxSupply) {
		this.maxSupply = maxSupply;
	}

	public int getMaxDemand() {
		return maxDemand;
	}

	public void setMaxDemand(int maxDemand) {
		this.maxDemand = maxDemand;
	}

	public boolean isMeta() {
		return getCommodity().hasTag("meta");
	}

	/**
	 * Strict comparisons mean a tie keeps the legality of the first industry that reached the
	 * maximum. With no industries, or all at 0, both legality flags keep their previous values.
	 * Demand is counted only for primary commodities, so maxDemand stays 0 for the rest.
	 */
	public void updateMaxSupplyAndDemand() {
		maxSupply = 0;
		maxDemand = 0;
		for (Industry ind : market.getIndustries()) {
			int supply = ind.getSupply(getId()).getQuantity().getModifiedInt();
			if (supply > maxSupply) {
				maxSupply = supply;
				isSupplyLegal = ind.isSupplyLegal(this);
			}
			if (getCommodity().isPrimary()) {
				int demand = ind.getDemand(getId()).getQuantity().getModifiedInt();
				if (demand > maxDemand) {
					maxDemand = demand;
					isDemandLegal = ind.isDemandLegal(this);
				}
			}
		}
		// What the market's own industries supply is what it has available.
		available.modifyFlat("supply", maxSupply);
	}

	public boolean isIllegal() {
		return getMarket().isIllegal(getId());
	}

	public boolean isIllegalAssumePrimary() {
		return getMarket().getFaction().isIllegalAssumePrimary(getId());
	}
	
	/**
	 * Static form of getModValueForQuantity that takes the base level and econ unit directly
	 * instead of reading them from this market's stats.
	 */
	public static float getTestModValue(float mod, float econUnit, float targetQuantity) {
		float result = 0;
		
		if (targetQuantity > 0) {
			float start = mod + 1;
			float units = BaseIndustry.getCommodityEconUnitMult(start) * econUnit;
			
			while (targetQuantity >= units && start + result > 0) {
				result += 1;
				targetQuantity -= units;
				units = BaseIndustry.getCommodityEconUnitMult(start + result) * econUnit;
			}
		} else if (targetQuantity < 0) {
			float remaining = -targetQuantity;
			float units = BaseIndustry.getCommodityEconUnitMult(mod) * econUnit;
			
			while (remaining >= units && mod + result > 0) {
				result -= 1;
				remaining -= units;
				units = BaseIndustry.getCommodityEconUnitMult(mod + result) * econUnit;
			}
		}
		
		return result;
	}
	
	/**
	 * Static form of getQuantityForModValue, taking the same inputs as getTestModValue.
	 */
	public static float getTestQuantity(float mod, float econUnit, float targetMod) {
		float result = 0;
		
		if (targetMod > 0) {
			while (targetMod > 0) {
				float units = BaseIndustry.getCommodityEconUnitMult(mod + 1) * econUnit;
				result += units;
				targetMod -= 1;
				mod += 1;
			}
		} else {
			targetMod *= -1f;
			while (targetMod > 0 && mod > 0) {
				float units = BaseIndustry.getCommodityEconUnitMult(mod) * econUnit;
				result -= units;
				targetMod -= 1;
				mod -= 1;
			}
		}
		
		return result;
	}


	/**
	 * Delegates to the demand entry's eMod extra for this commodity, the same value that shifts
	 * the deficit and excess counts below.
	 */
	public int getPlayerTradeNetQuantity() {
		return getDemand().getEModExtra(this);
	}
	
	/**
	 * Units short of the high price threshold, adjusted by the player's net trade.
	 */
	public int getDeficitQuantity() {
		// A negative threshold yields 0. Example: threshold 100, stockpile 60 and eMod extra 10
		// give round(40) - 10 = 30 units; results below 0 become 0.
		if (getDemandPrice().getHighPriceThreshold() < 0) return 0;
		
		int eModExtra = getDemand().getEModExtra(this);
		int deficit = Math.round(getDemandPrice().getHighPriceThreshold() - getStockpile()) - eModExtra;
		if (deficit < 0) deficit = 0;
		return deficit;
	}

	/**
	 * Units over the low price threshold, adjusted by the player's net trade.
	 */
	public int getExcessQuantity() {
		// Example: stockpile 150, low threshold 100 and eMod extra -20 give 50 - 20 = 30. The
		// extra is added here but subtracted in getDeficitQuantity.
		if (getDemandPrice().getLowPriceThreshold() < 0) return 0;
		
		int eModExtra = getDemand().getEModExtra(this);
		int excess = Math.round(getStockpile() - getDemandPrice().getLowPriceThreshold()) + eModExtra;
		if (excess < 0) excess = 0;
		return excess;
	}
	
	/**
	 * Prints sample outputs of the two static helpers for level 0 and an econ unit of 500.
	 */
	public static void main(String [] args) {
		System.out.println(getTestQuantity(0f, 500f, 3));
		System.out.println(getTestModValue(0f, 500f, 875f));
	}

}
