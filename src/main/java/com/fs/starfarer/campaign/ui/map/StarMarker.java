/*
 * Draws one star as a minimap UI element and handles its input. The constructor works out the
 * marker size and tint from the star's radius and whether it sits in a nebula, and may attach a
 * system tooltip. processInputImpl highlights the marker on mouse hover and passes left clicks to
 * the minimap's delegate. renderImpl draws the tinted icon plus a glow whose strength follows
 * highlightPulse, which advanceImpl advances.
 */
package com.fs.starfarer.campaign.ui.map;

import com.fs.graphics.Sprite;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.impl.campaign.procgen.StarSystemGenerator;
import com.fs.starfarer.campaign.CampaignPlanet;
import com.fs.starfarer.campaign.StarSystem;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.BaseUIElement;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.starfarer.ui.impl.StarSystemTooltipFactory;
import com.fs.starfarer.util.input.InputEventImpl;
import com.fs.starfarer.util.input.EventList;

import java.awt.Color;

public class StarMarker extends BaseUIElement {
	boolean highlighted = false;
	/**
	 * Brightness of this fader drives the extra glow passes in renderImpl.
	 */
	Fader highlightPulse = new Fader(0f, 0.5f, 0.5f);
	
	CampaignPlanet star;
	Sprite sprite;
	float angle = 0f;
	public float size;
	final Minimap minimap;
	/**
	 * When true, renderImpl multiplies the alpha by 0.33.
	 */
	boolean makeDim = false;
	private Color tint;
	
	public StarMarker(CampaignPlanet star, Minimap minimap) {
		this.minimap = minimap;
		this.star = star;
		sprite = new Sprite(StarfarerSettings.getSpritePath("backgrounds", "star0"));
		
		tint = star.getSpec().getIconColor();
		
		
		float starRep = star.getRadius();
		
		float minStarRadius = 250f;
		// Maps a radius of 250 to 1000 linearly onto 0 to 1: a radius of 250 or less gives 0, 625
		// gives 375/750 = 0.5, and 1000 gives 1. There is no upper clamp, so larger radii give
		// more than 1.
		float p = Math.max(starRep - minStarRadius, 0f) / (1000f - minStarRadius);
		// nebula stars get the largest size and a tint brightened to a fixed peak channel value
		if (star.getContainingLocation() instanceof StarSystem && 
				((StarSystem)star.getContainingLocation()).getType() == StarSystemGenerator.StarSystemType.NEBULA) {
			p = 2f;
				
			float max = tint.getRed();
			if (tint.getGreen() > max) max = tint.getGreen();
			if (tint.getBlue() > max) max = tint.getBlue();
			// The factor is 155 divided by the largest channel; for example, a largest channel of
			// 100 gives a factor of 1.55.
			tint = ColorUtil.scaleColor(tint, 155f / max);
		}
		// Final size is baseSize + p * sizeScale, so a nebula star is always baseSize + 2 *
		// sizeScale.
		size = minimap.getConfig().baseSize + p * minimap.getConfig().sizeScale;
		setSize(size, size);
		
		if (minimap.getConfig().tooltipsEnabled) {
			if (star != null && star.getContainingLocation() instanceof StarSystemAPI) {
				StarSystemAPI system = (StarSystemAPI) star.getContainingLocation();
				// Only the system's own primary star gets the tooltip; other bodies in the same
				// system get none.
				if (system.getStar() == star) {
					StandardTooltipV2 tooltip = StarSystemTooltipFactory.createTooltip(system);
					tooltip.setBeforeShowing(new Runnable() {
						public void run()  {
							// Runs before each display so the tooltip follows the marker, offset
							// by half the marker size plus 2.
							setTooltipPositionRelativeToAnchor(-2, size / 2f + 2, StarMarker.this);
						}
					});
					setTooltip(0, tooltip);
				}
			}
		}
	}
	
	public void highlight() {
		highlighted = true;
		highlightPulse.setBounce(true, true);
		highlightPulse.forceOut();
		
	}
	
	public void unhighlight() {
		highlightPulse.setBounce(false, true);
		highlightPulse.forceOut();
		highlighted = false;
	}
	public boolean isHighlighted() {
		return highlighted;
	}
	
