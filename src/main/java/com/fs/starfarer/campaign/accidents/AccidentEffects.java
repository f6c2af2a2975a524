/*
 * Turns accident rolls into concrete losses on the fleet and cargo it holds, recording each loss
 * in the given AccidentOutcome. Callers pick a path such as applyRandomLosses, reduceRandomShipCR,
 * damageShip or loseShipAndCargo. Ship paths can cascade: a low-CR ship is damaged instead of
 * drained, damage that empties the hull becomes destruction, and destruction or damage can then
 * cost crew. The loseExcess* methods read the outcome's earlier DESTROYED entry, so they take a
 * ship's lost capacity into account only when a ship loss was added first. Every roll uses the
 * shared Random, except reduceRandomShipCR, which rolls on the Random it is passed.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.api.campaign.CargoAPI.CargoItemType;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.accidents.ShipLoss.ShipLossType;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class AccidentEffects implements AccidentRisk {

	/**
	 * Cargo and fleet are changed in place by every loss method; the outcome only records what was
	 * taken.
	 */
	protected CargoData cargo;
	protected FleetData fleet;
	protected final Random random;
	
	public AccidentEffects(CargoData cargo, FleetData fleet, Random random) {
		this.cargo = cargo;
		this.fleet = fleet;
		this.random = random;
	}
	
	/**
	 * Removes up to max supplies, capped at what is carried; with none carried nothing is
	 * recorded.
	 */
	public void loseSupplies(AccidentOutcome outcome, int max, String id, String name) {
		int supplies = (int) Math.min(max, cargo.getSupplies());
		if (supplies < 1) return;
		CargoStack stack = new CargoStack(
				name, id, 
				supplies,
				CargoItemType.RESOURCES, "supplies");
		cargo.removeSupplies(supplies);
		outcome.addItem(stack);
	}
	
	// applies the enabled kinds of loss in one of the six possible orders, picked at random
	public void applyRandomLosses(AccidentOutcome outcome,
					boolean allowCargo, boolean losseFuel, boolean allowCrew, 
					float minFraction, float maxFraction) {
		
		// nextFloat is below 1, so the product truncates to 0 through 5 and one of the six cases
		// always runs.
		switch ((int)(random.nextFloat() * 6f)) {
		case 0:
			if (allowCargo) loseExcessCargo(outcome, minFraction, maxFraction);
			if (losseFuel) loseExcessFuel(outcome, minFraction, maxFraction);
			if (allowCrew) loseExcessPersonnel(outcome, minFraction, maxFraction);
			break;
		case 1:
			if (allowCargo) loseExcessCargo(outcome, minFraction, maxFraction);
			if (allowCrew) loseExcessPersonnel(outcome, minFraction, maxFraction);
			if (losseFuel) loseExcessFuel(outcome, minFraction, maxFraction);
			break;
		case 2:
			if (losseFuel) loseExcessFuel(outcome, minFraction, maxFraction);
			if (allowCargo) loseExcessCargo(outcome, minFraction, maxFraction);
			if (allowCrew) loseExcessPersonnel(outcome, minFraction, maxFraction);
			break;
		case 3:
			if (losseFuel) loseExcessFuel(outcome, minFraction, maxFraction);
			if (allowCrew) loseExcessPersonnel(outcome, minFraction, maxFraction);
			if (allowCargo) loseExcessCargo(outcome, minFraction, maxFraction);
			break;
		case 4:
			if (allowCrew) loseExcessPersonnel(outcome, minFraction, maxFraction);
			if (allowCargo) loseExcessCargo(outcome, minFraction, maxFraction);
			if (losseFuel) loseExcessFuel(outcome, minFraction, maxFraction);
			break;
		case 5:
			if (allowCrew) loseExcessPersonnel(outcome, minFraction, maxFraction);
			if (losseFuel) loseExcessFuel(outcome, minFraction, maxFraction);
			if (allowCargo) loseExcessCargo(outcome, minFraction, maxFraction);
			break;
		}
	}
	
	// loses a random fraction of the fuel that exceeds capacity, counting the capacity of a ship already destroyed in this accident
	protected void loseExcessFuel(AccidentOutcome outcome, float minFraction, float maxFraction) {
		float destroyedFuel = 0;
		// Only the first DESTROYED entry counts; later destroyed ships in the same outcome are
		// ignored.
		for (Object item : outcome.getItems()) {
			if (!(item instanceof ShipLoss)) continue;
			ShipLoss loss = (ShipLoss) item;
			if (loss.getType() == ShipLossType.DESTROYED) {
				destroyedFuel = loss.getMember().getFuelCapacity();
				break;
			}
		}
		float freeCargoSpace = cargo.getMaxFuel() - destroyedFuel;
		
		// Only fuel above the reduced capacity is at risk. Example: max fuel 500, destroyed ship
		// held 100, fuel 450 gives 50 excess, and a fraction of 0.6 loses 30.
		float fuelUsed = Math.max(0, cargo.getFuel() - freeCargoSpace);
		float fractionToLose = minFraction + (maxFraction - minFraction) * random.nextFloat();
		int fuelLoss = (int) (fuelUsed * fractionToLose);
		
		if (fuelLoss > 0) {
			loseFuel(outcome, fuelLoss);
		}
	}
	
	protected void loseExcessCargo(AccidentOutcome outcome, float minFraction, float maxFraction) {
		float freeCargoSpace = 0;
		for (Object item : outcome.getItems()) {
			if (!(item instanceof ShipLoss)) continue;
			ShipLoss loss = (ShipLoss) item;
			if (loss.getType() == ShipLossType.DESTROYED) {
				freeCargoSpace = loss.getMember().getCargoCapacity();
				break;
			}
		}
		// Same pattern as fuel. Example: capacity 1000, destroyed ship held 200, 900 used gives
		// 100 excess, and a fraction of 0.5 loses 50 space worth of items.
		float freeRemainingCap = cargo.getMaxCapacity() - freeCargoSpace;
		
		float cargoUsed = Math.max(0, cargo.getSpaceUsed() - freeRemainingCap);
		float fractionToLose = minFraction + (maxFraction - minFraction) * random.nextFloat();
		int cargoToLose = (int) (cargoUsed * fractionToLose);
		
		if (cargoToLose > 0) {
			loseCargoItems(outcome, cargoToLose);
		}
	}
	
	protected void loseExcessPersonnel(AccidentOutcome outcome, float minFraction, float maxFraction) {
		float freePersonnel = 0;
		for (Object item : outcome.getItems()) {
			if (!(item instanceof ShipLoss)) continue;
			ShipLoss loss = (ShipLoss) item;
			if (loss.getType() == ShipLossType.DESTROYED) {
				freePersonnel = loss.getMember().getMaxCrew();
				break;
			}
		}
		float freeCapacity = cargo.getMaxPersonnel() - freePersonnel;
		
		// Marines share the personnel capacity with crew, so both are counted against it and both
		// can be lost.
		float totalPersonnel = cargo.getTotalCrew() + cargo.getMarines();
		float personnelUsed = Math.max(0, totalPersonnel - freeCapacity);
		float fractionToLose = minFraction + (maxFraction - minFraction) * random.nextFloat();
		int personnelToLose = (int) (personnelUsed * fractionToLose);
		
		if (personnelToLose > 0) {
			loseMarinesAndCrew(outcome, personnelToLose);
		}
	}
	
	
	public void loseCargoItems(AccidentOutcome outcome, float spaceExcess) {
		// How far the hold is already over capacity; it only decides whether a unit larger than
		// the remaining loss may still be taken.
		float capacityExcess = cargo.getSpaceUsed() - cargo.getMaxCapacity();
		
		if (spaceExcess < 1) return;
		
		// Candidates are read from a separate copy, so items are removed from the live cargo by
		// type and data while the list of choices stays fixed; stacks that take no space are left
		// out.
		CargoData copyTo = new CargoData(false);
		for (CargoItemStack stack : cargo.getStacks()) {
			if (stack == null || stack.isNull() || stack.getSize() < 1) continue;
			if (stack.getCargoSpacePerUnit() <= 0) continue;
			copyTo.addItems(stack.getType(), stack.getData(), stack.getSize());
		}
		
		List<CargoItemStack> stacks = new ArrayList<CargoItemStack>(copyTo.getStacks());
		
		// Each stack is drawn at most once because it leaves the list after its draw, so the loop
		// ends when the loss is covered or every stack has been tried.
		while (spaceExcess >= 1 && stacks.size() > 0) {
			int index = (int) (random.nextFloat() * stacks.size());
			CargoItemStack stack = stacks.get(index);
			
			int num = 1;
			if (stack.getCargoSpacePerUnit() > 0) {
				// Takes as many whole units as fit the remaining loss. Example: 30 space left, 2
				// per unit, 10 units gives 10 units and leaves 10 space to lose.
				num = (int)Math.min(spaceExcess / stack.getCargoSpacePerUnit(), stack.getSize());
			}
			// A unit bigger than the remaining loss is still taken when the hold is over capacity
			// by at least that unit. Example: 3 left, unit of 5, over by 10 loses one unit and
			// drives the remainder below zero.
			if (num <= 1 && stack.getCargoSpacePerUnit() <= capacityExcess) {
				num = 1;
			}
			
			stacks.remove(index);
			if (num > 0) {
				String id = "lost cargo";
				String name = "a loss of cargo";
				if (stack.getType() == CargoItemType.WEAPONS) {
					id = "lost cargo";
					name = "a loss of cargo";
				} else if (stack.isSupplyStack()) {
					id = "lost supplies";
					name = "a loss of supplies";
				}
				
				CargoStack outStack = new CargoStack(name, id, 
									num,
									stack.getType(),
									stack.getData());
				
				cargo.removeItems(stack.getType(), stack.getData(), num);
				outcome.addItem(outStack);
				
				spaceExcess -= num * stack.getCargoSpacePerUnit();
			}
		}
	}
	
	public void loseMarinesAndCrew(AccidentOutcome outcome, int pointExcess) {
		
		if (pointExcess < 1) return;
		
		// With even odds marines are hit first; otherwise no marines are lost and the whole amount
		// falls on crew.
		boolean marinesFirst = random.nextFloat() > 0.5f;
		
		if (marinesFirst) {
			String id = "lost marines";
			String name = "a loss of marines";
			
			// Marines take 10 to 50 percent of the amount. Example: 20 with a roll of 0.5 gives 6
			// marines if carried, leaving 14 for crew.
			float marineExcess = pointExcess * (0.1f + 0.4f * random.nextFloat());
			int num = (int) Math.min(marineExcess, cargo.getMarines());
			if (num > 0) {
				CargoStack cargoStack = new CargoStack(name, id, num,
						CargoItemType.RESOURCES, "marines");
				cargo.removeMarines(num);
				outcome.addItem(cargoStack);
				pointExcess -= num;
			}
		}
		
		String id = "lost crew";
		String name = "a loss of crew";
		
		if (pointExcess <= 0) return;
		
		// Crew loss is capped at the crew actually carried, so an amount beyond it loses only what
		// exists.
		int minCrew = pointExcess;
		if (cargo.getCrew() < pointExcess) {
			minCrew = cargo.getCrew();
		}
		
		float num = Math.min(pointExcess, minCrew);
		
		if (num > 0) {
			CargoStack cargoStack = new CargoStack(name, id,  (int) num,
					CargoItemType.RESOURCES, "crew");
			cargo.removeCrew((int) num);
			outcome.addItem(cargoStack);
		}
	}
	
	public void loseFuel(AccidentOutcome outcome, int num) {
		if (num < 1) return;
		String id = "lost fuel";
		String name = "a loss of fuel";
		loseFuelUnits(outcome, num, id, name);
	}
	
	public void loseFuelUnits(AccidentOutcome outcome, int num, String id, String name) {
		// Caps the request at the fuel carried, so a request larger than the tank empties it and
		// nothing is recorded when under one unit remains.
		if (num > cargo.getFuel()) {
			num = (int) cargo.getFuel();
		}
		if (num < 1) return;
		
		CargoStack cargoStack = new CargoStack(name, id,  num,
				CargoItemType.RESOURCES, "fuel");
		cargo.removeFuel(num);
		outcome.addItem(cargoStack);
	}
	
	
	public FleetMember reduceRandomShipCR(AccidentOutcome outcome, Random random, float minReduction, float maxReduction) {
		
		// Mothballed ships are skipped and the rest weighted by fleet point cost, so costlier
		// ships are hit more often; null comes back when none qualify.
		WeightedRandomPicker<FleetMember> picker = new WeightedRandomPicker<FleetMember>(random);
		for (FleetMember member : fleet.getMembers()) {
			if (member.isMothballed()) continue;
			picker.add(member, member.getFleetPointCost());
		}
		
		if (picker.isEmpty()) {
			return null;
		}
		
		FleetMember target = picker.pick();
		
		if (target == null) return null;
		
		// very low CR: half the time the ship is destroyed outright
		if (target.getCR() < 0.05f && random.nextFloat() > 0.5f) {
			return destroyShip(outcome, target, 0, true, true, true);
		}
		
		// low CR: damage the ship instead of reducing CR further
		if (target.getCR() < 0.2f) {
			return damageShip(outcome, target, true, true, true);
		}
		
		ShipLoss shipLoss = new ShipLoss(ShipLossType.CR_LOST, target);
		
		// The reduction is drawn between the bounds and capped at base CR. Example: 0.10 to 0.15
		// with a roll of 0.5 gives 0.125.
		float loss = minReduction + (maxReduction - minReduction) * random.nextFloat();
		if (loss > target.getBaseCR()) {
			loss = target.getBaseCR();
		}
		shipLoss.setLossFraction(loss);
		
		// Applied as a negative CR event so the repair tracker records the drop.
		target.getRepairTracker().applyCREvent(-loss, "accident");
		
		outcome.addItem(shipLoss);
		
		return target;
	}
	
	public FleetMember destroyRandomShip(AccidentOutcome outcome, 
			int pointLimit, boolean includeShips, boolean includeFighters, boolean allowLoseCrew) {
		return destroyShip(outcome, null, pointLimit, includeShips, includeFighters, allowLoseCrew);
	}
	
	public FleetMember destroyShip(AccidentOutcome outcome, FleetMember target,
								   int pointLimit, boolean includeShips, boolean includeFighters, boolean allowLoseCrew) {
		if (target == null) {
			// With no target given, one is drawn from every eligible member at any point cost.
			target = pickRandomShip(9999, includeShips, includeFighters);
		}
		if (target == null) return null;
		
		ShipLoss shipLoss = new ShipLoss(ShipLossType.DESTROYED, target);
		
		com.fs.starfarer.campaign.Autoresolve.MemberDamageData result = new com.fs.starfarer.campaign.Autoresolve.MemberDamageData();
		result.setMember(target);
		// Full hull damage at a multiplier of 1, passed through the autoresolve status update,
		// before the ship is taken out of the fleet.
		result.setDamageMult(1);
		float dmg = 1f;
		result.getHullDamage().set(dmg);
		
		target.getStatus().updateFromAutoresolveData(result);
		
		fleet.removeFleetMemberAndCollapseSlot(target);
		outcome.addItem(shipLoss);
		
		if (allowLoseCrew) {
			// Destruction costs 50 to 75 percent of the ship's minimum crew. Example: minimum crew
			// 40 gives 20 to 30 points of marines and crew.
			float personnel = target.getMinCrew() * (0.25f * random.nextFloat() + 0.5f);
			loseMarinesAndCrew(outcome, (int) personnel);
		}
		
		return target;
	}
	
	
	
	public void loseShipAndCargo(AccidentOutcome outcome, float destroyChance) {

		float threshold = destroyChance;
		// The cargo or fuel share is 2.5 percent of capacity, raised to 5 percent when a ship or
		// wing is destroyed.
		float fraction = 0.05f * 0.5f;
		
		if (random.nextFloat() < threshold) {
			if (fleet.isFlagshipOnlyShip()) {
				// The flagship branch destroys only a fighter wing, since includeShips is false,
				// and falls back to damage when the flagship is the only member.
				if (fleet.getMembers().size() > 1) {
					destroyRandomShip(outcome, 9999, false, true, true);
					fraction = 0.10f * 0.5f;
				} else {
					damageRandomShip(outcome, true, true, true);
				}
			} else {
				destroyRandomShip(outcome, 9999, true, true, true);
				fraction = 0.10f * 0.5f;
			}
		} else {
			damageRandomShip(outcome, true, true, true);
		}
		
		
		if (random.nextFloat() > 0.5f) {
			// The loss lies between one and two times the fraction of cargo capacity. Example:
			// capacity 1000 and fraction 0.05 gives 50 to 100; the fuel branch uses the same
			// cargo-based amount.
			int num = (int) (cargo.getMaxCapacity() * (fraction + random.nextFloat() * fraction));
			if (num < 1) num = 1;
			loseCargoItems(outcome, num);
		} else {
			int num = (int) (cargo.getMaxCapacity() * (fraction + random.nextFloat() * fraction));
			if (num < 1) num = 1;
			loseFuel(outcome, num);
		}
	}
	
	public FleetMember damageRandomShip(AccidentOutcome outcome,
										boolean includeShips, boolean includeFighters, boolean allowLoseCrew) {
		return damageShip(outcome, null, includeShips, includeFighters, allowLoseCrew);
	}
	
	public FleetMember damageShip(AccidentOutcome outcome, FleetMember target,
			boolean includeShips, boolean includeFighters, boolean allowLoseCrew) {
		if (target == null) {
			target = pickRandomShip(9999, includeShips, includeFighters);
		}
		if (target == null) return null;
		
		ShipLoss shipLoss = new ShipLoss(ShipLossType.DAMAGED, target);
		
		com.fs.starfarer.campaign.Autoresolve.MemberDamageData result = new com.fs.starfarer.campaign.Autoresolve.MemberDamageData();
		result.setMember(target);
		// Damage tops the ship up to full missing hull plus 25 to 50 percent. Example: hull at 0.8
		// gives 0.45 to 0.7.
		float dmg = 1f - target.getStatus().getHullFraction() + 0.25f + 0.25f * random.nextFloat();
		result.setDamageMult(1);
		result.getHullDamage().set(dmg);
		
		target.getStatus().updateFromAutoresolveData(result);
		
		// damage that takes the hull to zero destroys the ship
		if (target.getStatus().getHullFraction() <= 0) {
			return destroyShip(outcome, target, 9999, includeShips, includeFighters, allowLoseCrew);
		}
		
		outcome.addItem(shipLoss);
		
		if (allowLoseCrew) {
			// Damage costs 12.5 to 25 percent of minimum crew, half the range of destruction.
			float personnel = target.getMinCrew() * (0.25f * 0.5f * random.nextFloat() + 0.25f * 0.5f);
			loseMarinesAndCrew(outcome, (int) personnel);
		}
		
		return target;
	}
	
	private FleetMember pickRandomShip(int pointLimit, boolean includeShips, boolean includeFighters) {
		FleetMember newTarget;
		List<FleetMember> pick = new ArrayList<FleetMember>();
		for (FleetMember member : fleet.getMembers()) {
			if (member.isMothballed()) continue;
			// Without ships only fighter wings remain, without fighters only non-wing members; the
			// choice among them is uniform, unlike the cost-weighted pick for CR.
			if (!includeShips && !member.isFighterWing()) continue;
			if (!includeFighters && member.isFighterWing()) continue;
			if (member.getFleetPointCost() <= pointLimit) {
				pick.add(member);
			}
		}
		if (pick.size() == 0) return null;
		newTarget = pick.get((int)(random.nextFloat() * pick.size()));
		return newTarget;
	}
	
	protected Severity classifySeverity(float level, float start) {
		// Severity grows with how far level exceeds start. Example: start 4 and level 7 give 1.75,
		// which is MAJOR; a ratio at or below 1 is NONE.
		float ratio = level / start;
		
		if (ratio <= 1f) return Severity.NONE;
		if (ratio <= 1.5f) return Severity.MINOR;
		if (ratio <= 2f) return Severity.MAJOR;
		return Severity.CRITICAL;
	}
	
}
