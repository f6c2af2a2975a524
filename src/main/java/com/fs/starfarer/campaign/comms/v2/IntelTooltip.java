/*
 * Lets the intel item fill this tooltip in INTEL list mode as soon as its width is set.
 */
package com.fs.starfarer.campaign.comms.v2;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.ui.impl.StandardTooltipV2;
import com.fs.util.DoNotObfuscate;

/**
 * An intel item shown inside a text panel or a list: the item's info, the given width wide and as
 * tall as its lines.
 */
public class IntelTooltip extends StandardTooltipV2 implements DoNotObfuscate {

	public IntelTooltip(IntelInfoPlugin intel, Object param, float width) {
		super(width);
		// Runs inside the constructor, so the tooltip already holds its lines when construction
		// returns.
		intel.createIntelInfo(this, IntelInfoPlugin.ListInfoMode.INTEL);
	}
}
