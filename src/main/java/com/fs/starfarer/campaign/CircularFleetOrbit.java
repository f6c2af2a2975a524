/*
 * Keeps a campaign fleet circling a focus entity by setting the fleet's move destination each
 * tick, rather than placing the fleet directly. advance moves the stored angle at a rate fixed by
 * the orbital period and steers the fleet toward the matching point on the circle. On an interval
 * it also finds overlapping fleets on the same kind of orbit and spreads them apart. It does this
 * by nudging the angle, averaging their periods and shifting the radius. radius, currAngle and
 * orbitalPeriod are the state that the constructors, the setters and both routines share.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class CircularFleetOrbit implements OrbitAPI, DoNotObfuscate {
	private CampaignFleet fleet;
	private SectorEntityToken focus;
	private float radius;
	private float orbitalPeriod = 365f;
	private float currAngle;
	
	private IntervalTracker it = new IntervalTracker(0.25f, 0.75f);
	
	private Vector2f temp = new Vector2f();
	
	public CircularFleetOrbit(CampaignFleet fleet, SectorEntityToken focus) {
		this.fleet = fleet;
		this.focus = focus;
		// Radius and start angle are taken from the current positions, so the orbit begins where
		// the fleet already is.
		radius = Utils.distance(fleet.getLocation(), focus.getLocation());
		currAngle = Utils.getAngle(focus.getLocation(), fleet.getLocation());
	}
	
	
	public CircularFleetOrbit(CampaignFleet fleet, SectorEntityToken focus, float radius) {
		this(fleet, focus, radius, (float) Math.random() * 360f);
	}
	
	public CircularFleetOrbit(CampaignFleet fleet, SectorEntityToken focus, float radius, float currAngle) {
		this.fleet = fleet;
		this.focus = focus;
		this.radius = radius;
		this.currAngle = currAngle;
	}

	protected java.lang.Object readResolve() {
		if (it == null) {
			it = new IntervalTracker(0.25f, 0.75f);
		}
		return this;
	}

	public void setEntity(SectorEntityToken token) {
		fleet = (CampaignFleet) token;
	}

	public void setFocus(SectorEntityToken focus) {
		this.focus = focus;
	}
	public SectorEntityToken getFleet() {
		return fleet;
	}
	public SectorEntityToken getFocus() {
		return focus;
	}
	
	public void advance(float amount) {
		it.advance(amount);
		if (it.intervalElapsed()) {
			ungroup();
		}
		
		// The radius cancels out: for a nonzero radius, as equals 360 / orbitalPeriod degrees per
		// day, so the default 365 gives about 0.986 degrees a day, with the angle decreasing.
		float circ = 2f * (float) Math.PI * radius;
		float p = circ / orbitalPeriod;
		float dir = 1f;
		float as = dir * 360f / (circ / p);
		
		CampaignEngine engine = CampaignEngine.getInstance();
		CampaignClock clock = engine.getClock();
		
		float angleMove = as * clock.convertToDays(amount);
		float angle = currAngle - angleMove;
		
		Vector2f.add(focus.getLocation(), (Vector2f)Utils.angleToVector(angle).scale(radius), temp);
		currAngle = Utils.normalizeAngle(angle);
		
		fleet.setMoveDestination(temp.x, temp.y);
	}
	
	// Adjusts angle, period and radius when other orbiting fleets overlap this one
	private void ungroup() {
		if (fleet.getContainingLocation() == null) return;
		List<CampaignFleetAPI> group = new ArrayList<CampaignFleetAPI>();
		group.add(fleet);
		
		
		
		Vector2f centroid = new Vector2f();
		CampaignFleetAPI closest = null;
		float closestDist = 100000;
		float num = 0f;
		for (CampaignFleetAPI other : fleet.getContainingLocation().getFleets()) {
			if (other == fleet) continue;
			if (!(other.getOrbit() instanceof CircularFleetOrbit)) continue;
			float ourDist = fleet.getRadius() + other.getRadius() + 10f;
			float actDist = Misc.getDistance(fleet, other);
			// A fleet counts as overlapping only when its edge comes within 10 units of this
			// fleet's edge; the centroid averages the overlapping fleets' positions, without this
			// fleet.
			if (actDist < ourDist) {
				group.add(other);
				Vector2f.add(centroid, other.getLocation(), centroid);
				num++;
				float dist = Misc.getDistance(fleet, other);
				if (dist < closestDist) {
					closestDist = dist;
					closest = other;
				}
			}
		}
		
		if (num <= 0) return;
		
		centroid.scale(1f/num);
		float angle = Utils.shortestAngle(Misc.getAngleInDegrees(focus.getLocation(), centroid), currAngle);
		// Only a negative result from Utils.shortestAngle leads to any change. Otherwise angle, period
		// and radius stay as they are.
		if (angle >= 0) return;
		
		currAngle += 5f * angle * it.getIntervalDuration();
		
		
		float totalPeriod = 0f;
		float n = group.size();
		for (CampaignFleetAPI other : group) {
			totalPeriod += ((CircularFleetOrbit)other.getOrbit()).getOrbitalPeriod();
		}
		
		
		// This fleet is the first element of group, so n is at least 2 once num is positive; every
		// member then shares one period and they move together.
		if (n >= 2) {
			float avg = totalPeriod / n;
			for (CampaignFleetAPI other : group) {
				if (!(other.getOrbit() instanceof CircularFleetOrbit)) continue;
				CircularFleetOrbit orbit = (CircularFleetOrbit) other.getOrbit();
				orbit.setPeriod(avg);
			}
		}
		
		if (closest != null) {
			// Radius moves outward by 20 per unit of interval duration, or inward if the closest
			// neighbour is bigger, and is then clamped. Example: focus radius 100 and radius 300
			// give min 150 and max 350.
			float min = focus.getRadius() + 50f;
			float max = focus.getRadius() + 250f;
			max = Math.max(radius, max);
			
			float dir = 1f;
			
			if (closest.getRadius() > fleet.getRadius()) {
				dir = -1f;
			}
			
			radius += dir * 20f * it.getIntervalDuration();
			if (radius < min) radius = min;
			if (radius > max) radius = max;
		}
	}
	
	public CircularFleetOrbit setSpeed(float speed) {
		float circ = 2f * (float) Math.PI * radius;
		// Uses the current radius, so later radius changes do not update the period. Example:
		// radius 100 and speed 10 give about 628.3 / 10 / 10 = 6.28.
		orbitalPeriod = circ / speed / 10f;
		return this;
	}
	public CircularFleetOrbit setPeriod(float orbitalPeriod) {
		this.orbitalPeriod = orbitalPeriod;
		return this;
	}
	public CircularFleetOrbit setCurrAngle(float currAngle) {
		this.currAngle = currAngle;
		return this;
	}
	
	public OrbitAPI makeCopy() {
		// The constructor derives radius and angle from positions; the three fields are then
		// overwritten so the copy matches this orbit, and it starts with a fresh interval tracker.
		CircularFleetOrbit copy = new CircularFleetOrbit(fleet, focus);
		copy.currAngle = currAngle;
		copy.orbitalPeriod = orbitalPeriod;
		copy.radius = radius;
		return copy;
	}
	public Vector2f computeCurrentLocation() {
		return null;
	}
	public float getOrbitalPeriod() {
		return orbitalPeriod;
	}
	
}
