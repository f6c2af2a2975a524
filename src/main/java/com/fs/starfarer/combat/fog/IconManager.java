/*
 * Keeps a war room icon for every ship, fighter wing and objective in the battle, and turns clicks
 * and number keys into selections and battle orders. advance runs each frame. It adds icons for
 * new entities and drops those whose entity left play or became a hulk, then advances the icons,
 * selection, rings and message. processInput sends a left click through getIconAt to select, a
 * right click to order, and number keys to the control groups. order and renderOrderMarker both
 * read the selection's battle groups through getSelectedGroups. render draws inside a matrix that
 * puts the map centre, scaled by getZoom, at the screen centre.
 */
package com.fs.starfarer.combat.fog;

import com.fs.starfarer.HudColors;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.combat.BattleGroup;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.FleetUnit;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.map.BattleMap;
import com.fs.starfarer.marker.ColoredMarker;
import com.fs.starfarer.marker.Marker;
import com.fs.starfarer.marker.ShipMarker;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

/**
 * The war room: the whole battlefield on one screen, under the player's fog of war, with an icon
 * for each ship, fighter wing and objective. A left click selects the icon under the mouse, a
 * shift-click adds it to the selection (and the battle group of a selected ship of the player's is
 * ringed); a right click orders the group of each selected unit of the player's to capture the
 * objective, attack the enemy, move to the point clicked or, off the map, retreat, and a marker
 * shows where the group is sent when they are of one group. A right click for a carrier's own
 * fighters sets the carrier's fighter waypoint, or, on the carrier, calls them back to it. Ctrl and
 * a number key put the player's selected units into that numbered group, and the number alone
 * selects the group.
 */
public class IconManager {

	/**
	 * Something the camera can follow.
	 */
	public interface Target {
		Vector2f getLocation();
	}

	/**
	 * Share of the limiting screen side the map covers; 0.9 leaves 5% of that side free at each
	 * edge.
	 */
	private static final float MAP_FILL = 0.9f;
	/**
	 * Size handed to the order marker when it stands for an objective or a ship.
	 */
	private static final float MARKER_SIZE = 24f;

	/**
	 * The order the current orderMarker was built for; the marker is rebuilt only when the group's
	 * current order is a different object.
	 */
	private BattleOrder markedOrder;
	private Marker orderMarker;

	/**
	 * Keyed by the ship, wing or objective object itself. Insertion order decides draw order and
	 * which of two equally near icons getIconAt keeps.
	 */
	private Map<Object, CombatIcon> icons = new LinkedHashMap<Object, CombatIcon>();
	private SelectionManager selection = new SelectionManager(this);
	/**
	 * Rings round the members of the battle group of a selected player ship.
	 */
	private FleetIconManager groupRings = new FleetIconManager(this);
	/**
	 * Text shown after an order is given; it is advanced and drawn every frame.
	 */
	private FadingMessage message = new FadingMessage();

	/**
	 * The player's fleet unit behind a ship icon, or null.
	 */
	public static FleetUnit getFleetMemberForIcon(CombatIcon icon) {
		// Wings and objectives give null. The fleet manager is picked by the ship's original
		// owner, not its current one, and no side is filtered out.
		if (!(icon.getEntity() instanceof Ship)) return null;
		Ship ship = (Ship) icon.getEntity();
		CombatFleetManager manager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
		if (manager == null) return null;
		return manager.getDeployedFleetMember(ship);
	}

	/**
	 * Icons by what they stand for: a ship, a fighter wing or an objective.
	 */
	public Map<Object, CombatIcon> getIcons() {
		return icons;
	}

	public CombatIcon getIconFor(Object target) {
		return icons.get(target);
	}

	public CombatIcon getIconForFleetMember(FleetUnit unit) {
		// Wing icons are keyed by the wing object, ship icons by the ship.
		if (unit.isFighterWing()) return icons.get(unit.getWingIfFighter());
		return icons.get(unit.getShip());
	}

	public SelectionManager getSelection() {
		return selection;
	}

	/**
	 * Pixels per world unit that fit the map on the screen.
	 */
	public float getZoom() {
		// Taking the smaller ratio keeps the whole map on screen. For example, a 1920x1080 screen
		// and a 20000x20000 map give min(0.096, 0.054) * 0.9 = 0.0486 pixels per unit.
		BattleMap map = CombatEngine.getInstance().getCombatMap();
		return MAP_FILL * Math.min(StarfarerSettings.getScreenWidth() / map.getWidth(),
				StarfarerSettings.getScreenHeight() / map.getHeight());
	}

