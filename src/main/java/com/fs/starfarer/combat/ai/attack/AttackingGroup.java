package com.fs.starfarer.combat.ai.attack;

/**
 * The attack group a fighter or shield-only host reports.
 */
public interface AttackingGroup extends AttackGroup {
}
