/*
 * Keeps the selected intel between visits to the tab. performCleanup checks the selection against
 * the engine's intel manager and clears it once the item is gone.
 */
package com.fs.starfarer.campaign.comms;

import com.fs.starfarer.api.campaign.IntelDataAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.util.DoNotObfuscate;

/**
 * The intel tab's saved state: the intel item selected in it.
 */
public class IntelTabData implements IntelDataAPI, DoNotObfuscate {

	private IntelInfoPlugin selected;

	public IntelInfoPlugin getSelected() {
		return selected;
	}

	public void setSelected(IntelInfoPlugin selected) {
		this.selected = selected;
	}

	/**
	 * Forgets the selection once its intel is gone.
	 */
	public void performCleanup() {
		// A null selection is left as it is, so the intel manager is not queried.
		if (selected != null && !CampaignEngine.getInstance().getIntelManager().hasIntel(selected)) selected = null;
	}
}
