/*
 * A missile AI whose target other code can read and replace.
 */
package com.fs.starfarer.api.combat;

public interface GuidedMissileAI {

	CombatEntityAPI getTarget();

	void setTarget(CombatEntityAPI target);
}
