/*
 * Builds the campaign screen's root panel, adds the message feed and the course widget to it, and
 * routes input, updates and drawing through it, with an optional static overlay drawn on top.
 * setEngine must run before anything that reads engine state, since the view, dialogs, zoom and
 * hull-mod queries all go through the engine. Every dialog, the core UI and the map pass through
 * setDialogType, which pauses the campaign when the first dialog opens and restores the earlier
 * pause state when the last one closes. startBattle and takePendingBattle hand a battle over once,
 * and followEntity and getViewCenter steer the camera.
 */
package com.fs.starfarer.campaign.ui;

import com.fs.graphics.TextureLoader;
import com.fs.starfarer.HudColors;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.HintPanelAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.campaign.accidents.AccidentOutcome;
import com.fs.starfarer.campaign.comms.CommMessage;
import com.fs.starfarer.campaign.comms.CommMessageList;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.coreui.CampaignDataSource;
import com.fs.starfarer.campaign.ui.map.MapScreen;
import com.fs.starfarer.coreui.map.CourseWidget;
import com.fs.starfarer.fluxbar.StaticNoiseOverlay;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.DialogDismissListener;
import com.fs.starfarer.ui.DialogPanel;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.ui.newui.CoreUIPanel;
import com.fs.starfarer.ui.newui.HintPanel;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * The campaign screen's UI, made by the campaign state: the message feed, the course laid in, the
 * dialogs (such as an accident report), the core UI, the view's zoom and the entity it follows.
 * A battle asked for through startBattle waits here until the campaign state opens it.
 */
public class CampaignUIImpl implements CampaignEngine.CampaignUI, Dialog.DismissListener {

	/**
	 * Bounds that zoom clamps the campaign zoom to.
	 */
	public static final float MIN_ZOOM = 0.5f, MAX_ZOOM = 3f;
	private static final String FONT = "graphics/fonts/victor14.fnt";
	/**
	 * Size of the accident report dialog; its text is inset 20 on each side.
	 */
	private static final float REPORT_WIDTH = 500f, REPORT_HEIGHT = 220f;

	/**
	 * A line of text in the message feed, in its colour.
	 */
	public static class TextMessage extends BaseIntelPlugin {
		private String text;
		private Color color;

		public TextMessage(String text, Color color) {
			this.text = text;
			this.color = color;
		}

		@Override
		public String getSortString() {
			return text;
		}

		@Override
		public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
			info.addPara(text, color, 0f);
		}

