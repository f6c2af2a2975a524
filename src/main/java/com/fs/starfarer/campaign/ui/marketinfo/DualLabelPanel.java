/*
 * Shows two stacked, centered, shadowed labels: small condensed text anchored at the top middle
 * and larger text anchored at the bottom middle, each auto-sized to fit its text. The size,
 * advance, input and render overrides only call the superclass, so the child-handling code of
 * ChildContainerPanel does all layout, input and drawing of the two labels.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.util.input.EventList;

import java.awt.Color;

public class DualLabelPanel extends ChildContainerPanel {
	private TextLabel topLabel;
	private TextLabel bottomLabel;
	
	public DualLabelPanel(String topText, String bottomText, Color topColor, Color bottomColor) {
		topLabel = new TextLabel(topText, "graphics/fonts/orbitron12condensed.fnt", topColor, true, Alignment.MID);
		topLabel.getRenderer().setShadow(true);
		topLabel.autoSize();
		// The zero offset pins the label flush to the top edge. The panel's own size is not set
		// here, and the gap between the labels depends on the size the caller gives it.
		add(topLabel).inTMid(0);
		
		bottomLabel = new TextLabel(bottomText, "graphics/fonts/insignia25LTaa.fnt", bottomColor, true, Alignment.MID);
		bottomLabel.getRenderer().setShadow(true);
		bottomLabel.autoSize();
		add(bottomLabel).inBMid(0);
	}
	
	@Override
	public void sizeChanged(float width, float height) {
		super.sizeChanged(width, height);
	}

	@Override
	protected void advanceImpl(float amount) {
		super.advanceImpl(amount);
	}

	@Override
	protected void processInputImpl(EventList events) {
		super.processInputImpl(events);
	}

	@Override
	protected void renderImpl(float amount) {
		super.renderImpl(amount);
	}



}
