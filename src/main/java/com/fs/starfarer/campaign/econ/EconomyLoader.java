/*
 * Builds a ReachEconomy from JSON, where a top file names a map of star-system coordinates and a
 * list of star-system files, and each system file lists markets with their size, faction,
 * entities, conditions, industries, submarkets and tariff. buildEconomy goes through the systems
 * and then their markets, creating each Market, optionally binding it to existing campaign
 * entities, placing it from the map and adding it to the economy. It then forces sim mode, runs
 * warm-up steps while reporting progress, and restores the previous sim mode. loadEconomy is the
 * entry point that reads a file, and getCommodity and getCommodities read commodity specs from
 * SpecStore.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketConditionAPI;
import com.fs.starfarer.api.impl.campaign.econ.FreeMarket;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.BaseCampaignEntity;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.reach.MainWorkTask;
import com.fs.starfarer.campaign.econ.reach.ReachEconomy;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class EconomyLoader {
	private static Logger log = Logger.getLogger(EconomyLoader.class);
	
	/**
	 * Called once per extra simulation step after the three warm-up steps, with the loop index as
	 * count and the configured initialStepsToRun as total.
	 */
	public static interface ProgressListener {
		void onProgress(int count, int total);
	}
	
	public static final String FOOD_ID = "food";
	
	// fall back to the default resource folder when no resource paths are set
	static {
		if (ResourceLoader.getInstance().getPaths().isEmpty()) {
			ResourceLoader.getInstance().clear();
			ResourceLoader.getInstance().addPath("../starfarer.res/res");
			ResourceLoader.getInstance().load();
		}
	}
	
	/**
	 * Fails loudly with a RuntimeException for an unknown id instead of returning null, so callers
	 * never have to null-check.
	 */
	public static CommoditySpec getCommodity(String commodityId) {
		CommoditySpec spec = (CommoditySpec) SpecStore.getSpec(CommoditySpec.class, commodityId);
		if (spec == null) {
			throw new RuntimeException("Commodity with id " + commodityId + " not found");
		}
		return spec;
	}

	public static final String DEFAULT_TARIFF_KEY = "default_tariff";
	
	public static Map<String, Object> getCommodities() {
		return SpecStore.getAllSpecs(CommoditySpec.class);
	}

	/**
	 * Reads and merges the JSON at path; the same path is passed on so that map and system files
	 * are resolved from its directory.
	 */
	public static ReachEconomy loadEconomy(String path, boolean replaceCurrentEconomy, boolean runInitialSteps,
			EconomyLoader.ProgressListener listener) throws IOException, JSONException {
		JSONObject json = LoadingUtils.loadMergedJson(path);
		return buildEconomy(json, path, replaceCurrentEconomy, runInitialSteps, listener);
	}
	
	public static ReachEconomy buildEconomy(JSONObject json, String path,
							boolean replaceCurrentEconomy, boolean runInitialSteps,
							EconomyLoader.ProgressListener listener) throws IOException, JSONException {
		// When replacing, this fresh Economy is discarded and the engine's own economy is filled
		// instead; otherwise the engine's economy is handed this new one's inner economy through
		// setEcon.
		Economy econ = new Economy(!replaceCurrentEconomy);
		CampaignEngine engine = CampaignEngine.getInstance();
		if (replaceCurrentEconomy) {
			econ = engine.getEconomy();
		} else {
			CampaignEngine.getInstance().getEconomy().setEcon(econ.getEconomy());
		}
		float defaultTariff = (float) json.optDouble("defaultTariff", 0.0);
		
		// getInt throws JSONException if the key is absent, even when runInitialSteps is false and
		// the value is then ignored.
		int initialSteps = json.getInt("initialStepsToRun");
		if (!runInitialSteps) initialSteps = 0;
		
		JSONArray inc = json.getJSONArray("starSystems");
		// Map and star-system file names in the JSON are relative to this directory.
		String commonPath = new File(path).getParent();
		
		log.info("Loading economy data from " + path);

		String mapFile = json.getString("map");
		JSONObject map = LoadingUtils.loadMergedJson(commonPath + "/" + mapFile).getJSONObject("starSystemLocations");
		
		for (int i = 0; i < inc.length(); i++) {
			String systemFile = inc.getString(i);
			log.info(String.format("Loading star system: " + systemFile));
			JSONObject systemJson = LoadingUtils.loadMergedJson(commonPath + "/" + systemFile);
			String systemName = systemJson.getString("starSystem");
			
			JSONArray markets = systemJson.getJSONArray("markets");
			for (int j = 0; j < markets.length(); j++) {
				JSONObject marketJson = markets.getJSONObject(j);
				
				JSONArray entities = marketJson.getJSONArray("entities");
				// Placeholder market named after the first entity id; in replace mode it is
				// rebuilt below around the real entity, while in the other mode it keeps no
				// primary entity.
				Market market = new Market(entities.getString(0), Misc.ucFirst(entities.getString(0)),
									marketJson.getInt("size"), null);
				market.setFactionId(marketJson.getString("faction"));
				boolean skipped = false;
				// Every listed entity must exist; depending on the setting, a missing one either
				// aborts loading or drops this market, which is then never added to the economy.
				if (replaceCurrentEconomy) {
					for (int k = 0; k < entities.length(); k++) {
						String entityId = entities.getString(k);
						BaseCampaignEntity entity = engine.getEntityById(entityId);
						if (entity == null) {
							if (StarfarerSettings.getBoolean("economyExceptionOnMissingMarketEntity")) {
								throw new RuntimeException("Market in " + systemName + 
										" system refers to invalid entity " + entityId);
							} else {
								skipped = true;
								break;
							}
						}
						
						// The first entity in the list becomes the market's primary entity and
						// gets the admin; every later entity is only linked to the market.
						if (k == 0) {
							market = new Market(entityId, entity.getName(),
													marketJson.getInt("size"), null);
							market.setPrimaryEntity(entity);
							market.setFactionId(marketJson.getString("faction"));
							// The market's people are reached through its primary entity's comm directory.
							entity.initCommDirectory();
							entity.addPerson(market.getAdmin());
						}
						entity.setMarket(market);
						entity.setFaction(market.getFaction());
						market.getConnectedEntities().add(entity);
					}
					if (skipped) continue;
					
					FactionAPI fac = market.getFaction();
					// Bound markets take their tariff from the owning faction; unbound markets use
					// the JSON "tariff", then the file's "defaultTariff", then 0.
					market.getTariff().modifyFlat(DEFAULT_TARIFF_KEY, fac.getTariffFraction());
				} else {
					market.getTariff().modifyFlat(DEFAULT_TARIFF_KEY,
							(float) marketJson.optDouble("tariff", defaultTariff));
				}
				
				econ.addMarket(market, false);
				
				// The system must have coordinates in the map file; this check runs after the
				// market has already been added to the economy.
				if (!map.has(systemName)) {
					throw new RuntimeException("Star system id [" + systemName + "] not found in " + mapFile);
				}
				JSONArray array = map.getJSONArray(systemName);
				Vector2f loc = new Vector2f((float) array.getDouble(0), (float) array.getDouble(1));
				float as = 0;
				if (systemName.equals("corvus")) as = 50;
				// For example, a system at (-14000, -10000) maps to display point (0, 800) for its
				// first market and (0, 850) for its second; the corvus system is shifted 50 to the
				// right.
				market.getLocation().set(loc.x, loc.y);
				// scaled position on the simulation display, markets of one system stacked vertically
				market.getSimDisplayLocation().set(as + (loc.x + 14000f)/30, 800 - (loc.y + 10000f)/30 + j * 50);
				
				JSONArray startingConditions = marketJson.getJSONArray("startingConditions");
				for (int k = 0; k < startingConditions.length(); k++) {
					String conditionId = startingConditions.getString(k);
					// addCondition returns a token that identifies this condition instance, and
					// the token is used to fetch it so it can be marked surveyed.
					String token = market.addCondition(conditionId);
					MarketConditionAPI condition = market.getSpecificCondition(token);
					if (condition != null) {
						condition.setSurveyed(true);
					}
				}
				
				if (marketJson.has("industries")) {
					JSONArray industries = marketJson.getJSONArray("industries");
					for (int k = 0; k < industries.length(); k++) {
						// An entry is either a plain industry id string, for which optJSONArray
						// gives null, or an array whose first element is the id and whose
						// remaining elements are tags.
						JSONArray entry = industries.optJSONArray(k);
						if (entry != null) {
							String id = entry.getString(0);
							List<String> tags = new ArrayList<String>();
							for (int t = 1; t < entry.length(); t++) {
								tags.add(entry.getString(t));
							}
							market.addIndustry(id, tags);
						} else {
							String industryId = industries.getString(k);
							market.addIndustry(industryId);
						}
					}
				}
				
				if (marketJson.optBoolean("freePort", false)) {
					market.setFreePort(true);
					MarketConditionAPI free = market.getCondition("free_market");
					// Only a free_market condition backed by a FreeMarket plugin has its active
					// days set; free ports without that condition just get the flag.
					if (free != null && free.getPlugin() instanceof FreeMarket) {
						FreeMarket fm = (FreeMarket) free.getPlugin();
						fm.setDaysActive(100000f);
					}
				}

				if (marketJson.has("submarkets")) {
					JSONArray submarkets = marketJson.getJSONArray("submarkets");
					for (int k = 0; k < submarkets.length(); k++) {
						String submarketId = submarkets.getString(k);
						market.addSubmarket(submarketId);
					}
				} else {
					// The military submarket depends on industries, so it relies on industries
					// having been added above.
					market.addSubmarket("open_market");
					market.addSubmarket("black_market");
					market.addSubmarket("storage");
					
					if (market.hasIndustry("militarybase") || 
							market.hasIndustry("highcommand")) {
						market.addSubmarket("generic_military");						
					}
				}
			}
		}
		
		// Sim mode is forced on during the warm-up stepping and restored afterwards; if it was
		// already on, the campaign economy is also put in sim mode.
		boolean simMode = econ.isSimMode();
		econ.setSimMode(true);
		
		MainWorkTask.EconWorkParams params = new MainWorkTask.EconWorkParams();
		params.withIncomeAndUpkeep = true;
		params.withStockpileUpdate = true;
		params.forceNonUIStep = true;
		
		// These three steps always run, even when runInitialSteps is false.
		econ.getEconomy().nextStep(params);
		econ.getEconomy().nextStep(params);
		econ.getEconomy().nextStep(params);
		
		// Clears whatever the warm-up steps left as incoming for each market.
		for (MarketAPI m : econ.getMarkets()) {
			m.setIncoming(null);
		}
		
		// Runs the remaining configured steps; for example, initialStepsToRun 10 gives 7 more
		// steps, and any value of 3 or less gives none.
		for (int i = 0; i < initialSteps - 3; i++) {
				for (MarketAPI marketAPI : econ.getMarkets()) {
					Market market = (Market) marketAPI;
					// Each market records its stability before every step.
					market.updatePrevStability();
				}
			
			econ.getEconomy().nextStep(params);
			
			if (listener != null) {
				listener.onProgress(i, initialSteps);
			}
		}
		
		econ.setSimMode(simMode);
		if (simMode) {
			Economy campaignEcon = (Economy) Global.getSector().getEconomy();
			campaignEcon.setSimMode(true);
		}
		return econ.getEconomy();
	}
	
	

	public static void main(String[] args) throws IOException, JSONException {
	}

}
