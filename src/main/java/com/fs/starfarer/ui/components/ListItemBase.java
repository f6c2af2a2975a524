/*
 * The glow amount is only stored; the protected field is left for subclasses to use.
 */
package com.fs.starfarer.ui.components;

import com.fs.starfarer.ui.ChildContainerPanel;

/**
 * Content of a button or list row; the button sets how much it glows under the mouse.
 */
public class ListItemBase extends ChildContainerPanel {

	protected float glowAmount = 0f;

	public void setGlowAmount(float glowAmount) {
		this.glowAmount = glowAmount;
	}
}
