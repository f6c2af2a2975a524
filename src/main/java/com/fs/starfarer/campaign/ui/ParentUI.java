package com.fs.starfarer.campaign.ui;

/**
 * The screen that holds a campaign panel.
 */
public interface ParentUI {
}
