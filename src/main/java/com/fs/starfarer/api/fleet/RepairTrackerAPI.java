/*
 * Tracks repairs; the type declares no methods.
 */
package com.fs.starfarer.api.fleet;

public interface RepairTrackerAPI {
}
