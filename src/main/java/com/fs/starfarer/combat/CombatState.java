/*
 * An AppState that AppDriver drives in two steps: init builds the battle, then traverse runs the
 * frame loop until it returns the id of the next state. Each frame polls LWJGL input, handles the
 * global keys, and lets the war room and HUD panels consume events before the engine and the
 * player's ship controls see the rest. It then draws in three projections: the background at
 * screen scale, the world through the combat viewport, and the HUD in screen pixels. The engine's
 * pause flag is shared between the war room and dialogs, and stays set while either one is open.
 * playerShip and autopilot decide whether the ship is flown by its AI or by the keys, and
 * exitTimer counts down once the battle is over.
 */
package com.fs.starfarer.combat;

import com.fs.graphics.util.ColorUtil;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.audio.MusicController;
import com.fs.starfarer.campaign.BackgroundAndStars;
import com.fs.starfarer.campaign.CampaignState;
import com.fs.starfarer.codex.CodexDialog;
import com.fs.starfarer.codex.CodexNode;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.fog.CombatIcon;
import com.fs.starfarer.combat.fog.IconManager;
import com.fs.starfarer.cursor.CursorManager;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.HudColors;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.fluxbar.BarLabel;
import com.fs.starfarer.fluxbar.BeamFringe;
import com.fs.starfarer.fluxbar.FluxBar;
import com.fs.starfarer.fluxbar.HullSchematicWidget;
import com.fs.starfarer.fluxbar.MessageWidget;
import com.fs.starfarer.fluxbar.StaticNoiseOverlay;
import com.fs.starfarer.renderers.WaypointIndicatorRenderer;
import com.fs.starfarer.renderers.WeaponArcDisplay;
import com.fs.starfarer.scanline.new_.ScanlinePanel;
import com.fs.starfarer.weapon.super_.WeaponBarPanel;
import com.fs.starfarer.renderers.damage.Whiteout;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.starfarer.tutorial.TutorialOverlay;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.Dialog;
import com.fs.starfarer.ui.DialogPanel;
import com.fs.starfarer.ui.TextLabel;
import com.fs.starfarer.ui.radar.RadarFrameRenderer;
import com.fs.starfarer.ui.radar.RadarIcon;
import com.fs.starfarer.ui.radar.RadarRibbonIconManager;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;
import com.fs.state.AppDriver;
import com.fs.state.AppState;

import java.awt.Color;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * The screen of a battle: it loads the mission into the combat engine, deploys the fleets and
 * runs the battle frame by frame, drawing it around the followed ship with the HUD on top (the
 * radar, the messages, the player ship's flux, weapons and weapon arcs, its target's
 * schematic and, on Tab, the war room; H hides the HUD). The player flies the player ship by
 * keys and mouse once the autopilot is off. Escape, closing the window or the end of the battle
 * leave it.
 */
public class CombatState implements AppState, CombatHud {

	/**
	 * CombatMain registers the state under this id and starts with it.
	 */
	public static final String STATE_ID = CombatState.class.getCanonicalName();

	public enum DialogType {
		INFO,
		CODEX,
	}

	/**
	 * World units per screen pixel.
	 */
	private static final float VIEW_MULT = 2f;
	/**
	 * The fraction of the mouse's offset from the screen centre that becomes the camera's target
	 * velocity; a mouse 200 px right of centre asks for 100 per second rightward.
	 */
	private static final float MOUSE_LOOK = 0.5f;
	/**
	 * RADAR_SIZE is the radar's side in pixels and RADAR_RANGE the world distance from the view
	 * centre to its edge, giving 100 / 5000 = 0.02 px per world unit.
	 */
	private static final float RADAR_SIZE = 200f;
	private static final float RADAR_RANGE = 5000f;
	/**
	 * Seconds between the battle's end and leaving the state. While exitTimer still equals it,
	 * advance knows that the countdown has not begun.
	 */
	private static final float EXIT_DELAY = 5f;
	/**
	 * Caps one step at 0.1 s, so a 2 s stall advances the battle only 0.1 s instead of jumping
	 * ahead.
	 */
	private static final float MAX_FRAME = 0.1f;
	private static final float TARGET_SIZE = 150f;
	private static final float INFO_WIDTH = 400f, INFO_HEIGHT = 160f;
	private static final String BAR_TEXTURE = "graphics/hud/bar.png";
	private static final String BAR_FONT = "graphics/fonts/victor14.fnt";
	private static final String NOISE_TEXTURE = "graphics/hud/static_noise.png";

