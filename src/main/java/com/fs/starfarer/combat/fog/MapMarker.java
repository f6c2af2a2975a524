/*
 * Base for objective icons in the war room. Subclasses supply the radius, the objective and three
 * draw passes, and render always calls them as glow, icon, then label with the enabled state. The
 * hit size is the scaled radius, the icon ignores fog, and its colour key is its owner.
 */
package com.fs.starfarer.combat.fog;

/**
 * A war room icon for a battle objective: always shown, drawn as glow, icon and label.
 */
public abstract class MapMarker extends BaseCombatIcon {

	private boolean selectable = false;

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public abstract float scaledRadius(float scaleFactor);

	public abstract Object getObjective();

	public abstract void renderGlow(boolean on, float scaleFactor, float selectionBrightness);

	public abstract void renderIcon(boolean on, float scaleFactor, float selectionBrightness);

	public abstract void renderLabel(boolean on, float scaleFactor, float selectionBrightness);

	public float getSize(float zoom) {
		return scaledRadius(zoom);
	}

	public boolean isAlwaysVisible() {
		return true;
	}

	public Object getEntity() {
		return getObjective();
	}

	public int getColorKey() {
		return getOwner();
	}

	/**
	 * Zoom goes in as the scale factor and alphaMult as the selection brightness.
	 */
	public void render(float zoom, float alphaMult) {
		renderGlow(isEnabled(), zoom, alphaMult);
		renderIcon(isEnabled(), zoom, alphaMult);
		renderLabel(isEnabled(), zoom, alphaMult);
	}
}
