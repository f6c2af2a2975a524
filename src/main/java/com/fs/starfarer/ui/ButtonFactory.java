/*
 * Wraps the given list-item content and listener in a new button; nothing else about the button is
 * set here.
 */
package com.fs.starfarer.ui;

import com.fs.starfarer.ui.components.ListItemBase;

public class ButtonFactory {

	public static Button createButton(ListItemBase content, ButtonListener listener) {
		return new Button(content, listener);
	}
}
