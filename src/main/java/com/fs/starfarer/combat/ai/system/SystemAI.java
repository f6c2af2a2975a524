/*
 * Contract for per-frame ship-system controllers, advanced with frame time and target.
 */
package com.fs.starfarer.combat.ai.system;

import com.fs.starfarer.combat.entities.Ship;

import org.lwjgl.util.vector.Vector2f;

public interface SystemAI {

	public abstract void advance(float amount, Vector2f location, Vector2f velocity, Ship target);
	
}
