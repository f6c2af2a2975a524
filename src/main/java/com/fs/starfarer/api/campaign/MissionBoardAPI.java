/*
 * A campaign interface with no methods of its own that only groups one nested type,
 * MissionAvailabilityAPI.
 */
package com.fs.starfarer.api.campaign;

public interface MissionBoardAPI {

	public static interface MissionAvailabilityAPI {
	}
}
