/*
 * Defines the contract for a ship component that draws the weapon in one weapon slot. It exposes
 * the slot, an ordering value, colour and blend-mode switches and a ship setter, along with a
 * per-frame advance and separate under-layer and layered render passes.
 */
package com.fs.starfarer.combat.entities.ship.weaponrender;

import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.component.ShipComponent;
import com.fs.starfarer.loading.specs.WeaponSlot;

import java.awt.Color;

/**
 * Renders the weapon mounted in a weapon slot.
 */
public interface WeaponSlotRenderer extends ShipComponent {
	
	void setColor(Color color);

	void renderUnder(float amount);

	void render(CombatEngineLayers layer, CombatViewport viewport, float amount);

	float getRenderOrder();

	WeaponSlot getSlot();

	void setAdditiveBlend();

	void setNormalBlend();

	void setShip(Ship ship);

	void advance(boolean physical, Object involved, float amount);
	
}
