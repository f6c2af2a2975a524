package com.fs.starfarer.campaign.comms.v2;

import com.fs.graphics.text.TextRenderer;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.ui.ComponentBase;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;

/**
 * An intel item shown inside a text panel: a line with the item's text, the given width wide.
 */
public class IntelTooltip extends ComponentBase implements DoNotObfuscate {

	public static final float LINE_HEIGHT = 20f;

	private TextRenderer text;

	public IntelTooltip(IntelInfoPlugin intel, Object param, float width) {
		setSize(width, LINE_HEIGHT);
		text = new TextRenderer(intel.getSortString(), "graphics/fonts/insignia15LTaa.fnt");
		text.setColor(Color.white);
	}

	@Override
	protected void renderImpl(float alphaMult) {
		text.setAlphaMult(alphaMult);
		text.render(getPosition().getX(), getPosition().getY() + LINE_HEIGHT);
	}
}
