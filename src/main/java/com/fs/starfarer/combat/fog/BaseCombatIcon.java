/*
 * Base state for a combat map icon: three faders for visibility, highlight and a continuous pulse,
 * plus plain selected, visible and enabled flags and an optional owning dialog. show and hide
 * drive only the visibility fader. advance must be called each frame to step all three faders and
 * the owner.
 */
package com.fs.starfarer.combat.fog;

import com.fs.graphics.util.Fader;

public abstract class BaseCombatIcon implements CombatIcon {
	
	private Fader visibilityFader;
	private Fader highlightFader;
	private Fader pulseFader;
	
	private boolean enabled = false;
	private boolean visible = true;
	private boolean selected = false;
	private ModsDialog owner;
	
	public BaseCombatIcon() {
		visibilityFader = new Fader(0, 0.5f, 2f);
		highlightFader = new Fader(0, 0.05f, 0.25f);
		highlightFader.setBounceDown(true);
		// Started once here and set to bounce both ways, so it keeps pulsing with no further
		// calls.
		pulseFader = new Fader(0.25f, 0.25f);
		pulseFader.setBounce(true, true);
		pulseFader.fadeIn();
	}

	public Fader getVisibilityFader() {
		return visibilityFader;
	}

	public Fader getFader() {
		return getVisibilityFader();
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void show() {
		this.visibilityFader.fadeIn();
	}

	public void hide() {
		this.visibilityFader.fadeOut();
	}
	
	public Fader getPulseFader() {
		return pulseFader;
	}

	public Fader getHighlightFader() {
		return highlightFader;
	}
	
	/**
	 * True while any visibility remains, including during a fade out after hide.
	 */
	public boolean isShowing() {
		if (visibilityFader.getBrightness() > 0) return true;
		return false;
	}
	
	public void advance(float amount) {
		visibilityFader.advance(amount);
		highlightFader.advance(amount);
		pulseFader.advance(amount);
		if (owner != null) {
			owner.advance(amount);
		}
	}
	
	/**
	 * Passing false does nothing; the highlight is never faded out from here.
	 */
	public void setHighlight(boolean value) {
		if (value) highlight();
	}

	public boolean getVisible() {
		return visible;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void highlight() {
		highlightFader.fadeIn();
	}

	public ModsDialog getDialog() {
		return owner;
	}

	public void setOwner(ModsDialog owner) {
		this.owner = owner;
	}
	
}
