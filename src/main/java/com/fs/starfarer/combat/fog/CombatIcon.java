/*
 * Contract for an icon on the war room map. It reports its owner, colour key, visibility and the
 * entity it stands for. Its size scales with the map's zoom, and it is advanced by a time step,
 * faded through its Fader, and drawn at a given zoom and alpha.
 */
package com.fs.starfarer.combat.fog;

import com.fs.graphics.util.Fader;

/**
 * Something shown on the war room's map: a ship, a fighter wing or an objective.
 */
public interface CombatIcon extends IconManager.Target {
	int getOwner();

	/**
	 * Radius in pixels at the war room's zoom (pixels per world unit).
	 */
	float getSize(float zoom);

	/**
	 * Shown even where the player's fog of war hides the location.
	 */
	boolean isAlwaysVisible();

	boolean getVisible();

	/**
	 * What the icon stands for: a Ship (a wing's leader) or a BattleObjective.
	 */
	Object getEntity();

	void setSelected(boolean selected);

	Fader getFader();

	void highlight();

	/**
	 * The owner whose colour the icon is drawn in.
	 */
	int getColorKey();

	void advance(float amount);

	/**
	 * Draws the icon at its location times zoom, with the origin at the map's centre.
	 */
	void render(float zoom, float alphaMult);
}
