/*
 * A list item holding one text label, used as the visible content of a button made by
 * createButton. It sizes itself to the label and, while the button glows, adds a white tint to its
 * labels.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ButtonFactory;
import com.fs.starfarer.ui.ButtonListener;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.ui.components.ListItemBase;
import com.fs.starfarer.util.input.EventList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class LabeledButton extends ListItemBase {
	public static Button createButton(String name, String size, Color color, ButtonListener listener) {
		LabeledButton lb = new LabeledButton(name, size, color);
		Button button = ButtonFactory.createButton(lb, listener);
		button.setQuickMode(false);
		// The custom data holds the LabeledButton, so code that has only the Button can reach its
		// label.
		button.setCustomData(lb);
		return button;
	}
	
	public TextLabel label;
	/**
	 * Every label here is tinted in renderImpl; only the main label is added.
	 */
	private List<TextLabel> labels = new ArrayList<TextLabel>();
	
	public LabeledButton(String name, String size, Color color) {
		label = new TextLabel(name, size, color, true, Alignment.MID);
		label.getRenderer().setRenderFlag(true);
		label.autoSize();
		
		add(label).inTMid(0);
		
		// The panel takes the label's automatic size, so the button is exactly as large as its
		// text.
		setSize(label.getWidth(), label.getHeight());
		
		labels.add(label);
	}
	
	public TextLabel getLabel() {
		return label;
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
	protected void renderImpl(float alphaMult) {
		// brighten the labels while the button glows
		if (glowAmount > 0) {
			Color white = Color.white;
			// The tint's alpha is a third of the glow; a glow of 0.6 gives 0.2.
			white = ColorUtil.scaleAlpha(white, glowAmount * 0.33f);
			for (TextLabel label : labels) {
				label.setAdditiveColor(white);
			}
		} else {
			for (TextLabel label : labels) {
				// Clearing the tint once the glow reaches zero keeps the labels from staying
				// bright.
				label.setAdditiveColor(null);
			}
		}
		super.renderImpl(alphaMult);
	}
}
