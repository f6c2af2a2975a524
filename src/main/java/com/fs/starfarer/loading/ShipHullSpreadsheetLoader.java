/*
 * Reads the hull CSV keyed by id and copies each row's stats onto the matching hull spec already
 * held in HullSpecStore, creating armor, reactor, engine and shield sub-specs where a spec has
 * none. While applyVariants is true, each matched spec is also passed to
 * ShipHullSpecLoader.applyTo and gets a bare "_Hull" variant registered in HullVariantIndex; the
 * flag is cleared at the end, so later runs skip that step. Store ids that no row matched are
 * logged and removed from the store, so the store must be filled before loadShipData runs.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.loading.VariantSource;
import com.fs.starfarer.loading.specs.EngineSpec;
import com.fs.starfarer.loading.specs.FloatPair;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.ReactorSpec;
import com.fs.starfarer.loading.specs.ShieldSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipHullSpreadsheetLoader {
	private static org.apache.log4j.Logger log = Logger.getLogger(ShipHullSpreadsheetLoader.class);

	/**
	 * Read once per loadShipData call and set to false at its end, so only a run that starts with
	 * it true registers variants.
	 */
	public static boolean applyVariants = true;
	public static void loadShipData() throws IOException, JSONException {
		JSONArray data = LoadingUtils.loadCsv("id", "data/hulls/ship_data.csv");
		
		// Each matched row removes its id from this copy, so whatever remains after the loop is a
		// hull with no row. A duplicate row re-applies its data, and the second remove has nothing
		// left to remove.
		List<String> idsLeft = new ArrayList(HullSpecStore.getAllIds());
		
		for (int i = 0; i < data.length(); i++) {
			JSONObject row = data.getJSONObject(i);
			
			String id = row.getString("id");
			// Rows with an empty id are skipped before lookup, so they are neither warned about
			// nor given variants.
			if ("".equals(id)) continue;
			HullSpec spec = HullSpecStore.getSpec(id);
			
			if (spec == null) {
				if (!id.equals("")) {
					log.warn(String.format("Ship hull [%s] from ship_data.csv not found in store", id));
				}
			} else {
				idsLeft.remove(id);
				log.info(String.format("Applying data from ship_data.csv to [%s]", id));
				
				// Hints are added to the spec's existing set rather than replacing it.
				EnumSet<ShipHullSpecAPI.ShipTypeHints> hints = FieldSerializer.readEnumSet(row.optString("hints"), ShipHullSpecAPI.ShipTypeHints.class);
				spec.getHints().addAll(hints);
				spec.setHullName(row.optString("name", "<missing name>"));
				spec.setDesignation(row.optString("designation", "<no designation>"));
				
				// optString's default only covers a missing column, so an empty cell is mapped to
				// "Common" on the next line.
				String manu = row.optString("tech/manufacturer", "Common");
				if (manu.isEmpty()) manu = "Common";
				spec.setManufacturer(manu);

				spec.setShipSystemId(row.optString("system id", null));
				spec.setBaseValue(row.optInt("base value", 100));

				// Unlike the other columns, mass uses getDouble, so a missing or non-numeric mass
				// throws JSONException and stops the whole load.
				spec.setMass((float) row.getDouble("mass"));
				
				spec.setFleetPoints(row.optInt("fleet pts"));
				spec.setFighterBays(row.optInt("fighter bays", 0));
				spec.setOrdnancePoints(row.optInt("ordnance points"));
				
				FloatPair armor = spec.getArmorSpec();
				if (armor == null) {
					armor = new FloatPair();
				}
				// The armor rating is clamped to at least 1, so a 0 or missing rating becomes 1.
				armor.setSecond(Math.max(row.optInt("armor rating", 0), 1));
				armor.setFirst(row.optInt("hitpoints", 1));
				spec.setArmorSpec(armor);

				ReactorSpec reactor = spec.getReactorSpec();
				if (reactor == null) {
					reactor = new ReactorSpec();
				}
				reactor.setFluxDissipation(row.optInt("flux dissipation", 1));
				reactor.setMaxFlux(row.optInt("max flux", 10));
				spec.setReactorSpec(reactor);

				EngineSpec engines = spec.getEngineSpec();
				if (engines == null) {
					engines = new EngineSpec();
				}
				// All three multipliers are 1, so the engine values equal the CSV numbers.
				float accelMult = 1f;
				float speedMult = 1f;
				float turnMult = 1f;
				engines.setMaxSpeed(row.optInt("max speed", 10) * speedMult);
				engines.setAcceleration(row.optInt("acceleration", 10) * accelMult);
				engines.setDeceleration(row.optInt("deceleration", 10) * accelMult);
				engines.setMaxTurnRate((float) row.optDouble("max turn rate", 10) * turnMult);
				engines.setTurnAcceleration((float) row.optDouble("turn acceleration", 10) * turnMult);
				
				spec.setEngineSpec(engines);

				spec.getCapacity().setCargo((float) row.optDouble("cargo", 0));
				spec.getCapacity().setFuel((float) row.optDouble("fuel", 0));
				spec.getCapacity().setFuelPerLy((float) row.optDouble("fuel/ly", 0));

				spec.getCapacity().setMinCrew((float) row.optDouble("min crew", 1));
				spec.getCapacity().setMaxCrew((float) row.optDouble("max crew", 1));

				
				
				ShieldSpec shield = spec.getShieldSpec();
				if (shield == null) {
					shield = new ShieldSpec();
				}
				shield.setType(FieldSerializer.readEnum(row, "shield type", ShieldAPI.ShieldType.class, null));
				
				shield.setArc((float) row.optDouble("shield arc", 30f));
				// The CSV gives upkeep as a fraction of flux dissipation: 0.5 with a dissipation
				// of 200 gives 100. This relies on the reactor being filled in above.
				shield.setUpkeepCost((float) row.optDouble("shield upkeep", 0) * reactor.getFluxDissipation());
				shield.setFluxPerDamageAbsorbed((float) row.optDouble("shield efficiency", 1));
				
				spec.setShipDefenseId(row.optString("defense id", null));
				
				// phase hulls without an explicit defense get the phase cloak as their system
				if ((spec.getShipDefenseId() == null || spec.getShipDefenseId().equals("")) &&
						shield.getType() == ShieldAPI.ShieldType.PHASE) {
					// This replaces any "system id" read from the row earlier.
					spec.setShipSystemId("phasecloak");
				}
				
				// Phase cost and upkeep are fractions of max flux: 0.05 with 5000 max flux gives
				// 250.
				shield.setPhaseCost((float) row.optDouble("phase cost", 0) * reactor.getMaxFlux());
				shield.setPhaseUpkeep((float) row.optDouble("phase upkeep", 0) * reactor.getMaxFlux());
				
				spec.setShieldSpec(shield);
				
				// Drops by 5 per hull-size ordinal: ordinal 2 gives 20.
				float defaultRepair = 30 - spec.getHullSize().ordinal() * 5;
				float defaultRecovery = 1f;
				// Any size not listed keeps 1. The result is the default for both supplies/rec and
				// supplies/mo.
				switch (spec.getHullSize()) {
					case FIGHTER:
						defaultRecovery = 1f;
						break;
					case FRIGATE:
						defaultRecovery = 4f;
						break;
					case DESTROYER:
						defaultRecovery = 12f;
						break;
					case CRUISER:
						defaultRecovery = 25f;
						break;
					case CAPITAL_SHIP:
						defaultRecovery = 50f;
						break;
				}
				
				spec.setMaxBurn((float) row.optDouble("max burn", 4f));
				spec.setSuppliesToRecover((float) row.optDouble("supplies/rec", defaultRecovery));
				spec.setSuppliesPerMonth((float) row.optDouble("supplies/mo", defaultRecovery));
				
				// "cr %/day" takes precedence; "repair %/day" is read only when the row has it and
				// lacks "cr %/day".
				spec.setRepairPercentPerDay((float) row.optDouble("cr %/day", defaultRepair));
				if (row.has("repair %/day") && !row.has("cr %/day")) {
					spec.setRepairPercentPerDay((float) row.optDouble("repair %/day", defaultRepair));
				}
				
				spec.setCRToDeploy((float) row.optDouble("CR to deploy", 25));
				spec.setNoCRLossSeconds((float) row.optDouble("peak CR sec", 9999999f));
				spec.setCRLossPerSecond((float) row.optDouble("CR loss/sec", 0f));
				
				spec.setBreakProb((float) row.optDouble("breakProb", 0f));
				spec.setMinPieces((float) row.optDouble("minPieces", 2f));
				spec.setMaxPieces((float) row.optDouble("maxPieces", 2f));
				
				spec.setRarity((float) row.optDouble("rarity", 1f));
				
				// Tags are comma-separated, trimmed, and blanks dropped: "a, ,b" adds a and b to
				// the existing tags.
				String tagsList = row.optString("tags", null);
				if (tagsList != null) {
					String [] tags = tagsList.split(",");
					for (String curr : tags) {
						curr = curr.trim();
						if (curr.isEmpty()) continue;
						spec.addTag(curr);
					}
				}
			}
			
			if (applyVariants && spec != null) {
				ShipHullSpecLoader.applyTo(spec);
				
				// every hull gets an empty "_Hull" variant
				HullVariantSpec variant = new HullVariantSpec(id + "_Hull", spec);
				// Hulls with no weapon slots show "Standard"; any slot makes the variant "Custom".
				if (spec.getAllWeaponSlots().isEmpty()) {
					variant.setVariantDisplayName("Standard");
				} else {
					variant.setVariantDisplayName("Custom");
				}
				variant.setSource(VariantSource.HULL);
				HullVariantIndex.register(variant);
			}
		}
		// Cleared here so later calls do not re-apply hull loading or re-register variants.
		applyVariants = false;
		
		if (!idsLeft.isEmpty()) {
			for (String id : idsLeft) {
				log.error(String.format("Ship hull spec [%s] not found in ship_data.csv", id));
				HullSpecStore.removeSpec(id);
			}
		}
	}
}