	private BattleMissionBuilder mission;
	private CombatEngine engine;
	private ChildContainerPanel screenPanel;
	private MessageWidget messageWidget;
	private IconManager warroom;
	private boolean warroomShowing = false;
	private Whiteout whiteout;
	private TutorialOverlay tutorialOverlay;
	/**
	 * An offset that eases toward where the mouse points and is added to the followed entity's
	 * location to centre the view.
	 */
	private CameraFollower viewMouseOffset = new CameraFollower();
	private RadarRibbonIconManager radar = new RadarRibbonIconManager();
	private RadarFrameRenderer radarFrame = new RadarFrameRenderer();
	private FluxBar fluxBar;
	private BarLabel hullBar;
	private HullSchematicWidget targetSchematic;
	private BeamFringe targetFringe;
	private StaticNoiseOverlay targetNoise;
	private ScanlinePanel frames = new ScanlinePanel();
	private WeaponBarPanel weaponBar;
	private WeaponArcDisplay weaponArcs;
	private WaypointIndicatorRenderer waypoint;
	private Ship shownTarget;
	private BackgroundAndStars background;
	private Ship playerShip;
	/**
	 * Null means no dialog is open; isShowingDialog and the pause logic rely on this.
	 */
	private DialogType dialogType;
	/**
	 * Starts true, so the player's ship is flown by its AI until U is pressed.
	 */
	private boolean autopilot = true;
	private boolean hideHud = false;
	private boolean showDefeatDialogOnExit = false;
	private boolean showDeploymentDialogOnStart = false;
	private float exitTimer = EXIT_DELAY;
	/**
	 * Keys currently held. They are kept across frames because key events arrive only when a key
	 * changes state.
	 */
	private Set<Integer> keysDown = new HashSet<Integer>();
	private boolean firing = false;
	/**
	 * The last input event's position in screen pixels, converted to world coordinates by
	 * getMousePoint.
	 */
	private float mouseX, mouseY;

	public CombatState(BattleMissionBuilder mission) {
		this.mission = mission;
	}

	public String getID() {
		return STATE_ID;
	}

	/**
	 * Builds the battle from the mission and puts both fleets on the field.
	 */
	public void init(Map params) {
		// The mission is loaded before the engine singleton is fetched and this state is
		// registered as its combat UI.
		mission.load();
		engine = CombatEngine.getInstance();
		engine.setCombatUI(this);
		background = CombatEngine.getBackground();
		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();
		screenPanel = new ChildContainerPanel(width, height);
		messageWidget = new MessageWidget();
		screenPanel.add(messageWidget).inBL(20, 20);
		warroom = new IconManager();
		whiteout = new Whiteout();
		fluxBar = new FluxBar(BAR_TEXTURE, BAR_FONT, HudColors.textColor, 10f, 200f, BarLabel.Orientation.HORIZONTAL);
		// The hull bar is built like the flux bar but with a null texture.
		hullBar = new BarLabel(null, BAR_FONT, HudColors.textColor, 10f, 200f, BarLabel.Orientation.HORIZONTAL);
		targetSchematic = new HullSchematicWidget(TARGET_SIZE, TARGET_SIZE);
		targetFringe = new BeamFringe(TARGET_SIZE, TARGET_SIZE, HudColors.textColor);
		targetNoise = new StaticNoiseOverlay(TextureLoader.getTexture(NOISE_TEXTURE), TARGET_SIZE, TARGET_SIZE);
		weaponBar = new WeaponBarPanel();
		// The weapon bar sits 40 px above the message widget, both 20 px from the left edge.
		screenPanel.add(weaponBar).setSize(220f, 100f).inBL(20f, 60f);
		weaponArcs = new WeaponArcDisplay();
		waypoint = new WaypointIndicatorRenderer();
		// The viewport covers twice the screen in world units, so a 1920x1080 screen shows
		// 3840x2160 of the battle.
		engine.getViewport().set(0, 0, width * VIEW_MULT, height * VIEW_MULT);

		// The flag must be set before init to have any effect; both branches end in
		// engine.deployFleets.
		if (showDeploymentDialogOnStart) {
			showDeployDialog();
		} else {
			engine.deployFleets();
		}
		// This runs after deployment, so the engine can name a deployed ship. It also applies the
		// autopilot, which gives that ship an AI.
		setPlayerShip(engine.getPlayerShip());
		// The view is centred on the ship before the map receives its viewport.
		if (playerShip != null) engine.getViewport().setCenter(playerShip.getLocation());
		engine.getCombatMap().onViewportInit(engine.getViewport());
		for (String item : mission.getBriefingItems()) {
			messageWidget.addMessage(item);
		}
		MusicController.playCombat();
	}

