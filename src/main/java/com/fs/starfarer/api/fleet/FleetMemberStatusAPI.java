/*
 * A fleet member's status, with no methods declared.
 */
package com.fs.starfarer.api.fleet;

public interface FleetMemberStatusAPI {
}
