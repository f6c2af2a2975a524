/*
 * Describes one weapon group. Its firing type and autofire default are fixed when it is built,
 * while its slot list starts empty and is filled afterwards.
 */
package com.fs.starfarer.api.loading;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.combat.WeaponGroupType;

/** A weapon group of a variant: its firing type, its slot ids and whether autofire starts on. */
public class WeaponGroupSpec {

	private WeaponGroupType type;
	private boolean autofireOnByDefault;
	private List<String> slots = new ArrayList<String>();

	public WeaponGroupSpec(WeaponGroupType type, boolean autofireOnByDefault) {
		this.type = type;
		this.autofireOnByDefault = autofireOnByDefault;
	}

	public WeaponGroupType getType() {
		return type;
	}

	public boolean isAutofireOnByDefault() {
		return autofireOnByDefault;
	}

	/** The slot ids, in order; the list is the group's own, and a loader adds to it. */
	public List<String> getSlots() {
		return slots;
	}
}
