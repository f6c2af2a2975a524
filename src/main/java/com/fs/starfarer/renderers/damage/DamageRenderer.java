package com.fs.starfarer.renderers.damage;

/**
 * Holder of a beam fringe's damage display; the fringe keeps one and calls nothing on it.
 */
public class DamageRenderer {
}
