/*
 * Wraps a Planet graphics object for the campaign map. The graphics object holds type, radius,
 * spin and spec and does the drawing, while this class keeps the saved copies and sets up lighting
 * each frame. advance copies the spin and cloud angles out of the graphics so they survive saving,
 * and readResolve rebuilds the transient graphics from them. Spec edits live in a transient clone:
 * writeReplace saves them as a diff built from the type and the spec, and readResolve reapplies
 * it. The sphere is drawn on the planets layer and the star glow on the above layer.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.loading.specs.PlanetSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class CampaignPlanet extends BaseCampaignEntity implements DoNotObfuscate, PlanetAPI {

	private transient Planet graphics;

	private float angle;
	private float cloudAngle;
	private float radius;
	private final String type;

	private transient PlanetSpec spec = null;
	private PlanetSpec.PlanetSpecDiff diff = null;
	
	private Color lightColorOverrideIfStar = null; 

	private EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.PLANETS, CampaignEngineLayers.ABOVE);

	
	public CampaignPlanet(String name, String fullName, String type, float radius, float x, float y, CampaignEntity lightSource) {
		super(name);
		
		setName(fullName);
		this.type = type;
		this.radius = radius;
		setLightSource(lightSource);
		// The graphics get the type and radius here; their position is overwritten from this
		// entity's location on every advance.
		graphics = new Planet(type, radius, 0f, new Vector2f());
		
		getLocation().set(x, y);
		// The starting spin is random, in degrees from 0 to 360.
		graphics.setAngle((float) Math.random() * 360f);
		
		// The star or planet tag follows the graphics type.
		if (graphics.isStar()) {
			addTag("star");
		} else {
			addTag("planet");
		}
	}

	@Override
	protected Object readResolve() {
		super.readResolve();
		
		// spec is transient and null here, so getSpec clones the fresh graphics' spec, and the
		// saved diff is applied to that clone before it goes to graphics. Without a saved diff the
		// graphics keep their own spec.
		graphics = new Planet(type, radius, 0f, new Vector2f());
		graphics.setAngle(angle);
		graphics.setCloudAngle(cloudAngle);
		if (diff != null) {
			try {
				if (spec == null) {
					spec = getSpec();
				}
				PlanetSpec.updateFromDiff(spec, diff);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (spec != null) {
			graphics.setSpec(spec);
		}
		
		return this;
	}
	
	@Override
	protected Object writeReplace() {
		super.writeReplace();
		
		if (spec != null) {
			try {
				diff = PlanetSpec.createDiff(type, spec);
				// An empty diff is dropped so nothing is saved; a diff with null data is kept. A
				// failure in either spec call is rethrown unchecked, which aborts the save.
				if (diff.data != null && diff.data.isEmpty()) diff = null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
		return this;
	}

	public Color getLightColorOverrideIfStar() {
		return lightColorOverrideIfStar;
	}

	public void setLightColorOverrideIfStar(Color lightColorOverrideIfStar) {
		this.lightColorOverrideIfStar = lightColorOverrideIfStar;
	}

	public boolean isStar() {
		return graphics.isStar();
	}
	
	public boolean isGasGiant() {
		return graphics.isGasGiant();
	}
	
	public boolean isMoon() {
		// Only a body in a star system that orbits a planet which is not a star counts as a moon.
		if (!(getContainingLocation() instanceof StarSystem)) return false;
		if (getOrbit() == null) return false;
		if (!(getOrbit().getFocus() instanceof PlanetAPI)) return false;
		return !((PlanetAPI)getOrbit().getFocus()).isStar();
	}
	
	public CampaignPlanet(String name, String fullName, String type, float radius, CampaignEntity lightSource) {
		this(name, fullName, type, radius, 0, 0, lightSource);
	}
	
	public CampaignPlanet(String name, String fullName, String type, float radius) {
		this(name, fullName, type, radius, 0, 0, null);
	}
	
	@Override
	public void advance(float amount) {
		super.advance(amount);

		graphics.advance(amount);
		// These are copied back every tick because these fields, not the transient graphics, are
		// what gets saved.
		angle = graphics.getAngle();
		cloudAngle = graphics.getCloudAngle();
		graphics.getLocation().set(getLocation());
	}
	
	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Stars skip this culling check; other bodies must be within radius plus 1000 of the
		// viewport.
		if (!graphics.isStar()) {
			if (!viewport.isNearViewport(getLocation(), radius + 1000f)) return;
		} 

		float alphaMult = viewport.getAlphaMult();

		// Lighting is set up before the layer check, so it runs for both layers each frame.
		if (getLightSource() != null) {
			Vector2f lightSourceLocation = getLightSource().getLocation();
			if (isStar()) {
				graphics.resetLightLocation();
			} else {
				float distance = Utils.getDistance(getLocation(), lightSourceLocation);

				float radiusRatioMult = 1f;
				if (getContainingLocation() != null && getContainingLocation().getLightHeight() != null) {
					// Brightness 1 keeps the multiplier at 1 and 0.5 gives 0.25; below one third
					// the multiplier turns negative.
					radiusRatioMult = 1.5f * getContainingLocation().getLightHeight().getBrightness() - 0.5f;
				}
				if (getLightSource().hasTag("ambient_ls")) radiusRatioMult = 100000f;
				// The third value is three quarters of the distance times the multiplier, so 4000
				// units at brightness 1 gives 3000. An ambient light source multiplies by 100000
				// instead.
				graphics.setLightSourceLocation(lightSourceLocation.x, lightSourceLocation.y, (distance * 0.75f) * radiusRatioMult);
				graphics.setLightColorOverride(getLightColor());

			}
		} else {
			graphics.resetLightLocation();
			graphics.setLightColorOverride(null);
		}
		if (layer == CampaignEngineLayers.PLANETS) {
			graphics.renderSphere(viewport);
		} else if (layer == CampaignEngineLayers.ABOVE) {
			graphics.renderStarGlow(viewport);
		}
	}

	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}
	
	@Override
	public float getRadius() {
		return radius;
	}
	/**
	 * The null check lets this run before the graphics exist; once they are built they are kept in
	 * step.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
		if (graphics != null) {
			graphics.setRadius(radius);
		}
	}

	public Planet getGraphics() {
		return graphics;
	}

	public String getTypeId() {
		return graphics.getType();
	}
	
	public String getDescriptionId() {
		return graphics.getPlanetSpec().getDescriptionId();
	}

	public PlanetSpec getSpec() {
		if (spec == null) {
			spec = graphics.getPlanetSpec().clone();
		}
		
		return spec;
	}
	
	public void applySpecChanges() {
		// Hands the edited spec to graphics and keeps working on a clone of it, so later edits
		// need another apply to reach the graphics.
		graphics.setSpec(spec);
		spec = spec.clone();
	}

	public String getTypeNameWithWorld() {
		// Stars and gas giants return the bare spec name; other bodies append World, so a spec
		// named X gives "X World".
		if (isGasGiant() || isStar()) {
			String type = getSpec().getName();
			return type;
		} else {
			String type = getSpec().getName() + " World";
			return type;
		}
	}
	
	public String getTypeNameWithLowerCaseWorld() {
		if (isGasGiant() || isStar()) {
			String type = getSpec().getName();
			return type;
		} else {
			String type = getSpec().getName() + " world";
			return type;
		}
	}
}