	/**
	 * Where a point of the screen lies on the battlefield.
	 */
	public Vector2f toWorld(float screenX, float screenY) {
		// The inverse of render's translation: the screen centre maps to the map centre. At zoom
		// 0.05, a click 100 pixels right of centre lands 2000 units right of the map centre.
		float zoom = getZoom();
		Vector2f center = CombatEngine.getInstance().getCombatMap().getCenter();
		return new Vector2f((screenX - StarfarerSettings.getScreenWidth() / 2f) / zoom + center.x,
				(screenY - StarfarerSettings.getScreenHeight() / 2f) / zoom + center.y);
	}

	/**
	 * Gives every ship, wing and objective in the battle an icon and drops those of the ones that
	 * left it.
	 */
	public void advance(float amount) {
		CombatEngine engine = CombatEngine.getInstance();
		for (Ship ship : engine.getObjects().getList(Ship.class)) {
			// Fighters get no icon of their own, since they are shown through their wing's icon,
			// and hulks get none at all.
			if (ship.isFighter() || ship.isHulk() || icons.containsKey(ship)) continue;
			icons.put(ship, new ShipIcon(ship));
		}
		for (FighterWing wing : engine.getActiveFighterWings()) {
			if (!icons.containsKey(wing)) icons.put(wing, new ShipIcon(wing));
		}
		for (BattleObjective objective : engine.getObjects().getList(BattleObjective.class)) {
			if (!icons.containsKey(objective)) icons.put(objective, new ObjectiveMarker(objective));
		}
		// The keys are copied so that entries can be removed inside the loop.
		for (Object target : new ArrayList<Object>(icons.keySet())) {
			// A ship that turns into a hulk loses its icon even while it is still in play.
			boolean gone = !engine.isInPlay(target) || target instanceof Ship && ((Ship) target).isHulk();
			if (gone) {
				// The icon must be fetched before remove, so the rings let go of it first.
				groupRings.hideIcon(icons.get(target));
				icons.remove(target);
			}
		}
		for (CombatIcon icon : icons.values()) {
			icon.advance(amount);
		}
		selection.advanceAll(amount);
		groupRings.advance(amount);
		message.advance(amount);
	}

	public void processInput(EventList events) {
		// Events another handler already consumed are skipped, and every event handled here is
		// consumed.
		for (InputEventImpl event : events) {
			if (event.isConsumed()) continue;
			if (event.isLMBDownEvent()) {
				// Without shift, a click on empty space passes a null icon on as exclusive and
				// clears the rings; with shift it does nothing.
				select(getIconAt(event.getX(), event.getY()), !event.isShiftDown());
				event.consume();
			} else if (event.isRMBDownEvent()) {
				order(event.getX(), event.getY());
				event.consume();
			} else if (event.isKeyDownEvent() && event.getEventValue() >= Keyboard.KEY_1 && event.getEventValue() <= Keyboard.KEY_0) {
				// keys 1 to 9 and 0 stand for groups 0 to 9, drawn as 1 to 10
				int number = event.getEventValue() - Keyboard.KEY_1;
				// Ctrl assigns the selection to the group; the bare key selects the group.
				if (event.isCtrlDown()) assignGroup(number); else selectGroup(number);
				event.consume();
			}
		}
	}

	/**
	 * The player's selected units join the numbered group: the battle group of that mode, whose
	 * orders they share, and the control group whose number the selection shows.
	 */
	private void assignGroup(int number) {
		CombatFleetManager player = CombatEngine.getInstance().getPlayerFleetManager();
		for (FleetUnit unit : selection.getSelectedFleetMembers()) {
			// The UI control group is updated only when the battle side accepts the unit, so the
			// two groups stay in step.
			if (player.getBattleSide().addToNumberedGroup(unit, number)) {
				CampaignEngine.getInstance().getUIData().getControlGroups().addToGroup(number, unit.getMember());
			}
		}
	}

