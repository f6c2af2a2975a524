/*
 * Declares the combat HUD's contract, extending both the dialog dismiss listener and the public
 * combat UI interface. It covers the message widget, warroom icon manager, whiteout effect and
 * tutorial overlay, and controls the deploy, info, codex and warroom dialogs. It also handles
 * autopilot, camera following and view offset, victory and defeat flags, and player and target
 * ship selection.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.fluxbar.MessageWidget;
import com.fs.starfarer.api.combat.CombatUIAPI;
import com.fs.starfarer.combat.CombatState.DialogType;
import com.fs.starfarer.combat.fog.IconManager;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.renderers.damage.Whiteout;
import com.fs.starfarer.tutorial.TutorialOverlay;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.DialogPanel;

import org.lwjgl.util.vector.Vector2f;

public interface CombatHud extends DialogPanel.DialogDismissListener, CombatUIAPI {
	MessageWidget getMessageWidget();
	
	IconManager.Target getEntityToFollow();
	void setPlayerShip(Ship ship);
	void addExplosion(Vector2f loc, float size);
	
	ChildContainerPanel getScreenPanel();
	
	IconManager getWarroom();
	Whiteout getWhiteout();
	
	
	void showDeployDialog();
	
	
	void showWarroom();

	void hideWarroom();

	DialogType getDialogType();

	void showInfoDialog(String string);

	boolean isShowingDialog();

	void setShowDefeatDialogOnExit(boolean b);

	boolean isAutopilotOn();

	void setAutopilot(boolean b);

	void showCodexDialog(Object entry);

	void setShowDeploymentDialogOnStart(boolean b);
	
	
	CameraFollower getViewMouseOffset();
	boolean isViewOnTarget();
	
	void enableTutorialOvelay();
	TutorialOverlay getTutorialOverlay();
	boolean isHideHud();
	

	boolean isClaimedVictory();
	void setTargetShip(Ship ship);
}
