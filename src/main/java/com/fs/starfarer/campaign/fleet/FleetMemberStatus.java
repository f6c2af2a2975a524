/*
 * Tracks the damage a fleet member carries between battles. It keeps one ShipStatus per fighter in
 * a wing, or one for the base hull plus one per module slot. Each ShipStatus stores hull as a
 * fraction of its maximum and armor as a grid of per-cell fractions, where a null grid means full
 * armor. Battle results come in through updateFromShip (from live ships) or
 * updateFromAutoresolveData, and go back out through applyToShip when a ship is spawned, or
 * through applyToAutoresolveData. The outer methods either loop over every entry or pick one. When
 * the shared random is set, applyDamage uses it to choose hit locations.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberStatusAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.autoresolve.AutoresolveUnit;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ArmorGrid;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.renderers.damage.DamageDecals;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FleetMemberStatus implements DoNotObfuscate, FleetMemberStatusAPI {

	/**
	 * Damage state of one hull: the base ship, one module, or one fighter.
	 */
	public static class ShipStatus implements DoNotObfuscate {
		
		/**
		 * Ranges from 0 (destroyed or disabled) to 1 (undamaged); the setter clamps to that range,
		 * and applyDamage floors it at 0.
		 */
		private float hullFraction = 1f;
		/**
		 * Indexed [x][y]; each value is the cell's armor as a fraction of the cell maximum; null
		 * means no stored damage, so the average reads as 1 and armorNeedsRepair is false.
		 */
		private float [][] armorCellFractions;
		/**
		 * Together with gridHeight, holds the size the stored grid was built for; hasNoArmorData
		 * drops any grid whose size differs or is under 4.
		 */
		private int gridWidth;
		private int gridHeight;
		/**
		 * Owning status, used to reach the member, the shared random, and the array searched by
		 * getSlotVariant.
		 */
		private FleetMemberStatus status;
		/**
		 * null and false both read as attached; the outer setters store false as null.
		 */
		private Boolean detached = null;
		private Boolean permaDetached = null;
		private String moduleSlotId = null;
		/**
		 * Remaining ammo keyed by weapon slot id; it is transient, so serialization skips it.
		 */
		private transient Map<String, Integer> ammoState = null;
		
		/**
		 * Hull fraction lost since resetDamageTaken; snapshot updates keep the larger of the old
		 * value and the newest loss, while applyDamage adds to it.
		 */
		private float hullDamageTaken = 0f;
		private float armorDamageTaken = 0f;
		/**
		 * Cached result of isInactiveModule; it is transient, so it is worked out again after
		 * loading.
		 */
		protected transient Boolean inactive = null;
		
		/**
		 * Records only weapons that use ammo and do not regenerate it (ammo per second at most 0).
		 * A new map replaces the old one, so applyToShip leaves weapons without an entry
		 * unchanged.
		 */
		protected void saveAmmoState(ShipAPI ship) {
			if (ship == null) return;
			ammoState = new LinkedHashMap<String, Integer>();
			for (WeaponAPI w : ship.getAllWeapons()) {
				if (w.usesAmmo() && w.getAmmoPerSecond() <= 0f) {
					ammoState.put(w.getSlot().getId(), w.getAmmo());
				}
			}
		}
		
		protected void resetAmmoState() {
			this.ammoState = null;
		}
		
		private ShipStatus(FleetMemberStatus s) {
			this.status = s;
		}
		
		/**
		 * Finds this entry's position in the owner's array by identity. Position 2 maps to module
		 * slot index 1. Position 0, a position past the last module slot, or an entry not found
		 * all return the member's own variant. As a side effect this sets moduleSlotId, which
		 * isInactiveModule reads.
		 */
		public HullVariantSpec getSlotVariant() {
			HullVariantSpec variant = status.member.getVariant();
			int index = 0;
			for (int i = 0; i < status.status.length; i++) {
				if (status.status[i] == this) {
					index = i;
					break;
				}
			}
			index--; // Status index 0 is actually the base, non-mod hull;
					 // slot indices start at 1
			if (index < 0 || index >= variant.getModuleSlots().size()) {
				return variant;
			}
			moduleSlotId = variant.getModuleSlots().get(index);
			HullVariantSpec modVariant = variant.getModuleVariant(moduleSlotId);
			if (modVariant == null) return variant;
			return modVariant;
		}

		public boolean isDetached() {
			if (detached != null && detached) return true;
			return false;
		}
		
		public boolean isPermaDetached() {
			if (permaDetached != null && permaDetached) return true;
			return false;
		}

		public String getModuleSlotId() {
			return moduleSlotId;
		}

		public float getHullFraction() {
			return hullFraction;
		}
		
		public float getHullDamageTaken() {
			return hullDamageTaken;
		}

		public float getArmorDamageTaken() {
			return armorDamageTaken;
		}
		
		public void resetDamageTaken() {
			this.hullDamageTaken = 0f;
			this.armorDamageTaken = 0f;
		}

		/**
		 * Returns true when armor counts as full. It also nulls a stored grid whose size fails the
		 * checks, so callers that go on to build a grid start fresh.
		 */
		private boolean hasNoArmorData() {
			if (armorCellFractions == null) return true;
			
			// discards stored grids whose size no longer matches the current grid
			if (armorCellFractions.length < 4 || armorCellFractions.length != gridWidth) {
				this.armorCellFractions = null;
				return true;
			}
			if (armorCellFractions[0].length < 4 || armorCellFractions[0].length != gridHeight) {
				this.armorCellFractions = null;
				return true;
			}
			
			return false;
		}
		/**
		 * Plain mean of all cells; for example, a 4x4 grid with one empty cell and fifteen full
		 * cells gives 15/16 = 0.9375.
		 */
		public float computeAverageArmorFraction() {
			if (hasNoArmorData()) return 1f;
			float total = 0;
			for (int x = 0; x < gridWidth; x++) {
				for (int y = 0; y < gridHeight; y++) {
					total += armorCellFractions[x][y];
				}
			}
			return total / (gridWidth * gridHeight);
		}
		
		/**
		 * Overwrites hullDamageTaken with the hull that was left. When no valid grid is stored, it
		 * builds one sized from this slot's hull spec, then sets every cell to 0.
		 */
		public void disable() {
			hullDamageTaken = hullFraction;
			this.hullFraction = 0f;
			if (hasNoArmorData()) {
				ArmorGrid grid = new ArmorGrid(null, getSlotVariant().getHullSpec());
				this.gridWidth = grid.getGridWidth();
				this.gridHeight = grid.getGridHeight();
				armorCellFractions = new float[gridWidth][gridHeight];
			}
			for (int x = 0; x < gridWidth; x++) {
				for (int y = 0; y < gridHeight; y++) {
					this.armorCellFractions[x][y] = 0f;
				}
			}
		}
			
		/**
		 * Ammo and hull are restored before the armor check, so they are applied even when armor is
		 * full. Past that check, armor is written only when stored armor data exists.
		 */
		public void applyToShip(Ship ship, int i) {
			if (ship == null) return;
			
			if (ammoState != null) {
				for (WeaponAPI w : ship.getAllWeapons()) {
					String id = w.getSlot().getId();
					Integer ammo = ammoState.get(id);
					if (ammo != null) {
						w.setAmmo(ammo);
					}
				}
			}
			
			// Hitpoints become max times the stored fraction; the deployment hull level is then
			// set from the value just written.
			ship.setHitpoints(ship.getMaxHitpoints() * hullFraction);
			ship.setHullLevelAtDeployment(ship.getHullLevel());
			
			if (hasNoArmorData()) return;
			
			int w = ship.getArmorGrid().getGridWidth();
			int h = ship.getArmorGrid().getGridHeight();
			// The stored grid does not fit this ship's grid, so the stored armor is dropped and
			// the ship keeps its own armor.
			if (w != this.gridWidth || h != this.gridHeight) {
				this.armorCellFractions = null;
				this.gridWidth = 0;
				this.gridHeight = 0;
				return;
			}
				
			float[][] grid = ship.getArmorGrid().getGrid();
			float max = ship.getArmorGrid().getMaxArmorInCell();
			for (int x = 0; x < gridWidth; x++) {
				for (int y = 0; y < gridHeight; y++) {
					grid[x][y] = armorCellFractions[x][y] * max;
				}
			}
			// Decals are cleared before the member's stored decals for entry i are restored;
			// syncWithArmorGridState runs last, after the cells are written.
			ship.getDecalRenderer().resetDecals();
			DamageDecals.restore(status.member, i);
			ship.syncWithArmorGridState();
		}
		
		/**
		 * Turns an autoresolve hull level into hull and armor damage for entry i. It throws when
		 * the unit belongs to another member.
		 */
		public void updateFromAutoresolveData(AutoresolveUnit level, int i) {
			FleetMember member = this.status.member;
			if (level.getMember() != member) {
				throw new RuntimeException("Member " + member + " is not equal to " + level.getMember());
			}
			
			float prevHull = hullFraction;
			float hP = level.getHullLevel();
			
			// Any entry except the base is destroyed outright with probability 1 - hP; for
			// example, hP 0.6 gives a 40% chance that this module or fighter goes to 0.
			if ((float) Math.random() > hP && i != 0) {
				hP = 0f;
			}
			
			// A unit at full level leaves the stored state untouched.
			if (hP >= 1f) return;
			boolean disabled = hP <= 0f;
			
			// Caps hP at the current hull, so a good result never raises the hull.
			if (hP > this.hullFraction) {
				hP = this.hullFraction;
			}
			
			boolean critArmor = true;
			float maxTransferFraction = 0.75f;
			
			// Above 0.75, hull stays full (then capped at the previous hull) and only light armor
			// damage is applied. At or below 0.75, hull becomes hP/0.75 and the armor hits are
			// full strength. For example, hP 0.6 gives hull 0.8, and hP 0.3 gives 0.4.
			if (hP > maxTransferFraction) {
				this.hullFraction = 1f;
				critArmor = false;
			} else {
				this.hullFraction = hP / maxTransferFraction;
			}
			if (this.hullFraction < 0f) {
				this.hullFraction = 0f;
			}
			if (this.hullFraction >= 1f) {
				this.hullFraction = 1f;
			}
			if (this.hullFraction > prevHull) {
				this.hullFraction = prevHull;
			}
			hullDamageTaken = Math.max(hullDamageTaken, prevHull - hullFraction);

			
			// The grid size comes from the hull spec each time, so a stored grid of another size
			// is discarded below and replaced by full armor.
			ArmorGrid grid = new ArmorGrid(null, getSlotVariant().getHullSpec());
			this.gridWidth = grid.getGridWidth();
			this.gridHeight = grid.getGridHeight();
			if (hasNoArmorData()) {
				this.armorCellFractions = new float[gridWidth][gridHeight];
				for (int x = 0; x < gridWidth; x++) {
					for (int y = 0; y < gridHeight; y++) {
						this.armorCellFractions[x][y] = 1f;
					}
				}
			}
			
			// The number of armor stamps is 1 plus a random whole number below the hull size
			// ordinal. Hull sizes of cruiser or larger add one more, and a disabled unit doubles
			// the count.
			int count = 1 + (int)((float) Math.random() * getSlotVariant().getHullSpec().getHullSize().ordinal());
			if (getSlotVariant().getHullSpec().getHullSize().ordinal() >= ShipAPI.HullSize.CRUISER.ordinal()) {
				count++;
			}
			if (disabled) {
				count *= 2f;
			}
			// Grids under 4 cells in either dimension receive no armor stamps; the hull result
			// above still stands.
			if (gridWidth < 4 || gridHeight < 4) return;
			for (int j = 0; j < count; j++) {
				float amount;
				if (critArmor) {
					amount = 1f;
				} else {
					// Light hits scale with how far hP fell below 1. For example, hP 0.9 gives 0.4
					// times max(random - 0.25, 0), which is always under 0.3.
					amount = (1f - hP) /(1f - maxTransferFraction);
					amount *= Math.max((float) Math.random() - (1f - maxTransferFraction), 0f);
				}
				
				// Centers fall in [2, size - 2), so the 5x5 stamp stays inside the grid.
				int x = (int) (Math.random() * (gridWidth - 4) + 2f);
				int y = (int) (Math.random() * (gridHeight - 4) + 2f);
				if (x < 2 || y < 2 || x >= gridWidth - 2 || y >= gridHeight - 2) continue;
				
				// Each stamp sets cells to 1 - amount, or 1 - amount/2 on cells whose coordinates
				// are both even. Cells are only lowered, so overlapping stamps keep the lowest
				// value.
				for (int cellX = x - 2; cellX <= x + 2; cellX++) {
					for (int cellY = y - 2; cellY <= y + 2; cellY++) {
						float curr = this.armorCellFractions[cellX][cellY];
						float dmg;
						if (cellX == 0 && cellY == 0) {
							dmg = 1f - amount;
						} else if (cellX % 2 == 0 && cellY % 2 == 0){
							dmg = 1f - (amount * 0.5f);
						} else {
							dmg = 1f - (amount * 1f);
						}
						if (dmg < 0f) dmg = 0f;
						if (dmg < curr) {
							this.armorCellFractions[cellX][cellY] = dmg;
						}
					}
				}
				
			}
		}
		
		/**
		 * Runs the armor pass with raw damage of twice the effective armor rating. The hull loss
		 * is then replaced by damage times the effective max hull.
		 */
		public void applyHullFractionDamage(float damage) {
			HullVariantSpec variant = getSlotVariant();
			float armor = status.member.getStats().getArmorBonus().computeEffective(
					variant.getHullSpec().getArmorSpec().getArmorRating());
			float total = armor * 2f;
			applyDamage(total, damage);
		}
		public void applyDamage(float total) {
			applyDamage(total, 0f);
		}
		/**
		 * Simulates one hit of total damage on a random 5x5 area, skipping its four corners, which
		 * leaves 21 cells.
		 */
		public void applyDamage(float total, float hullDamageOverride) {
			
			// Dimensions are zero after a full armor repair, so they are rebuilt from the hull
			// spec.
			if (gridWidth == 0 || gridHeight == 0) {
				ArmorGrid grid = new ArmorGrid(null, getSlotVariant().getHullSpec());
				this.gridWidth = grid.getGridWidth();
				this.gridHeight = grid.getGridHeight();
			}
			
			int x = (int) (Math.random() * (gridWidth - 4) + 2f);
			int y = (int) (Math.random() * (gridHeight - 4) + 2f);
			
			// When the shared random is set, it overrides the Math.random positions picked just
			// above.
			if (status.random != null) {
				x = (int) (status.random.nextFloat() * (gridWidth - 4) + 2f);
				y = (int) (status.random.nextFloat() * (gridHeight - 4) + 2f);
			}
			
			// For example, a grid 4 wide always gives x = 2, which fails x < size - 2, so the hit
			// does no armor or hull damage at all.
			if (x < 2 || y < 2 || x >= gridWidth - 2 || y >= gridHeight - 2) return;
			
			if (hasNoArmorData()) {
				this.armorCellFractions = new float [gridWidth][gridHeight];
				for (int i = 0; i < gridWidth; i++) {
					for (int j = 0; j < gridHeight; j++) {
						this.armorCellFractions[i][j] = 1f;
					}
				}
			}
			
			// Effective armor rating, floored at 1 below. maxArmor scales it by the hit cell's
			// fraction and is passed to the damage multiplier.
			float pierce = status.member.getStats().getArmorBonus().computeEffective(
					getSlotVariant().getHullSpec().getArmorSpec().getArmorRating());
			
			total *= status.member.getStats().getArmorDamageTakenMult().getModifiedValue();
			
			float armor = pierce;
			if (armor < 1f) armor = 1f;
			float maxArmor = this.armorCellFractions[x][y] * armor;
			
			total *= ArmorGrid.computeDamageMultiplier(total, maxArmor);
			float dmg = total;
			float spare = 0f;
			
			for (int cellX = x - 2; cellX <= x + 2; cellX++) {
				for (int cellY = y - 2; cellY <= y + 2; cellY++) {
					// the corners of the 5x5 area are skipped
					if ((cellX == x - 2 || cellX == x + 2) && (cellY == y - 2 || cellY == y + 2)) continue;
					// Cells whose coordinates are both even take 0.4/6 of the damage; the others
					// take 0.2/6.
					float currDmg;
					if (cellX == 0 && cellY == 0) {
						currDmg = dmg * (0.40f / 6f);
					} else if (cellX % 2 == 0 && cellY % 2 == 0){
						currDmg = dmg * (0.40f / 6f);
					} else {
						currDmg = dmg * (0.20f / 6f);
					}
					
					// 0.067f = 1f / 15f
					float cur = this.armorCellFractions[cellX][cellY] * armor * 0.06666667f;
					// For example, effective armor 300 gives a full cell 20 points. A share of 30
					// leaves next at -10, so 10 goes to spare and the cell drops to 0.
					float next = cur - currDmg;
					if (next < 0) {
						// damage beyond the cell's remaining armor carries over to the hull
						spare -= next;
						next = 0f;
					}
					this.armorCellFractions[cellX][cellY] = next / (armor * 0.06666667f);
				}
			}
			float dHull = spare;
			
			// Effective max hull, floored at 1. Overflow damage is scaled by the hull damage-taken
			// multiplier.
			float hulMax = status.member.getStats().getHullBonus().computeEffective(
					getSlotVariant().getHullSpec().getArmorSpec().getHitpoints());
			if (hulMax < 1f) hulMax = 1f;
			dHull *= status.member.getStats().getHullDamageTakenMult().getModifiedValue();
			
			// A positive override ignores armor overflow and removes that fraction of max hull.
			if (hullDamageOverride > 0f) {
				dHull = hullDamageOverride * hulMax;
			}
			
			// Adds at most the hull that was left; for example, hull 0.2 hit for 0.5 adds 0.2
			// taken and ends at 0.
			hullDamageTaken += Math.min(hullFraction, dHull / hulMax);
			hullFraction -= dHull / hulMax;
			if (hullFraction < 0) hullFraction = 0f;
		}
			
		public void updateFromShip(Ship ship) {
			// A null ship means this entry did not survive. Ammo is cleared, hull goes to 0, and
			// armor becomes an all-zero grid sized from the hull spec.
			if (ship == null) {
				resetAmmoState();
				
				float prevHull = hullFraction;
				hullFraction = 0f;
				hullDamageTaken = Math.max(hullDamageTaken, prevHull - hullFraction);
				
				ArmorGrid grid = new ArmorGrid(null, getSlotVariant().getHullSpec());
				this.gridWidth = grid.getGridWidth();
				this.gridHeight = grid.getGridHeight();
				this.armorCellFractions = new float [gridWidth][gridHeight];
				boolean anyMissing = false;
				for (int x = 0; x < gridWidth; x++) {
					for (int y = 0; y < gridHeight; y++) {
						this.armorCellFractions[x][y] = 0f;
					}
				}
				return;
			}
			// Otherwise it snapshots the live ship: ammo, hull ratio clamped to 0..1, and every
			// armor cell divided by the cell maximum.
			saveAmmoState(ship);
			float prevHull = hullFraction;
			// Read before the grid is replaced, so armorDamageTaken compares the old average with
			// the new one.
			float prevArmor = computeAverageArmorFraction();
			hullFraction = ship.getHitpoints() / ship.getMaxHitpoints();
			if (hullFraction <= 0f) {
				hullFraction = 0f;
			}
			if (hullFraction >= 1f) {
				hullFraction = 1f;
			}
			hullDamageTaken = Math.max(hullDamageTaken, prevHull - hullFraction);
			
			this.gridWidth = ship.getArmorGrid().getGridWidth();
			this.gridHeight = ship.getArmorGrid().getGridHeight();
			float [][] grid = ship.getArmorGrid().getGrid();
			float max = ship.getArmorGrid().getMaxArmorInCell();
			this.armorCellFractions = new float [gridWidth][gridHeight];
			boolean anyMissing = false;
			for (int x = 0; x < gridWidth; x++) {
				for (int y = 0; y < gridHeight; y++) {
					this.armorCellFractions[x][y] = grid[x][y] / max;
					if (this.armorCellFractions[x][y] != 1f) anyMissing = true;
				}
			}
			armorDamageTaken = Math.max(armorDamageTaken, prevArmor - computeAverageArmorFraction());
			// An undamaged grid is stored as null; this happens after armorDamageTaken, which
			// needs the grid.
			if (!anyMissing) armorCellFractions = null;
		}

		public void setHullFraction(float hullFraction) {
			if (hullFraction < 0f) hullFraction = 0f;
			if (hullFraction >= 1f) hullFraction = 1f;
			this.hullFraction = hullFraction;
		}

		/**
		 * Hull is repaired first; armor is repaired only once the hull is full. Permanently
		 * detached entries are never repaired.
		 */
		public void repair(float rate) {
			if (isPermaDetached()) return;
			
			if (hullNeedsRepair()) {
				repairHull(rate);
			} else if (armorNeedsRepair()) {
				repairArmor(rate);
			}				
		}
		
		/**
		 * Repairs hull and armor in the same call. When the hull is already full it also clears
		 * the detached flag.
		 */
		public void repairFraction(float rate) {
			if (isPermaDetached()) return;
			
			if (hullNeedsRepair()) {
				repairHullFraction(rate);
			} else {
				detached = null;
			}
			
			if (armorNeedsRepair()) {
				repairArmorFraction(rate);
			} 
			
		}

		public boolean needsRepair() {
			return hullNeedsRepair() || armorNeedsRepair();
		}
		
		public boolean hullNeedsRepair() {
			return hullFraction < 1f;
		}
		
		/**
		 * Any stored grid counts as needing repair, whatever its values.
		 */
		public boolean armorNeedsRepair() {
			return armorCellFractions != null;
		}
		
		public void repairHull(float rate) {
			if (isPermaDetached()) return;
			
			// For example, rate 0.01 adds 0.1 hull; once hull reaches the attach threshold, the
			// entry counts as attached again.
			float hRate = 10f;
			setHullFraction(hullFraction + hRate * rate);
			if (hullFraction >= getAttachThreshold()) {
				if (detached != null)
					detached = null;
			}
		}

		/**
		 * Inactive modules must reach 0.75 hull to reattach; everything else needs 0.25.
		 */
		public float getAttachThreshold() {
			if (isInactiveModule()) {
				return 0.75f;
			}
			return 0.25f;
		}
		
		/**
		 * Cached on the first call, so it reflects whatever moduleSlotId held at that moment.
		 */
		public boolean isInactiveModule() {
			if (inactive == null) {
				HullVariantSpec variant = status.member.getVariant();
				HullVariantSpec modVariant = variant.getModuleVariant(moduleSlotId);
				if (modVariant != null) {
					inactive = !Misc.isActiveModule(modVariant);
				} else {
					inactive = false;
				}
			}
			return inactive;
		}
		
		public void repairArmor(float rate) {
			if (hasNoArmorData()) return;
			if (isPermaDetached()) return;
			
			float max = 10f;
			// Capacity is in cell fractions: rate times 10 per cell. For example, rate 0.01 on a
			// 10x10 grid restores 10 full cells' worth.
			repairArmorUsingCapacity(rate * max * (gridWidth * gridHeight));
		}

		/**
		 * Reads the grid without checking it; repairFraction calls this only after
		 * armorNeedsRepair has confirmed a grid exists.
		 */
		public void repairArmorFraction(float rate) {
			repairArmorUsingCapacity(rate * (gridWidth * gridHeight));
		}
		
		public void repairHullFraction(float rate) {
			setHullFraction(hullFraction + rate);
			if (hullFraction >= getAttachThreshold()) {
				if (detached != null)
					detached = null;
			}
		}
		
		/**
		 * Fills missing armor greedily, top row (highest y) first and x ascending. If the capacity
		 * runs out, the grid is kept even if the last cell just filled. Otherwise every cell was
		 * topped up, so the grid is dropped and the dimensions reset. For example, two cells at
		 * 0.5 with capacity 0.7 end at 1 and 0.7, and the grid stays.
		 */
		public void repairArmorUsingCapacity(float capacity) {
			if (isPermaDetached()) return;
			
			boolean anyLeft = false;
			outer:
			for (int y = gridHeight - 1; y >= 0; y--) {
				for (int x = 0; x < gridWidth; x++) {
					float missing = 1f - armorCellFractions[x][y];
					if (missing <= 0f) continue;
					float add = Math.min(missing, capacity);
					armorCellFractions[x][y] += add;
					if (armorCellFractions[x][y] > 1f) {
						armorCellFractions[x][y] = 1f;
					}
					capacity -= add;
					if (capacity <= 0f) {
						anyLeft = true;
						break outer;
					}
				}
			}
			
			if (!anyLeft) {
				armorCellFractions = null;
				gridWidth = gridHeight = 0;
			}
		}
		
		/**
		 * Adds up to fraction to every cell. The unused budget (fraction times cell count, minus
		 * what was added) then goes through repairArmorUsingCapacity, but only if some cell is
		 * still short. For example, fraction 0.1 on 10 cells where only two cells miss 0.05 each
		 * fills both, so the grid is dropped.
		 */
		public void repairArmorAllCells(float fraction) {
			if (armorCellFractions == null) return;
			
			boolean anyLeft = false;
			float capacity = 0f;
			
			capacity = fraction * (gridWidth * gridHeight);
			
			for (int y = gridHeight - 1; y >= 0; y--) {
				for (int x = 0; x < gridWidth; x++) {
					float missing = 1f - armorCellFractions[x][y];
					if (missing <= 0f) continue;
					float add = Math.min(missing, fraction);
					armorCellFractions[x][y] += add;
					if (armorCellFractions[x][y] > 1f) {
						armorCellFractions[x][y] = 1f;
					}
					anyLeft |= add < missing;
					capacity -= add;
				}
			}
			
			if (!anyLeft) {
				armorCellFractions = null;
				gridWidth = gridHeight = 0;
			} else if (capacity > 0f) {
				repairArmorUsingCapacity(capacity);
			}
				
		}
	}
	
	/**
	 * Index 0 is the base hull and 1 onward follow the variant's module slots in order; for a
	 * wing, one entry per fighter. The length is fixed at construction.
	 */
	private ShipStatus [] status;
	private FleetMember member;
	private transient Random random;
	
	public Random getRandom() {
		return random;
	}

	public void setRandom(Random random) {
		this.random = random;
	}

	public FleetMemberStatus(FleetMember member) {
		this.member = member;
		if (member.isFighterWing()) {
			status = new ShipStatus[member.getWingSpec().getNumFighters()];
		} else {
			status = new ShipStatus[1 + getModuleSlotsFor(member.getVariant()).size()];
		}
		for (int i = 0; i < status.length; i++) {
			status[i] = new ShipStatus(this);
		}
	}

	/**
	 * Plain mean over all entries, so a lost module lowers it; for example, hulls 1, 1 and 0 give
	 * 0.667.
	 */
	public float getHullFraction() {
		float total = 0f;
		for (int i = 0; i < status.length; i++) {
			total += status[i].hullFraction;
		}
		float ave = total / (float) status.length;
		return ave;
	}

	public void setHullFraction(float hullFraction) {
		// Writes entry 0 directly, without the clamping done by the indexed setter.
		status[0].hullFraction = hullFraction;
	}
	
	/**
	 * An index at or past the end is ignored, and false is stored as null.
	 */
	public void setDetached(int index, Boolean detached) {
		if (index >= status.length) return;
		if (detached != null && !detached) {
			detached = null;
		}
		
		status[index].detached = detached;
	}

	public void setPermaDetached(int index, Boolean permaDetached) {
		if (index >= status.length) return;
		if (permaDetached != null && !permaDetached) {
			permaDetached = null;
		}
		status[index].permaDetached = permaDetached;
	}

	
	public void setHullFraction(int index, float hullFraction) {
		if (index >= status.length) return;
		status[index].setHullFraction(hullFraction);
	}
	
	public float getHullFraction(int index) {
		if (index >= status.length) return 0;
		return status[index].getHullFraction();
	}
	
	public boolean isDetached(int index) {
		if (index >= status.length) return false;
		if (status[index].detached != null && status[index].detached) {
			return true;
		}
		return false;
	}
	
	public boolean isPermaDetached(int index) {
		if (index >= status.length) return false;
		if (status[index].permaDetached != null && status[index].permaDetached) {
			return true;
		}
		return false;
	}


	public void disable() {
		for (int i = 0; i < status.length; i++) {
			status[i].disable();
		}
	}

	/**
	 * Clears detached on every entry that is not permanently detached. Each such hull is raised to
	 * at least a random value in [0.01, 0.1), and a higher hull is kept.
	 */
	public void repairDisabledABit() {
		for (int i = 0; i < status.length; i++) {
			if (status[i].isPermaDetached()) continue;
			
			status[i].detached = null;
			if (i == 0 || (float) Math.random() > 0.67f) {
				status[i].hullFraction = Math.max(0.01f + 0.09f * (float) Math.random(), status[i].hullFraction);
			} else {
				status[i].hullFraction = Math.max(0.01f + 0.09f * (float) Math.random(), status[i].hullFraction);
			}
		}

	}
	
	public void repairFully() {
		for (int i = 0; i < status.length; i++) {
			if (status[i].isPermaDetached()) continue;
			
			status[i].detached = null;
			status[i].hullFraction = 1f;
			status[i].armorCellFractions = null;
		}
	}

	/**
	 * Entries at 0 hull are skipped, so destroyed fighters and modules stay lost.
	 */
	public void repairFullyNoNewFighters() {
		for (int i = 0; i < status.length; i++) {
			if (status[i].isPermaDetached()) continue;
			if (status[i].hullFraction <= 0f) continue;
			
			status[i].detached = null;
			status[i].hullFraction = 1f;
			status[i].armorCellFractions = null;
		}
	}

	public void applyHullFractionDamage(float total) {
		applyHullFractionDamage(total, 0);
	}

	public void applyHullFractionDamage(float total, int i) {
		status[i].applyHullFractionDamage(total);
	}
	
	public int getNumStatuses() {
		return status.length;
	}

	/**
	 * Counts entries with hull above 0; this works for module entries as well as fighters.
	 */
	public int getNumExistingFighters() {
		int count = 0;
		for (int i = 0; i < status.length; i++) {
			if (status[i].hullFraction > 0) count++;
		}
		return count;
	}
	
	public void applyDamage(float total) {
		// With several entries, one is picked at random among those with hull above 0, and nothing
		// happens if none qualify. A single entry is always hit, even at 0 hull.
		if (status.length != 1) {
			WeightedRandomPicker<Integer> picker = new WeightedRandomPicker<Integer>();
			for (int i = 0; i < status.length; i++) {
				if (status[i].hullFraction > 0) {
					picker.add(i);
				}
			}
			
			Integer index = picker.pick();
			if (index != null) status[index].applyDamage(total);
			return;
		}
		
		status[0].applyDamage(total);
	}
	
	public float getHullDamageTaken() {
		float total = 0f;
		for (int i = 0; i < status.length; i++) {
			total += status[i].hullDamageTaken;
		}
		float ave = total / (float) status.length;
		return ave;
	}

	public float getArmorDamageTaken() {
		float total = 0f;
		for (int i = 0; i < status.length; i++) {
			total += status[i].armorDamageTaken;
		}
		float ave = total / (float) status.length;
		return ave;
	}
	
	public void resetDamageTaken() {
		for (int i = 0; i < status.length; i++) {
			status[i].resetDamageTaken();
		}
	}
	
	public void resetAmmoState() {
		for (int i = 0; i < status.length; i++) {
			status[i].resetAmmoState();
		}
	}
	
	public boolean needsRepairs() {
		boolean hullNeedsRepair = false;
		boolean modDetached = false;
		for (int i = 0; i < status.length; i++) {
			modDetached |= status[i].isDetached();
		}
		// Uses the averaged hull, so any entry below full marks the whole member as needing
		// repairs.
		hullNeedsRepair |= hullNeedsRepair();
		
		return hullNeedsRepair || armorNeedsRepair() || modDetached;
	}

	public boolean hullNeedsRepair() {
		return getHullFraction() < 1f;
	}

	public boolean armorNeedsRepair() {
		for (int i = 0; i < status.length; i++) {
			if (status[i].armorCellFractions != null) return true;
		}
		return false;
	}

	/**
	 * Repairs only the first entry that needs it, in index order, so the base hull comes before
	 * modules.
	 */
	public void repair(float rate) {
		for (int i = 0; i < status.length; i++) {
			if (status[i].needsRepair()) {
				status[i].repair(rate);
				return;
			}
		}
	}

	public void repairArmorAllCells(float fraction) {
		for (int i = 0; i < status.length; i++) {
			status[i].repairArmorAllCells(fraction);
		}
	}
	
	public void repairHullFraction(float fraction) {
		for (int i = 0; i < status.length; i++) {
			status[i].repairHullFraction(fraction);
		}
	}
	
	public void repairFraction(float rate) {
		for (int i = 0; i < status.length; i++) {
			status[i].repairFraction(rate);
		}
	}
	
	/**
	 * Builds a ships array that lines up with the status entries, then snapshots each entry from
	 * its ship.
	 */
	public void updateFromShip(Ship ship) {
		boolean [] dets = new boolean [status.length];
		Ship [] ships;
		if (ship.isFighter() && ship.getWing() != null) {
			ships = new Ship [status.length];
			List<?> members = ship.getWing().getMembers();
			for (int i = 0; i < status.length; i++) {
				if (i < members.size()) {
					ships[i] = (Ship) members.get(i);
					// Each wing member goes through repairAndRearm before its state is read below.
					// Entries past the wing's member count get null and are recorded as destroyed.
					ships[i].repairAndRearm();
				} else {
					ships[i] = null;
				}
			}
			
		} else {
			List<String> slots = getModuleSlotsFor(ship.getVariant());
			if (!slots.isEmpty()) {
				ships = new Ship [1 + slots.size()];
				ships[0] = ship;
				
				// A module counts as detached when it is not among the deployed children or has no
				// station slot.
				Map<String, Ship> deployed = getAlreadyDeployedModulesFor(ship);
				for (int i = 0; i < slots.size(); i++) {
					String id = slots.get(i);
					Ship curr = deployed.get(id);
					ships[1 + i] = curr;
					// modules that were already detached keep their stored state
					dets[1 + i] = status[1 + i].isDetached();
					status[1 + i].detached = curr == null || (curr.getStationSlot() == null);
					if (!status[1 + i].detached) {
						status[1 + i].detached = null;
					}
					status[1 + i].moduleSlotId = id;
				}
			} else {
				ships = new Ship [1];
				ships[0] = ship;
			}
		}
		
		for (int i = 0; i < status.length; i++) {
			// Entries with no matching ship in the array are left unchanged.
			if (i >= ships.length) continue;
			if (dets[i]) continue;
			status[i].updateFromShip(ships[i]);
		}
	}
	
	
	public void applyToShip(Ship i, int j) {
		status[j].applyToShip(i, j);
	}
	
	public static List<String> getModuleSlotsFor(HullVariantSpec variant) {
		// A null variant gives a new empty list; otherwise the variant's own list is returned.
		if (variant == null) return new ArrayList<String>();
		return variant.getModuleSlots();
	}
	
	
	/**
	 * Scans every ship in the current combat engine for children of this ship that sit in a
	 * station slot, keyed by slot id.
	 */
	public static Map<String, Ship> getAlreadyDeployedModulesFor(Ship fresh) {
		Map<String, Ship> curr = new HashMap<String, Ship>();
		for (ShipAPI tmp : CombatEngine.getInstance().getShips()) {
			if (tmp == fresh) continue;
			if (tmp.getParentStation() != fresh) continue;
			
			if (tmp.getStationSlot() == null) continue;
			
			curr.put(tmp.getStationSlot().getId(), (Ship)tmp);
		}
		return curr;
	}
	
	public void updateFromAutoresolveData(AutoresolveUnit level) {
		if (level.getMember() != member) {
			throw new RuntimeException("Member " + member + " is not equal to " + level.getMember());
		}
		
		// Each entry receives its index, which decides whether the random destruction roll
		// applies.
		for (int i = 0; i< status.length; i++) {
			status[i].updateFromAutoresolveData(level, i);
		}
	}

	public void applyToAutoresolveData(AutoresolveUnit level) {
		float ave = computeAverageArmorFraction();
		float max = level.getMaxHealth();
		// Health is max times average hull times average armor; for example, 1000 × 0.8 × 0.5 =
		// 400.
		float health = max * getHullFraction() * ave;
		
		level.setHealth(health);
	}
	
	/**
	 * Mean of each entry's average armor, with entries that have no grid counting as 1.
	 */
	public float computeAverageArmorFraction() {
		float total = 0f;
		for (int i = 0; i < status.length; i++) {
			total += status[i].computeAverageArmorFraction();
		}
		return total / (float) status.length;
	}

	public ShipStatus getStatus(int i) {
		return status[i];
	}
	
}
