/*
 * Lazily creates a single codex dialog that holds one CodexData for its lifetime. Each show call
 * builds a new dialog and codex panel opened at the root, replacing the previous panel.
 */
package com.fs.starfarer.codex;

import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.impl.DialogPanel;
import com.fs.starfarer.codex.ui.CodexPanel;

/**
 * Codex dialog; Singleton
 */
public class CodexDialog {
	
	private static CodexDialog instance;
	
	private CodexPanel panel;
	private CodexData data = new CodexData();
	
	public static CodexDialog getInstance()
	{
		if (instance == null) {
			instance = new CodexDialog();
		}
		return instance;
	}
	
	private CodexDialog()
	{
		
	}
	
	/**
	 * Does nothing until show has created a panel.
	 */
	public void selectRoot()
	{
		if (panel != null) {
			panel.setCurrentItem(data.getRoot());
		}
	}
	
	public void show(ChildContainerPanel container, Dialog.DismissListener listener, float dimAmount)
	{
		DialogPanel newDialog = new DialogPanel(container, listener);
		newDialog.getHolo().setBackgroundAlpha(200, 225);
		newDialog.setBackgroundDimAmount(dimAmount);
		// Width is capped at 1350 and height floored at 700: a 1920×1080 screen gives 1350×1030.
		newDialog.setSize(Math.min(StarfarerSettings.getScreenWidth() - 50, 1350), Math.max(700, StarfarerSettings.getScreenHeight() - 50));
		
		// The panel is 14 pixels smaller than the dialog on each axis.
		panel = new CodexPanel(newDialog.getWidth() - 14, newDialog.getHeight() - 14);
		panel.setCurrentItem(data.getRoot());
		panel.setDialog(newDialog);
		newDialog.getInnerPanel().add(panel);
		newDialog.show(0.5f, 0.5f);
	}
	
	public CodexData getData()
	{ return data; }
	
	public CodexPanel getPanel()
	{ return panel; }
}
