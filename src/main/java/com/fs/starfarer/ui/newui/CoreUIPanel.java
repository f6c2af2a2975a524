package com.fs.starfarer.ui.newui;

import com.fs.starfarer.ui.ChildContainerPanel;

/**
 * The core UI: the tabbed screen of fleet, refit, cargo, map and intel.
 */
public class CoreUIPanel extends ChildContainerPanel {
}
