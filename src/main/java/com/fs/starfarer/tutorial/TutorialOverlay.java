package com.fs.starfarer.tutorial;

import com.fs.starfarer.ui.ChildContainerPanel;

/**
 * The panel over the combat screen that shows a tutorial's steps; while it shows, the camera
 * holds its zoom at 1.
 */
public class TutorialOverlay extends ChildContainerPanel {
}
