/*
 * Shows a list item with an icon on the left and a centered value label on the right. It is used
 * directly, or wrapped by the static createButton factories into a quick-mode button that has no
 * sounds and carries the widget as its custom data. sizeChanged keeps the icon square at the
 * item's height and gives the label the remaining width. renderImpl adds an additive glow, scaled
 * by the inherited glowAmount, to every registered label and icon.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.UIColors;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ButtonFactory;
import com.fs.starfarer.ui.ImageWidget;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.ui.list.ListItemBase;
import com.fs.starfarer.util.input.EventList;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ValueIconWidget extends ListItemBase {
	public TextLabel valueLabel;
	public ImageWidget image;
	
	/**
	 * Holds the elements that renderImpl glows; the constructor registers exactly one label and
	 * one image.
	 */
	private List<TextLabel> labels = new ArrayList<TextLabel>();
	private List<ImageWidget> images = new ArrayList<ImageWidget>();
	
	public ValueIconWidget(String spritePath) {
		// Uses the bold font, empty text and the default text color.
		this(spritePath, "graphics/fonts/orbitron24aabold.fnt", "", UIColors.DEFAULT_TEXT);
	}
	
	public static Button createButton(String spritePath, String text, Color color) {
		ValueIconWidget icon = new ValueIconWidget(spritePath, "graphics/fonts/orbitron24aabold.fnt", text, color);
		// The icon's own input and rendering are handed to the button. Nulling the three sounds
		// makes presses, disabled presses and hovers silent.
		Button buttonWidget = ButtonFactory.createButton(icon, null);
		buttonWidget.setButtonPressedSound(null);
		buttonWidget.setButtonDisabledPressedSound(null);
		buttonWidget.setMouseOverSound(null);
		buttonWidget.setQuickMode(true);
		// Lets click handlers get the widget back from the button.
		buttonWidget.setCustomData(icon);
		return buttonWidget;
	}
	
	/**
	 * Repeats the setup of the other createButton for a widget the caller has already built; the
	 * two bodies must stay in step.
	 */
	public static Button createButton(ValueIconWidget icon) {
		Button buttonWidget = ButtonFactory.createButton(icon, null);
		buttonWidget.setButtonPressedSound(null);
		buttonWidget.setButtonDisabledPressedSound(null);
		buttonWidget.setMouseOverSound(null);
		buttonWidget.setQuickMode(true);
		buttonWidget.setCustomData(icon);
		return buttonWidget;
	}
	
	public static Button createButton(String spritePath) {
		return createButton(spritePath, "", UIColors.DEFAULT_TEXT);
	}
	
	public ValueIconWidget(String spritePath, String font, String text, Color color) {
		image = new ImageWidget(spritePath);
		valueLabel = new TextLabel(text, font, color, true, Alignment.MID);
		valueLabel.getRenderer().setShadow(true);
		// The label is first sized against a width of 1000; sizeChanged then narrows its width to
		// fit beside the icon.
		valueLabel.autoSizeToWidth(1000);
		valueLabel.setAlignment(Alignment.MID);
		
		add(image).inLMid(0);
		add(valueLabel).inRMid(0);
		super.setSize(93, 30);
		
		labels.add(valueLabel);
		images.add(image);
	}
	
	public void setValue(int value) {
		valueLabel.setText("" + value);
	}
	public void setValue(String value) {
		valueLabel.setText(value);
	}
	
	public TextLabel getValueLabel() {
		return valueLabel;
	}
	public ImageWidget getImage() {
		return image;
	}
	@Override
	public void sizeChanged(float width, float height) {
		super.sizeChanged(width, height);
	    image.setSize(height, height);
		// At the default size of 93 by 30, the icon becomes 30 by 30 and the label width becomes
		// 93 - 30 - 3 - 8 = 52.
		valueLabel.setSize(width - image.getWidth() - 3 - 8, valueLabel.getHeight());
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
		// while glowing, labels get an additive tint and images are drawn again additively
		if (glowAmount > 0) {
			// At glowAmount 1 the labels get white with alpha 0.33, and the alpha scales down
			// linearly as glowAmount falls.
			Color color = ColorUtil.withAlpha(Color.white, 0.33f * glowAmount);
			for (TextLabel label : labels) {
				label.setAdditiveColor(color);
			}
		} else {
			for (TextLabel label : labels) {
				// Cleared when not glowing, so a tint from an earlier frame does not linger.
				label.setAdditiveColor(null);
			}
		}
		
		super.renderImpl(amount);
		if (glowAmount > 0) {
			for (ImageWidget icon : images) {
				icon.getSprite().setAdditiveBlend();
				icon.render(amount * glowAmount * 0.33f);
				// Restores normal blending so the next ordinary render of the icon is not
				// additive.
				icon.getSprite().setNormalBlend();
			}
		}
	}

	public static final float TYPICAL_HEIGHT = 42f;
}
