/*
 * Looks up game data: the spec of one industry by id, and the list of every commodity spec.
 */
package com.fs.starfarer.api;

import java.util.List;

import com.fs.starfarer.api.campaign.econ.CommoditySpecAPI;
import com.fs.starfarer.api.loading.IndustrySpecAPI;

public interface SettingsAPI {

	IndustrySpecAPI getIndustrySpec(String industryId);

	List<CommoditySpecAPI> getAllCommoditySpecs();
}
