/*
 * Adds paragraphs, buttons and custom components to a tooltip, each with its own padding. The
 * setPara calls choose the font for paragraphs, and the highlight form of addPara colours chosen
 * parts of the text.
 */
package com.fs.starfarer.api.ui;

import java.awt.Color;

public interface TooltipMakerAPI {
	LabelAPI addPara(String text, float pad);
	LabelAPI addPara(String text, Color color, float pad);
	/**
	 * Each %s in format takes the next of highlights, drawn in hl; the rest is drawn in color.
	 */
	LabelAPI addPara(String format, float pad, Color color, Color hl, String ... highlights);
	ButtonAPI addButton(String text, Object data, Color base, Color dark, float width, float height, float pad);
	UIComponentAPI addCustom(UIComponentAPI comp, float pad);
	void setParaFontDefault();
	void setParaSmallInsignia();
	void setParaInsigniaLarge();
	/**
	 * Prefix for each following paragraph; null ends the list.
	 */
	void setBulletedListMode(String prefix);
}
