/*
 * Shows the player's fleet in one fleet view that fills the panel, reloading members from the data
 * source each time the tab opens.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.fleet.FleetTransferHandler;
import com.fs.starfarer.campaign.ui.fleet.FleetView;

/**
 * The core UI's fleet tab: the player's fleet, from the data source, in a fleet view. There is no
 * other fleet here to move members to, so no transfer is ever under way.
 */
public class FleetTabPanel extends CoreUIFleetPanel {

	private CoreUIDataSource plugin;
	private FleetView fleetView;

	public FleetTabPanel(float width, float height) {
		setSize(width, height);
		fleetView = new FleetView(width, height);
		// Anchored at the bottom left at the panel's full size.
		add(fleetView).inBL(0, 0);
	}

	/**
	 * The view shows the fleet as it is now.
	 */
	public void tabOpened() {
		// setPlugin() must be called before the tab is opened, as the members are read from the
		// plugin here.
		fleetView.setMembers(plugin.getFleetMembers());
	}

	public void tabClosed() {
	}

	public void setPlugin(CoreUIDataSource plugin) {
		this.plugin = plugin;
	}

	public FleetView getFleetView() {
		return fleetView;
	}

	public FleetMember getMousedOverFleetMember() {
		return fleetView.getMousedOverMember();
	}

	void cancelTransaction() {
	}

	public FleetTransferHandler getTransferHandler() {
		return null;
	}
}
