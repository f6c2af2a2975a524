/*
 * An interface with no methods, so it places no demands on implementers.
 */
package com.fs.starfarer.api.campaign;

public interface PluginPickerAPI {
}
