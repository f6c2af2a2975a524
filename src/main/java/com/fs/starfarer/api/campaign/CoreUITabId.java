/*
 * The tabs that CampaignUIAPI.showCoreUITab opens, with or without a parameter.
 */
package com.fs.starfarer.api.campaign;

public enum CoreUITabId {
	CHARACTER,
	FLEET,
	REFIT,
	INTEL,
	OUTPOSTS,
}
