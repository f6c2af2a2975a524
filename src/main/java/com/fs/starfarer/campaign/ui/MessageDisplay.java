package com.fs.starfarer.campaign.ui;

import com.fs.starfarer.ui.ChildContainerPanel;

/**
 * The campaign screen's message area.
 */
public class MessageDisplay extends ChildContainerPanel {
}
