package com.fs.starfarer.api.campaign;

/**
 * A holder with no methods of its own that groups two nested types for ability slots.
 */
public interface PersistentUIDataAPI {

	public static interface AbilitySlotAPI {
	}

	public static interface AbilitySlotsAPI {
	}
}
