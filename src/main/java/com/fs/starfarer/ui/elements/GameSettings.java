package com.fs.starfarer.ui.elements;

import com.fs.graphics.Sprite;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;
import com.fs.starfarer.renderers.JitterRenderer;

import java.awt.Color;

/**
 * A preview of a weapon drawn into a quad: its turret or hardpoint sprite, as the slot mounts it,
 * in the base colour when tinted; a glow pass adds it again additively, shaken when jittering.
 */
public class GameSettings {

	private Sprite sprite;
	private Color base;
	private boolean tinted;

	public GameSettings(BaseWeaponSpec spec, WeaponSlot slot, Color base, boolean tinted) {
		String name = slot.isHardpoint() ? spec.getHardpointSpriteName() : spec.getTurretSpriteName();
		this.sprite = new Sprite(name);
		this.base = base;
		this.tinted = tinted;
	}

	public void renderWithCorners(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
			float alpha, float glow, boolean jitter) {
		sprite.setColor(tinted ? base : Color.white);
		sprite.setNormalBlend();
		sprite.setAlphaMult(alpha);
		sprite.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		if (glow <= 0) return;
		sprite.setAdditiveBlend();
		sprite.setAlphaMult(alpha * glow);
		if (jitter) {
			sprite.setSize(Math.abs(x3 - x1), Math.abs(y3 - y1));
			JitterRenderer.renderWithJitter(sprite, (x1 + x3) / 2f, (y1 + y3) / 2f, 1f, 2);
		} else {
			sprite.renderWithCorners(x1, y1, x2, y2, x3, y3, x4, y4);
		}
		sprite.setNormalBlend();
	}
}
