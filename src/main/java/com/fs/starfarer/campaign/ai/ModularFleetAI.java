/*
 * advance acts only when the interval tracker fires. It then scans the fleets in the same location
 * for visible hostile ones, sorting them by fleet points into the nearest stronger fleet and the
 * nearest fleet that is not stronger. A threat takes precedence over prey. The fleet flees from a
 * threat; failing that, it chases prey; failing that, it drops a target that is dead or has left,
 * and picks a random wander point when it has no destination or has reached it. Each branch sets
 * the move destination directly, so every decision replaces the one before it.
 */
package com.fs.starfarer.campaign.ai;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.loading.FleetCreationSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * The campaign AI of a fleet, in three parts: threat handling (run from a visible hostile fleet
 * stronger than this one, chase a weaker one), battle joining, and wandering about the location
 * when there is nothing else to do. Decisions are made every half second or so.
 */
public class ModularFleetAI implements CampaignFleetAIAPI, DoNotObfuscate {

	public static final float WANDER_RANGE = 2000f;

	private CampaignFleet fleet;
	private FleetCreationSpec creationSpec;
	private CampaignFleetAPI lastInteractedWith;
	private IntervalTracker tracker = new IntervalTracker(0.25f, 0.75f);

	public ModularFleetAI(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public void setCreationSpec(FleetCreationSpec creationSpec) {
		this.creationSpec = creationSpec;
	}

	public boolean isHostileTo(CampaignFleetAPI other) {
		// Hostility comes from the faction relation being at or below the hostile level.
		return fleet.getFaction().isAtBest(other.getFaction(), RepLevel.HOSTILE);
	}

	public void notifyInteractedWith(CampaignFleetAPI otherFleet) {
		lastInteractedWith = otherFleet;
	}

	/**
	 * Joins whenever the battle has a side for this fleet.
	 */
	public boolean wantsToJoin(BattleAPI battle, boolean playerInvolved) {
		return battle.canJoin(fleet);
	}

	private static float getStrength(CampaignFleetAPI f) {
		// Strength is the fleet points in use; the cast expects every fleet passed here to be a
		// CampaignFleet.
		return ((CampaignFleet) f).getFleetData().getFleetPointsUsed();
	}

	public void advance(float amount) {
		tracker.advance(amount);
		if (!tracker.intervalElapsed()) return;
		if (fleet.getContainingLocation() == null) return;

		CampaignFleetAPI threat = null, prey = null;
		float threatDist = Float.MAX_VALUE, preyDist = Float.MAX_VALUE;
		List<CampaignFleetAPI> fleets = fleet.getContainingLocation().getFleets();
		for (CampaignFleetAPI other : fleets) {
			if (other == fleet || !other.isAlive() || !isHostileTo(other)) continue;
			if (!other.isVisibleToSensorsOf(fleet)) continue;
			float dist = Utils.getDistance(fleet.getLocation(), other.getLocation());
			// Only strictly stronger fleets count as threats: at 50 points against 50, the other
			// fleet is treated as prey.
			if (getStrength(other) > getStrength(fleet)) {
				if (dist < threatDist) {
					threat = other;
					threatDist = dist;
				}
			} else if (dist < preyDist) {
				prey = other;
				preyDist = dist;
			}
		}

		if (threat != null) {
			// The angle runs from the threat to this fleet, so the unit vector points away from
			// the threat.
			Vector2f away = Utils.getUnitVector(Utils.getAngle(threat.getLocation(), fleet.getLocation()));
			// The flee point lies 1000 units out and is recomputed at every decision, so the fleet
			// keeps running while the threat stays visible.
			away.scale(1000f);
			fleet.setInteractionTarget(null);
			fleet.setMoveDestination(fleet.getLocation().x + away.x, fleet.getLocation().y + away.y);
			return;
		}
		if (prey != null) {
			fleet.setInteractionTarget(prey);
			fleet.setMoveDestination(prey.getLocation().x, prey.getLocation().y);
			return;
		}
		SectorEntityToken target = fleet.getInteractionTarget();
		// Drops a fleet target that is dead or now in another location; targets that are not
		// fleets are kept.
		if (target instanceof CampaignFleetAPI && (!((CampaignFleetAPI) target).isAlive() || ((CampaignFleet) target).getContainingLocation() != fleet.getContainingLocation())) {
			fleet.setInteractionTarget(null);
		}
		Vector2f dest = fleet.getMoveDestination();
		// Being within the fleet's radius of the destination counts as arriving.
		if (dest == null || Utils.getDistance(dest, fleet.getLocation()) < fleet.getRadius()) {
			// A star system wanders about its center, hyperspace about where the fleet is.
			Vector2f center = fleet.getContainingLocation().isHyperspace() ? new Vector2f(fleet.getLocation()) : new Vector2f();
			float angle = (float) Math.random() * 360f;
			Vector2f point = Utils.getUnitVector(angle);
			// The distance is uniform from 0 to 2000, so wander points cluster toward the center
			// instead of spreading evenly over the disc.
			point.scale((float) Math.random() * WANDER_RANGE);
			fleet.setMoveDestination(center.x + point.x, center.y + point.y);
		}
	}
}