	private void selectGroup(int number) {
		// The control group holds member ids. Listed deployed player units that have an icon are
		// selected, the first one exclusively and the rest added. If none match, the selection is
		// left as it was.
		List<String> ids = CampaignEngine.getInstance().getUIData().getControlGroups().getGroup(number);
		boolean first = true;
		for (FleetUnit unit : CombatEngine.getInstance().getPlayerFleetManager().getDeployed()) {
			CombatIcon icon = getIconForFleetMember(unit);
			if (icon == null || !ids.contains(unit.getMember().getId())) continue;
			select(icon, first);
			first = false;
		}
	}

	/**
	 * Hit testing happens in screen pixels. The world distance is scaled by zoom and compared with
	 * the icon's size at that zoom, and the nearest hit wins. A ship of radius 100 at zoom 0.05
	 * has size max(8, 5) = 8, so the click must land within 8 pixels.
	 */
	private CombatIcon getIconAt(float screenX, float screenY) {
		float zoom = getZoom();
		Vector2f point = toWorld(screenX, screenY);
		CombatIcon best = null;
		float bestDist = Float.MAX_VALUE;
		for (CombatIcon icon : icons.values()) {
			// Icons hidden by the player's fog can't be picked unless they are always visible.
			if (!icon.isAlwaysVisible() && !CombatEngine.getInstance().getPlayerPOVFog().isVisible(icon.getLocation())) continue;
			float dist = Vector2f.sub(point, icon.getLocation(), null).length() * zoom;
			if (dist <= icon.getSize(zoom) && dist < bestDist) {
				best = icon;
				bestDist = dist;
			}
		}
		return best;
	}

	private void select(CombatIcon icon, boolean exclusive) {
		if (icon == null && !exclusive) return;
		selection.selectIcon(icon, exclusive);
		groupRings.setFocusedIcon(icon);
		FleetUnit unit = icon == null ? null : getFleetMemberForIcon(icon);
		// Only the player's own units show their battle group's rings; picking any other unit, or
		// nothing, clears them.
		if (unit != null && unit.getOwner() == CombatEngine.getInstance().getPlayerId()) {
			BattleGroup group = CombatEngine.getInstance().getBattleGroup(unit.getShip());
			if (group != null) groupRings.syncWithBattleGroup(group);
		} else {
			groupRings.clearAll();
		}
	}

