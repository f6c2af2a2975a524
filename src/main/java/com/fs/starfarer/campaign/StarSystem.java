/*
 * Models a star system in the campaign map and ties it to hyperspace. Its name, stars, center, age
 * and nebula status are held here, with age and nebula status falling back to the constellation
 * when unset. A hyperspace anchor token follows the system's location through
 * UpdateFromHyperspaceLocation. autogenerateHyperspaceJumpPoints gathers in-system jump points,
 * planets and an optional fringe candidate and sorts them by distance from the center. It then
 * places hyperspace jump points or gravity wells in rings around the anchor, each following its
 * in-system counterpart's bearing through UpdateFromSystemLocationOrbit, and records the outermost
 * ring in maxRadiusInHyperspace.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.DebugFlags;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation.ConstellationType;
import com.fs.starfarer.api.impl.campaign.procgen.ProcgenUsedNames;
import com.fs.starfarer.api.impl.campaign.procgen.StarAge;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator.StarSystemType;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.LocationLoader;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.input.EventList;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class StarSystem extends BaseLocation implements StarSystemAPI, DoNotObfuscate {

	/**
	 * Only NEBULA changes behavior in this class: it gives the nebula name suffix in setBaseName
	 * and makes isNebula true.
	 */
	private StarSystemType type = StarSystemType.SINGLE;
	private Constellation constellation = null;
	/**
	 * Null means unset, so getAge falls back to the constellation's age.
	 */
	private StarAge age = null;
	/**
	 * Null means unset, so hasSystemwideNebula falls back to the constellation type.
	 */
	private Boolean hasSystemwideNebula = null;
	private boolean procgen = false;
	private String baseName;

	/**
	 * Holds this default until autogenerateHyperspaceJumpPoints overwrites it with the computed
	 * outer ring radius.
	 */
	private float maxRadiusInHyperspace = 100;

	/**
	 * Optional non-star center; while null, getCenter returns the star instead.
	 */
	private SectorEntityToken center;
	private CampaignPlanet star;
	private CampaignPlanet secondary;
	private CampaignPlanet tertiary;
	/**
	 * Created lazily by generateAnchorIfNeeded and reused after that.
	 */
	private SectorEntityToken hyperspaceAnchor = null;

	private boolean enteredByPlayer = false;
	
	private Boolean doNotShowIntelFromThisLocationOnMap = null;

	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * Always yields the "Star System" suffix, e.g. "Foo" becomes "Foo Star System", because the
	 * type can only be set after construction; setBaseName applies the nebula suffix.
	 */
	public StarSystem(String baseName) {
		super(false);
		this.baseName = baseName;
		setName(baseName + " Star System");
	}



	/**
	 * Checks up to three star slots and skips the empty ones, so a single-star system only tests
	 * the primary.
	 */
	public boolean hasPulsar() {
		if (star != null && star.getSpec().isPulsar()) {
			return true;
		}
		if (secondary != null && secondary.getSpec().isPulsar()) {
			return true;
		}
		if (tertiary != null && tertiary.getSpec().isPulsar()) {
			return true;
		}
		return false;
	}

	public boolean isEnteredByPlayer() {
		// The debug flag makes every system count as entered, whatever the stored flag says.
		if (enteredByPlayer || DebugFlags.ALLOW_VIEW_UNEXPLORED_SYSTEM_MAP) return true;
		return false;
	}

	public void setEnteredByPlayer(boolean enteredByPlayer) {
		this.enteredByPlayer = enteredByPlayer;
	}

	@Override
	public void advance(float amount, EventList events) {
		super.advance(amount, events);
	}

	/**
	 * An explicit age wins, then the constellation's age; with neither, the result is null.
	 */
	public StarAge getAge() {
		if (age != null) return age;
		if (getConstellation() != null) {
			return getConstellation().getAge();
		}
		return age;
	}
	public void setAge(StarAge age) {
		this.age = age;
	}

	/**
	 * An explicit value wins; otherwise a NEBULA-type constellation gives true, and anything else
	 * gives false, so this never returns null.
	 */
	public Boolean hasSystemwideNebula() {
		if (hasSystemwideNebula != null) return hasSystemwideNebula;

		if (getConstellation() != null && getConstellation().getType() == ConstellationType.NEBULA) {
			return true;
		}
		if (hasSystemwideNebula == null) return false;
		return hasSystemwideNebula;
	}

	
	public void setHasSystemwideNebula(Boolean hasSystemwideNebula) {
		this.hasSystemwideNebula = hasSystemwideNebula;
	}

	/**
	 * The nebula name overwrites the default only if the type is already NEBULA, so call setType
	 * before this to get "<base> Nebula".
	 */
	public void setBaseName(String baseName) {
		this.baseName = baseName;
		setName(baseName + " Star System");
		if (type == StarSystemType.NEBULA) {
			setName(baseName + " Nebula");
		}
	}


	public boolean isProcgen() {
		return procgen;
	}

	public void setProcgen(boolean procgen) {
		this.procgen = procgen;
	}




	public String getBaseName() {
		return baseName;
	}

	public StarSystemType getType() {
		return type;
	}


	public void setType(StarSystemType type) {
		this.type = type;
	}


	@Override
	public Constellation getConstellation() {
		return constellation;
	}


	@Override
	public boolean isInConstellation() {
		// A constellation holding just this one system does not count as being in a constellation.
		if (constellation != null && constellation.getSystems().size() > 1) {
			return true;
		}
		return false;
	}


	public void setConstellation(Constellation constellation) {
		this.constellation = constellation;
	}


	@Override
	public String getId() {
		// The id comes from the base name, e.g. "Foo" gives "foo", so renaming with setBaseName
		// also changes the id.
		return baseName.toLowerCase();
	}


	public PlanetAPI getStar() {
		return star;
	}

	public void setStar(PlanetAPI planet) {
		// The cast needs a CampaignPlanet; any other PlanetAPI implementation throws
		// ClassCastException here. The same holds for the secondary and tertiary setters.
		this.star = (CampaignPlanet) planet;
	}

	/**
	 * Removes the previous center token, if any, and adds a fresh token at the system origin,
	 * which getCenter then prefers over the star.
	 */
	public SectorEntityToken initNonStarCenter() {
		removeObject(center);
		center = new LocationToken(this, 0, 0);
		addObject(center);
		return center;
	}
	
	public SectorEntityToken getCenter() {
		if (center == null) return star;
		return center;
	}

	public void setCenter(SectorEntityToken center) {
		this.center = center;
	}

	public PlanetAPI getSecondary() {
		return secondary;
	}

	public void setSecondary(PlanetAPI planet) {
		this.secondary = (CampaignPlanet) planet;
	}

	public PlanetAPI getTertiary() {
		return tertiary;
	}

	public void setTertiary(PlanetAPI planet) {
		this.tertiary = (CampaignPlanet) planet;
	}




	/**
	 * Uses corona width 10, alpha 0.25 and brightness 3.
	 */
	public PlanetAPI initStar(String id, String type, float radius, float coronaRadius) {
		return initStar(id, type, radius, coronaRadius,
				10f, 0.25f, 3f);
	}

	public PlanetAPI initStar(String id, String type, float radius, float coronaRadius,
			float coronaWidth, float coronaAlpha, float coronaBrightness) {
		// Removes any earlier star first, so calling this again does not leave two stars in the
		// system.
		removeObject(star);

		// The star is named after the system without its suffix, e.g. "Foo Star System" gives
		// "Foo".
		String name = getDisplayName().replaceAll(" Star System", "");

		ProcgenUsedNames.notifyUsed(name);
		// The star sits at the system origin; only the system's own location moves below.
		star = new CampaignPlanet(id, name, type, radius, 0, 0, null);
		addObject(star);

		// a preset location for this star, if one was loaded
		Vector2f xy = LocationLoader.getStarLocation(id);
		if (xy != null) getLocation().set(xy);

		addCorona(star, coronaRadius,
				coronaWidth, coronaAlpha, coronaBrightness);

		return star;
	}
	
	/**
	 * Delegates to the four-argument form without the color.
	 */
	public PlanetAPI initStar(String id, String type, Color color, float radius, float coronaRadius) {
		return initStar(id, type, radius, coronaRadius);
	}
	

	/**
	 * The explicit x and y are set after initStar, so they override any preset location, and the
	 * anchor is then created at that position.
	 */
	public PlanetAPI initStar(String id, String type, float radius, float x, float y, float coronaRadius) {
		initStar(id, type, radius, coronaRadius);
		getLocation().set(x, y);
		generateAnchorIfNeeded();
		return star;
	}



	public SectorEntityToken getHyperspaceAnchor() {
		return hyperspaceAnchor;
	}



	public void setHyperspaceAnchor(SectorEntityToken hyperspaceAnchor) {
		this.hyperspaceAnchor = hyperspaceAnchor;
	}



	/**
	 * Does nothing once an anchor exists. Otherwise it places a tagged token in hyperspace at the
	 * system's location, stores this system in its memory, and gives it an orbit that copies the
	 * system's location on every advance.
	 */
	public void generateAnchorIfNeeded() {
		if (hyperspaceAnchor != null) return;

		Vector2f loc = getLocation();
		LocationAPI hyper = CampaignEngine.getInstance().getHyperspace();
		hyperspaceAnchor = new LocationToken(hyper, loc.x, loc.y);
		hyperspaceAnchor.addTag("system_anchor");

		hyperspaceAnchor.getMemoryWithoutUpdate().set("$anchor_starSystem", this);

		hyperspaceAnchor.setOrbit(new UpdateFromHyperspaceLocation(this, hyperspaceAnchor));
		hyper.addEntity(hyperspaceAnchor);

	}

	/**
	 * Transient, so it is not saved; each generation call replaces it with a new list.
	 */
	transient private List<JumpPointAPI> autogeneratedJumpPointsInHyper = new ArrayList<JumpPointAPI>();
	public void autogenerateHyperspaceJumpPoints() {
		autogenerateHyperspaceJumpPoints(false, false);
	}
	
	public List<JumpPointAPI> getAutogeneratedJumpPointsInHyper() {
		return autogeneratedJumpPointsInHyper;
	}

	/**
	 * Passes the first flag on as includeGasGiantsAndStars and always applies planet conditions.
	 */
	public void autogenerateHyperspaceJumpPoints(boolean moreJumpPointsOnly, boolean farAwayCanEdgeTheSystem) {
		autogenerateHyperspaceJumpPoints(moreJumpPointsOnly, farAwayCanEdgeTheSystem, true);
	}
	
	
	/**
	 * Holds a jumpPoint, a planet, or neither, which marks the fringe candidate; createsWell marks
	 * planets that get a gravity well instead of a jump point.
	 */
	private static class JumpCandidate {
		public JumpPoint jumpPoint;
		public CampaignPlanet planet;
		public boolean createsWell = false;
	}
	
	public void autogenerateHyperspaceJumpPoints(boolean includeGasGiantsAndStars, 
			boolean farAwayCanEdgeTheSystem, boolean applyPlanetConditions) {
		autogeneratedJumpPointsInHyper = new ArrayList<JumpPointAPI>();
		
		// Orbits are brought up to date first, so the distances and orbit comparisons below use
		// current positions; the anchor must exist because every hyperspace orbit centers on it.
		updateAllOrbits();
		generateAnchorIfNeeded();

		List<JumpCandidate> candidates = new ArrayList<JumpCandidate>();
		
		List<JumpPoint> jumpPoints = getObjects().getList(JumpPoint.class);
		
		List<CampaignPlanet> planets = getObjects().getList(CampaignPlanet.class);
		List<CampaignTerrain> terrain = getObjects().getList(CampaignTerrain.class);

		// An in-system jump point gets no hyperspace counterpart if it is flagged to skip or does
		// not auto-create an entrance.
		for (JumpPoint jp : jumpPoints) {
			if (jp.isSkipForJumpPointAutoGen()) continue;
			if (!jp.isAutoCreateEntranceFromHyperspace()) continue;
			
			JumpCandidate candidate = new JumpCandidate();
			candidate.jumpPoint = jp;
			candidates.add(candidate);
		}
		
		// Only objects orbiting the center directly set maxDistFromCenter, which later places the
		// fringe jump point beyond them.
		float maxDistFromCenter = 0f;
		for (CampaignPlanet p : planets) {
			if (p.isSkipForJumpPointAutoGen()) continue;
			float dist = Utils.getDistance(getCenter().getLocation(), p.getLocation());
			if (dist > maxDistFromCenter && p.getOrbitFocus() == getCenter()) {
				maxDistFromCenter = dist;
			}
			
			// With the flag set, gas giants and stars become jump-point candidates rather than
			// gravity wells.
			if ((p.isGasGiant() || p.isStar()) && includeGasGiantsAndStars) {
				JumpCandidate candidate = new JumpCandidate();
				candidate.planet = p;
				candidates.add(candidate);
			}
		}
		for (CampaignTerrain p : terrain) {
			if (p.isSkipForJumpPointAutoGen()) continue;
			float dist = Utils.getDistance(getCenter().getLocation(), p.getLocation());
			if (dist > maxDistFromCenter && p.getOrbitFocus() == getCenter()) {
				maxDistFromCenter = dist;
			}
		}
		
		// The remaining non-moon planets become gravity-well candidates; a planet already taken as
		// a jump-point candidate is skipped so it does not get both.
		for (CampaignPlanet p : planets) {
			if (p.isSkipForJumpPointAutoGen()) continue;
			if (p.isMoon()) continue;

			boolean skip = false;
			for (JumpCandidate c : candidates) {
				if (c.planet == p) {
					skip = true;
					break;
				}
			}
			if (skip) continue;
			
			JumpCandidate candidate = new JumpCandidate();
			candidate.planet = p;
			candidate.createsWell = true;
			candidates.add(candidate);
		}
		
		// Candidates are sorted nearest-first from the center, so hyperspace rings grow outward in
		// the same order.
		Collections.sort(candidates, new Comparator<JumpCandidate>() {
			public int compare(JumpCandidate o1, JumpCandidate o2) {
				float dist1 = 0;
				if (o1.jumpPoint != null) {
					dist1 = Utils.getDistance(getCenter().getLocation(), o1.jumpPoint.getLocation());
				}
				if (o1.planet != null) {
					dist1 = Utils.getDistance(getCenter().getLocation(), o1.planet.getLocation());
				}
				
				float dist2 = 0;
				if (o2.jumpPoint != null) {
					dist2 = Utils.getDistance(getCenter().getLocation(), o2.jumpPoint.getLocation());
				}
				if (o2.planet != null) {
					dist2 = Utils.getDistance(getCenter().getLocation(), o2.planet.getLocation());
				}
				// Using signum keeps small differences: a gap of 0.4 gives 1, where a plain int
				// cast would give 0.
				return (int) Math.signum(dist1 - dist2);
			}
		});
		
		// Added after the sort, so the fringe candidate is always last and outermost.
		if (farAwayCanEdgeTheSystem) {
			candidates.add(new JumpCandidate());
		}
		
		Hyperspace hyper = CampaignEngine.getInstance().getHyperspace();
		// currentOffsetForStack is where the current ring starts, currentStackMax is its width,
		// and lastRadius and lastPeriod describe the previous candidate for same-orbit detection.
		float sepBuffer = 50f;
		float currentStackMax = 0f;
		float currentOffsetForStack = 0;
		float lastRadius = 0;
		float lastPeriod = 0;
		
		for (JumpCandidate jpc : candidates) {
			if (jpc.jumpPoint != null) {
				JumpPoint jumpPoint = jpc.jumpPoint;
				String name = jpc.jumpPoint.getAutogenJumpPointNameInHyper();
				if (name == null) name = jumpPoint.getName();
				
				JumpPointAPI.JumpDestination dest = new JumpPointAPI.JumpDestination(jumpPoint, jumpPoint.getName());
				
				
				JumpPointAPI jp = Global.getFactory().createJumpPoint(null, name);
				jp.addDestination(dest);
				
				if (jumpPoint.getRelatedPlanet() != null) {
					jp.setStandardWormholeToStarOrPlanetVisual(jumpPoint.getRelatedPlanet());
				} else {
					jp.setStandardWormholeToStarfieldVisual();
					jp.setRadius(50);
				}
				
				float r = jpc.jumpPoint.getCircularOrbitRadius();
				// Same orbit means a radius within 20 or a period within 0.1 of the previous
				// candidate, and the entity must actually have an orbit.
				boolean orbitRadiusClose = r > 0 && Math.abs(r - lastRadius) < 20;
				
				float p = jpc.jumpPoint.getCircularOrbitPeriod();
				boolean orbitPeriodClose = p > 0 && Math.abs(p - lastPeriod) < .1f;
				boolean sameOrbit = orbitRadiusClose | orbitPeriodClose;
				sameOrbit &= jpc.jumpPoint.getOrbit() != null;
				lastPeriod = p;
				// Same-orbit entries share a ring and only widen it; any other entry starts a new
				// ring past the old one. With radius 50 each band is 50 + 100 = 150, so the first
				// point sits at offset 50 and the next new ring at 150 + 50 = 200.
				if (sameOrbit) {
					currentStackMax = Math.max(currentStackMax, sepBuffer + jp.getRadius() * 2f);
				} else {
					currentOffsetForStack += currentStackMax;
					currentStackMax = sepBuffer + jp.getRadius() * 2f;
				}
				lastRadius = r;

				float offset = currentOffsetForStack + jp.getRadius();
				// An orbiting entity within 20 of the center sits on the anchor itself, and ring
				// stacking restarts from its radius.
				if (r < 20 && jpc.jumpPoint.getOrbit() != null) {
					offset = 0;
					currentOffsetForStack = jp.getRadius();
					currentStackMax = currentOffsetForStack;
				}
				
				jp.setOrbit(new UpdateFromSystemLocationOrbit(
						hyperspaceAnchor, getCenter(), jumpPoint, jp, 
						offset));
				 
				 hyper.addEntity(jp);
				 autogeneratedJumpPointsInHyper.add(jp);
				 
					// Gives the in-system jump point a way back to its new hyperspace counterpart.
					JumpPointAPI.JumpDestination back = new JumpPointAPI.JumpDestination(jp, 
							"hyperspace");
				 jumpPoint.addDestination(back);
			} else if (jpc.planet != null) {
				if (jpc.createsWell) {
					// The well radius is 30% of the planet radius, kept between 40 and 150: radius
					// 100 gives 40, 200 gives 60, and 600 gives 150.
					float radius = Math.max(40, jpc.planet.getRadius() * 0.3f);
					if (radius > 150f) radius = 150f;
					
					NascentGravityWell well = new NascentGravityWell(jpc.planet, radius);
					// The band width is half the well radius plus the buffer, e.g. a 60 well gives
					// 80; the well sits at the ring start plus half of that.
					float offset = well.getRadius() * 0.5f + sepBuffer;
					
					float r = jpc.planet.getCircularOrbitRadius();
					boolean orbitRadiusClose = r > 0 && Math.abs(r - lastRadius) < 20;
					
					float p = jpc.planet.getCircularOrbitPeriod();
					boolean orbitPeriodClose = p > 0 && Math.abs(p - lastPeriod) < .1f;
					boolean sameOrbit = orbitRadiusClose | orbitPeriodClose;
					sameOrbit &= jpc.planet.getOrbit() != null;
					lastPeriod = p;
					if (sameOrbit) {
						currentStackMax = Math.max(currentStackMax, offset);
					} else {
						currentOffsetForStack += currentStackMax;
						currentStackMax = offset;
					}
					lastRadius = r;

					float wellOffset = currentOffsetForStack + offset * 0.5f;
					if (r < 20 && jpc.planet.getOrbit() != null) {
						wellOffset = 0;
						currentOffsetForStack = offset * 0.5f;
						currentStackMax = currentOffsetForStack;
					}

					well.setOrbit(new UpdateFromSystemLocationOrbit(
							hyperspaceAnchor, getCenter(), jpc.planet, well, 
							wellOffset));
					 hyper.addEntity(well);
					 continue;
				}
				
				String name = jpc.planet.getAutogenJumpPointNameInHyper();
				// The default name is "<planet> Gravity Well"; the primary star takes the system
				// name, and other stars take "<planet>, <spec name>".
				if (name == null) {
					name = jpc.planet.getName() + " Gravity Well";
					if (jpc.planet.isStar()) {
						if (jpc.planet == star) {
							name = getName();
						} else {
							name = jpc.planet.getName() + ", " + jpc.planet.getSpec().getName(); 
						}
					}
				}
				 JumpPoint jp = (JumpPoint) Global.getFactory().createJumpPoint(null, name);
				 JumpPointAPI.JumpDestination dest = new JumpPointAPI.JumpDestination(jpc.planet, jpc.planet.getName());
				 // Arrivals land between 50 and 400 units beyond the planet's surface.
				 dest.setMinDistFromToken(jpc.planet.getRadius() + 50f);
				 dest.setMaxDistFromToken(jpc.planet.getRadius() + 400f);
				 jp.addDestination(dest);
				 

				 jp.setStandardWormholeToStarOrPlanetVisual(jpc.planet);

				float r = jpc.planet.getCircularOrbitRadius();
				boolean orbitRadiusClose = r > 0 && Math.abs(r - lastRadius) < 20;
				
				float p = jpc.planet.getCircularOrbitPeriod();
				boolean orbitPeriodClose = p > 0 && Math.abs(p - lastPeriod) < .1f;
				boolean sameOrbit = orbitRadiusClose | orbitPeriodClose;
				sameOrbit &= jpc.planet.getOrbit() != null;
				lastPeriod = p;
				if (sameOrbit) {
					currentStackMax = Math.max(currentStackMax, sepBuffer + jp.getRadius() * 2f);
				} else {
					currentOffsetForStack += currentStackMax;
					currentStackMax = sepBuffer + jp.getRadius() * 2f;
				}
				lastRadius = r;

				float offset = currentOffsetForStack + jp.getRadius();
				// A planet's jump point sharing a ring is pushed an extra buffer outward.
				if (sameOrbit) {
					offset += sepBuffer;
				}
				// Only the primary star collapses onto the anchor here, unlike the other branches,
				// which test for any orbit.
				if (r < 20 && jpc.planet == getStar()) {
					offset = 0;
					currentOffsetForStack = jp.getRadius();
					currentStackMax = currentOffsetForStack;
				}

				jp.setOrbit(new UpdateFromSystemLocationOrbit(
						hyperspaceAnchor, getCenter(), jpc.planet, jp, 
						offset));
				 
				 hyper.addEntity(jp);
				 autogeneratedJumpPointsInHyper.add(jp);
			} else {
				// The fringe uses two linked points: one in hyperspace and one inside the system,
				// beyond the outermost orbit.
				String name = StarSystem.this.getBaseName() + ", Fringe Jump-point";
				JumpPoint far = (JumpPoint) Global.getFactory().createJumpPoint(null, name);
				JumpPoint middle = (JumpPoint) Global.getFactory().createJumpPoint(null, "Fringe Jump-point");
				far.setRadius(50);
				
				JumpPointAPI.JumpDestination d1 = new JumpPointAPI.JumpDestination(middle, "the fringe of the " + StarSystem.this.getBaseName() + " system");
				far.addDestination(d1);
				far.setStandardWormholeToStarfieldVisual();
				
				JumpPointAPI.JumpDestination backDest = new JumpPointAPI.JumpDestination(far, "hyperspace");
				middle.addDestination(backDest);
				
				middle.setStandardWormholeToHyperspaceVisual();
				
				// The in-system point orbits 2000 to 4000 beyond maxDistFromCenter at a random
				// angle, e.g. 7000–9000 for a max distance of 5000, with period 700.
				middle.setOrbit(new CircularOrbit(middle, getCenter(), maxDistFromCenter + 2000f + (float) Math.random() * 2000f)
							.setPeriod((maxDistFromCenter + 2000f) * 0.1f)
						.setCurrAngle((float) Math.random() * 360f));
				addEntity(middle);
				
				
				// The fringe always opens a new ring past everything placed before it.
				currentOffsetForStack += currentStackMax;
				currentStackMax = far.getRadius() * 2f + sepBuffer;
				float offset = currentOffsetForStack + far.getRadius();

				far.setOrbit(new UpdateFromSystemLocationOrbit(
							hyperspaceAnchor, getCenter(), middle, far, 
							offset));
				 
				 hyper.addEntity(far);
				 autogeneratedJumpPointsInHyper.add(far);
			}
		}
		
		// Positions the newly added hyperspace entities at once instead of waiting for the next
		// advance.
		hyper.updateAllOrbits();
		
		// The outer edge of the last ring minus its trailing buffer: two rings of 150 give 150 +
		// 150 - 50 = 250.
		maxRadiusInHyperspace = currentOffsetForStack + currentStackMax - sepBuffer;
		
		if (applyPlanetConditions) {
			Misc.generatePlanetConditions(this, StarAge.AVERAGE);
		}
	}
	
	public float getMaxRadiusInHyperspace() {
		return maxRadiusInHyperspace;
	}

	/**
	 * Keeps a hyperspace entity at a fixed distance from the anchor, along the direction derived
	 * from an in-system entity's location, so it turns as that entity orbits.
	 */
	public static class UpdateFromSystemLocationOrbit implements DoNotObfuscate, OrbitAPI {
		private SectorEntityToken systemPoint;
		private SectorEntityToken star;
		private SectorEntityToken inSystemEntity;
		private SectorEntityToken inHyperJumpPoint;
		private float orbitRadius;
		
		public OrbitAPI makeCopy() {
			return new UpdateFromSystemLocationOrbit(systemPoint, star, inSystemEntity, inHyperJumpPoint, orbitRadius);
		}
		
		public UpdateFromSystemLocationOrbit(SectorEntityToken systemPoint, SectorEntityToken star, 
				SectorEntityToken inSystemEntity, SectorEntityToken inHyperJumpPoint,
				float orbitRadius) {
			this.systemPoint = systemPoint;
			this.star = star;
			this.inSystemEntity = inSystemEntity;
			this.inHyperJumpPoint = inHyperJumpPoint;
			this.orbitRadius = orbitRadius;
		}
		
		/**
		 * The entity is fixed at construction, so this does nothing.
		 */
		public void setEntity(SectorEntityToken token) {
		}
		public SectorEntityToken getFocus() {
			return systemPoint;
		}
		
		/**
		 * Interpolation state: the two most recent distinct targets, how long the last change
		 * took, and the time since then.
		 */
		private Vector2f prev = null;
		private Vector2f last = null;
		private float lastInterval = 0f;
		private float elapsedSinceUpdate = 0f;
		/**
		 * Target changes can arrive less often than frames, so the position moves from prev to
		 * last over the previous change interval. With an interval of 0.5 and 0.25 elapsed, it
		 * sits halfway; progress is capped at 1.
		 */
		public void advance(float amount) {
			Vector2f updatedLoc = getUpdatedLoc();

			// The first call seeds both points with the current target, so the entity starts in
			// place without a jump.
			if (prev == null || last == null) {
				prev = new Vector2f();
				last = new Vector2f();
				prev.set(updatedLoc);
				last.set(updatedLoc);
			}
			
			elapsedSinceUpdate += amount;
			if (updatedLoc.x != last.x || updatedLoc.y != last.y) {
				prev.set(last);
				last.set(updatedLoc);
				lastInterval = elapsedSinceUpdate;
				elapsedSinceUpdate = 0;
			}
			
			if (lastInterval > 0) {
				float progress = elapsedSinceUpdate / lastInterval;
				if (progress > 1) progress = 1f;
				inHyperJumpPoint.getLocation().x = prev.x + (last.x - prev.x) * progress;
				inHyperJumpPoint.getLocation().y = prev.y + (last.y - prev.y) * progress;
			} else {
				// Until a second distinct target arrives there is no interval, so the entity snaps
				// to the target.
				inHyperJumpPoint.getLocation().set(updatedLoc);
			}
		}
		
		private Vector2f getUpdatedLoc() {
			Vector2f locInSys = new Vector2f();
			// The direction comes from the in-system entity's location vector; the new unit vector
			// is scaled in place and added to the anchor's location.
			float dir = Utils.getAngle(inSystemEntity.getLocation());
			Vector2f dirVec = Utils.getUnitVector(dir);

			Vector2f.add(systemPoint.getLocation(), (Vector2f) dirVec.scale(orbitRadius), locInSys);
			
			return locInSys;
		}

		public Vector2f computeCurrentLocation() {
			return getUpdatedLoc();
		}

		public float getOrbitalPeriod() {
			// Falls back to 100 when the in-system entity has no orbit.
			if (inSystemEntity.getOrbit() == null) return 100f;
			return inSystemEntity.getOrbit().getOrbitalPeriod();
		}
	}
	
	/**
	 * Copies the system's location onto the anchor on each advance and has no focus.
	 */
	public static class UpdateFromHyperspaceLocation implements DoNotObfuscate, OrbitAPI {
		private StarSystemAPI starSystem;
		private SectorEntityToken anchorPointInHyperspace;
		
		public OrbitAPI makeCopy() {
			return new UpdateFromHyperspaceLocation(starSystem, anchorPointInHyperspace);
		}
		
		public UpdateFromHyperspaceLocation(StarSystemAPI starSystem, 
				SectorEntityToken anchorPointInHyperspace) {
			this.starSystem = starSystem;
			this.anchorPointInHyperspace = anchorPointInHyperspace;
		}
		public void advance(float amount) {
			anchorPointInHyperspace.getLocation().set(starSystem.getLocation());
		}
		public SectorEntityToken getFocus() {
			return null;
		}
		public void setEntity(SectorEntityToken token) {
		}
		public Vector2f computeCurrentLocation() {
			return new Vector2f(starSystem.getLocation());
		}
		public float getOrbitalPeriod() {
			return 100f;
		}
	}

	@Override
	public CampaignEntity getLightSource() {
		// The primary star is the light source; the cast assumes it is a CampaignEntity.
		return (CampaignEntity) getStar();
	}

	
	
	
	@Override
	public boolean isNebula() {
		if (type == StarSystemType.NEBULA) return true;
		return false;
	}

	/**
	 * Null means the flag was never set.
	 */
	public Boolean getDoNotShowIntelFromThisLocationOnMap() {
		return doNotShowIntelFromThisLocationOnMap;
	}

	public void setDoNotShowIntelFromThisLocationOnMap(
			Boolean doNotShowIntelFromThisLocationOnMap) {
		this.doNotShowIntelFromThisLocationOnMap = doNotShowIntelFromThisLocationOnMap;
	}
}
