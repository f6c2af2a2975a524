/*
 * Ties a market to one submarket type: the spec is looked up by specId, the faction is chosen from
 * the spec or the market, and a plugin created from the spec handles names, cargo, legality and
 * tariff. The constructor reuses readResolve, Java's deserialization hook, so that the transient
 * spec and the faction are set the same way whether the object is new or restored.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.SubmarketAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.Faction;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.SubmarketSpec;
import com.fs.util.DoNotObfuscate;

public class Submarket implements SubmarketAPI, DoNotObfuscate {
	private transient SubmarketSpec spec = null;
	private Market market;
	private String specId;
	private SubmarketPlugin plugin;
	private Faction faction;
	
	public Submarket(Market market, String specId) {
		super();
		this.market = market;
		this.specId = specId;
		
		readResolve();
		// The spec must be loaded first, because readResolve fills it and the plugin comes from
		// it.
		plugin = spec.getNewPluginInstance();
		plugin.init(this);
	}

	private void initFaction() {
		// A faction that is already set, such as one restored with the object or given through
		// setFaction, is kept.
		if (faction != null) return;
		
		// A non-empty faction id in the spec takes precedence over the market's faction; an
		// unresolved faction throws.
		if (spec.getFactionId() != null && !spec.getFactionId().isEmpty()) {
			faction = CampaignEngine.getInstance().getFaction(spec.getFactionId());
		} else {
			faction = market.getFaction();
		}
		if (faction == null) {
			throw new RuntimeException("Faction with id [" + spec.getFactionId() + 
					"] not found while instantiating submarket with id [" + spec.getId() + "]");
		}
	}

	@Override
	public String getName() {
		String pluginName = plugin.getName();
		// A non-null plugin name overrides the spec name.
		if (pluginName != null) return pluginName;
		
		return spec.getName();
	}

	@Override
	public String getNameOneLine() {
		String pluginName = plugin.getName();
		// Newlines become spaces, so "Open\nMarket" reads "Open Market".
		if (pluginName != null) return pluginName.replaceAll("\\n", " ");
		
		return spec.getName().replaceAll("\\n", " ");
	}

	@Override
	public String getIcon() {
		if (spec.getIcon() != null && !spec.getIcon().isEmpty()) {
			return spec.getIcon();
		}
		// With no icon in the spec, the submarket shows its faction's logo.
		return faction.getLogo();
	}

	public Faction getFaction() {
		return faction;
	}

	public void setFaction(FactionAPI faction) {
		// Throws ClassCastException for a FactionAPI that is not a Faction.
		this.faction = (Faction) faction;
	}

	protected Object readResolve() {
		// Restores the transient spec from specId after deserialization.
		spec = SpecStore.getSpec(SubmarketSpec.class, specId);
		initFaction();
		return this;
	}


	@Override
	public SubmarketPlugin getPlugin() {
		return plugin;
	}

	public SubmarketSpec getSpec() {
		return spec;
	}

	public Market getMarket() {
		return market;
	}

	public String getSpecId() {
		return specId;
	}

	public CargoData getCargo() {
		// Cargo is owned by the plugin and cast to CargoData.
		return (CargoData) plugin.getCargo();
	}
	
	public CargoData getCargoNullOk() {
		return (CargoData) plugin.getCargoNullOk();
	}

	@Override
	public boolean isIllegalOnSubmarket(String commodityId, SubmarketPlugin.TransferAction action) {
		return plugin.isIllegalOnSubmarket(commodityId, action);
	}

	@Override
	public boolean isIllegalOnSubmarket(CargoStackAPI cargoStack, SubmarketPlugin.TransferAction action) {
		return plugin.isIllegalOnSubmarket(cargoStack, action);
	}

	@Override
	public float getTariff() {
		return plugin.getTariff();
	}

}
