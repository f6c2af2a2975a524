/*
 * Draws a campaign fleet by keeping one member view for each shown ship, plus the fleet's engine
 * contrails. The view is created with the fleet and passes itself as the delegate of a
 * CollectionView. advance picks which members to show, syncs the view collection to that list, and
 * advances every member view and the contrails. render then places each member view at the fleet's
 * facing and lights it from an optional light source. writeReplace and clear can drop the contrail
 * engine, and getContrails creates a new one when it is next requested.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.util.CollectionView;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CampaignFleetView implements CollectionView.CollectionViewDelegate<CampaignFleetMemberView>, DoNotObfuscate, Cloneable  {

	/**
	 * Object.clone makes a shallow copy, so the copy shares fleet, shipViews and contrails with
	 * this view; the class implements Cloneable, so the catch branch returning null is not
	 * reached.
	 */
	protected CampaignFleetView clone() {
		try {
			return (CampaignFleetView) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	private CampaignFleet fleet;
	private CollectionView<CampaignFleetMemberView> shipViews;
	
	private SectorEntityToken lightSource;
	private Color lightColor;

	private ContrailEngineV2 contrails = new ContrailEngineV2();
	
	public CampaignFleetView(CampaignFleet fleet) {
		this.fleet = fleet;
		this.shipViews = new CollectionView<CampaignFleetMemberView>(this);
	}
	
	Object readResolve() {
		
		return this;
	}
	
	/**
	 * Before serialization the contrail engine is set to null when it holds no contrails or when
	 * the fleet is not in the current location, so it is not written out; getContrails builds a
	 * new engine later.
	 */
	Object writeReplace() {
		if (contrails != null && contrails.getContrails().isEmpty()) {
			contrails = null;
		}
		
		if (!fleet.isInCurrentLocation()) contrails = null;
		
		if (contrails != null) {
			float maxLength = 0f;
			float maxMax = 0f;
			int numVerts = 0;
			for (ContrailEngineV2.Contrail c : contrails.getContrails().values()) {
				float length = 0f;
				for (ContrailEngineV2.ContrailPoint p : c.points) {
					if (p.distToPrev < 100f) {
						length += p.distToPrev;
					}
					
					if (p.maxBrightness > maxMax) {
						maxMax = p.maxBrightness;
					}
				}
				if (length > maxLength) {
					maxLength = length;
				}
				
				numVerts += c.points.size();
			}
			
			return this;
		}
		return this;
	}
	
	public void setLightSource(SectorEntityToken lightSource, Color color) {
		this.lightSource = lightSource;
		lightColor = color;
	}
	
	public SectorEntityToken getLightSource() {
		return lightSource;
	}
	
	/**
	 * Creates the engine lazily, because writeReplace and clear may have set the field to null;
	 * callers should use this getter rather than assume the field is set.
	 */
	public ContrailEngineV2 getContrails() {
		if (contrails == null) {
			contrails = new ContrailEngineV2();
		}
		return contrails;
	}
	
	public CampaignFleet getFleet() {
		return fleet;
	}
	
	public CampaignFleetMemberView getViewForMember(FleetMember member) {
		return shipViews.getViewForItem(member);
	}
	
	public Collection<CampaignFleetMemberView> getViews() {
		return shipViews.getViews();
	}
	
	public int getNumVisibleShips() {
		return shipViews.getViews().size();
	}
	
	public void advance(float amount) {
		Profiler.begin("Deciding what to show");
		List<FleetMember> sorted = new ArrayList<FleetMember>();
		List<FleetMember> members = fleet.getSortedMembers();
		// With 30 members, interval is 10: indices 0 to 7 are added, the jump at index 7 moves i
		// to 17, and the loop's i++ resumes at 18, adding 18 to 29 for 20 in total. With 20 or
		// fewer members, interval is 0 and every member is shown.
		int limit = 20;
		int interval = fleet.getSortedMembers().size() - limit;
		if (interval < 0) interval = 0;
		int nth = 7;
		
		// shows at most 20 members: the first eight, then the last ones
		for (int i = 0; i < members.size(); i++) {
			sorted.add(members.get(i));
			if (i == nth) {
				i += interval;
			}
		}
		Profiler.end();
		Profiler.begin("Syncing");

		// The sort order and the cut above decide which member views the collection keeps after
		// the sync.
		shipViews.sync(sorted);
		shipViews.finishSync();
		Profiler.end();
		
		float alpha = amount;
			for (CampaignFleetMemberView view : shipViews.getViews()) {
				view.advance(alpha, this);
			}
		if (contrails != null) {
			Profiler.begin("Contrails");
			contrails.advance(amount);
			Profiler.end();
		}
	}
	
	public void render(float alphaMult) {
		float angle = fleet.getFacing();
		boolean hasLightSource = lightSource != null;
		// The light strength falls off linearly inside 500 units: a source 250 units away gives
		// lightDist 0.5, and anything 500 or farther gives 1.
		float fadeDist = 500f;
		float lightDist = 1f;
		float lightAngle = 0f;
		if (hasLightSource) {
			lightAngle = Utils.getAngle(fleet.getLocation(), lightSource.getLocation());
			float dist = Utils.distance(fleet.getLocation(), lightSource.getLocation());
			if (dist < fadeDist) {
				lightDist = dist / fadeDist;
			}
		}

		for (CampaignFleetMemberView view : shipViews.getViews()) {
			view.setOrigin(0, 0, angle);
			if (hasLightSource) {
				view.setUseLight(true);
			} else {
				view.setUseLight(false);
			}
			view.render(lightAngle, lightColor, alphaMult, lightDist);
		}
	}
	
	public void renderContrails(float alphaMult) {
		if (contrails != null) {
			contrails.render(alphaMult);
		}
	}
	
	/**
	 * Called through the CollectionView delegate set up in the constructor; any item that is not a
	 * FleetMember gets no view (null).
	 */
	public CampaignFleetMemberView createItemView(Object item) {
		if (item instanceof FleetMember) {
			return new CampaignFleetMemberView(fleet, (FleetMember)item);
		}
		return null;
	}

	public boolean shouldCreateViewFor(Object item) {
		return true;
	}

	/**
	 * After clear, the contrail field is null, so the next getContrails call starts with an empty
	 * engine.
	 */
	public void clear() {
		shipViews.clear();
		if (contrails != null) {
			contrails.clear();
			contrails = null;
		}
	}
}
