package com.fs.starfarer.campaign.ui.map;

import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.ui.ChildContainerPanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A small map of star systems: a star marker at each system's place in hyperspace, scaled into the
 * panel around its centre, and links between markers drawn beneath them.
 */
public class Minimap extends ChildContainerPanel {

	/**
	 * Marker size (baseSize plus up to sizeScale for the largest stars) and behaviour.
	 */
	public static class MinimapConfig {
		public float baseSize = 10f;
		public float sizeScale = 10f;
		public boolean tooltipsEnabled = true;
		public boolean interactive = true;
	}

	public static interface MinimapDelegate {
		void onStarClicked(CampaignPlanet star);
	}

	private MinimapConfig config;
	private MinimapDelegate delegate;
	private float scale;
	private List<StarLink> links = new ArrayList<StarLink>();

	/**
	 * scale: panel pixels per hyperspace unit.
	 */
	public Minimap(MinimapConfig config, float width, float height, float scale) {
		super(width, height);
		this.config = config;
		this.scale = scale;
	}

	public MinimapConfig getConfig() {
		return config;
	}

	public MinimapDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(MinimapDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Adds a marker for each system that has a star.
	 */
	public void addSystems(List<StarSystemAPI> systems) {
		for (StarSystemAPI system : systems) {
			if (!(system.getStar() instanceof CampaignPlanet)) continue;
			StarMarker marker = new StarMarker((CampaignPlanet) system.getStar(), this);
			float x = getWidth() / 2f + system.getLocation().x * scale - marker.getSize() / 2f;
			float y = getHeight() / 2f + system.getLocation().y * scale - marker.getSize() / 2f;
			add(marker).inBL(x, y);
		}
	}

	public StarLink addLink(StarMarker from, StarMarker to, Color color) {
		StarLink link = new StarLink(from, to, color);
		links.add(link);
		return link;
	}

	@Override
	protected void advanceImpl(float amount) {
		for (StarLink link : links) {
			link.advance(amount);
		}
		super.advanceImpl(amount);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		for (StarLink link : links) {
			link.render(alphaMult);
		}
		super.renderImpl(alphaMult);
	}
}
