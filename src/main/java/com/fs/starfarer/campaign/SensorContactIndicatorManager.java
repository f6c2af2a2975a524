/*
 * Per-entity handler for how an entity looks on the player's sensors. Each advance reads the
 * entity's visibility level to the player fleet and, from it, fades the sensor and contact faders,
 * recolours the indicator circle, sends noticed, lost-sight and new-contact pings, and keeps a
 * list of question-mark indicators for plain sensor contacts. render draws those question marks
 * around the entity. The list is null whenever it is empty, and isEmpty reports exactly that.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.ColorUtil;
import com.fs.profiler.Profiler;
import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.SectorEntityToken.VisibilityLevel;
import com.fs.starfarer.api.campaign.listeners.DiscoverEntityPlugin;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class SensorContactIndicatorManager implements DoNotObfuscate {

	private transient Sprite questionMark = null;
	
	private List <SensorContactIndicator> sensorInds = null;
	/**
	 * Ping timers in the same units as advance's amount. Setting one to 1000 lets its ping fire on
	 * the next advance with a positive amount.
	 */
	private float sinceLastNoticedPing = 0f;
	private float sinceLastLostSightPing = 0f;
	
	private BaseCampaignEntity entity;
	public SensorContactIndicatorManager(BaseCampaignEntity entity) {
		this.entity = entity;
	}
	
	public void advance(float amount) {
		Profiler.begin("Sensor indicator stuff");
		sinceLastNoticedPing += amount;
		sinceLastLostSightPing += amount;
		
		if (sensorInds != null) {
			for (Iterator i = sensorInds.iterator(); i.hasNext();) {
				SensorContactIndicator curr = (SensorContactIndicator) i.next();
				curr.advance(amount);
				if (curr.isDone()) i.remove();
			}
			// Dropped to null so that isEmpty returns true and no empty list is kept.
			if (sensorInds.isEmpty()) sensorInds = null;
		}
		
		// The player fleet is always fully shown to itself, and none of the ping or indicator
		// logic runs for it.
		if (entity.isPlayerFleet()) {
			entity.getSensorFader().forceIn();
			entity.getSensorContactFader().forceIn();
		} else if (entity.isVisibleToPlayerFleet() && !entity.isHidden()) {
			VisibilityLevel level = entity.getVisibilityLevelToPlayerFleet();
			
			// Discovery only happens at the full composition-and-faction level, through whichever
			// plugin the sector picks for this entity.
			if (entity.isDiscoverable() && level == VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
				DiscoverEntityPlugin plugin = (DiscoverEntityPlugin) Global.getSector().getGenericPlugins().pickPlugin(DiscoverEntityPlugin.class, entity);
				if (plugin != null) {
					plugin.discoverEntity(entity);
				}
			}
			
			if (level == VisibilityLevel.COMPOSITION_DETAILS || level == VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
				entity.getSensorContactFader().fadeIn();
				
				if (sensorInds != null) {
					for (SensorContactIndicator curr : sensorInds) {
						// Once composition is known, the question marks fade out, and the loop
						// above removes them when they are done.
						curr.fader.fadeOut();
					}
				}
				
				// Recolours only a circle indicator that is drawn and not fully transparent:
				// faction colours with faction detail, otherwise grey with 8 segments.
				if (entity.getIndicator().getColor().getAlpha() > 0 && entity.isRenderCircleIndicator()) {
					if (level == VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
						entity.getIndicator().setColors(
								entity.getFaction().getSpec().getBaseColor(),
								entity.getFaction().getSpec().getBrightColor(),
								entity.getFaction().getSpec().getSegments());
					} else {
						Color base = CampaignEngine.getInstance().getFaction(
									 	"neutral").getSpec().getBaseColor();
						base = new Color(125, 125, 125, 255);
						Color bright = ColorUtil.blend(base, RectDraw.DEFAULT_COLOR, 1f);
						entity.getIndicator().setColors(
								base,
								bright,
								8);
					}
				}
				
				if (entity instanceof CampaignFleet) {
					// Fleet pings alternate. After a noticed ping, the lost-sight timer is set to
					// 1000 so losing sight pings at once, and the reverse holds in the else
					// branch. A repeat of the same ping waits for its timer to pass 1000 again.
					if (CampaignEngine.getInstance().getPlayerFleet().getVisibilityLevelTo(entity) != VisibilityLevel.NONE) {
						if (sinceLastNoticedPing > 1000) {
							Global.getSector().addPing(entity, "noticed_player", entity.getIndicator().getColor());
							sinceLastNoticedPing = 0f;
							sinceLastLostSightPing = 1000;
						}
					} else {
						sinceLastNoticedPing = 1000;
						if (sinceLastLostSightPing > 1000) {
							Global.getSector().addPing(entity, "lost_sight_of_player", entity.getIndicator().getColor());
							sinceLastLostSightPing = 0f;
						}
					}
				}
				
			} else {
				sinceLastNoticedPing = 1000;
				entity.getSensorContactFader().fadeOut();
			}
			
			if (level == VisibilityLevel.SENSOR_CONTACT) {
				if (sensorInds == null) sensorInds = new LinkedList();
				
				// Cap on question marks from sensor profile and size, clamped to 2..10. For
				// example, profile 30 and radius 40 gives 3 + 2 = 5. One is added per advance
				// until the cap is reached.
				int maxInds = (int) (entity.getSensorProfile() / 10f) + (int) (entity.getRadius() / 20f);
				if (maxInds < 2) maxInds = 2;
				if (maxInds > 10) maxInds = 10;
				if (sensorInds.size() < maxInds) {
					sensorInds.add(new SensorContactIndicator());
				}
				Faction neutral = CampaignEngine.getInstance().getFaction("neutral");
				entity.getIndicator().setColors(
					neutral.getSpec().getBaseColor(),
					neutral.getSecondaryUIColor(),
					neutral.getSecondarySegments());
			}
			
			// Checked before the fadeIn below. The ping fires only while the sensor fader is still
			// fully out, which is when the contact first appears.
			if (entity.getSensorFader().isFadedOut() && entity.isInCurrentLocation() && level == VisibilityLevel.SENSOR_CONTACT) {
				Color c = ColorUtil.withAlpha(CampaignEngine.getInstance().getPlayerFaction().getBaseUIColor(), 70);
				Global.getSector().addPing(entity, "new_sensor_contact", c);
			}
			
			if (entity instanceof CampaignFleet && ((CampaignFleet) entity).isDespawning()) {
				// a despawning fleet leaves its sensor fader as it is
			} else {
				entity.getSensorFader().fadeIn();
			}
		} else {
			// Out of sight. A lost-sight sound plays only if the entity was fully shown and in the
			// current location, then the sensor fader fades out.
			sinceLastNoticedPing = 1000;
			if (entity.getSensorFader().isFadedIn() && entity.isInCurrentLocation()) {
				EffectSpawner.spawnEffect("lost_sight_of_by_player", 1f, 1f, entity.getLocation(), entity.getVelocity());
			}
			entity.getSensorFader().fadeOut();
		}
		Profiler.end();
	}
	
	public void render(float mult) {
		if (entity.isPlayerFleet()) return;
		// The sprite is loaded and tinted on the first render. Indicators use it in their own
		// render, which runs only after this point.
		if (questionMark == null) {
			questionMark = StarfarerSettings.getSprite("misc", "question_mark");
			Color c = CampaignEngine.getInstance().getFaction("player").getColor();
			questionMark.setColor(c);
		}
		
		GL11.glPushMatrix();
		Vector2f loc = entity.getLocation();
		// Indicator offsets are relative to the entity, so the matrix is moved to its location.
		GL11.glTranslatef(loc.x, loc.y, 0);
		
		
		if (sensorInds != null) {
			for (SensorContactIndicator curr : sensorInds) {
				curr.render(mult);
			}
		}
		
		GL11.glPopMatrix();
	}
	
	public boolean isEmpty() {
		if (sensorInds == null) return true;
		return false;
	}
	
	public class SensorContactIndicator implements DoNotObfuscate {
		private Fader fader;
		private Vector2f offset = new Vector2f();
		public SensorContactIndicator() {
			float range = entity.getRadius();
			// Random offset within a square the size of the entity's radius, centred on the
			// entity.
			offset.x = (float) Math.random() * range - range * 0.5f;
			offset.y = (float) Math.random() * range - range * 0.5f;
			
			float seconds = (float) Math.random() * 1f + 0.5f;
			// The list is still empty while the first indicator is built, because it is added
			// after construction, so the first one fades twice as fast.
			if (sensorInds != null && sensorInds.isEmpty()) {
				seconds *= 0.5f;
			}
			fader = new Fader(0f, seconds, seconds, false, true);
			fader.fadeIn();
		}
		
		public void advance(float amount) {
			fader.advance(amount);
		}
		
		public void render(float mult) {
			float range = entity.getRadius() * 0.5f;
			float size = 35f;
			// Reaches full alpha at 75 percent brightness. For example, brightness 0.6 gives alpha
			// 0.8.
			float alpha = fader.getBrightness() / 0.75f;
			if (alpha > 1f) alpha = 1f;
			questionMark.setSize(size, size);
			questionMark.setAlphaMult(mult * alpha);
			questionMark.renderAtCenter(offset.x, offset.y);
		}
		
		public boolean isDone() {
			return fader.isFadedOut();
		}
	}

}
