package com.fs.starfarer.api.combat;

/** The running battle, as plugins see it. */
public interface CombatEngineAPI {
}
