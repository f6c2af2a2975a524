/*
 * Adds no behaviour; the constructor only forwards the parent and listener to the base dialog.
 */
package com.fs.starfarer.ui.impl;

import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;

/**
 * The codex's name for ui.DialogPanel.
 */
public class DialogPanel extends com.fs.starfarer.ui.DialogPanel {

	public DialogPanel(ChildContainerPanel parent, Dialog.DismissListener listener) {
		super(parent, listener);
	}
}
