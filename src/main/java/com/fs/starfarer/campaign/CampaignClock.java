/*
 * Keeps the campaign date as a Gregorian calendar plus a millisecond timestamp. The timestamp is
 * the saved state, and readResolve rebuilds the transient calendar from it. advance converts real
 * seconds to calendar time at ten seconds per game day. set and advance are the only methods that
 * resync the timestamp after changing the calendar; the getters and the date strings all read the
 * calendar.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignClockAPI;
import com.fs.util.DoNotObfuscate;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CampaignClock implements CampaignClockAPI, DoNotObfuscate {

	public static final float SECONDS_PER_GAME_DAY = 10f;
	private static final float SECONDS_PER_REAL_DAY = 24f * 60f * 60f;
	private static final long MILLISECONDS_PER_REAL_DAY = 24L * 60L * 60L * 1000L;

	private float secondsPerDay = SECONDS_PER_GAME_DAY;
	
	private long timestamp; // the saved state; the calendar is rebuilt from it on load
	
	
	public CampaignClock() {
		// The field initializer on cal has already run; this replaces it with the same start date
		// and records its millis.
		cal = new GregorianCalendar(206, 0, 1);
		timestamp = cal.getTimeInMillis();
	}
	
	private transient GregorianCalendar cal = new GregorianCalendar(206, 0, 1);
	Object readResolve() {
		cal = new GregorianCalendar();
		cal.setTimeInMillis(timestamp);
		return this;
	}
	
	/**
	 * month is zero-based as in Calendar.set, while getMonth returns one-based months. The time of
	 * day is kept.
	 */
	public void set(int year, int month, int day) {
		cal.set(year, month, day);
		timestamp = cal.getTimeInMillis();
	}
	
	public String getDateString() {
		return getShortMonthString() + " " + getDay() + ", c." + getCycle();
	}
	
	public void advance(float seconds) {
		// At 10 seconds per day, 0.016 seconds is 0.0016 days, or 138.24 real seconds, truncated
		// to 138. The fraction is lost on every call, and the float-to-int cast caps at
		// Integer.MAX_VALUE.
		int secondsToAdvance = (int) (seconds / secondsPerDay * SECONDS_PER_REAL_DAY);
		cal.add(Calendar.SECOND, secondsToAdvance);
		timestamp = cal.getTimeInMillis();
	}
	
	public int getCycle() {
		return cal.get(Calendar.YEAR);
	}
	public int getMonth() {
		return cal.get(Calendar.MONTH) + 1;
	}
	public int getDay() {
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	public int getHour() {
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	/**
	 * Returns the live calendar; changes made through it do not reach timestamp until the next set
	 * or advance.
	 */
	public GregorianCalendar getCal() {
		return cal;
	}
	
	public float convertToDays(float seconds) {
		return seconds / secondsPerDay;
	}
	
	public float convertToSeconds(float days) {
		return days * secondsPerDay;
	}
	public float convertToMonths(float days) {
		// A month is 30 days. An input of 30 gives 1.0.
		return days / 30f;
	}
	
	/**
	 * Ignores this instance's state and builds a new clock whose calendar is rebuilt from the
	 * given timestamp.
	 */
	public CampaignClock createClock(long timestamp) {
		CampaignClock clock = new CampaignClock();
		clock.timestamp = timestamp;
		clock.readResolve();
		return clock;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public float getElapsedDaysSince(long timestamp) {
		// Zero is treated as never and yields Float.MAX_VALUE. A timestamp later than this clock's
		// yields a negative result.
		if (timestamp == 0) return Float.MAX_VALUE;
		double days = (this.getTimestamp() - timestamp) / (24.0 * 60.0 * 60.0 * 1000.0);
		if (days > Float.MAX_VALUE) return Float.MAX_VALUE;
		return (float) days;
	}
	
	public String getMonthString() {
		switch (getMonth()) {
		case 1:
			return "January";
		case 2:
			return "February";
		case 3:
			return "March";
		case 4:
			return "April";
		case 5:
			return "May";
		case 6:
			return "June";
		case 7:
			return "July";
		case 8:
			return "August";
		case 9:
			return "September";
		case 10:
			return "October";
		case 11:
			return "November";
		case 12:
			return "December";
		}
		return "Unknown: [" + getMonth() + "]";
	}
	
	public String getShortMonthString() {
		switch (getMonth()) {
		case 1:
			return "Jan";
		case 2:
			return "Feb";
		case 3:
			return "Mar";
		case 4:
			return "Apr";
		case 5:
			return "May";
		case 6:
			return "Jun";
		case 7:
			return "Jul";
		case 8:
			return "Aug";
		case 9:
			return "Sep";
		case 10:
			return "Oct";
		case 11:
			return "Nov";
		case 12:
			return "Dec";
		}
		return "Unk: [" + getMonth() + "]";
	}

	public float getSecondsPerDay() {
		return secondsPerDay;
	}

	public static void main(String[] args) {
		CampaignClock clock = new CampaignClock();
		long timestamp = clock.getTimestamp();
		// 100 seconds is ten game days, so the line below prints 10.0.
		clock.advance(100);
		System.out.println(clock.getElapsedDaysSince(timestamp));
		
		System.out.println(clock.getShortMonthString());
	}
}
