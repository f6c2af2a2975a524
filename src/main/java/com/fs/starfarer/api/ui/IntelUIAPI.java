/*
 * Lets an intel plugin ask the intel screen to refresh its entry.
 */
package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;

public interface IntelUIAPI {
	void updateUIForItem(IntelInfoPlugin plugin);
}
