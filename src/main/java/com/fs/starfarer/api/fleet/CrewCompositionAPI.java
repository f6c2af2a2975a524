/*
 * A crew's make-up; the type declares no methods.
 */
package com.fs.starfarer.api.fleet;

public interface CrewCompositionAPI {
}
