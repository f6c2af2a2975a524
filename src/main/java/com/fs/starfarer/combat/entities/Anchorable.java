/*
 * Single-method contract exposing the DamageImpl an implementing entity supplies.
 */
package com.fs.starfarer.combat.entities;

import com.fs.starfarer.combat.collision.DamageImpl;

public interface Anchorable {
	DamageImpl getCollider();
}
