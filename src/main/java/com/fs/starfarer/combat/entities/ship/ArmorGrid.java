/*
 * Tracks a hull's armour as a grid of cells and turns each hit into armour wear plus damage that
 * goes through to the hull. The constructor sizes the grid from the sprite and fills it from the
 * base rating. buildComponentMap must run once the ship's stats are final: it refills the cells to
 * the modified rating and records which weapon or engine sits in each cell. Combat code maps a
 * world point to a cell with getCellAtLocation, then calls applyDamage on it. applyDamage reads
 * the surrounding patch through getArmorValue to reduce the hit, wears the cells, and puts out
 * components whose inner cells are emptied.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.component.ShipComponent;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.ShipSpriteSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

/**
 * The armour over a hull, in square cells laid over its sprite with a margin of two cells. A full
 * cell holds 1/15 of the armour rating. A hit at a point wears down the 21 cells around it (a 5x5
 * patch without its corners, the inner 3x3 twice as much as the ring); what the cells cannot hold
 * goes through to the hull. The armour around the point also cuts the damage first, the more the
 * smaller the hit is against it.
 */
public class ArmorGrid {

	/** Cell side, in sprite pixels. */
	public static final float CELL_SIZE = 15f;
	/** Armour cuts damage to no less than this fraction. */
	public static final float MIN_DAMAGE_MULT = 0.15f;
	/** Stripped armour still counts this fraction of the rating. */
	public static final float MIN_ARMOR_FRACTION = 0.05f;

	private Ship ship;
	private float baseArmorRating;
	private float armorRating;
	private float maxArmorInCell;
	private int gridWidth;
	private int gridHeight;
	private float leftOf;
	private float below;
	/**
	 * Indexed [x][y], with x running across the sprite's width and y along its height; each value
	 * is the armour left in that cell, from zero up to maxArmorInCell.
	 */
	private float[][] grid;
	/**
	 * Keyed by x * gridHeight + y, which is unique for each cell because y is always below
	 * gridHeight; a cell may hold several components.
	 */
	private Map<Integer, List<ShipComponent>> components = new HashMap<Integer, List<ShipComponent>>();

	/** ship may be null to measure a hull outside battle. */
	public ArmorGrid(Ship ship, HullSpec spec) {
		this.ship = ship;
		// The second value of the hull's armour spec is the unmodified rating.
		baseArmorRating = spec.getArmorSpec().getSecond();
		ShipSpriteSpec sprite = spec.getSpriteSpec();
		float width = sprite == null ? CELL_SIZE : sprite.getWidth();
		float height = sprite == null ? CELL_SIZE : sprite.getHeight();
		float centerX = sprite == null ? width / 2f : sprite.getCenterX();
		float centerY = sprite == null ? height / 2f : sprite.getCenterY();
		// Two margin cells are added on each side; a sprite 100 pixels wide gives ceil(6.67) + 4 =
		// 11 columns.
		gridWidth = (int) Math.ceil(width / CELL_SIZE) + 4;
		gridHeight = (int) Math.ceil(height / CELL_SIZE) + 4;
		// A centre 50 pixels from the sprite's left edge sits at 50 / 15 + 2 = 5.33 cells from the
		// grid's left edge.
		leftOf = centerX / CELL_SIZE + 2;
		below = centerY / CELL_SIZE + 2;
		grid = new float[gridWidth][gridHeight];
		// At this point the cells only reflect the base rating when the ship's armour bonus is not
		// yet applied; buildComponentMap refills them later.
		fillToRating();
	}

	/** Sets every cell full for the ship's current armour rating. */
	private void fillToRating() {
		armorRating = baseArmorRating;
		if (ship != null) {
			armorRating = ship.getStats().getArmorBonus().computeEffective(baseArmorRating);
		}
		// The 21 patch weights add up to one (9 × 1/15 + 12 × 1/30), so a patch of full cells
		// protects with exactly the rating.
		maxArmorInCell = armorRating / 15f;
		for (int x = 0; x < gridWidth; x++) {
			for (int y = 0; y < gridHeight; y++) {
				grid[x][y] = maxArmorInCell;
			}
		}
	}

	/**
	 * Run once the ship's mods are in: fills the cells to the final rating and maps each weapon and
	 * engine to the cell it sits in.
	 */
	public void buildComponentMap() {
		fillToRating();
		components.clear();
		// Without a ship the map stays empty, so no hit can put a component out.
		if (ship == null) return;
		for (WeaponSlotRenderer module : ship.getModules()) {
			if (module.getSlot() == null) continue;
			addComponent(module.getSlot().getNode().getPosition(), module);
		}
		for (ShipEngineController.ShipEngine engine : ship.getEngineController().getEngines()) {
			addComponent(engine.getSlot().getLocation(), engine);
		}
	}

	/** loc: in the ship's frame, +x forward; the sprite's frame has forward up. */
	private void addComponent(Vector2f loc, ShipComponent component) {
		// A ship-frame point lies forward along +x and the sprite's forward is up, so forward
		// becomes sprite y and -y becomes sprite x; a nozzle at (30, 0) with below at 5.33 lands
		// in row floor(2 + 5.33) = 7.
		int x = clampX((int) Math.floor(-loc.y / CELL_SIZE + leftOf));
		int y = clampY((int) Math.floor(loc.x / CELL_SIZE + below));
		Integer key = x * gridHeight + y;
		List<ShipComponent> list = components.get(key);
		if (list == null) {
			list = new ArrayList<ShipComponent>();
			components.put(key, list);
		}
		list.add(component);
	}

