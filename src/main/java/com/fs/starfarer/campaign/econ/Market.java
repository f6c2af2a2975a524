/*
 * Keeps one market's state and builds its per-commodity records, demand records, conditions,
 * industries and submarkets. Commodity and demand records are created lazily the first time
 * something asks for them. A price comes from the commodity record's calculator, run against the
 * current stockpile, and a player price then adds or removes the tariff. Conditions and industries
 * are plugins created from specs: the reapply methods unapply each one before applying it again,
 * and advance ticks the condition plugins and lets each commodity's trade modifiers run down by
 * elapsed days.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.MutableStat;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.MarketConditionSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.IndustrySpec;
import com.fs.starfarer.rpg.Person;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * A colony's market: its size, faction and people, its conditions and industries, the commodities
 * traded there and the submarkets that trade them. Prices come from each commodity's stockpile
 * against the demand for its class; the player pays the tariff on top when buying and loses it
 * when selling.
 */
public class Market implements MarketAPI, DoNotObfuscate {

	public static final float BASE_STABILITY = 5f;

	/**
	 * The market's demand, by demand class.
	 */
	public static class DemandData implements DoNotObfuscate {
		/**
		 * Filled on demand by getDemand, so a class has an entry only after something has asked
		 * for it.
		 */
		private Map<String, MarketDemand> demands = new HashMap<String, MarketDemand>();

		/**
		 * Never returns null: an unknown class gets a fresh MarketDemand that is stored, so later
		 * callers and modifiers share the same object.
		 */
		public MarketDemand getDemand(String demandClass) {
			MarketDemand demand = demands.get(demandClass);
			if (demand == null) {
				demand = new MarketDemand(demandClass);
				demands.put(demandClass, demand);
			}
			return demand;
		}
	}

	/**
	 * One condition on the market: the spec it comes from, the token that tells it apart from
	 * others of the same spec, and the plugin that applies its effects.
	 */
	public static class Condition implements MarketConditionAPI, DoNotObfuscate {
		private String id;
		/**
		 * Distinct for each instance on the market (see addCondition), and the id the plugin is
		 * handed in its apply and unapply calls.
		 */
		private String token;
		private com.fs.starfarer.api.campaign.econ.MarketConditionPlugin plugin;
		private boolean surveyed = false;

		/**
		 * The plugin is created from the spec and initialised before addCondition puts this
		 * condition in the market's list, so during init the market's lookups cannot find it yet.
		 */
		public Condition(String id, String token, MarketAPI market) {
			this.id = id;
			this.token = token;
			plugin = SpecStore.getSpec(MarketConditionSpec.class, id).getNewPluginInstance();
			plugin.init(market, this);
		}
		public String getId() {
			return id;
		}
		public String getIdForPluginModifications() {
			return token;
		}
		public com.fs.starfarer.api.campaign.econ.MarketConditionPlugin getPlugin() {
			return plugin;
		}
		public boolean isSurveyed() {
			return surveyed;
		}
		public void setSurveyed(boolean surveyed) {
			this.surveyed = surveyed;
		}
	}

	private String id;
	private String name;
	private int size;
	private String factionId = "neutral";
	/**
	 * Transient, so serialization leaves it out.
	 */
	private transient Economy economy;
	private SectorEntityToken primaryEntity;
	private List<SectorEntityToken> connectedEntities = new ArrayList<SectorEntityToken>();
	private Vector2f location = new Vector2f();
	private Vector2f simDisplayLocation = new Vector2f();
	private String econGroup;
	private MutableStat tariff = new MutableStat(0f);
	private MutableStat stability = new MutableStat(BASE_STABILITY);
	private float prevStability = BASE_STABILITY;
	private float populationGrowth = 0f;
	private boolean freePort = false;
	private Person admin = new Person("steady");
	private Object incoming;
	private DemandData demandData = new DemandData();
	/**
	 * Insertion-ordered, so getAllCommodities and every loop over the map see commodities in the
	 * order they were first requested.
	 */
	private LinkedHashMap<String, CommodityOnMarket> commodities = new LinkedHashMap<String, CommodityOnMarket>();
	private List<Condition> conditions = new ArrayList<Condition>();
	private List<Industry> industries = new ArrayList<Industry>();
	private List<Submarket> submarkets = new ArrayList<Submarket>();
	private List<PersonAPI> people = new ArrayList<PersonAPI>();
	private ConstructionQueue constructionQueue = new ConstructionQueue();
	/**
	 * Only ever incremented, so tokens made by addCondition are never reused on this market.
	 */
	private int conditionCounter = 0;

	public Market(String id, String name, int size, Economy economy) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.economy = economy;
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public String getEconGroup() {
		return econGroup;
	}
	public boolean isPlanetConditionMarketOnly() {
		return false;
	}

