/*
 * Carries a count and the fleet log icon from settings; its text is its sort string, which the
 * base list entry prints.
 */
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.settings.StarfarerSettings;

/**
 * Stands in the message feed for intel that came in without a message of its own: "N new
 * messages". It is only ever a message, never intel kept in the intel tab.
 */
public class NewMessagesIntel extends BaseIntelPlugin {

	private int count;

	public NewMessagesIntel(int count) {
		this.count = count;
		setIcon(StarfarerSettings.getSpriteName("intel_categories", "fleet_log"));
	}

	@Override
	public String getSortString() {
		// Singular only for 1; 0 gives "0 new messages".
		return count == 1 ? "1 new message" : count + " new messages";
	}

	@Override
	public boolean shouldRemoveIntel() {
		// Always true, so the item is dropped as soon as removal is checked.
		return true;
	}
}
