/*
 * Abstract core UI tab with cargo transfers: open and close notifications, a CoreUIDataSource
 * given through setPlugin, and a cargo transfer handler.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.ui.ChildContainerPanel;

public abstract class CoreUITabPanel extends ChildContainerPanel {

	public abstract void tabOpened();
	public abstract void tabClosed();
	
	public abstract void setPlugin(CoreUIDataSource plugin);
	abstract void cancelTransaction();
		
	public abstract com.fs.starfarer.campaign.ui.trade.CargoTransferHandler getTransferHandler();
	
}