	/**
	 * The admin's faction is kept in step with the market's only when faction changes go through
	 * this setter.
	 */
	public void setFactionId(String factionId) {
		this.factionId = factionId;
		admin.setFaction(factionId);
	}
	public Faction getFaction() {
		// Looks the faction up by id on every call; the cast assumes the sector returns a Faction.
		return (Faction) Global.getSector().getFaction(factionId);
	}
	public PersonAPI getAdmin() {
		return admin;
	}
	public List<PersonAPI> getPeopleCopy() {
		return new ArrayList<PersonAPI>(people);
	}

	public SectorEntityToken getPrimaryEntity() {
		return primaryEntity;
	}
	public void setPrimaryEntity(SectorEntityToken entity) {
		this.primaryEntity = entity;
	}
	public List<SectorEntityToken> getConnectedEntities() {
		return connectedEntities;
	}
	public LocationAPI getContainingLocation() {
		return primaryEntity == null ? null : primaryEntity.getContainingLocation();
	}
	/**
	 * Where the market is in hyperspace terms: its primary entity's place there, else the place
	 * set by the loader.
	 */
	public Vector2f getLocation() {
		if (primaryEntity != null) return primaryEntity.getLocationInHyperspace();
		return location;
	}
	public Vector2f getSimDisplayLocation() {
		return simDisplayLocation;
	}

	public MutableStat getTariff() {
		return tariff;
	}
	public void setFreePort(boolean freePort) {
		this.freePort = freePort;
	}
	public MutableStat getStability() {
		return stability;
	}
	public float getStabilityValue() {
		// Clamps to 0..10: a modified value of 12 reads as 10, and -3 reads as 0.
		return Math.max(0f, Math.min(10f, stability.getModifiedValue()));
	}
	public void updatePrevStability() {
		// Stores the clamped value, not the raw stat.
		prevStability = getStabilityValue();
	}
	public float getPopulationGrowth() {
		return populationGrowth;
	}
	public void setPopulationGrowth(float populationGrowth) {
		this.populationGrowth = populationGrowth;
	}
	public void setIncoming(Object incoming) {
		this.incoming = incoming;
	}

	public DemandData getDemandData() {
		return demandData;
	}

	/**
	 * Every commodity the sector knows is traded on every market.
	 */
	public List<CommodityOnMarketAPI> getAllCommodities() {
		// Requesting each spec's id creates any missing record, so after the loop the map holds
		// every known commodity.
		for (Object o : SpecStore.getAllSpecs(CommoditySpec.class).values()) {
			getCommodityData(((CommoditySpec) o).getId());
		}
		// A new list on each call: adding to it changes nothing, but the records in it are the
		// live ones.
		return new ArrayList<CommodityOnMarketAPI>(commodities.values());
	}
	/**
	 * The first request creates the record and runs updateCalc on it, so a fresh record already
	 * has computed prices.
	 */
	public CommodityOnMarket getCommodityData(String commodityId) {
		CommodityOnMarket com = commodities.get(commodityId);
		if (com == null) {
			com = new CommodityOnMarket(this, commodityId);
			commodities.put(commodityId, com);
			com.updateCalc();
		}
		return com;
	}
	/**
	 * Goes through getAllCommodities, so it also creates any missing records; a null class throws
	 * NullPointerException at equals.
	 */
	public List<CommodityOnMarket> getCommoditiesWithClass(String demandClass) {
		List<CommodityOnMarket> result = new ArrayList<CommodityOnMarket>();
		for (CommodityOnMarketAPI com : getAllCommodities()) {
			if (demandClass.equals(((CommodityOnMarket) com).getDemandClass())) result.add((CommodityOnMarket) com);
		}
		return result;
	}

	/**
	 * What the market pays for quantity units the player sells it; less the tariff for the player.
	 */
	public float getDemandPrice(String commodityId, int quantity, boolean isPlayerPrice) {
		CommodityOnMarket com = getCommodityData(commodityId);
		// false means the market is buying, so each further unit is priced at a stockpile one
		// higher and prices fall as it fills.
		float price = com.getDemandPrice().getPrice(com.getStockpile(), quantity, false);
		if (isPlayerPrice) {
			// The tariff is taken off as a fraction: with a tariff of 0.3, a price of 1000 after
			// the player price modifier becomes 700.
			price = com.getPlayerPriceMod().computeEffective(price) * (1f - getTariff().getModifiedValue());
		}
		// A tariff above 1 would make the price negative, so the result is floored at 0.
		return Math.max(0f, price);
	}

