/*
 * Marker type for input events; it declares no methods.
 */
package com.fs.starfarer.api.input;

public interface InputEventAPI {
}