	/**
	 * Runs the battle until it ends, the player presses Escape or the window is closed.
	 */
	public String traverse() throws IOException {
		CursorManager.loadCursors();
		CursorManager.setCursor(CursorManager.CursorType.STANDARD);
		long last = ColorUtil.currentTimeMillis();
		while (true) {
			long now = ColorUtil.currentTimeMillis();
			// Frame time in seconds: 16 ms gives 0.016, and 250 ms is capped to 0.1.
			float amount = Math.min(MAX_FRAME, (now - last) / 1000f);
			last = now;

			EventList events = pollInput();
			// Closing the window always ends the game, even in a battle started from the campaign.
			if (Display.isCloseRequested()) return AppDriver.EXIT_STATE;
			// While a dialog is open, processKeys is skipped, so Escape, Tab, H and F3 do nothing
			// here. The events still reach advance, where the screen panel processes them.
			if (!isShowingDialog() && !processKeys(events)) return getExitState();

			advance(amount, events);
			render();
			Display.update();
			Display.sync(60);

			// The countdown uses game frame time, so at 60 frames a second about 300 frames pass
			// after the battle ends before the state is left.
			if (engine.isCombatOver()) {
				exitTimer -= amount;
				if (exitTimer <= 0) return getExitState();
			}
		}
	}

	/**
	 * A battle from the campaign goes back to it; a mission's battle ends the game.
	 */
	private String getExitState() {
		BattleCreationContext context = engine.getContext();
		// Without a context or without a player fleet in it, the game ends rather than returning
		// to the campaign.
		return context != null && context.getPlayerFleet() != null ? CampaignState.STATE_ID : AppDriver.EXIT_STATE;
	}

	/**
	 * False when the player leaves the battle.
	 */
	private boolean processKeys(EventList events) {
		for (InputEventImpl event : events) {
			// processKeys runs before advance, so the keys it consumes are hidden from the war
			// room, the panels and ship control.
			if (event.isConsumed() || !event.isKeyDownEvent()) continue;
			if (event.getEventValue() == Keyboard.KEY_ESCAPE) {
				// leaving an undecided battle concedes it, and the defeat is shown before the exit
				if (showDefeatDialogOnExit && !engine.isCombatOver()) {
					// The enemy fleet manager's owner is named the winner, so isClaimedVictory is
					// false and Defeat is shown. The next Escape, once the battle is over, returns
					// false.
					engine.endCombat(engine.getEnemyFleetManager().getOwner());
					event.consume();
					continue;
				}
				return false;
			}
			if (event.isTabGroupEvent()) {
				if (warroomShowing) hideWarroom(); else showWarroom();
				event.consume();
			} else if (event.getEventValue() == Keyboard.KEY_H) {
				hideHud = !hideHud;
				event.consume();
			} else if (event.getEventValue() == Keyboard.KEY_F3) {
				// A null entry opens the codex at its root.
				showCodexDialog(null);
				event.consume();
			}
		}
		return true;
	}

