/*
 * Holds a fleet's member list and sums member values over it to get the fleet's capacities and
 * costs. Adding or removing a member only sets a flag; stats are rebuilt when syncIfNeeded runs,
 * so callers that need fresh stats call it after changing the roster. The owning fleet, which may
 * be null, supplies the cargo and the commander whose fleet-wide bonuses are applied.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.campaign.FleetDataAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A fleet's roster. Its capacities (cargo, fuel, crew) are the sums over the active, not
 * mothballed, members. A sync rebuilds every member's stats after the roster or the members
 * changed.
 */
public class FleetData implements FleetDataAPI, DoNotObfuscate {

	private List<FleetMember> members = new ArrayList<FleetMember>();
	private CampaignFleet fleet;
	/**
	 * Starts true, so the first syncIfNeeded rebuilds every member.
	 */
	private transient boolean syncNeeded = true;

	public FleetData(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public CampaignFleet getFleet() {
		return fleet;
	}

	public CargoData getCargo() {
		// A roster with no fleet has no cargo and returns null.
		return fleet == null ? null : fleet.getCargo();
	}

	public List<FleetMember> getMembers() {
		// The live list: changes made through it do not set the sync flag.
		return members;
	}

	public List<FleetMemberAPI> getMembersListCopy() {
		return new ArrayList<FleetMemberAPI>(members);
	}

	public void addFleetMember(FleetMember member) {
		members.add(member);
		setSyncNeeded();
	}

	public void removeFleetMember(FleetMember member) {
		members.remove(member);
		setSyncNeeded();
	}

	/**
	 * Removes the member and closes the gap; a lost flagship passes the flag to the first
	 * remaining ship.
	 */
	public void removeFleetMemberAndCollapseSlot(FleetMember member) {
		removeFleetMember(member);
		// Only a lost flagship needs a successor; its flag is cleared so the removed member no
		// longer reports itself as the flagship.
		if (!member.isFlagship()) return;
		member.setFlagship(false);
		for (FleetMember other : members) {
			// The first member that is not a wing, in the current list order, takes the flag; if
			// only wings remain, the fleet has no flagship.
			if (!other.isFighterWing()) {
				other.setFlagship(true);
				break;
			}
		}
	}

	public FleetMember getFlagship() {
		for (FleetMember member : members) {
			if (member.isFlagship()) return member;
		}
		return null;
	}

	/**
	 * True when the flagship is the fleet's only ship (fighter wings aside).
	 */
	public boolean isFlagshipOnlyShip() {
		int ships = 0;
		boolean hasFlagship = false;
		for (FleetMember member : members) {
			if (member.isFighterWing()) continue;
			ships++;
			hasFlagship |= member.isFlagship();
		}
		// A lone ship that is not the flagship gives false, as do two or more ships.
		return hasFlagship && ships == 1;
	}

	/**
	 * Flagship first, then ships from the largest hull down (by fleet points within a size), then
	 * fighter wings.
	 */
	public void sort() {
		Collections.sort(members, new Comparator<FleetMember>() {
			public int compare(FleetMember a, FleetMember b) {
				if (a.isFlagship() != b.isFlagship()) return a.isFlagship() ? -1 : 1;
				if (a.isFighterWing() != b.isFighterWing()) return a.isFighterWing() ? 1 : -1;
				// The higher ordinal sorts first; equal sizes fall through to fleet points, with
				// more points first.
				int size = b.getHullSize().ordinal() - a.getHullSize().ordinal();
				if (size != 0) return size;
				return b.getFleetPointCost() - a.getFleetPointCost();
			}
		});
	}

	public float getFleetPointsUsed() {
		float total = 0f;
		// Mothballed members and wings count here, unlike in the capacity sums below.
		for (FleetMember member : members) total += member.getFleetPointCost();
		return total;
	}

	public float getFuelPerLightYear() {
		float total = 0f;
		for (FleetMember member : members) {
			if (!member.isMothballed()) total += member.getFuelPerLightYear();
		}
		return total;
	}

	public float getMinCrew() {
		float total = 0f;
		for (FleetMember member : members) {
			if (!member.isMothballed()) total += member.getMinCrew();
		}
		return total;
	}

	public float getMaxCrew() {
		float total = 0f;
		for (FleetMember member : members) {
			if (!member.isMothballed()) total += member.getMaxCrew();
		}
		return total;
	}

	public float getCargoCapacity() {
		float total = 0f;
		for (FleetMember member : members) {
			if (!member.isMothballed()) total += member.getCargoCapacity();
		}
		return total;
	}

	public float getFuelCapacity() {
		float total = 0f;
		for (FleetMember member : members) {
			if (!member.isMothballed()) total += member.getFuelCapacity();
		}
		return total;
	}

	public float getSupplyCostPerDay() {
		float total = 0f;
		// Mothballed members count here as well.
		for (FleetMember member : members) total += member.getSuppliesPerDay();
		return total;
	}

	public void setSyncNeeded() {
		syncNeeded = true;
	}

	/**
	 * Rebuilds every member's stats, with the fleet commander's fleet-wide effects.
	 */
	public void syncIfNeeded() {
		if (!syncNeeded) return;
		// Cleared before the loop, so a flag set again during the rebuild survives and causes
		// another rebuild on the next call.
		syncNeeded = false;
		for (FleetMember member : members) {
			member.updateStats();
			// Without a fleet or a commander, members keep only their own stats.
			if (fleet != null && fleet.getCommander() != null) {
				fleet.getCommander().getStats().applyFleetwideToStats(member.getStats(), member.getHullSize());
			}
		}
	}
}
