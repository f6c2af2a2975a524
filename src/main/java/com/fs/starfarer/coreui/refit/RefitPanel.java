package com.fs.starfarer.coreui.refit;

import com.fs.starfarer.ui.ChildContainerPanel;

/**
 * The refit tab, where a ship's variant is edited.
 */
public class RefitPanel extends ChildContainerPanel {
}
