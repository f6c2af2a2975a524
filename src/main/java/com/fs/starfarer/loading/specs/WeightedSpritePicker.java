/*
 * Holds a named weighted random picker of music track specs, filled through addSprite.
 * pickOtherThan avoids returning the same track twice in a row when there is more than one to
 * choose from.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.loading.MusicTrackSpec;

public class WeightedSpritePicker {
	private String name;
	private WeightedRandomPicker<MusicTrackSpec> picker = new WeightedRandomPicker<MusicTrackSpec>();
	
	public WeightedSpritePicker(String seed) {
		this.name = seed;
	}
	
	public MusicTrackSpec pick() {
		return picker.pick();
	}
	
	/**
	 * Picks an item other than the given one, unless the picker holds at most one item.
	 */
	public MusicTrackSpec pickOtherThan(MusicTrackSpec picked) {
		if (picker.getItems().size() <= 1) {
			return picker.pick();
		}
		
		MusicTrackSpec ret = null;
		// Draws again while the result is the same object as picked, so equal but distinct specs
		// count as different.
		do {
			ret = picker.pick();
		} while (ret != null && ret == picked);
		return ret;
	}
	
	public void addSprite(MusicTrackSpec spec) {
		picker.add(spec);
	}
	
	public String getName() {
		return name;
	}

	public WeightedRandomPicker<MusicTrackSpec> getPicker() {
		return picker;
	}
}
