/*
 * A settings holder for a ship's AI, returned by its getConfig; it has no fields.
 */
package com.fs.starfarer.api.combat;

public class ShipAIConfig {
}