	private void order(float screenX, float screenY) {
		CombatIcon icon = selection.getSingleSelectedIcon();
		CombatIcon target = getIconAt(screenX, screenY);
		// Any ship entity is taken here; the wing check below narrows it to fighters of the player
		// whose carrier is alive. That case returns before any group order is given.
		Ship fighter = icon != null && icon.getEntity() instanceof Ship ? (Ship) icon.getEntity() : null;
		if (fighter != null && fighter.getWing() != null && fighter.getWing().isCarrierAlive()
				&& fighter.getOwner() == CombatEngine.getInstance().getPlayerId()) {
			Ship carrier = fighter.getWing().getSourceShip();
			if (target != null && target.getEntity() == carrier) {
				// on their carrier: an order to the carrier's group, that its wings land to refit
				BattleGroup group = CombatEngine.getInstance().getBattleGroup(carrier);
				if (group != null) give(group, new BattleOrder(group, BattleOrder.Type.REPAIR_AND_REFIT, getFleetMemberForIcon(target)));
				return;
			}
			// a carrier's own fighters fly to the point clicked, when they have no target
			carrier.setFighterWaypoint(toWorld(screenX, screenY));
			// Every wing member has the flag cleared, so none keeps it from the previous waypoint.
			for (Ship member : fighter.getWing().getMembers()) {
				member.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.REACHED_WAYPOINT);
			}
			message.show("Fighters to waypoint");
			return;
		}
		// Each selected battle group gets an order, chosen in this sequence: an objective under
		// the click means capture, an enemy fleet unit means attack, a point off the map means
		// retreat, and anything else means a move. A friendly ship under the click falls through
		// to move or retreat.
		for (BattleGroup group : getSelectedGroups()) {
			BattleOrder order;
			if (target != null && target.getEntity() instanceof BattleObjective) {
				order = new BattleOrder(group, BattleOrder.Type.CAPTURE, (BattleObjective) target.getEntity());
			} else if (target != null && getFleetMemberForIcon(target) != null && target.getOwner() != group.getSide()) {
				order = new BattleOrder(group, BattleOrder.Type.ATTACK, getFleetMemberForIcon(target));
			} else if (!CombatEngine.getInstance().getCombatMap().isInside(toWorld(screenX, screenY))) {
				order = new BattleOrder(group, BattleOrder.Type.RETREAT);
			} else {
				order = new BattleOrder(group, BattleOrder.Type.MOVE, toWorld(screenX, screenY));
			}
			give(group, order);
		}
	}

	/**
	 * The battle groups of the player's selected units, each once.
	 */
	private Set<BattleGroup> getSelectedGroups() {
		// The set keeps each group once when several selected units share it, and keeps their
		// selection order.
		Set<BattleGroup> groups = new LinkedHashSet<BattleGroup>();
		for (FleetUnit selected : selection.getSelectedFleetMembers()) {
			BattleGroup group = CombatEngine.getInstance().getBattleGroup(selected.getShip());
			if (group != null) groups.add(group);
		}
		return groups;
	}

	/**
	 * An order replaces the group's orders only when the side has a command point for it.
	 */
	private void give(BattleGroup group, BattleOrder order) {
		// When the side's order manager has no orders, the order is dropped with no message and
		// the group's old orders stay.
		if (!CombatEngine.getInstance().getFleetManager(group.getSide()).getOrderManager().hasOrders()) return;
		// Clearing first makes the new order replace the old ones rather than queue behind them.
		group.clearOrders();
		group.issueOrder(order);
		message.show(order.getDescription());
	}

	/**
	 * Marks where the selected units' one group is sent: its objective, the ship it attacks, or a
	 * cross at its destination.
	 */
	private void renderOrderMarker(float zoom) {
		Set<BattleGroup> groups = getSelectedGroups();
		// A marker is shown only when all selected units belong to exactly one group and its
		// current order has a target location.
		BattleGroup group = groups.size() == 1 ? groups.iterator().next() : null;
		BattleOrder order = group == null ? null : group.getCurrentOrder();
		if (order == null || order.getTargetLocation() == null) return;
		// Comparing by identity means the marker is built once per order, not once per frame.
		if (order != markedOrder) {
			markedOrder = order;
			if (order.getObjective() != null) {
				orderMarker = new com.fs.starfarer.marker.ObjectiveMarker(order.getObjective(), MARKER_SIZE);
			} else if (order.getTargetMember() != null) {
				orderMarker = new ShipMarker(order.getTargetMember(), MARKER_SIZE, CombatEngine.getInstance().getPlayerId());
			} else {
				// An order with neither an objective nor a target member, such as a move, gets a
				// cross.
				orderMarker = new ColoredMarker("X", "graphics/fonts/victor14.fnt", HudColors.selectionColor);
			}
		}
		Vector2f location = order.getTargetLocation();
		// The position is multiplied by zoom only; the translation pushed in render adds the
		// centring.
		orderMarker.place(location.x * zoom, location.y * zoom, 0);
	}

	/**
	 * Draws the war room over the whole screen, in screen coordinates.
	 */
	public void render(float alphaMult) {
		CombatEngine engine = CombatEngine.getInstance();
		float zoom = getZoom();
		float width = StarfarerSettings.getScreenWidth();
		float height = StarfarerSettings.getScreenHeight();

		// The whole screen is darkened at 0.85 times alphaMult beneath the map.
		RectDraw.drawQuad(0, 0, 0, height, width, height, width, 0, Color.black, 0.85f * alphaMult, false);

		Vector2f center = engine.getCombatMap().getCenter();
		GL11.glPushMatrix();
		// After this translation, children draw at world position times zoom and the map centre
		// lands at the screen centre.
		GL11.glTranslatef(width / 2f - center.x * zoom, height / 2f - center.y * zoom, 0);
		// The cloud system is optional; the player's fog is always drawn.
		if (engine.getCloudSystem() != null) engine.getCloudSystem().renderForWarroom(null, zoom, alphaMult);
		engine.getPlayerPOVFog().renderForWarroom(engine.getViewport(), zoom, alphaMult);
		GL11.glColorMask(true, true, true, true);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		// Draw order puts icons first, then rings, selection and the order marker on top.
		for (CombatIcon icon : icons.values()) {
			icon.render(zoom, alphaMult);
		}
		groupRings.render(zoom, alphaMult);
		selection.renderAll(zoom, alphaMult);
		renderOrderMarker(zoom);
		GL11.glPopMatrix();

		// Drawn after the pop, in plain screen coordinates at 0.8 of the screen height.
		message.render(width / 2f, height * 0.8f, alphaMult);
	}
}
