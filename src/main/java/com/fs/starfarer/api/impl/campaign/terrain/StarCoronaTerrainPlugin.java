/*
 * Draws a star's glow and, every frame, moves each fleet that overlaps the ring straight away from
 * the star. CoronaParams holds the push strength. advance moves the fleets, and render draws one
 * additive glow sprite sized from the render range. The sprite is transient and is rebuilt on
 * first render, so it is never saved with the terrain.
 */
package com.fs.starfarer.api.impl.campaign.terrain;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.combat.ViewportAPI;
import com.fs.starfarer.prototype.Utils;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

/**
 * A star's corona: a glow about the star whose wind pushes fleets inside it outward, at the wind
 * speed times its intensity in units a second.
 */
public class StarCoronaTerrainPlugin extends BaseRingTerrain {

	public static class CoronaParams extends RingParams {
		public float width;
		public float speed;
		public float intensity;

		public CoronaParams(float bandWidthInEngine, float middleRadius, com.fs.starfarer.api.campaign.SectorEntityToken relatedEntity,
				float width, float speed, float intensity) {
			super(bandWidthInEngine, middleRadius, relatedEntity, null);
			this.width = width;
			this.speed = speed;
			this.intensity = intensity;
		}
	}

	/**
	 * Created lazily in render; being transient, it is null again after a load and is recreated
	 * there.
	 */
	private transient Sprite glow;

	@Override
	public void advance(float amount) {
		// Assumes the params were built as CoronaParams; any other RingParams makes this cast
		// throw.
		CoronaParams p = (CoronaParams) params;
		if (entity.getContainingLocation() == null) return;
		for (CampaignFleetAPI fleet : entity.getContainingLocation().getFleets()) {
			// Passing the fleet's radius means a fleet whose edge overlaps the ring is pushed, not
			// only one whose centre lies inside.
			if (!containsPoint(fleet.getLocation(), fleet.getRadius())) continue;
			// The push direction is the angle from the star to the fleet, so fleets are driven
			// straight outward.
			Vector2f push = Utils.getUnitVector(Utils.getAngle(entity.getLocation(), fleet.getLocation()));
			// Scaling by the frame time makes the push a speed. With speed 100, intensity 0.5 and
			// a frame of 0.1 s, the fleet moves 5 units.
			push.scale(p.speed * p.intensity * amount);
			// Sets the position directly rather than changing velocity, so the push adds to
			// whatever the fleet is doing.
			fleet.setLocation(fleet.getLocation().x + push.x, fleet.getLocation().y + push.y);
		}
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		// render is only asked for the rings layer.
		return EnumSet.of(CampaignEngineLayers.RINGS);
	}

	@Override
	public void render(CampaignEngineLayers layer, ViewportAPI viewport) {
		if (glow == null) glow = new Sprite("graphics/fx/hit_glow.png");
		// The render range is a radius, so the glow's side is twice it.
		float size = getRenderRange() * 2f;
		glow.setSize(size, size);
		glow.setColor(params.relatedEntity.getLightColor());
		glow.setAdditiveBlend();
		// Intensity dims the glow but never brightens it past full: 0.3 gives 0.3 of the viewport
		// alpha, while 2 is capped at 1.
		glow.setAlphaMult(viewport.getAlphaMult() * Math.min(1f, ((CoronaParams) params).intensity));
		glow.renderAtCenter(entity.getLocation().x, entity.getLocation().y);
	}
}
