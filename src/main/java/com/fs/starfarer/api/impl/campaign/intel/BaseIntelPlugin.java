/*
 * Gives intel items default answers for the intel screen and the message feed, and holds the state
 * set on them: whether new, important or forced in next frame, and when made visible. Subclasses
 * override the parts they show, starting with getSortString, which the default list entry prints.
 */
package com.fs.starfarer.api.impl.campaign.intel;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

import java.util.List;

/**
 * The common behaviour of intel items: an item is new until the player clicks it, becomes visible
 * when the player is in comm relay range (or when forced), carries a timestamp from then on, and
 * goes with a campaign message. Its buttons need no confirmation unless an item says so.
 */
public abstract class BaseIntelPlugin implements IntelInfoPlugin {

	/**
	 * Null until set through setPlayerVisibleTimestamp.
	 */
	private Long playerVisibleTimestamp = null;
	private boolean isNew = true;
	/**
	 * Stays set until cleared with its setter; nothing in this class clears it.
	 */
	private boolean forceAddNextFrame = false;
	private boolean important = false;
	protected String icon;

	/**
	 * One line: the sort string.
	 */
	public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
		// Without an override the sort string is empty, so the line is blank.
		info.addPara(getSortString(), 0f);
	}
	public String getIcon() {
		return icon;
	}
	public boolean hasLargeDescription() {
		return false;
	}
	public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
	}
	public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
	}
	public List<ArrowData> getArrowData() {
		// Null: no map arrows.
		return null;
	}
	public String getSortString() {
		return "";
	}
	public IntelSortTier getSortTier() {
		// TIER_2 unless a subclass places the item elsewhere.
		return IntelSortTier.TIER_2;
	}
	public Long getPlayerVisibleTimestamp() {
		return playerVisibleTimestamp;
	}
	public void setPlayerVisibleTimestamp(Long timestamp) {
		this.playerVisibleTimestamp = timestamp;
	}
	public boolean hasImportantButton() {
		// Every item offers the important toggle by default.
		return true;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public boolean isNew() {
		return isNew;
	}
	public boolean isImportant() {
		return important;
	}
	public void setImportant(Boolean important) {
		// Boolean.TRUE.equals(null) is false, so null clears the flag without an unboxing failure.
		this.important = Boolean.TRUE.equals(important);
	}
	public void reportPlayerClickedOn() {
		// Clicking clears the new mark.
		setNew(false);
	}
	/**
	 * Intel reaches the player through the comm relays, so only while in range of one.
	 */
	public boolean canMakeVisibleToPlayer(boolean inRelayRange) {
		return inRelayRange;
	}
	public void reportMadeVisibleToPlayer() {
	}
	public void reportRemovedIntel() {
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public boolean autoAddCampaignMessage() {
		// Each item brings a campaign message unless a subclass returns false.
		return true;
	}
	public String getCommMessageSound() {
		// Null: no sound of its own.
		return null;
	}
	public boolean doesButtonHaveConfirmDialog(Object buttonId) {
		return false;
	}
	public float getConfirmationPromptWidth(Object buttonId) {
		return 550f;
	}
	public void createConfirmationPrompt(Object buttonId, TooltipMakerAPI prompt) {
	}
	public String getConfirmText(Object buttonId) {
		return "Confirm";
	}
	public String getCancelText(Object buttonId) {
		return "Cancel";
	}
	public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
	}
	public void buttonPressCancelled(Object buttonId, IntelUIAPI ui) {
	}
	public boolean canTurnImportantOff() {
		return true;
	}
	public String getImportantIcon() {
		return null;
	}
	public boolean shouldRemoveIntel() {
		// Kept by default; subclasses return true to have the item removed.
		return false;
	}
	public boolean forceAddNextFrame() {
		return forceAddNextFrame;
	}
	public void setForceAddNextFrame(boolean forceAddNextFrame) {
		this.forceAddNextFrame = forceAddNextFrame;
	}
}
