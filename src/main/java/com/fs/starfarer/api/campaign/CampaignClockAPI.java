/*
 * Campaign time: converts real seconds to days and measures the days elapsed since a timestamp.
 */
package com.fs.starfarer.api.campaign;

public interface CampaignClockAPI {
	float convertToDays(float realSeconds);
	int getMonth();
	long getTimestamp();
	float getElapsedDaysSince(long timestamp);
}
