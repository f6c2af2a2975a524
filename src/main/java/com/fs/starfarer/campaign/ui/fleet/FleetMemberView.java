/*
 * One cell of the fleet grid. The constructor builds a hull preview and three centred labels. The
 * labels are stacked from the bottom inside the 54-pixel text band. sizeChanged stretches the
 * labels to the cell's width, advanceImpl rewrites the status line every frame, and renderImpl
 * fits the preview into the space above the text before the labels are drawn over it.
 */
package com.fs.starfarer.campaign.ui.fleet;

import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.util.CollectionItemView;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Position;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.ui.elements.ModsDialog;

/**
 * One fleet member in the fleet view's grid: its hull drawn to fit the cell, its name, its hull and
 * its hull integrity and combat readiness.
 */
public class FleetMemberView extends ChildContainerPanel implements CollectionItemView {

	public static final String FONT = "graphics/fonts/orbitron12condensed.fnt";
	public static final float TEXT_HEIGHT = 54f;

	private FleetMember member;
	private ModsDialog preview;
	private TextLabel name, hull, status;

	public FleetMemberView(FleetMember member) {
		this.member = member;
		preview = new ModsDialog(member);
		preview.setRenderGlow(false);
		// A member with no ship name is labelled with its variant's display name.
		name = new TextLabel(member.getShipName() == null ? member.getVariant().getDisplayName() : member.getShipName(), FONT, UIColors.TEXT, false, Alignment.MID);
		hull = new TextLabel(member.getHullSpec().getHullName() + " class", FONT, UIColors.TEXT, false, Alignment.MID);
		status = new TextLabel("", FONT, UIColors.TEXT, false, Alignment.MID);
		// Rows 18 high sit at 36, 18 and 0 from the bottom, filling TEXT_HEIGHT; the width of 10
		// holds only until sizeChanged sets the cell's width.
		add(name).setSize(10, 18).inBL(0, 36);
		add(hull).setSize(10, 18).inBL(0, 18);
		add(status).setSize(10, 18).inBL(0, 0);
	}

	public Object getItem() {
		return member;
	}

	@Override
	public void sizeChanged(float width, float height) {
		// Resizing is skipped until the labels exist.
		if (name == null) return;
		name.setSize(width, 18);
		hull.setSize(width, 18);
		status.setSize(width, 18);
	}

	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
		// Fractions are rounded to whole percents, so a hull fraction of 0.756 shows as 76%.
		status.setText("Hull " + Math.round(member.getStatus().getHullFraction() * 100f) + "%, CR "
				+ Math.round(member.getRepairTracker().getCR() * 100f) + "%");
	}

	/**
	 * The hull fills the cell above the text, keeping its proportions.
	 */
	@Override
	protected void renderImpl(float alphaMult) {
		Position p = getPosition();
		float boxW = p.getWidth() - 20f, boxH = p.getHeight() - TEXT_HEIGHT - 20f;
		// The scale is reset to 1 so that getWidth and getHeight give the preview's natural size
		// for the fit below.
		preview.setScale(1f, 1f);
		// For a 200 by 200 cell the box is 180 by 126; a 300 by 100 preview takes min(0.6, 1.26) =
		// 0.6, becomes 180 by 60, and is centred 33 pixels up inside the box.
		float scale = Math.min(boxW / preview.getWidth(), boxH / preview.getHeight());
		float w = preview.getWidth() * scale, h = preview.getHeight() * scale;
		float x = p.getCenterX() - w / 2f, y = p.getY() + TEXT_HEIGHT + 10f + (boxH - h) / 2f;
		preview.renderWithCorners(x, y, x, y + h, x + w, y + h, x + w, y, alphaMult, null);
		super.renderImpl(alphaMult);
	}
}