	/**
	 * What the player pays for quantity units from the market; plus the tariff for the player.
	 */
	public float getSupplyPrice(String commodityId, int quantity, boolean isPlayerPrice) {
		CommodityOnMarket com = getCommodityData(commodityId);
		// true means the market is selling, so each further unit is priced at a stockpile one
		// lower and costs more.
		float price = com.getSupplyPrice().getPrice(com.getStockpile(), quantity, true);
		if (isPlayerPrice) {
			// With a tariff of 0.3, a price of 1000 becomes 1300.
			price = com.getPlayerPriceMod().computeEffective(price) * (1f + getTariff().getModifiedValue());
		}
		return Math.max(0f, price);
	}

	public void updatePrices() {
		for (CommodityOnMarketAPI com : getAllCommodities()) {
			((CommodityOnMarket) com).updateCalc();
		}
	}

	/**
	 * The commodity is illegal under the market's faction, unless this is a free port.
	 */
	public boolean isIllegal(String commodityId) {
		// A free port makes everything legal without consulting the faction.
		if (freePort) return false;
		return getFaction().isIllegalAssumePrimary(commodityId);
	}

	/**
	 * Adds a condition and returns the token naming this instance of it.
	 */
	public String addCondition(String conditionId) {
		// The counter runs across all conditions of the market, so if the same id is the first two
		// conditions added, the two instances get the suffixes _0 and _1.
		String token = conditionId + "_" + (conditionCounter++);
		conditions.add(new Condition(conditionId, token, this));
		return token;
	}
	/**
	 * Exact token match; returns null when no condition carries it.
	 */
	public Condition getSpecificCondition(String token) {
		for (Condition c : conditions) {
			if (c.getIdForPluginModifications().equals(token)) return c;
		}
		return null;
	}
	/**
	 * Returns the live list, so changes made through it affect the market.
	 */
	public List<Condition> getConditionsList() {
		return conditions;
	}
	/**
	 * Returns the first match in insertion order when several instances share the id, and null
	 * when there is none.
	 */
	public Condition getCondition(String conditionId) {
		for (Condition c : conditions) {
			if (c.getId().equals(conditionId)) return c;
		}
		return null;
	}
	public List<MarketConditionAPI> getConditions() {
		return new ArrayList<MarketConditionAPI>(conditions);
	}
	public void reapplyConditions() {
		for (Condition c : conditions) {
			// Unapply comes first and uses the same token, so a plugin can take back what it
			// applied before applying again.
			c.getPlugin().unapply(c.getIdForPluginModifications());
			c.getPlugin().apply(c.getIdForPluginModifications());
		}
	}

	public Industry instantiateIndustry(String industryId) {
		return SpecStore.getSpec(IndustrySpec.class, industryId).getNewPluginInstance(this);
	}
	public void addIndustry(String industryId) {
		addIndustry(industryId, null);
	}
	public void addIndustry(String industryId, List<String> tags) {
		Industry industry = instantiateIndustry(industryId);
		industries.add(industry);
		// The new industry is applied as soon as it joins the list; the other industries are not
		// reapplied.
		industry.apply();
	}
	public boolean hasIndustry(String industryId) {
		for (Industry ind : industries) {
			if (ind.getId().equals(industryId)) return true;
		}
		return false;
	}
	public List<Industry> getIndustries() {
		return industries;
	}
	public void reapplyIndustries() {
		for (Industry ind : industries) {
			ind.unapply();
			ind.apply();
		}
		// Runs only after every industry has reapplied, and only over records already in the map;
		// missing commodities are not created here.
		for (CommodityOnMarket com : commodities.values()) com.updateMaxSupplyAndDemand();
	}
	public ConstructionQueue getConstructionQueue() {
		return constructionQueue;
	}

	/**
	 * Allows at most one submarket per spec id, so a second add of the same spec is ignored.
	 */
	public void addSubmarket(String specId) {
		for (Submarket s : submarkets) {
			if (s.getSpecId().equals(specId)) return;
		}
		submarkets.add(new Submarket(this, specId));
	}
	public List<Submarket> getSubmarkets() {
		return submarkets;
	}

	/**
	 * Runs the conditions and industries, and lets the trade modifiers wear off.
	 */
	public void advance(float amount) {
		// Iterates over a copy, so a plugin may add conditions during its advance without a
		// ConcurrentModificationException; new conditions first advance on the next call.
		for (Condition c : new ArrayList<Condition>(conditions)) {
			c.getPlugin().advance(amount);
		}
		// amount is converted with the sector clock so the trade modifiers run down in days; only
		// commodities already in the map are advanced.
		float days = Global.getSector().getClock().convertToDays(amount);
		for (CommodityOnMarket com : commodities.values()) {
			com.getAvailableStat().advance(days);
			com.getTradeMod().advance(days);
			com.getTradeModPlus().advance(days);
			com.getTradeModMinus().advance(days);
		}
	}
}
