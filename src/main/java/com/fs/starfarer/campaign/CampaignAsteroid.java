/*
 * Represents a round campaign asteroid that spins a little on each advance and draws itself on the
 * asteroids layer. When its light source is not tagged ambient, the side facing away from the
 * light is darkened. Its two sprites are transient and rebuilt by readResolve, which the
 * constructor also calls, so radius must be set before that call. writeReplace rounds spin, radius
 * and facing to one decimal place before saving.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.campaign.AsteroidAPI;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CampaignAsteroid extends BaseCampaignEntity implements DoNotObfuscate, AsteroidAPI {

	private transient Sprite shadowMask;
	private transient Sprite sprite;
	private float rotation;
	private float radius;
	private transient EnumSet<CampaignEngineLayers> layers = EnumSet.of(CampaignEngineLayers.ASTEROIDS);

	public CampaignAsteroid(float radius, float x, float y, CampaignEntity lightSource) {
		super(null);
		this.radius = radius;

		setLightSource(lightSource, Color.white);

		getLocation().set(x, y);

		// Spin rate is in degrees per unit of advance time, random in [-5, 5). The starting facing
		// is random in [0, 360).
		rotation = (float) Math.random() * 10f - 5f;
		facing = (float) Math.random() * 360f;

		readResolve();
		setName("Asteroid");
	}

	@Override
	protected Object writeReplace() {
		super.writeReplace();

		// This rounds the live fields too, not only what is saved: 2.34 becomes 2.3.
		rotation = Math.round(rotation * 10f) / 10f;
		radius = Math.round(radius * 10f) / 10f;
		facing = Math.round(facing * 10f) / 10f;
		return this;
	}

	@Override
	protected Object readResolve() {
		super.readResolve();

		// layers is transient and field initializers do not run for a deserialized object, so it
		// must be recreated here or a loaded asteroid would have no active layer.
		layers = EnumSet.of(CampaignEngineLayers.ASTEROIDS);

		Object o = null;
		String path = null;
		// The texture is picked by radius band: below 5, below 10, below 15, else the largest.
		// Radius 12 picks the third texture, sized 24 by 24, with a 36-wide shadow mask.
		if (radius < 5f) {
			path = "graphics/asteroids/asteroid1.png";
		} else if (radius < 10f) {
			path = "graphics/asteroids/asteroid2.png";
		} else if (radius < 15f) {
			path = "graphics/asteroids/asteroid3.png";
		} else {
			path = "graphics/asteroids/asteroid4.png";
		}

		sprite = new Sprite(path);
		sprite.setSize(radius * 2f, radius * 2f);

		shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
		float shadowSize = radius * 3f;
		shadowMask.setSize(shadowSize, shadowSize);

		return this;
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);
		facing += rotation * amount;
	}

	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		// Nothing is drawn unless the asteroid is within radius plus 100 of the viewport.
		if (!viewport.isNearViewport(getLocation(), radius + 100f)) return;

		if (layer == CampaignEngineLayers.ASTEROIDS) {
			float alpha = viewport.getAlphaMult() * getSensorFaderBrightness();

			if (getLightSource() != null && getLightColor() != null) {
				sprite.setColor(getLightColor());
			} else {
				sprite.setColor(Color.white);
			}

			Vector2f location = getLocation();

			// The normal blend is restored each frame because the shadow pass below leaves the
			// sprite on a replacing blend.
			sprite.setNormalBlend();
			sprite.setAlphaMult(alpha);
			sprite.setAngle(facing);
			sprite.renderAtCenter(location.x, location.y);

			if (getLightSource() != null && getLightColor() != null && !getLightSource().hasTag("ambient_ls")) {
				// build the shadow in the alpha channel, then darken the color by destination alpha
				float shadowSize = shadowMask.getWidth() * 1.41f;
				float shadowRadius = shadowSize;
				// From here writes go to alpha only. The rect is the mask width times about the
				// square root of two, so it covers the mask at any rotation, plus one unit of
				// margin per side. A 36-wide mask gives a rect of about 53 by 53.
				GL11.glColorMask(false, false, false, true);
				GL11.glPushMatrix();
				GL11.glTranslatef(location.x, location.y, 0);
				RectDraw.drawRect(0 - shadowSize / 2f - 1f, 0 - shadowRadius / 2f - 1f, shadowSize + 2f, shadowRadius + 2f, RectDraw.DEFAULT_FLAGS, 0f);
				GL11.glPopMatrix();

				sprite.setColor(ColorUtil.getDimmed(getLightColor()));
				// Writes are still alpha-only, and ONE, ZERO replaces destination alpha with the
				// sprite's own, cutting the area down to the asteroid's shape.
				sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
				sprite.renderAtCenter(location.x, location.y);


				float angle = Utils.getAngleBetween(getLocation(), getLightSource().getLocation());

				shadowMask.setAlphaMult(alpha);
				shadowMask.setAngle(angle);
				// ZERO, SRC_ALPHA multiplies that alpha by the mask's alpha, with the mask turned
				// by the angle toward the light.
				shadowMask.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
				shadowMask.renderAtCenter(location.x, location.y);

				GL11.glColorMask(true, true, true, false);
				// Now only color is written: out = mask color times destination alpha plus
				// existing color times one minus it, so the tint is strongest where the alpha
				// built above is highest. Alpha writes are still off when the method returns.
				shadowMask.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
				shadowMask.renderAtCenter(location.x, location.y);
			}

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

	public boolean isStar() {
		return false;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

}
