/*
 * Sets a label's highlight colour and highlights the last occurrence of a substring in it.
 */
package com.fs.starfarer.api.ui;

import java.awt.Color;

public interface LabelAPI {
	void setHighlightColor(Color color);
	void highlightLast(String substring);
}
