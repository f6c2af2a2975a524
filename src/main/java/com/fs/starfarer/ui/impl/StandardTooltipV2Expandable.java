/*
 * The rebuild happens in beforeShowing. The box is cleared, the subclass fills it through
 * createImpl with the stored expanded flag, and only then does any Runnable set by
 * setBeforeShowing run.
 */
package com.fs.starfarer.ui.impl;

/**
 * A tooltip whose content is made anew each time it shows, in its short or its expanded form.
 */
public abstract class StandardTooltipV2Expandable extends StandardTooltipV2 {

	protected boolean expanded;

	public StandardTooltipV2Expandable(float width, boolean expanded) {
		super(width);
		this.expanded = expanded;
	}

	public abstract void createImpl(boolean expanded);

	@Override
	public void beforeShowing() {
		clearContent();
		createImpl(expanded);
		super.beforeShowing();
	}
}