		public boolean shouldRemoveIntel() {
			return true;
		}
	}

	private CampaignEngine engine;
	private ChildContainerPanel screen;
	private CommMessageList messageList = new CommMessageList();
	private CourseWidget courseWidget = new CourseWidget();
	private CoreUIPanel core;
	private MarketDialog marketDialog;
	private HintPanel hintPanel = new HintPanel();
	/**
	 * Created on the first showNoise call and kept afterwards.
	 */
	private StaticNoiseOverlay noise;
	private float noiseVolume = 0f;
	private CampaignState.CampaignDialogType dialogType;
	/**
	 * The pause state from before the first dialog opened, restored when the last one closes.
	 */
	private boolean pausedBeforeDialog = false;
	/**
	 * Held until takePendingBattle hands it over.
	 */
	private BattleCreationContext pendingBattle;
	private SectorEntityToken followed;
	private boolean followInstant = false;
	private boolean followingDirectCommand = false;
	/**
	 * Set by setDisallowPlayerInteractionsForOneFrame and cleared at the end of processInput.
	 */
	private boolean disallowPlayerInteractions = false;

	public CampaignUIImpl(float width, float height) {
		screen = new ChildContainerPanel(width, height);
		// Created here, but added to the screen only by showCoreUITab.
		core = new CoreUIPanel(width, height, this);
		// The feed sits at the bottom left and the course widget runs across the top, both 20 in
		// from the edges.
		screen.add(messageList).inBL(20f, 20f);
		screen.add(courseWidget).setSize(width - 40f, 20f).inTL(20f, 20f);
	}

	public void setEngine(CampaignEngine engine) {
		this.engine = engine;
		core.setPlugin(new CampaignDataSource(engine));
	}

	/**
	 * The screen's panels take their events first. After setDisallowPlayerInteractionsForOneFrame
	 * no click reaches the campaign this frame.
	 */
	public void processInput(EventList events) {
		screen.processInput(events);
		for (InputEventImpl event : events) {
			// Mouse events are consumed after the panels have seen them, so the panels still react
			// while the campaign gets no click.
			if (disallowPlayerInteractions && event.isMouseEvent()) event.consume();
		}
		// Reset on every call, so the block lasts exactly one frame.
		disallowPlayerInteractions = false;
	}

	public void advance(float amount) {
		screen.advance(amount);
		if (noise != null) noise.advance(amount);
	}

	/**
	 * In screen coordinates, over the campaign's view.
	 */
	public void render(float alphaMult) {
		screen.render(alphaMult);
		// Drawn after the panels so the static covers them; the volume scales its alpha.
		if (noise != null) noise.render(0, 0, alphaMult * noiseVolume);
	}

	public void addMessage(String message) {
		// Plain messages default to white.
		addMessage(message, Color.white);
	}

	public void addMessage(String message, Color highlight) {
		messageList.addMessage(new TextMessage(message, highlight));
	}

	public void addMessage(CommMessageAPI message) {
		CommMessage msg = (CommMessage) message;
		// Casts to CommMessage, so no other CommMessageAPI implementation can be passed here.
		messageList.addMessage(msg.getIntel(), msg.getAction(), msg.getCustom());
	}

	public void addMessage(IntelInfoPlugin intel, CommMessageAPI.MessageClickAction action, Object actionParam) {
		messageList.addMessage(intel, action, actionParam);
	}

	public void clearMessages() {
		messageList.clear();
	}

	public CommMessageList getMessageList() {
		return messageList;
	}

	public Object getMessageDisplay() {
		return messageList;
	}

	public boolean isShowingDialog() {
		return dialogType != null;
	}

	/**
	 * What went wrong, what was lost and what to do about it, in a dialog over the paused
	 * campaign; Escape closes it.
	 */
	public void showAccidentReport(AccidentOutcome outcome) {
		// The summary, the lost items and the advice form three paragraphs separated by blank
		// lines.
		String text = outcome.getSummary() + "\n\n" + outcome.describeItems() + "\n\n" + outcome.getAdvice();
		DialogPanel dialog = new DialogPanel(screen, this);
		dialog.setSize(REPORT_WIDTH, REPORT_HEIGHT);
		dialog.getInnerPanel().add(new TextLabel(text, FONT, HudColors.textColor, true, Alignment.MID))
				.setSize(REPORT_WIDTH - 40f, REPORT_HEIGHT - 40f).inTL(20f, 20f);
		// Centred on the screen.
		dialog.show(0.5f, 0.5f);
		setDialogType(CampaignState.CampaignDialogType.ACCIDENT_REPORT);
	}

	/**
	 * Static over the screen, at volume times full strength: it fades in over duration and out
	 * over fadeout.
	 */
	public void showNoise(float volume, float duration, float fadeout) {
		if (noise == null) {
			// Sized to the screen once; later calls reuse it and only restart the fade.
			noise = new StaticNoiseOverlay(TextureLoader.getTexture("graphics/hud/static_noise.png"), screen.getWidth(), screen.getHeight());
		}
		noiseVolume = volume;
		noise.fadeInWithDuration(duration, fadeout);
	}

	/**
	 * The view centres on the entity, at once or gliding there; null follows the player's fleet.
	 */
	public void followEntity(SectorEntityToken entity, boolean instant) {
		followed = entity;
		followInstant = instant;
	}

	/**
	 * Where the view is centred this frame, moving from its current centre.
	 */
	public Vector2f getViewCenter(Vector2f current, float amount) {
		SectorEntityToken target = followed != null ? followed : engine.getPlayerFleet();
		Vector2f to = new Vector2f(target.getLocation());
		// Following the player's fleet always snaps to it, as does an instant follow.
		if (followInstant || followed == null) return to;
		// Glides a fraction of the remaining distance each frame: a 0.1-second frame moves the
		// view halfway, and frames of 0.2 seconds or longer snap.
		float f = Math.min(1f, amount * 5f);
		return new Vector2f(current.x + (to.x - current.x) * f, current.y + (to.y - current.y) * f);
	}

	public void resetViewOffset() {
		// The view goes back to following the player's fleet.
		followed = null;
	}

	/**
	 * The player's fleet heads for the point, leaving any target it had.
	 */
	public void setMovementDestination(float x, float y) {
		engine.getPlayerFleet().setInteractionTarget(null);
		engine.getPlayerFleet().setMoveDestination(x, y);
		// Any course shown for an earlier target is cleared too.
		engine.getUIData().setCourseTarget(null);
	}

	/**
	 * The battle is opened by the campaign state at the end of this frame.
	 */
	public void startBattle(BattleCreationContext context) {
		pendingBattle = context;
	}

	/**
	 * The battle asked for, once; null when there is none.
	 */
	public BattleCreationContext takePendingBattle() {
		BattleCreationContext context = pendingBattle;
		// Cleared on read, so a battle is handed over at most once.
		pendingBattle = null;
		return context;
	}

	/**
	 * The campaign is paused while a dialog shows.
	 */
	public void setDialogType(CampaignState.CampaignDialogType type) {
		// Only the change from no dialog to a dialog saves the pause state; switching between two
		// dialog types leaves both the saved state and the pause alone.
		if (dialogType == null && type != null) {
			pausedBeforeDialog = engine.isPaused();
			engine.setPaused(true);
		} else if (dialogType != null && type == null) {
			// Closing the last dialog restores the saved state, so a campaign that was paused
			// before the map opened stays paused after it closes.
			engine.setPaused(pausedBeforeDialog);
		}
		dialogType = type;
	}

	public CampaignState.CampaignDialogType getDialogType() {
		return dialogType;
	}

	/**
	 * The core UI opened over the market screen goes back to it.
	 */
	public void dialogDismissed(Dialog dialog, int option) {
		// Closing the market clears it; closing anything else while the market is open returns to
		// the market type, so the campaign stays paused.
		if (dialog == marketDialog) marketDialog = null;
		setDialogType(marketDialog != null ? CampaignState.CampaignDialogType.MARKET : null);
	}

	public void dialogDismissed(DialogDismissListener dismissListener, int optionIndex) {
		setDialogType(null);
		// The dialog type is cleared before the listener runs, and the listener receives null for
		// the dialog.
		if (dismissListener != null) dismissListener.dialogDismissed(null, optionIndex);
	}

	public ChildContainerPanel getDialogParent() {
		return screen;
	}

	public boolean showInteractionDialog(InteractionDialogPlugin plugin, SectorEntityToken otherEntity) {
		return false;
	}

	/**
	 * An entity with a market that trades opens its market screen, unless a dialog is showing.
	 */
	public boolean showInteractionDialog(SectorEntityToken otherEntity) {
		// Refused while any dialog is showing, or when the market is not the Market class.
		if (isShowingDialog() || !(otherEntity.getMarket() instanceof Market)) return false;
		Market market = (Market) otherEntity.getMarket();
		if (market.isPlanetConditionMarketOnly()) return false;
		marketDialog = new MarketDialog(screen, this, engine, market);
		// Pauses before the dialog shows.
		setDialogType(CampaignState.CampaignDialogType.MARKET);
		marketDialog.show(0.5f, 0.5f);
		return true;
	}

	public InteractionDialogAPI getCurrentInteractionDialog() {
		return null;
	}

	public void showCoreUITab(CoreUITabId id) {
		showCoreUITab(id, null);
	}

	/**
	 * Opens the core UI on the tab, over the paused campaign.
	 */
	public void showCoreUITab(CoreUITabId id, Object param) {
		// The core UI is added and counted as a dialog only when it first opens; later calls only
		// switch tabs.
		if (core.getParent() == null) {
			screen.add(core).inBL(0, 0);
			setDialogType(CampaignState.CampaignDialogType.CORE_UI);
		}
		core.showTab(id, param);
	}

	/**
	 * Opens the map of the current location over the paused campaign.
	 */
	public void showMap() {
		// Only one dialog at a time: the map does not open over another.
		if (isShowingDialog()) return;
		screen.add(new MapScreen(screen.getWidth(), screen.getHeight(), engine.getCurrentLocation(), this)).inBL(0, 0);
		setDialogType(CampaignState.CampaignDialogType.MAP);
	}

	public CoreUIPanel getCore() {
		return core;
	}

	public boolean isShowingMenu() {
		return core.getParent() != null;
	}

	public void setDisallowPlayerInteractionsForOneFrame() {
		disallowPlayerInteractions = true;
	}

	public float getZoomFactor() {
		return engine.getUIData().getCampaignZoom();
	}

	/**
	 * Each wheel notch zooms by a tenth, between MIN_ZOOM and MAX_ZOOM.
	 */
	public void zoom(int notches) {
		// 1.1 to the power of minus notches: a zoom of 1 after 2 notches becomes about 0.83, and
		// negative notches raise the zoom.
		float zoom = getZoomFactor() * (float) Math.pow(1.1f, -notches);
		// Clamped, so repeated notches stop at MIN_ZOOM or MAX_ZOOM.
		engine.getUIData().setCampaignZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
	}

	public void suppressMusic(float time) {
		engine.getUIData().getMusicSuppressor().suppress(time);
	}

	public CourseWidget getCourseWidget() {
		return courseWidget;
	}

	public boolean isFollowingDirectCommand() {
		return followingDirectCommand;
	}

	public void setFollowingDirectCommand(boolean following) {
		this.followingDirectCommand = following;
	}

	public List<HullModSpecAPI> getAvailableHullModsCopy() {
		return new ArrayList<HullModSpecAPI>();
	}

	public List<String> getAvailableHullModIds() {
		// Returns a new list, so callers can change it without touching the character data.
		return new ArrayList<String>(engine.getCharacterData().getHullMods());
	}

	public boolean isHullModAvailable(String id) {
		return engine.getCharacterData().getHullMods().contains(id);
	}

	public HintPanelAPI getHintPanel() {
		return hintPanel;
	}
}
