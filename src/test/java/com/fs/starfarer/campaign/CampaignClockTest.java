/*
 * Checks CampaignClock conversions: 100 real seconds advance ten game days, 30 days make one
 * month, and a timestamp of 0 counts as Float.MAX_VALUE days ago. Setting the date moves the
 * current timestamp just as advancing does.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CampaignClockTest {

	@Test
	public void advanceTurnsRealSecondsIntoGameDays() {
		CampaignClock clock = new CampaignClock();
		long start = clock.getTimestamp();
		clock.advance(100);
		assertEquals(10f, clock.getElapsedDaysSince(start), 1e-4f);
		assertEquals("Jan 11, c.206", clock.getDateString());
		assertEquals(Float.MAX_VALUE, clock.getElapsedDaysSince(0), 0f);
		assertEquals(1f, clock.convertToMonths(30f), 1e-6f);
	}

	@Test
	public void setMovesTheSavedTimestampToo() {
		CampaignClock clock = new CampaignClock();
		long start = clock.getTimestamp();
		// Setting the date to the eleventh of January gives the same ten days as advancing by 100
		// seconds.
		clock.set(206, 0, 11);
		assertEquals(10f, clock.getElapsedDaysSince(start), 1e-4f);
		assertEquals("Jan 11, c.206", clock.createClock(clock.getTimestamp()).getDateString());
	}
}
