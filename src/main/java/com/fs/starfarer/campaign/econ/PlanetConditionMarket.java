/*
 * Marks a market that only holds conditions and turns it into a plain Market. It copies id, name,
 * size, faction, primary entity and conditions into a new object and repoints the connected
 * entities to it.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.util.DoNotObfuscate;

/**
 * The market of an uncolonised planet: it only carries the planet's conditions, for surveys,
 * until someone settles there and it becomes a regular market.
 */
public class PlanetConditionMarket extends Market implements DoNotObfuscate {

	/**
	 * Kept here because Market's own field is private, and convertToRegular needs the economy to
	 * build the new market.
	 */
	private transient Economy economy;

	public PlanetConditionMarket(String id, String name, int size, Economy economy) {
		super(id, name, size, economy);
		this.economy = economy;
	}

	@Override
	public boolean isPlanetConditionMarketOnly() {
		return true;
	}

	/**
	 * A regular market with the same id, name, size, faction, planet and conditions; the planet's
	 * entities now point to it.
	 */
	public MarketAPI convertToRegular() {
		Market market = new Market(getId(), getName(), getSize(), economy);
		// A missing faction falls back to "neutral".
		market.setFactionId(getFaction() == null ? "neutral" : getFaction().getId());
		market.setPrimaryEntity(getPrimaryEntity());
		for (Condition c : getConditionsList()) {
			// Each condition is added anew, so it gets a fresh plugin initialised against the new
			// market and a token from the new market's counter. Only the surveyed flag is carried
			// over, and it is set on the condition looked up through that new token.
			market.getSpecificCondition(market.addCondition(c.getId())).setSurveyed(c.isSurveyed());
		}
		for (com.fs.starfarer.api.campaign.SectorEntityToken entity : getConnectedEntities()) {
			// The contains check keeps the list free of duplicates, while every entity, listed
			// before or not, is repointed to the new market.
			if (!market.getConnectedEntities().contains(entity)) market.getConnectedEntities().add(entity);
			entity.setMarket(market);
		}
		return market;
	}
}
