/*
 * Abstract fleet tab of the core UI. It is told when it opens and closes, gets its
 * CoreUIDataSource through setPlugin, and exposes its fleet view, the member under the mouse and
 * its transfer handler.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.fleet.FleetTransferHandler;
import com.fs.starfarer.campaign.ui.fleet.FleetView;
import com.fs.starfarer.ui.ChildContainerPanel;

public abstract class CoreUIFleetPanel extends ChildContainerPanel {

	public abstract void tabOpened();
	public abstract void tabClosed();
	
	public abstract void setPlugin(CoreUIDataSource plugin);
	public abstract FleetView getFleetView();
	public abstract FleetMember getMousedOverFleetMember();
	/**
	 * Package-private, so only classes in this package can cancel a pending transaction.
	 */
	abstract void cancelTransaction();
		
	public abstract FleetTransferHandler getTransferHandler();
	
}
