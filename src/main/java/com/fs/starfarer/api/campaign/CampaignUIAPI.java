/*
 * The campaign screen's UI: interaction dialogs with or without a chosen plugin, core tabs,
 * messages, hull mod availability and the hint panel.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.HintPanelAPI;

import java.util.List;

public interface CampaignUIAPI {
	/**
	 * Returns a boolean; this overload supplies the dialog plugin, while the next one takes none.
	 */
	boolean showInteractionDialog(InteractionDialogPlugin plugin, SectorEntityToken otherEntity);
	boolean showInteractionDialog(SectorEntityToken otherEntity);
	InteractionDialogAPI getCurrentInteractionDialog();
	void showCoreUITab(CoreUITabId id);
	void showCoreUITab(CoreUITabId id, Object param);
	Object getMessageDisplay();
	void addMessage(CommMessageAPI message);
	/**
	 * Posts a message tied to intel, with the click action and its parameter.
	 */
	void addMessage(IntelInfoPlugin intel, CommMessageAPI.MessageClickAction action, Object actionParam);
	boolean isShowingMenu();
	void resetViewOffset();
	List<HullModSpecAPI> getAvailableHullModsCopy();
	List<String> getAvailableHullModIds();
	boolean isHullModAvailable(String id);
	HintPanelAPI getHintPanel();
}