	@Override
	public void advanceImpl(float amount) {
		highlightPulse.advance(amount);
	}

	
	@Override
	protected void processInputImpl(EventList events) {
		// && binds tighter than ||, so hover handling runs when tooltips are on and a tooltip
		// exists, or whenever the minimap is interactive.
		if (minimap.getConfig().tooltipsEnabled && getTooltip() != null ||
			minimap.getConfig().interactive) {
			boolean containsAny = false;
			for (InputEventImpl event : events) {
				if (event.isConsumed()) continue;
				if (event.isMouseMoveEvent()) {
					if (getPosition().containsEvent(event)) {
						// Skips the call if the fader is already bouncing up, so repeated move
						// events neither re-force the fader nor reorder the parent each time.
						if (!highlightPulse.isBounceUp()) {
							highlight();
							getParent().bringToTop(this);
						}
						containsAny = true;
					}
				}
			}
			// Also fires when the batch contains no move events at all, which clears the
			// highlight.
			if (!containsAny) {
				unhighlight();
			}
		}
		
		if (minimap.getConfig().interactive && minimap.getDelegate() != null) {
			for (InputEventImpl event : events) {
				if (event.isConsumed()) continue;
				if (event.isLMBDownEvent()) {
					if (getPosition().containsEvent(event)) {
						// Consumed so that later handlers skip this click; the delegate receives
						// the star itself.
						event.consume();
						minimap.getDelegate().onStarClicked(star);
					}
				}
			}
		}
	}
	
	/**
	 * Renders the star icon at the marker's center, dimmed if makeDim is set,
	 * with an additive glow while highlighted.
	 * @param amount alpha multiplier
	 */
	@Override
	public void renderImpl(float amount) {
		if (makeDim) {
			amount *= 0.33f;
		}
		float centerX = getCenterX();
		float centerY = getCenterY();
		
		float w = size;
		float h = size;

		boolean nebula = false;
		if (star.getContainingLocation() instanceof StarSystem && 
				((StarSystem)star.getContainingLocation()).getType() == StarSystemGenerator.StarSystemType.NEBULA) {
			nebula = true;
		}
		
		float alpha = amount;
		
		float a = alpha;
		// The shared sprite keeps its angle, blend, color and size from the glow passes of the
		// previous frame, so every property is reset here before the base pass.
		sprite.setAngle(0f);
		sprite.setNormalBlend();
		sprite.setColor(tint);
		sprite.setAlphaMult(a);
		sprite.setSize(w, h);
		
		if (nebula) {
			// Nebula stars get four extra copies offset diagonally by w/15; a marker of size 30
			// places them 2 units off center.
			float mark = w / 15f;
			sprite.renderAtCenter(centerX + mark, centerY + mark);
			sprite.renderAtCenter(centerX + mark, centerY - mark);
			sprite.renderAtCenter(centerX - mark, centerY + mark);
			sprite.renderAtCenter(centerX - mark, centerY - mark);
		}
		
		sprite.renderAtCenter(centerX, centerY);
		 
		
		float bright = highlightPulse.getBrightness();
		if (bright > 0) {
			// At full brightness 1, the glow pass uses half alpha and a sprite rotated 45° and
			// grown by 10 in each dimension.
			bright = 0.5f * bright;
			sprite.setAdditiveBlend();
			sprite.setAlphaMult(alpha * bright);
			sprite.setAngle(45f);
			sprite.setSize(w * 1f + bright * 20f, h * 1f + bright * 20f);
			sprite.renderAtCenter(centerX, centerY);
			
			// A second additive pass in white at normal size brightens the icon itself.
			sprite.setAlphaMult(alpha * bright);
			sprite.setColor(Color.white);
			sprite.setSize(w * 1f, h * 1f);
			sprite.renderAtCenter(centerX, centerY);
		}
	}

	public boolean isMakeDim() {
		return makeDim;
	}

	public void setMakeDim(boolean makeDim) {
		this.makeDim = makeDim;
	}

	public Fader getHighlightPulse() {
		return highlightPulse;
	}
	public CampaignPlanet getStar() {
		return star;
	}

	public Sprite getSprite() {
		return sprite;
	}

	public float getSize() {
		return size;
	}

	public Minimap getMinimap() {
		return minimap;
	}

	/**
	 * Returns the tint, which for nebula stars is the rescaled color, not the spec's icon color.
	 */
	public Color getColor() {
		return tint;
	}
}
