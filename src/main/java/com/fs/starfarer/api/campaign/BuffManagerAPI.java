/*
 * Holds Buff objects that can be found again through getBuff by their id. A Buff ages through
 * advance, measured in days, until isExpired reports true.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;

import java.util.List;

public interface BuffManagerAPI {

	/**
	 * A temporary change to a fleet member's stats; it is applied each time the stats are built,
	 * and dropped once expired.
	 */
	public static interface Buff {
		void apply(FleetMemberAPI member);
		String getId();
		boolean isExpired();
		void advance(float days);
	}

	void addBuff(Buff buff);
	Buff getBuff(String id);
	List<Buff> getBuffs();
}
