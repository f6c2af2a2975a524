/*
 * Builds a two-sided battle from the fleets that start it and registers itself as an engine script
 * at once. Each added fleet goes into its side list and into a snapshot of all participants, and
 * is linked back through setBattle. advance counts game days and calls finish once DURATION_DAYS
 * pass; finish resolves the fight, picks the winner, releases every snapshot fleet with a
 * no-engage window and reports to the engine. canJoin should be checked first, since join quietly
 * ignores a fleet that fits no side.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.Autoresolve;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

/**
 * A fight between AI fleets on the campaign map. The two fleets that start it form the sides;
 * others nearby may join either. It runs as an engine script: after DURATION_DAYS of game time
 * it is settled by Autoresolve, the sector hears who won, and the fleets go their way (fleets with
 * nothing left are removed).
 */
public class Battle implements BattleAPI, EveryFrameScript, DoNotObfuscate {

	public static final float DURATION_DAYS = 1f;
	/**
	 * After a battle its fleets cannot be engaged again for this many seconds.
	 */
	public static final float NO_ENGAGE_AFTER = 5f;

	private List<CampaignFleet> sideOne = new ArrayList<CampaignFleet>();
	private List<CampaignFleet> sideTwo = new ArrayList<CampaignFleet>();
	/**
	 * Every fleet that ever joined, never pruned, so finish can release and report all of them
	 * even if they were emptied.
	 */
	private List<CampaignFleetAPI> snapshot = new ArrayList<CampaignFleetAPI>();
	private float elapsedDays = 0f;
	private boolean done = false;

	public Battle(CampaignFleetAPI one, CampaignFleetAPI two) {
		add(sideOne, (CampaignFleet) one);
		add(sideTwo, (CampaignFleet) two);
		// Registering here is what starts the battle; because runWhilePaused is false, its clock
		// stops while the game is paused.
		CampaignEngine.getInstance().addScript(this);
	}

	private void add(List<CampaignFleet> side, CampaignFleet fleet) {
		side.add(fleet);
		snapshot.add(fleet);
		// The back-link makes canJoin refuse this fleet for any other battle until finish clears
		// it.
		fleet.setBattle(this);
	}

	/**
	 * The side a fleet would fight for: the one holding its own faction, else the one whose
	 * fleets are not hostile to it while the other side's are. Null when neither fits.
	 */
	private List<CampaignFleet> pickSide(CampaignFleet fleet) {
		for (CampaignFleet other : sideOne) if (other.getFaction() == fleet.getFaction()) return sideOne;
		for (CampaignFleet other : sideTwo) if (other.getFaction() == fleet.getFaction()) return sideTwo;
		// Example: a fleet of a third faction hostile only to some side-one fleet lands on side
		// two; hostile to both sides or to neither, it gets no side.
		boolean hostileToOne = isHostile(fleet, sideOne);
		boolean hostileToTwo = isHostile(fleet, sideTwo);
		if (hostileToOne && !hostileToTwo) return sideTwo;
		if (hostileToTwo && !hostileToOne) return sideOne;
		return null;
	}

	private static boolean isHostile(CampaignFleet fleet, List<CampaignFleet> side) {
		for (CampaignFleet other : side) {
			// Either the factions standing at HOSTILE or worse, or the fleet's own AI calling the
			// other fleet hostile, is enough.
			if (fleet.getFaction().isAtBest(other.getFaction(), RepLevel.HOSTILE)) return true;
			if (fleet.getAI() != null && fleet.getAI().isHostileTo(other)) return true;
		}
		return false;
	}

	public boolean canJoin(CampaignFleetAPI fleet) {
		CampaignFleet f = (CampaignFleet) fleet;
		// done stops late joiners once the battle is settled.
		if (done || f.getBattle() != null) return false;
		return pickSide(f) != null;
	}

	public void join(CampaignFleetAPI fleet) {
		CampaignFleet f = (CampaignFleet) fleet;
		List<CampaignFleet> side = pickSide(f);
		if (side != null) add(side, f);
	}

	public CampaignFleetAPI getClosestInvolvedFleetTo(CampaignFleetAPI fleet) {
		CampaignFleetAPI closest = null;
		float min = Float.MAX_VALUE;
		for (CampaignFleetAPI other : snapshot) {
			// Skips the asking fleet and dead ones; with none left the result is null.
			if (other == fleet || !other.isAlive()) continue;
			float dist = Utils.getDistance(other.getLocation(), fleet.getLocation());
			if (dist < min) {
				min = dist;
				closest = other;
			}
		}
		return closest;
	}

	public List<CampaignFleetAPI> getSnapshotBothSides() {
		// Returns a new list, so callers cannot change the participant list through it.
		return new ArrayList<CampaignFleetAPI>(snapshot);
	}

	public boolean isDone() {
		return done;
	}

	public boolean runWhilePaused() {
		return false;
	}

	public void advance(float amount) {
		if (done) return;
		elapsedDays += CampaignEngine.getInstance().getClock().convertToDays(amount);
		// Example: with DURATION_DAYS 1 the fight settles on the first frame where the summed game
		// days reach 1.
		if (elapsedDays >= DURATION_DAYS) finish();
	}

	/**
	 * Settles the fight and reports it; the winner named is the largest fleet on the winning side.
	 */
	public void finish() {
		// Set first so advance and canJoin stop acting on this battle while results are applied.
		done = true;
		Autoresolve resolve = new Autoresolve(sideOne, sideTwo, Misc.random);
		boolean oneWins = resolve.resolve();
		// Results are applied before the fleet loop, so the emptiness check there sees the fleets
		// as they are after the fight.
		resolve.applyResults();
		List<CampaignFleet> winners = oneWins ? sideOne : sideTwo;
		CampaignFleet primaryWinner = null;
		for (CampaignFleet fleet : winners) {
			// Strictly greater keeps the earlier fleet on ties; primaryWinner stays null only if
			// the winning side is empty.
			if (primaryWinner == null || fleet.getFleetData().getFleetPointsUsed() > primaryWinner.getFleetData().getFleetPointsUsed()) {
				primaryWinner = fleet;
			}
		}
		for (CampaignFleetAPI f : snapshot) {
			CampaignFleet fleet = (CampaignFleet) f;
			fleet.setBattle(null);
			// Released fleets cannot be engaged for NO_ENGAGE_AFTER seconds, so they are not
			// pulled straight into a new fight.
			fleet.setNoEngaging(NO_ENGAGE_AFTER);
			// Fleets with no members left are despawned; isAlive already treats them as dead.
			if (fleet.getFleetData().getMembers().isEmpty()) fleet.despawn();
		}
		// Both reports get the same winner, which is null if the winning side had no fleets.
		CampaignEngine.getInstance().reportBattleOccurred(primaryWinner, this);
		CampaignEngine.getInstance().reportBattleFinished(primaryWinner, this);
	}
}
