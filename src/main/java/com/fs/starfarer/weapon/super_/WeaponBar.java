/*
 * Draws one weapon's HUD row: a label on the left, shortened to fit whenever the size changes, and
 * a 50-wide bar at the right edge filled by getLevel. The colour comes from the weapon type, or is
 * grey when the weapon is disabled, and is shared by the bar, the outline and the text.
 */
package com.fs.starfarer.weapon.super_;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.renderers.WeaponTypeColors;
import com.fs.starfarer.ui.ComponentBase;
import com.fs.starfarer.util.TextShortener;

import java.awt.Color;

/**
 * One weapon's line in the HUD: its group number and name, and a bar that shows the ammo left for
 * weapons that use ammo, else how far the weapon is from ready to fire. A disabled weapon is grey.
 */
public class WeaponBar extends ComponentBase {

	public static final String FONT = "graphics/fonts/victor10.fnt";
	public static final float BAR_WIDTH = 50f;
	public static final Color DISABLED = new Color(120, 120, 120);

	private final Weapon weapon;
	private final String name;
	private TextRenderer label;

	public WeaponBar(int group, Weapon weapon) {
		this.weapon = weapon;
		// Groups are counted from 0 but shown from 1: group 0 puts "1 " before the name.
		name = (group + 1) + " " + weapon.getDisplayName();
		label = new TextRenderer(name, FONT);
	}

	/**
	 * The label is shortened to the room left of the bar.
	 */
	@Override
	public void sizeChanged(float width, float height) {
		// A 200-wide row leaves 146 units for the label; until the first size change the full name
		// shows.
		label.setText(TextShortener.createWeaponShortener(FONT, width - BAR_WIDTH - 4f).shorten(name));
	}

	/**
	 * The bar's fill: ammo left over max ammo, or the part of the cooldown done.
	 */
	public float getLevel() {
		// The max ammo check keeps the division off zero; 3 of 10 rounds fills 0.3.
		if (weapon.usesAmmo() && weapon.getMaxAmmo() > 0) {
			return (float) weapon.getAmmo() / weapon.getMaxAmmo();
		}
		if (weapon.getCooldown() <= 0) return 1f;
		// Cooldown 2 with 0.5 left fills 0.75; the cap at 1 keeps the fill from going negative.
		return 1f - Math.min(1f, weapon.getCooldownRemaining() / weapon.getCooldown());
	}

	@Override
	protected void renderImpl(float alphaMult) {
		Color color = weapon.isDisabled() ? DISABLED : WeaponTypeColors.getColor(weapon.getType());
		float x = getPosition().getX(), y = getPosition().getY(), h = getHeight();
		float barX = x + getWidth() - BAR_WIDTH;
		float fill = BAR_WIDTH * getLevel();
		RectDraw.drawQuad(barX, y + 2, barX, y + h - 2, barX + fill, y + h - 2, barX + fill, y + 2, color, alphaMult, false);
		RectDraw.drawOutline(barX, y + 2, BAR_WIDTH, h - 4, 1f, color, alphaMult * 0.5f);
		label.setColor(color);
		label.setAlphaMult(alphaMult);
		label.render(x, y + h);
	}
}
