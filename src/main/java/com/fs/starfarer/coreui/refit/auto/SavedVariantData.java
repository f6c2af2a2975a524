/*
 * Keeps the saved variant specs in a map keyed by variant id, in insertion order, and answers the
 * autofit lookups from it.
 */
package com.fs.starfarer.coreui.refit.auto;

import com.fs.starfarer.api.campaign.AutofitVariantsAPI;
import com.fs.starfarer.loading.specs.HullVariantSpec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variants the player saved in the refit tab, by variant id; kept in the campaign's save.
 */
public class SavedVariantData implements AutofitVariantsAPI, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A LinkedHashMap keeps the ids in the order they were first put in.
	 */
	private Map<String, HullVariantSpec> variants = new LinkedHashMap<String, HullVariantSpec>();

	public HullVariantSpec getSavedVariant(String variantId) {
		// An unknown id gives null.
		return variants.get(variantId);
	}

	public Collection<String> getAllSavedVariantIds() {
		// Returns a new list of the ids, so a caller changing it leaves the map unchanged.
		return new ArrayList<String>(variants.keySet());
	}
}
