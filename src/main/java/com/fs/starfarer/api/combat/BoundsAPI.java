/*
 * An interface with no methods.
 */
package com.fs.starfarer.api.combat;

public interface BoundsAPI {
}
