/*
 * Adds to a dialog's text panel either plain paragraphs or a tooltip, built between beginTooltip
 * and addTooltip.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.ui.TooltipMakerAPI;

public interface TextPanelAPI {
	void addParagraph(String text);
	/**
	 * Starts a tooltip to be filled and then placed in the text by addTooltip.
	 */
	TooltipMakerAPI beginTooltip();
	void addTooltip();
}
