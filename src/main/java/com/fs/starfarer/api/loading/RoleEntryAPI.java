/*
 * Marker type for role entries; it declares no methods.
 */
package com.fs.starfarer.api.loading;

public interface RoleEntryAPI {
}
