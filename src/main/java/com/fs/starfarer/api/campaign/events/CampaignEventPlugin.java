/*
 * An event's code: initialised with its type and target, advanced with elapsed time, and queried
 * through isDone.
 */
package com.fs.starfarer.api.campaign.events;

public interface CampaignEventPlugin {
	void init(String eventType, CampaignEventTarget eventTarget);
	void advance(float amount);
	boolean isDone();
}
