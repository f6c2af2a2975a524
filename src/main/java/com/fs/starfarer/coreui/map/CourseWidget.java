/*
 * Rebuilds a one-line status text every frame from the player's fleet and the course target in the
 * campaign's UI data, and sets it on the label only when it differs. While there is no player
 * fleet the text is left as it was.
 */
package com.fs.starfarer.coreui.map;

import com.fs.starfarer.HudColors;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.TextLabel;

/**
 * The campaign screen's display of the course laid in: the fuel the player's fleet holds, and the
 * target it is headed for, in its own location, with its distance in light-years.
 */
public class CourseWidget extends ChildContainerPanel {

	private TextLabel label = new TextLabel("", "graphics/fonts/victor14.fnt", HudColors.textColor, false, Alignment.LMID);

	public CourseWidget() {
		add(label).inTL(0, 0);
	}

	@Override
	public void sizeChanged(float width, float height) {
		// The label always fills the whole widget.
		label.setSize(width, height);
	}

	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
		CampaignEngine engine = CampaignEngine.getInstance();
		CampaignFleet fleet = engine.getPlayerFleet();
		if (fleet == null) return;
		// Fuel with one decimal and capacity as a whole number, e.g. "Fuel 12.5 of 40".
		String text = String.format("Fuel %.1f of %.0f", fleet.getCargo().getFuel(), fleet.getCargo().getMaxFuel());
		SectorEntityToken target = engine.getUIData().getCourseTarget();
		// The distance is computed only when the target and the fleet are in the same location;
		// otherwise the text shows fuel alone.
		if (target != null && target.getContainingLocation() == fleet.getContainingLocation()) {
			// World distance over units per light-year; e.g. with 2000 units per light-year, 5000
			// units shows as 2.50 ly.
			float ly = Utils.getDistance(fleet.getLocation(), target.getLocation()) / StarfarerSettings.getUnitsPerLightYear();
			text += String.format("     Course: %s, %.2f ly", target.getName(), ly);
		}
		// Comparing first keeps the label from being reset every frame while nothing changes.
		if (!text.equals(label.getText())) label.setText(text);
	}
}
