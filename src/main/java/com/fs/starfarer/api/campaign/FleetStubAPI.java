/*
 * Records its containing location; LocationAPI adds and removes these stubs.
 */
package com.fs.starfarer.api.campaign;

public interface FleetStubAPI {
	LocationAPI getContainingLocation();
	void setContainingLocation(LocationAPI location);
}
