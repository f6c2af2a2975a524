/*
 * A BaseLocation built with the flag set to true, whose advance overrides only delegate to the
 * superclass.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.util.input.EventList;

public class Hyperspace extends BaseLocation {
	
	public Hyperspace() {
		super(true);
	}

	@Override
	public void advance(float amount, EventList events) {
		super.advance(amount, events);
		
	}

	@Override
	public void advanceEvenIfPaused(float amount, EventList events) {
		super.advanceEvenIfPaused(amount, events);
	}

}