	/** The cell under a world point, as {x, y}. */
	public int[] getCellAtLocation(Vector2f point) {
		// Needs a non-null ship, because the offset is taken from the ship's location.
		float dx = point.x - ship.getLocation().x;
		float dy = point.y - ship.getLocation().y;
		// into the sprite's frame, which the ship's facing turns by facing - 90
		double a = Math.toRadians(-(ship.getFacing() - 90f));
		float sx = (float) (dx * Math.cos(a) - dy * Math.sin(a));
		float sy = (float) (dx * Math.sin(a) + dy * Math.cos(a));
		// Points off the grid are clamped to the nearest edge cell, so a hit always lands on some
		// cell.
		int x = clampX((int) Math.floor(sx / CELL_SIZE + leftOf));
		int y = clampY((int) Math.floor(sy / CELL_SIZE + below));
		return new int[] {x, y};
	}

	private int clampX(int x) {
		return Math.max(0, Math.min(gridWidth - 1, x));
	}

	private int clampY(int y) {
		return Math.max(0, Math.min(gridHeight - 1, y));
	}

	/** Share of a hit on cell (cx, cy) that lands on cell (x, y): 1/15 inside 3x3, 1/30 on the ring. */
	private static float getWeight(int cx, int cy, int x, int y) {
		int ax = Math.abs(x - cx), ay = Math.abs(y - cy);
		if (ax > 2 || ay > 2 || (ax == 2 && ay == 2)) return 0;
		if (ax <= 1 && ay <= 1) return 1f / 15f;
		return 1f / 30f;
	}

	/** The armour that protects cell (cx, cy): the patch around it, full patch = the rating. */
	public float getArmorValue(int cx, int cy) {
		float armor = 0;
		for (int x = cx - 2; x <= cx + 2; x++) {
			for (int y = cy - 2; y <= cy + 2; y++) {
				// Cells off the grid add nothing, so a patch at the edge protects less than the
				// full rating.
				if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight) continue;
				armor += grid[x][y] * getWeight(cx, cy, x, y) * 15f;
			}
		}
		// With a rating of 300, even a fully stripped patch still counts as 15 armour.
		return Math.max(armor, armorRating * MIN_ARMOR_FRACTION);
	}

	/**
	 * Fraction of a hit that armour lets through: damage / (damage + armour), at least
	 * MIN_DAMAGE_MULT. For example 100 damage against 300 armour gives 0.25.
	 */
	public static float computeDamageMultiplier(float damage, float armor) {
		// Zero or negative damage gets the smallest multiplier without dividing.
		if (damage <= 0) return MIN_DAMAGE_MULT;
		// Negative armour counts as zero, so the multiplier never goes above one.
		return Math.max(MIN_DAMAGE_MULT, damage / (damage + Math.max(0, armor)));
	}

	/**
	 * Wears the armour around a cell by a hit of the given damage (already scaled for its type
	 * against armour). Returns {armour damage taken, damage through to the hull}. Components in the
	 * inner cells whose armour is gone when damage goes through are put out for a while.
	 */
	public float[] applyDamage(int cx, int cy, float damage) {
		// A hit of 100 against a patch worth 300 is cut to 100 × 0.25 = 25 before it is spread.
		float dmg = damage * computeDamageMultiplier(damage, getArmorValue(cx, cy));
		float absorbed = 0, spare = 0;
		for (int x = cx - 2; x <= cx + 2; x++) {
			for (int y = cy - 2; y <= cy + 2; y++) {
				// With 25 damage, each inner cell gets 1.67 and each ring cell 0.83; corners and
				// cells outside the 5x5 patch get nothing.
				float share = dmg * getWeight(cx, cy, x, y);
				if (share <= 0) continue;
				// past the grid's margin there is no hull to hit
				if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight) continue;
				// A cell takes only as much as it still holds, and whatever it cannot take is
				// added to spare, which is the hull damage.
				float taken = Math.min(grid[x][y], share);
				grid[x][y] -= taken;
				absorbed += taken;
				spare += share - taken;
			}
		}
		// Components are only checked when damage went through, and only in empty cells of the
		// inner 3x3.
		if (spare > 0) {
			for (int x = cx - 1; x <= cx + 1; x++) {
				for (int y = cy - 1; y <= cy + 1; y++) {
					if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight || grid[x][y] > 0) continue;
					List<ShipComponent> list = components.get(x * gridHeight + y);
					if (list == null) continue;
					for (ShipComponent c : list) {
						// Already disabled components are skipped, so an engine that is already
						// out does not have its repair time restarted.
						if (c.isDamageable() && !c.isDisabled()) c.disable(false);
					}
				}
			}
		}
		// Returns {armour, hull}; share that falls outside the grid appears in neither value.
		return new float[] {absorbed, spare};
	}

	public float getArmorFraction(int x, int y) {
		// A zero rating gives zero cells, which would otherwise divide by zero.
		if (maxArmorInCell <= 0) return 0;
		return grid[x][y] / maxArmorInCell;
	}

	public float getAverageArmorFraction() {
		float total = 0;
		for (int x = 0; x < gridWidth; x++) {
			for (int y = 0; y < gridHeight; y++) {
				total += getArmorFraction(x, y);
			}
		}
		// Margin cells count in the average just as much as cells over the sprite.
		return total / (gridWidth * gridHeight);
	}

	/**
	 * Returns the live array, so writes to it change the armour directly.
	 */
	public float[][] getGrid() {
		return grid;
	}

	public float getMaxArmorInCell() {
		return maxArmorInCell;
	}

	public float getArmorRating() {
		return armorRating;
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public int getGridHeight() {
		return gridHeight;
	}

	/** Cells left of the sprite's centre, margin included. */
	public float getLeftOf() {
		return leftOf;
	}

	/** Cells below the sprite's centre, margin included. */
	public float getBelow() {
		return below;
	}

	public float getGridSize() {
		return CELL_SIZE;
	}
}
