/*
 * Wraps a faction id, looks up its display spec in SpecStore and passes colour, name, tariff and
 * logo queries to that spec. Relations are not kept here; they are read by id pair from the
 * engine's faction manager. readResolve runs both from the constructor and after loading, so the
 * transient spec is rebuilt whenever the object exists.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.VariantGroupRegistry;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

/**
 * A faction in the sector: its spec (colours, names, logo) and its relations, which the
 * FactionManager keeps. The spec is looked up by id and not saved.
 */
public class Faction implements FactionAPI, DoNotObfuscate {

	private String id;
	/**
	 * Transient and null until readResolve has run; every getter that delegates to the spec
	 * depends on it.
	 */
	private transient VariantGroupRegistry spec;

	public Faction(String id) {
		this.id = id;
		readResolve();
	}

	protected Object readResolve() {
		spec = SpecStore.getSpec(VariantGroupRegistry.class, id);
		return this;
	}

	public String getId() {
		return id;
	}

	public VariantGroupRegistry getSpec() {
		return spec;
	}

	public VariantGroupRegistry getFactionSpec() {
		return getSpec();
	}

	public String getDisplayName() {
		return spec.getDisplayName();
	}

	public String getDisplayNameWithArticle() {
		return spec.getDisplayNameWithArticle();
	}

	public boolean isNeutralFaction() {
		return "neutral".equals(id);
	}

	public Color getColor() {
		return spec.getColor();
	}

	public Color getBaseUIColor() {
		return spec.getBaseUIColor();
	}

	public Color getDarkUIColor() {
		return spec.getDarkUIColor();
	}

	public Color getSecondaryUIColor() {
		return spec.getSecondaryUIColor();
	}

	public int getSecondarySegments() {
		return spec.getSecondarySegments();
	}

	public float getTariffFraction() {
		return spec.getTariffFraction();
	}

	public boolean isIllegalAssumePrimary(String commodityId) {
		// Checks membership in the spec's illegal list; any commodity not on that list counts as
		// legal.
		return spec.getIllegalCommodities().contains(commodityId);
	}

	public String getLogo() {
		return spec.getLogo();
	}

	/**
	 * The relation with another faction, from -1 (hostile) to 1; 1 with itself.
	 */
	public float getRelationship(String factionId) {
		// Looked up fresh on every call, so changes made in the faction manager show immediately.
		return CampaignEngine.getInstance().getFactionManager().getRelation(id, factionId).getValue();
	}

	/**
	 * True when the relation with the other faction is at the given level or worse.
	 */
	public boolean isAtBest(FactionAPI other, RepLevel level) {
		// Compares against the level's upper bound. Example: if that bound were -0.5, a relation
		// of -0.7 would give true and -0.3 would give false.
		return getRelationship(other.getId()) <= level.getMax();
	}

	/**
	 * Relations do not drift on their own; this is the per-frame hook the engine calls.
	 */
	public void advance(float amount) {
	}
}
