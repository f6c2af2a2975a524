/*
 * Passes a CommodityItem and a listener straight to Button; the row's layout and content come from
 * the item.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.ui.Button;
import com.fs.starfarer.ui.ButtonListener;

/**
 * A commodity's button in the market panel: its row, glowing under the mouse.
 */
public class CommodityButton extends Button {

	public CommodityButton(CommodityItem item, ButtonListener listener) {
		super(item, listener);
	}
}
