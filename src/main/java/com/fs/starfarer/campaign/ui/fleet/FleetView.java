package com.fs.starfarer.campaign.ui.fleet;

import com.fs.starfarer.ui.ChildContainerPanel;

/**
 * The fleet tab's view of the fleet's members.
 */
public class FleetView extends ChildContainerPanel {
}
