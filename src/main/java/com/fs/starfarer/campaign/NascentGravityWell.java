/*
 * Draws an animated additive glow of six petals around a planet, on the asteroid layer, with
 * nothing to click. The sprite, active layers and animation clock are transient, so readResolve
 * rebuilds them both at construction and after a load. advance only moves the clock that render
 * uses to animate the petals.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.NascentGravityWellAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

public class NascentGravityWell extends BaseCampaignEntity implements DoNotObfuscate, NascentGravityWellAPI {

	private CampaignPlanet planet;
	private float radius;
	
	public NascentGravityWell(CampaignPlanet planet, float radius) {
		super(null);
		this.radius = radius;
		this.planet = planet;
		
		// Random start time from 0 to 500 seconds, so separate wells are out of phase.
		elapsed = (float) Math.random() * 500f;
		addTag("non_clickable");
		readResolve();
		
	}
	
	public PlanetAPI getPlanet() {
		return planet;
	}
	
	@Override
	protected java.lang.Object writeReplace() {
		super.writeReplace();
		return this;
	}
		
	@Override
	protected java.lang.Object readResolve() {
		super.readResolve();
		layers = EnumSet.of(CampaignEngineLayers.ASTEROIDS);
		
		sprite = new Sprite("graphics/fx/particlealpha32sq.png");
		
		elapsed = (float) Math.random() * 500f;
		return this;
	}

	private transient Sprite sprite;
	private transient float elapsed;
	
	@Override
	public void advance(float amount) {
		super.advance(amount);
		elapsed += amount;
	}
	
	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Skips all drawing unless the location lies within radius plus 100 of the viewport.
		if (!viewport.isNearViewport(getLocation(), radius + 100)) return;
		if (layer == CampaignEngineLayers.ASTEROIDS) {
			float alpha = viewport.getAlphaMult();
			Color color = new Color(175, 50, 255);
			sprite.setColor(color);
			
			Vector2f loc = getLocation();
			
			
			float speed = 0.25f;
			// Six petals at 0, 60 and so on up to 300 degrees, each placed 0.95 radius from the
			// centre along its angle.
			for (float angle = 0; angle < 360f; angle += 60f) {
				// Per-petal phase offset plus a quarter of elapsed seconds, wrapped into 0 to 2π.
				// For angle 60, toRadians(60·π·2.3) ≈ 7.57 rad before elapsed is added.
				float z = (float) Math.toRadians(angle * Math.PI * 2.3f) + elapsed * speed;
				z = z % (float) (Math.PI * 2f);
				float shrinkX = (float) Math.sin(z);
				float shrinkY = (float) Math.cos(z);
	
	
				sprite.setAngle(angle);
				sprite.setAdditiveBlend();
				sprite.setAlphaMult(alpha * 0.25f);
				
				float w = radius * 4f;
				float h = radius * 4f;
				float dist = radius * 0.95f;
				// Width follows |cos z| and height follows |sin z|, each between 0.35 and 1.1 of
				// 4×radius. When one side is largest the other is near its smallest, so each petal
				// appears to pulse.
				sprite.setSize(w * (0.35f + Math.abs((shrinkY * 0.75f))), 
							   h * (0.35f + Math.abs((shrinkX * 0.75f))));
				sprite.renderAtCenter(loc.x + (float) Math.cos(Math.toRadians(angle)) * dist,
									  loc.y + (float) Math.sin(Math.toRadians(angle)) * dist);
			}			
		}
	}

	private transient EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.ASTEROIDS);
	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}



	@Override
	public float getRadius() {
		return radius;
	}

	@Override
	public boolean isRenderCircleIndicator() {
		return false;
	}

	public boolean isStar() {
		return false;
	}
}
