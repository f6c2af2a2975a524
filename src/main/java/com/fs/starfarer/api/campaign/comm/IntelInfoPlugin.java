/*
 * The contract for one intel item: how it draws itself in lists and descriptions, how it sorts,
 * its new and important flags, and the hooks called when it is clicked, made visible, removed or
 * has a button pressed. A button can ask for confirmation: doesButtonHaveConfirmDialog decides,
 * the prompt methods supply the width, body and button texts, and buttonPressConfirmed or
 * buttonPressCancelled receives the answer.
 */
package com.fs.starfarer.api.campaign.comm;

import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.List;

public interface IntelInfoPlugin {

	/**
	 * Where an item's info is shown: MESSAGES is the campaign's message feed, INTEL a list of the
	 * player's intel or a text panel.
	 */
	public static enum ListInfoMode {
		MESSAGES,
		INTEL,
	}

	/**
	 * Lower tiers sort first.
	 */
	public static enum IntelSortTier {
		TIER_0,
		TIER_1,
		TIER_2,
	}

	public static class ArrowData {
	}

	/**
	 * The item's lines, as a list of the given kind shows them.
	 */
	void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode);
	String getIcon();
	/**
	 * The intel tab shows the large description where the item has one, else the small.
	 */
	boolean hasLargeDescription();
	void createSmallDescription(TooltipMakerAPI info, float width, float height);
	void createLargeDescription(CustomPanelAPI panel, float width, float height);
	List<ArrowData> getArrowData();
	String getSortString();
	IntelSortTier getSortTier();
	/**
	 * Boxed Long, so null is a legal value for both the getter and the setter.
	 */
	Long getPlayerVisibleTimestamp();
	void setPlayerVisibleTimestamp(Long timestamp);
	boolean hasImportantButton();
	void setNew(boolean isNew);
	boolean isNew();
	boolean isImportant();
	/**
	 * Takes a boxed Boolean while isImportant returns a primitive, so null can be passed in but
	 * the getter's type cannot return it.
	 */
	void setImportant(Boolean important);
	void reportPlayerClickedOn();
	boolean canMakeVisibleToPlayer(boolean playerInitiatedAction);
	void reportMadeVisibleToPlayer();
	void reportRemovedIntel();
	void setIcon(String icon);
	boolean autoAddCampaignMessage();
	String getCommMessageSound();
	/**
	 * Each confirmation method gets the same buttonId, so one plugin can give each button its own
	 * prompt and texts.
	 */
	boolean doesButtonHaveConfirmDialog(Object buttonId);
	float getConfirmationPromptWidth(Object buttonId);
	void createConfirmationPrompt(Object buttonId, TooltipMakerAPI prompt);
	String getConfirmText(Object buttonId);
	String getCancelText(Object buttonId);
	void buttonPressConfirmed(Object buttonId, IntelUIAPI ui);
	void buttonPressCancelled(Object buttonId, IntelUIAPI ui);
	boolean canTurnImportantOff();
	String getImportantIcon();

	boolean shouldRemoveIntel();
	/**
	 * True when the plugin is to be made visible on the next frame whatever
	 * canMakeVisibleToPlayer says.
	 */
	boolean forceAddNextFrame();
	void setForceAddNextFrame(boolean forceAddNextFrame);
}
