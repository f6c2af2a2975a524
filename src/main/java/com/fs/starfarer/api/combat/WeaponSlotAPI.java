/*
 * A weapon slot, identified by its string id.
 */
package com.fs.starfarer.api.combat;

public interface WeaponSlotAPI {

	String getId();
}