	/**
	 * LWJGL's keyboard and mouse events of this frame.
	 */
	public static EventList pollInput() {
		EventList events = new EventList();
		while (Keyboard.next()) {
			// A held key that the OS repeats is reported as KEY_REPEAT rather than as a fresh
			// KEY_DOWN.
			InputEventType type = Keyboard.getEventKeyState() ? (Keyboard.isRepeatEvent() ? InputEventType.KEY_REPEAT : InputEventType.KEY_DOWN) : InputEventType.KEY_UP;
			// Keyboard events carry the mouse position at polling time. The modifier flags set
			// below are also read at polling time, not at the time of the event.
			InputEventImpl event = new InputEventImpl(InputEventClass.KEYBOARD_EVENT, type, Mouse.getX(), Mouse.getY(), Keyboard.getEventKey(), Keyboard.getEventCharacter());
			event.setShiftDown(Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT));
			event.setCtrlDown(Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL));
			event.setAltDown(Keyboard.isKeyDown(Keyboard.KEY_LMENU) || Keyboard.isKeyDown(Keyboard.KEY_RMENU));
			events.add(event);
		}
		while (Mouse.next()) {
			InputEventType type;
			int value = Mouse.getEventButton();
			// A button of zero or more is a click. Otherwise a non-zero wheel delta becomes the
			// event's value. Anything else is a move, whose value stays the negative button
			// number.
			if (value >= 0) {
				type = Mouse.getEventButtonState() ? InputEventType.MOUSE_DOWN : InputEventType.MOUSE_UP;
			} else if (Mouse.getEventDWheel() != 0) {
				type = InputEventType.MOUSE_SCROLL;
				value = Mouse.getEventDWheel();
			} else {
				type = InputEventType.MOUSE_MOVE;
			}
			InputEventImpl event = new InputEventImpl(InputEventClass.MOUSE_EVENT, type, Mouse.getEventX(), Mouse.getEventY(), value, '\0');
			event.setDX(Mouse.getEventDX());
			event.setDY(Mouse.getEventDY());
			// Mouse events record only Shift, not Ctrl or Alt.
			event.setShiftDown(Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT));
			events.add(event);
		}
		return events;
	}

	void advance(float amount, EventList events) {
		// The war room, when shown, sees input first, then the screen panel. Consumed events are
		// removed, so the engine and ship control receive only what neither took.
		if (warroomShowing) warroom.processInput(events);
		screenPanel.processInput(events);
		events.removeConsumed();

		engine.advance(amount, events);
		controlPlayerShip(events);
		warroom.advance(amount);
		radar.advance(amount);
		screenPanel.advance(amount);
		whiteout.advance(amount);
		if (tutorialOverlay != null) tutorialOverlay.advance(amount);
		// When the player's ship leaves play, control moves to whatever ship the engine now names
		// as the player's, which may be null.
		if (playerShip != null && !engine.isInPlay(playerShip)) setPlayerShip(engine.getPlayerShip());
		advanceHud(amount);

		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();
		// A mouse at (1160, 540) on a 1920x1080 screen is 200 px right of centre, giving a target
		// velocity of (100, 0).
		viewMouseOffset.setTargetVelocity((InputEventImpl.getMouseX() - width / 2f) * MOUSE_LOOK,
				(InputEventImpl.getMouseY() - height / 2f) * MOUSE_LOOK);
		// Keeps the step above zero when two frames fall in the same millisecond.
		viewMouseOffset.update(Math.max(amount, 0.001f));
		// The view follows the war room's single selected icon, otherwise the player's ship, plus
		// the mouse offset; with neither, it stays where it is.
		IconManager.Target followed = getEntityToFollow();
		if (followed != null) {
			Vector2f center = new Vector2f(followed.getLocation());
			center.x += viewMouseOffset.getX();
			center.y += viewMouseOffset.getY();
			engine.getViewport().setCenter(center);
		}
		EffectSpawner.advance(engine.getViewport().getCenter(), amount);
		if (background != null) {
			background.advance(amount);
			// The starfield is given the view's corner divided by VIEW_MULT, matching the
			// projection that render uses for the background.
			background.updateStarfield(engine.getViewport().getLLX() / VIEW_MULT, engine.getViewport().getLLY() / VIEW_MULT, width, height);
		}
		// advance runs before traverse first decrements exitTimer, so the result message is added
		// in the first frame the battle is over.
		if (engine.isCombatOver() && exitTimer == EXIT_DELAY) {
			messageWidget.addMessage(isClaimedVictory() ? "Victory" : "Defeat");
		}
	}

	/**
	 * The player's hand on the player's ship while no war room or dialog is open (devMode's spawn
	 * keys have taken their number keys by now): U switches the autopilot, R targets the enemy ship
	 * nearest the mouse, T shows or hides the weapon arcs, 1 to 9 pick the weapon group that fires.
	 * With the autopilot off the keys fly the ship (W/S forward and back, A/D turn, Q/E strafe, F
	 * the system, V vents), the mouse's point is its mouse target, the left button fires the group
	 * there and the right button raises or lowers the shield (or the cloak).
	 */
	private void controlPlayerShip(EventList events) {
		// Held keys and firing are dropped whenever control is suspended, so a key released while
		// the war room was open does not stay pressed.
		if (warroomShowing || isShowingDialog() || playerShip == null) {
			keysDown.clear();
			firing = false;
			return;
		}
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			// Every unconsumed event, key events included, updates the mouse position used for
			// aiming.
			mouseX = event.getX();
			mouseY = event.getY();
			if (event.isLMBEvent()) firing = event.isMouseDownEvent();
			// The shield toggle is aimed at the mouse point, and only when the autopilot is off.
			if (event.isRMBDownEvent() && !autopilot) give(Ship.ShipCommandType.TOGGLE_SHIELD, getMousePoint());
			// Key-up events are handled before the key-down check so a released key leaves
			// keysDown.
			if (event.isKeyUpEvent()) keysDown.remove(event.getEventValue());
			if (!event.isKeyDownEvent()) continue;
			int key = event.getEventValue();
			keysDown.add(key);
			if (key == Keyboard.KEY_U) {
				setAutopilot(!autopilot);
				messageWidget.addMessage(autopilot ? "Autopilot on" : "Autopilot off");
			} else if (key == Keyboard.KEY_R) {
				// R picks the enemy nearest the mouse point with no range limit.
				setTargetShip(AIUtils.findNearestEnemyAt(playerShip, getMousePoint(), Float.MAX_VALUE, true));
			} else if (key == Keyboard.KEY_T) {
				weaponArcs.toggle();
			} else if (key >= Keyboard.KEY_1 && key <= Keyboard.KEY_9) {
				// LWJGL's KEY_1 to KEY_9 are consecutive codes, so key 3 gives group index 2. An
				// index without a group is ignored.
				if (playerShip.getWeaponGroup(key - Keyboard.KEY_1) != null) playerShip.setSelectedGroup(key - Keyboard.KEY_1);
			} else if (key == Keyboard.KEY_F && !autopilot) {
				give(Ship.ShipCommandType.USE_SYSTEM, null);
			} else if (key == Keyboard.KEY_V && !autopilot) {
				give(Ship.ShipCommandType.VENT_FLUX, null);
			} else {
				// Keys not handled here are left unconsumed.
				continue;
			}
			event.consume();
		}
		// With the autopilot on, only the keys above act, and the ship's AI does the flying.
		if (autopilot) return;
		Vector2f mouse = getMousePoint();
		playerShip.getMouseTarget().set(mouse);
		// In each pair the first key wins when both are held: W over S, A over D, Q over E.
		if (keysDown.contains(Keyboard.KEY_W)) give(Ship.ShipCommandType.ACCELERATE, null);
		else if (keysDown.contains(Keyboard.KEY_S)) give(Ship.ShipCommandType.ACCELERATE_BACKWARDS, null);
		if (keysDown.contains(Keyboard.KEY_A)) give(Ship.ShipCommandType.TURN_LEFT, null);
		else if (keysDown.contains(Keyboard.KEY_D)) give(Ship.ShipCommandType.TURN_RIGHT, null);
		if (keysDown.contains(Keyboard.KEY_Q)) give(Ship.ShipCommandType.STRAFE_LEFT, null);
		else if (keysDown.contains(Keyboard.KEY_E)) give(Ship.ShipCommandType.STRAFE_RIGHT, null);
		// FIRE is given every frame while the left button is held, aimed at the current mouse
		// point.
		if (firing) give(Ship.ShipCommandType.FIRE, mouse);
	}

	/**
	 * Where the mouse points in the battle.
	 */
	private Vector2f getMousePoint() {
		CombatViewport viewport = engine.getViewport();
		// Uses the position of the last event seen, so without new input the point tracks the view
		// as it moves.
		return new Vector2f(viewport.convertScreenXToWorldX(mouseX), viewport.convertScreenYToWorldY(mouseY));
	}

	private void give(Ship.ShipCommandType type, Object target) {
		playerShip.giveCommand(new Ship.ShipCommand(type, target));
	}

	/**
	 * The player ship's panels follow its target: a new target flashes in on the schematic.
	 */
	private void advanceHud(float amount) {
		Ship target = playerShip == null ? null : playerShip.getShipTarget();
		// Targets are compared by reference. On a change the schematic switches ship, the fringe
		// restarts and the noise fades in.
		if (target != shownTarget) {
			shownTarget = target;
			targetSchematic.setShip(target);
			targetFringe.restart();
			targetNoise.fadeInWithDuration(0.1f, 0.5f);
		}
		targetSchematic.advance(amount);
		targetFringe.advance(amount);
		targetNoise.advance(amount);
		weaponArcs.advance(amount);
		if (playerShip != null) {
			// When the player picks another group, the arc display is given it as pending rather
			// than switched at once.
			if (weaponArcs.getWeaponGroup() != playerShip.getSelectedGroup()) weaponArcs.setPendingGroup(playerShip.getSelectedGroup());
			waypoint.advance(amount);
		}
	}

	private void render() {
		CombatViewport viewport = engine.getViewport();
		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();
		ColorUtil.clearScreen();

		if (background != null) {
			// the background and its stars lie in the plane of the view's corner at screen scale
			float x = viewport.getLLX() / VIEW_MULT, y = viewport.getLLY() / VIEW_MULT;
			// With the view's corner at (2000, 1000), the background's projection starts at (1000,
			// 500) and spans one screen.
			ColorUtil.setOrtho(x, x + width, y, y + height, 1000f);
			background.renderBG(x, y);
			background.renderStarfield(x, y);
			renderBackgroundGlow(width, height);
		}

		// The world is drawn in world units across the viewport's visible area. Weapon arcs and
		// the waypoint use the same projection, so they line up with the ships.
		ColorUtil.setOrtho(viewport.getLLX(), viewport.getLLX() + viewport.getVisibleWidth(),
				viewport.getLLY(), viewport.getLLY() + viewport.getVisibleHeight(), 1000f);
		engine.render(viewport);
		if (!hideHud && playerShip != null) {
			weaponArcs.update();
			waypoint.renderWaypoint(1f);
		}

		ColorUtil.setScreenOrtho(width, height, 1000f);
		if (!hideHud) {
			// The radar's centre sits 120 px from the right and bottom edges (half of 200 plus a
			// 20 px margin).
			float radarX = width - RADAR_SIZE / 2f - 20f;
			float radarY = RADAR_SIZE / 2f + 20f;
			// At 0.02 px per unit, a ship 2500 units from the view centre appears 50 px from the
			// radar's centre.
			RadarIcon.setView(viewport.getCenter(), radarX, radarY, RADAR_SIZE / 2f / RADAR_RANGE);
			radar.render(1f);
			radarFrame.drawFrame(radarX - RADAR_SIZE / 2f, radarY - RADAR_SIZE / 2f, RADAR_SIZE, RADAR_SIZE, 1f);
			renderShipPanels(width, height);
			screenPanel.render(1f);
			frames.renderAround(weaponBar.getPosition(), 0.5f);
		}
		// The war room, the screen flash and the tutorial are drawn even when H hides the HUD.
		if (warroomShowing) warroom.render(1f);
		whiteout.render(1f);
		if (tutorialOverlay != null) tutorialOverlay.render(1f);
	}

	/**
	 * The mission's glow colour lightens the whole background.
	 */
	private void renderBackgroundGlow(float width, float height) {
		Color glow = engine.getBackgroundGlowColor();
		if (glow == null) return;
		ColorUtil.setScreenOrtho(width, height, 1000f);
		// The quad covers the whole screen in screen pixels.
		RectDraw.drawQuad(0, 0, 0, height, width, height, width, 0, glow, 1f, true);
		// Standard alpha blending is set after the quad, so the world drawn next blends normally.
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * The player ship's hull and flux bars, and the schematic of its target at the top left.
	 */
	private void renderShipPanels(float width, float height) {
		if (playerShip != null) {
			// Each bar is drawn from x 20 and its label at x 230, 10 px beyond the bar's 200 px
			// length; hull is at y 200 and flux at y 180.
			hullBar.render(playerShip.getHullLevel(), 20f, 200f, 1f);
			hullBar.drawLabel(playerShip.getHullLevel(), 230f, 200f, 1f);
			fluxBar.render(playerShip.getFluxLevel(), 20f, 180f, 1f);
			fluxBar.renderLabel(playerShip.getFluxLevel(), 230f, 180f, 1f);
		}
		if (shownTarget == null) return;
		// On a 1080-high screen, the box's corner is (20, 910) and its centre is (95, 985). The
		// schematic and fringe are drawn around the translated centre, while the noise is drawn at
		// the corner.
		float x = 20f, y = height - TARGET_SIZE - 20f;
		GL11.glPushMatrix();
		GL11.glTranslatef(x + TARGET_SIZE / 2f, y + TARGET_SIZE / 2f, 0);
		targetSchematic.render(1f);
		targetFringe.render(1f);
		GL11.glPopMatrix();
		targetNoise.render(x, y, 1f);
	}

	public void goToState(String goTo) {
		// Music stops whichever state comes next.
		MusicController.stopAll();
	}

	public MessageWidget getMessageWidget() {
		return messageWidget;
	}

	/**
	 * The icon selected in the war room, or else the player's ship.
	 */
	public IconManager.Target getEntityToFollow() {
		CombatIcon selected = warroom.getSelection().getSingleSelectedIcon();
		if (selected != null) return selected;
		if (playerShip == null) return null;
		CombatIcon icon = warroom.getIconFor(playerShip);
		if (icon != null) return icon;
		// The fallback reads the playerShip field on every call rather than keeping the ship it
		// was made for.
		return new IconManager.Target() {
			public Vector2f getLocation() {
				return playerShip.getLocation();
			}
		};
	}

	/**
	 * The autopilot's state carries over to a new player ship.
	 */
	public void setPlayerShip(Ship ship) {
		this.playerShip = ship;
		if (ship != null) {
			// A null ship leaves the flux and weapon bars on their previous ship.
			fluxBar.setShip(ship);
			weaponBar.setShip(ship);
		}
		// Reapplying the current autopilot setting gives a new ship an AI, or takes it away when
		// the autopilot is off.
		setAutopilot(autopilot);
	}

	/**
	 * A blast near the view flashes the screen, the more the bigger it is and the nearer.
	 */
	public void addExplosion(Vector2f loc, float size) {
		CombatViewport viewport = engine.getViewport();
		if (!viewport.isNearViewport(loc, size)) return;
		float distance = Vector2f.sub(loc, viewport.getCenter(), null).length();
		// Size 100 at distance 400 gives a flash of 0.25; at distance 50, size exceeds distance
		// and the flash is 1. The max keeps the divisor from reaching zero at the centre.
		whiteout.addFlash(Math.min(1f, size / Math.max(size, distance)));
	}

	public ChildContainerPanel getScreenPanel() {
		return screenPanel;
	}

	public IconManager getWarroom() {
		return warroom;
	}

	public Whiteout getWhiteout() {
		return whiteout;
	}

	/**
	 * There is no deployment screen: the player's whole fleet deploys.
	 */
	public void showDeployDialog() {
		engine.deployFleets();
	}

	/**
	 * The battle pauses while the war room or a dialog is open.
	 */
	public void showWarroom() {
		warroomShowing = true;
		engine.setPaused(true);
	}

	public void hideWarroom() {
		warroomShowing = false;
		// The battle stays paused if a dialog is still open; dialogDismissed does the same for the
		// war room.
		engine.setPaused(isShowingDialog());
	}

	public DialogType getDialogType() {
		return dialogType;
	}

	/**
	 * A box with the text in the middle of the screen; Escape closes it.
	 */
	public void showInfoDialog(String string) {
		DialogPanel dialog = new DialogPanel(screenPanel, this);
		dialog.setSize(INFO_WIDTH, INFO_HEIGHT);
		dialog.getInnerPanel().add(new TextLabel(string, BAR_FONT, HudColors.textColor, true, Alignment.MID))
				.setSize(INFO_WIDTH - 40f, INFO_HEIGHT - 40f).inTL(20f, 20f);
		dialog.show(0.5f, 0.5f);
		dialogShown(DialogType.INFO);
	}

	private void dialogShown(DialogType type) {
		// Only one dialog type is kept: opening a second dialog overwrites it, and the first
		// dismissal clears it.
		dialogType = type;
		engine.setPaused(true);
	}

	public boolean isShowingDialog() {
		return dialogType != null;
	}

	public void dialogDismissed(Dialog dialog, int option) {
		// Clears the dialog and unpauses unless the war room is still open.
		dialogType = null;
		engine.setPaused(warroomShowing);
	}

	public void setShowDefeatDialogOnExit(boolean showDefeatDialogOnExit) {
		this.showDefeatDialogOnExit = showDefeatDialogOnExit;
	}

	public boolean isAutopilotOn() {
		return autopilot;
	}

	/**
	 * The player's ship is flown by its AI while the autopilot is on.
	 */
	public void setAutopilot(boolean autopilot) {
		this.autopilot = autopilot;
		// An existing AI is kept. One is picked through ModManager only when the ship has none.
		if (playerShip != null && autopilot && playerShip.getShipAI() == null) {
			playerShip.setShipAI(com.fs.starfarer.launcher.ModManager.getInstance().pickShipAIPlugin(null, playerShip));
		} else if (playerShip != null && !autopilot) {
			// Removing the AI leaves the ship moved only by the commands controlPlayerShip gives.
			playerShip.setShipAI(null);
		}
	}

	/**
	 * Opens the codex over the battle, on the entry when it is one of the codex's nodes.
	 */
	public void showCodexDialog(Object entry) {
		CodexDialog.getInstance().show(screenPanel, this, 0.5f);
		// Any other entry, null included, opens the codex at its root.
		if (entry instanceof CodexNode) CodexDialog.getInstance().getPanel().setCurrentItem((CodexNode) entry);
		else CodexDialog.getInstance().selectRoot();
		dialogShown(DialogType.CODEX);
	}

	public void setShowDeploymentDialogOnStart(boolean showDeploymentDialogOnStart) {
		this.showDeploymentDialogOnStart = showDeploymentDialogOnStart;
	}

	public CameraFollower getViewMouseOffset() {
		return viewMouseOffset;
	}

	/**
	 * The view has caught up with where the mouse points it.
	 */
	public boolean isViewOnTarget() {
		// True once the camera's position is within 1 unit of its target.
		return Vector2f.sub(viewMouseOffset.getTarget(), viewMouseOffset.getPosition(), null).length() < 1f;
	}

	public void enableTutorialOvelay() {
		tutorialOverlay = new TutorialOverlay();
	}

	public TutorialOverlay getTutorialOverlay() {
		return tutorialOverlay;
	}

	public boolean isHideHud() {
		return hideHud;
	}

	public boolean isClaimedVictory() {
		// True only after the battle is over and the engine names the player as its winner.
		return engine.isCombatOver() && engine.getWinner() == engine.getPlayerId();
	}

	public void setTargetShip(Ship ship) {
		// Ignored while there is no player ship.
		if (playerShip != null) playerShip.setShipTarget(ship);
	}
}
