/*
 * One ship in a fleet as the campaign sees it: its buff manager, its stats and the captain set on
 * it.
 */
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;

public interface FleetMemberAPI {

	BuffManagerAPI getBuffManager();

	MutableShipStatsAPI getStats();

	void setCaptain(PersonAPI captain);
}
