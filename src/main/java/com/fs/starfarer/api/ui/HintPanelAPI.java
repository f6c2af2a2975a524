/*
 * Marker type for the hint panel; it declares no methods.
 */
package com.fs.starfarer.api.ui;

public interface HintPanelAPI {
}
