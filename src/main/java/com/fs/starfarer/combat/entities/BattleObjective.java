/*
 * Each frame, advance counts the live non-fighter ships within CAPTURE_RADIUS, plus each ship's
 * own radius. Capture moves only while exactly one side is present and doesn't already own the
 * objective, and more ships make it faster. progress and capturingOwner carry over between frames:
 * a side must drain another side's progress before building its own. On reaching 1, ownership
 * changes and both reset. The objective can't be damaged and never expires.
 */
package com.fs.starfarer.combat.entities;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.combat.BattleObjectiveAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.DamageImpl;
import com.fs.starfarer.combat.entities.ship.DamageResult;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

/**
 * An objective on the battle map (a sensor array, a nav buoy...). It starts out neutral; warships
 * of one side alone within its capture radius take it over in its capture time (faster with
 * more ships), and the other side must first undo that progress.
 */
public class BattleObjective extends BaseEntity implements BattleObjectiveAPI, CombatTask.DisplayableTask {

	public static final float CAPTURE_RADIUS = 500f;
	/** Seconds one ship needs to take a neutral objective. */
	public static final float CAPTURE_TIME = 10f;

	private String type;
	private Importance importance;
	/** Toward the side capturing it: 0 none, 1 taken. */
	private float progress = 0;
	private int capturingOwner = Ship.NEUTRAL_OWNER;
	private Sprite icon;
	private EnumSet<CombatEngineLayers> layers = EnumSet.of(CombatEngineLayers.BELOW_SHIPS_LAYER);

	public BattleObjective(String type, Vector2f location, Importance importance) {
		this.type = type;
		this.importance = importance;
		getLocation().set(location);
		setOwner(Ship.NEUTRAL_OWNER);
		setWasRemoved(false);
	}

	public void init() {
	}

	/** Counts the warships of each side in range and moves the capture on. */
	public void advance(float amount) {
		int side = Ship.NEUTRAL_OWNER;
		int count = 0;
		for (Ship ship : CombatEngine.getInstance().getObjects().getList(Ship.class)) {
			if (!ship.isAlive() || ship.isFighter()) continue;
			if (Utils.getDistance(ship.getLocation(), getLocation()) > CAPTURE_RADIUS + ship.getCollisionRadius()) continue;
			// Ships of two sides in range means a contest, and nothing changes this frame.
			if (count > 0 && ship.getOwner() != side) return;
			side = ship.getOwner();
			count++;
		}
		// With nobody in range, or only the owner's ships, progress stays as it is.
		if (count == 0 || side == getOwner()) return;
		// Example: two ships over a 0.5 s frame add 0.5 × 2 / 10 = 0.1.
		float step = amount * count / CAPTURE_TIME;
		if (capturingOwner != side && progress > 0) {
			// Another side's progress drains first at the same rate. Once it reaches 0, the new
			// side starts building on the next frame.
			progress = Math.max(0, progress - step);
			return;
		}
		capturingOwner = side;
		progress += step;
		if (progress >= 1f) {
			// Progress restarts from 0, so taking an owned objective also costs a full capture
			// time.
			progress = 0;
			capturingOwner = Ship.NEUTRAL_OWNER;
			setOwner(side);
		}
	}

	/** The sprite for its type, from the settings' "objectives" sprites. */
	public String getIconName() {
		return StarfarerSettings.getSpriteName("objectives", type);
	}

	/** Its type in words: "nav_buoy" is "Nav Buoy". */
	public String getDisplayName() {
		StringBuilder name = new StringBuilder();
		for (String word : type.split("_")) {
			// Doubled or edge underscores give empty pieces, which are skipped.
			if (word.isEmpty()) continue;
			if (name.length() > 0) name.append(' ');
			name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return name.toString();
	}

	public EnumSet<CombatEngineLayers> getActiveLayers() {
		return layers;
	}

	public void render(CombatEngineLayers layer, CombatViewport viewport) {
		// Culled with the capture radius as margin; the sprite is loaded on the first draw.
		if (!viewport.isNearViewport(getLocation(), CAPTURE_RADIUS)) return;
		if (icon == null) icon = new Sprite(getIconName());
		icon.setAlphaMult(viewport.getAlphaMult());
		icon.renderAtCenter(getLocation().x, getLocation().y);
	}

	public DamageResult applyDamage(Vector2f point, DamageImpl damage, boolean shieldHit, float amount, Object source) {
		// Hits do nothing.
		return new DamageResult();
	}

	public boolean isExpired() {
		return false;
	}

	public void cleanup() {
	}

	public CollidableEntity getSource() {
		return null;
	}

	/** An objective is no fleet unit. */
	public CombatFleetManager.FleetUnit getAsDFM() {
		return null;
	}
}
