/*
 * Animates per-barrel recoil for a weapon whose sprite holds several barrels side by side. The
 * constructor sorts the barrels by their fire-offset y and precomputes where the sprite is split
 * between neighbouring barrels, as fractions of its width. Firing, kicking and holding set recoil
 * values, update and recover move them over time, and render draws the sprite strip by strip,
 * shifting each strip by its barrel's recoil. The arrays, barrelOrder and barrelPositions all have
 * barrelCount entries indexed consistently.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSpriteUtils;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSpec;
import com.fs.starfarer.loading.specs.WeaponSlot;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class MultiBarrelRecoilTracker {

	private static class BarrelSlot {
		public int index;
		public float barrelY;
	}
	
	private float[] recoil;
	private float[] barrelPositions; // segment boundaries, normalized to sprite width
	private int barrelCount;
	private float recoveryRate;
	private float maxRecoil;
	
	private WeaponSpec weaponSpec;
	private WeaponSlot mountSpec;
	
	private boolean linkedMode = false;
	private boolean holdRecoil = false;
	
	private boolean returning = false;
	private boolean suspendRecoil = false;
	
	private float centerY;
	
	private Sprite sprite;
	private int[] barrelOrder;
	
	public MultiBarrelRecoilTracker(WeaponSlot mountSpec, WeaponSpec weaponSpec) {
		this.weaponSpec = weaponSpec;
		this.mountSpec = mountSpec;
		this.barrelCount = WeaponSpriteUtils.getFireOffsetCount(mountSpec, weaponSpec);
		
		linkedMode = weaponSpec.getMode() == WeaponSpec.BarrelMode.LINKED;
		
		suspendRecoil = weaponSpec.hasHint(BaseWeaponSpec.RenderHint.SUSPEND_RECOIL);
		
		// Recovery covers 0.8 of the refire or burst delay, stretched by the barrel count unless
		// barrels fire together: with a refire of 0.5, 2 alternating barrels and a recoil of 4,
		// anim is 0.8 and the rate is 5 per second.
		float refire = weaponSpec.getRefireDelay();
		if (weaponSpec.getBurstSize() > 1) {
			refire = weaponSpec.getBurstDelay();
		}
		
		float anim = refire * 0.8f;
		if (!linkedMode) {
			anim *= barrelCount;
		}
		maxRecoil = weaponSpec.getVisualRecoil();
		recoveryRate = maxRecoil / anim;
		recoil = new float[barrelCount];
		barrelPositions = new float[barrelCount];
		barrelOrder = new int[barrelCount];
		
		sprite = WeaponSpriteUtils.createGunSprite(mountSpec, weaponSpec);
		centerY = sprite.getCenterY();
		float spriteWidth = sprite.getWidth();
		
		// sort barrels by their offset
		List<BarrelSlot> sorted = new ArrayList<BarrelSlot>();
		for (int i = 0; i < barrelCount; i++) {
			recoil[i] = 0;
			
			BarrelSlot slot = new BarrelSlot();
			slot.barrelY = WeaponSpriteUtils.getFireOffset(mountSpec, weaponSpec, i).y;
			slot.index = i;
			sorted.add(slot);
		}
		Collections.sort(sorted, new Comparator<BarrelSlot>() {
			@Override
			public int compare(BarrelSlot o1, BarrelSlot o2) {
				// Orders by ascending y; signum keeps small float differences from truncating to
				// 0.
				return (int) Math.signum(o1.barrelY - o2.barrelY);
			}
		});
		
		// find the rendering order for barrels
		int j = 0;
		for (BarrelSlot slot : sorted) {
			// barrelOrder maps a fire-offset index to that barrel's rank in the sorted order,
			// which is the slot fireBarrel writes.
			barrelOrder[slot.index] = j++;
		}

		// now precompute the boundaries of each segment of gun we need to render
		for (int i = 0; i < barrelCount - 1; i++) {
			// Each boundary is the midpoint of two neighbouring barrels shifted into 0 to width,
			// over the width: with width 20 and barrels at -4 and 4, this gives (6 + 14) / 2 / 20,
			// which is 0.5. The last strip always ends at 1.
			barrelPositions[i] = (
					sorted.get(i).barrelY + spriteWidth / 2f + 
					sorted.get(i + 1).barrelY + spriteWidth / 2f) / 2f;
			barrelPositions[i] /= spriteWidth;
		}
		barrelPositions[barrelCount - 1] = 1f;
	}
	
	public void kickBarrels() {
		for (int i = 0; i < barrelCount; i++) {
			// Overshoots to 1.2 times the maximum; update then pulls every barrel back to 0.8
			// times before normal decay resumes.
			recoil[i] = maxRecoil * 1.2f;
		}
		returning = true;
	}
	
	public void update(float amount) {
		if (returning) {
			float targetAmount = maxRecoil * 0.8f;
			
			boolean finished = true;
			for (int i = 0; i < barrelCount; i++) {
				recoil[i] -= amount * recoveryRate;
				if (recoil[i] < targetAmount) {
					recoil[i] = targetAmount;
				} else {
					finished = false;
				}
			}
			
			// Ends the return phase only once every barrel has reached the 0.8 level; the early
			// return skips the normal decay on this tick.
			returning = !finished;
			return;
		}
		
		if (holdRecoil) return;
		for (int i = 0; i < barrelCount; i++) {
			recoil[i] -= amount * recoveryRate;
			if (recoil[i] < 0) {
				recoil[i] = 0;
			}
		}
	}
	
	public void recover(float amount) {
		// A held recoil is frozen against both recover and update's decay, though kickBarrels and
		// fireBarrel still overwrite it.
		if (holdRecoil) return;
		
		for (int i = 0; i < barrelCount; i++) {
			if (recoil[i] >= maxRecoil) continue;
			recoil[i] += amount * recoveryRate;
			if (recoil[i] > maxRecoil) {
				recoil[i] = maxRecoil;
			}
		}
	}
	
	public void hold() {
		for (int i = 0; i < barrelCount; i++) {
			// Pins every barrel at 0.8 times the maximum recoil.
			recoil[i] = maxRecoil * 0.8f; 
		}
		holdRecoil = true;
	}

	public void release() {
		holdRecoil = false;
	}
	
	public boolean isHeld() {
		return holdRecoil;
	}
	
	public void fireBarrel(int index) {
		int actualBarrel = barrelOrder[index];
		recoil[actualBarrel] = maxRecoil;
	}
	
	// set color for gun sprites
	public void setColor(Color color) {
		sprite.setColor(color);
	}

	public Sprite getSprite() {
		return sprite;
	}
	
	public void render(float facing, Vector2f renderPoint, float alpha) {
		sprite.setAngle(facing - 90);

		float left = 0;
		for (int i = 0; i < barrelCount; i++) {
			sprite.setAlphaMult(alpha);

			// Strip i, counted from the left, takes the recoil of rank barrelCount - i - 1, so
			// ranks are applied in reverse across the sprite.
			if (!suspendRecoil) sprite.setCenterY(centerY + recoil[barrelCount - i - 1]);
			sprite.renderRegionAtCenter(renderPoint.x, renderPoint.y, left, 0, (barrelPositions[i] - left), 1);
			left = barrelPositions[i];
		}
	}
	

	// alternate sprite
	public void render(SpriteAPI sprite, float facing, Vector2f renderPoint, float alpha) {
		sprite.setAngle(facing - 90);

		float left = 0;
		for (int i = 0; i < barrelCount; i++) {
			sprite.setAlphaMult(alpha);

			if (!suspendRecoil) sprite.setCenterY(centerY + recoil[barrelCount - i - 1]);
			sprite.renderRegionAtCenter(renderPoint.x, renderPoint.y, left, 0, (barrelPositions[i] - left), 1);
			left = barrelPositions[i];
		}
	}
}
