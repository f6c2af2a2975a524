/*
 * A dialog whose text is reached through getTextPanel.
 */
package com.fs.starfarer.api.campaign;

public interface InteractionDialogAPI {
	TextPanelAPI getTextPanel();
}
