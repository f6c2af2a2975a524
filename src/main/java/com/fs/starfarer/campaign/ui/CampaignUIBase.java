/*
 * Stores the parent UI and the shown object in protected fields for subclasses and adds nothing
 * else to the panel.
 */
package com.fs.starfarer.campaign.ui;

import com.fs.starfarer.ui.ChildContainerPanel;

/**
 * A panel of the campaign screens, held by its parent UI and showing one object.
 */
public class CampaignUIBase extends ChildContainerPanel {

	protected ParentUI parentUI;
	protected Object object;

	public CampaignUIBase(ParentUI parentUI, Object object) {
		this.parentUI = parentUI;
		this.object = object;
	}
}
