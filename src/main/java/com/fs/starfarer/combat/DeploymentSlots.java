/*
 * Lays out formation slots on two rays beside an anchor fleet unit and places other units into
 * them. Each anchor has a SlotGroup, made on first lookup by getSlots, with ten left and ten right
 * slots. updateSlots recomputes the two ray angles only while the group's updated flag is false,
 * and invalidateAll clears those flags so the next call recomputes. assignSlot refreshes the
 * anchor's group and frees slots held by the member itself or by units the fleet manager no longer
 * reports as deployed. It then walks outward and gives the member the first free slot whose
 * position passes the blocking test.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class DeploymentSlots {

	public static final int SLOT_COUNT = 10;
	
	public static class Slot {
		public int index;
		public float facing;
		public float radius;
		public float spacing;
		public Vector2f position = new Vector2f();
		public CombatFleetManager.FleetUnit occupant;
		public Slot(float f, int index) {
			facing = f;
			this.index = index;
		}
	}
	
	public static class SlotGroup {
		public CombatFleetManager.FleetUnit member;
		/**
		 * Set once the angles are computed and cleared by invalidateAll.
		 */
		public boolean updated = false;
		public List<Slot> leftSlots = new ArrayList<Slot>();
		public List<Slot> rightSlots = new ArrayList<Slot>();
	}
	
	private CombatFleetManager fleetManager;
	private Map<CombatFleetManager.FleetUnit, SlotGroup> slotsByMember = new HashMap<CombatFleetManager.FleetUnit, SlotGroup>();
	
	public DeploymentSlots(CombatFleetManager fleetMan) {
		this.fleetManager = fleetMan;
	}
	
	
	public void invalidateAll(float days) {
		for (SlotGroup group : slotsByMember.values()) {
			group.updated = false;
		}

	}

	public SlotGroup updateSlots(CombatFleetManager.FleetUnit member) {
		SlotGroup group = getSlots(member);
		// The updated check runs first, and a null member just returns the group stored under the
		// null key without computing angles.
		if (group.updated || member == null) return group;
		
		AIUtils.Contact positive = AIUtils.findFlankContact(member.getShip(), AIUtils.Side.POSITIVE, true, null);
		AIUtils.Contact negative = AIUtils.findFlankContact(member.getShip(), AIUtils.Side.NEGATIVE, true, null);
		
		Ship ship = member.getShip();
		
		// The base heading is the ship's facing. Above speed 10 it is replaced by the velocity
		// heading, and that in turn by the bearing to the nearest enemy within 10000 units when
		// the owner's fog of war shows it.
		float facing = ship.getFacing();
		if (ship.getVelocity().length() > 10) {
			facing = Utils.getAngle(ship.getVelocity());
		}
		
		Ship target = AIUtils.getNearestEnemy(ship, 10000f);
		if (target != null && CombatEngine.getInstance().getFogOfWar(ship.getOriginalOwner()).isVisible(target)) {
			facing = Utils.getAngleTo(ship.getLocation(), target.getLocation());
		}
		
		// The left ray starts perpendicular to the heading on one side and the right ray on the
		// other. A flank contact on either side turns that ray to stay perpendicular to the
		// bearing toward the contact.
		float a1 = facing - 90;
		float a2 = facing + 90;
		
		if (positive != null) {
			a1 = Utils.getAngleTo(ship.getLocation(), positive.getEntity().getLocation()) - 90; 
		}
		if (negative != null) {
			a2 = Utils.getAngleTo(ship.getLocation(), negative.getEntity().getLocation()) + 90; 
		}
		
		float delta = Utils.getAngleDiff(a1, a2);
		// Rays closer than 40 degrees are spread apart by half the shortfall each. A 30-degree gap
		// moves each angle by 5 times getTurnDirection's result, in opposite directions.
		if (delta < 40f) {
			// angles too close, push 'em out
			float diff = Utils.getTurnDirection(a2, a1);
			a2 -= diff * (40f - delta) * 0.5f;
			a1 += diff * (40f - delta) * 0.5f;
		}
		
		// Slots are created only once; later refreshes only rewrite facing, so occupants survive a
		// recompute.
		if (group.leftSlots.isEmpty()) {
			for (int i = 0; i <SLOT_COUNT; i++) {
				group.leftSlots.add(new Slot(a1, i));
				group.rightSlots.add(new Slot(a2, i));
			}
		} else {
			for (int i = 0; i <SLOT_COUNT; i++) {
				group.leftSlots.get(i).facing = a1;
				group.rightSlots.get(i).facing = a2;
			}
		}
		
		group.updated = true;
		return group;
	}
	
	
	public Slot assignSlot(CombatFleetManager.FleetUnit member, CombatFleetManager.FleetUnit anchor) {
		SlotGroup group = updateSlots(anchor);
		
		// Only empty when the anchor is null and its group was never filled.
		if (group.rightSlots.isEmpty()) return null;
	
		// release this member's old slot and slots held by units no longer deployed
		for (int i = 0; i < SLOT_COUNT; i++) {
			Slot left = group.leftSlots.get(i);
			if (left.occupant == member) {
				left.occupant = null;
			} else if (left.occupant != null && fleetManager.getDeployedFleetMember(left.occupant.getShip()) == null) {
				left.occupant = null;
			}
			
			Slot right = group.rightSlots.get(i);
			if (right.occupant == member) {
				right.occupant = null;
			} else if (right.occupant != null && fleetManager.getDeployedFleetMember(right.occupant.getShip()) == null) {
				right.occupant = null;
			}
		}
		
		float spacing = 150 * 3f;
		
		// Each ray's distance starts at the anchor's collision radius and grows past every slot
		// visited. An occupied slot adds spacing (450) plus its occupant's radius, and a tried
		// free slot adds spacing plus the member's radius. For example, an anchor radius of 100
		// and a member radius of 50 put the first free left slot 600 units out.
		float leftR = anchor.getShip().getCollisionRadius();
		float rightR = anchor.getShip().getCollisionRadius();
		// Makes two passes over the same ten indices. Distances keep growing, so a free slot
		// rejected as blocked in the first pass is retried farther out in the second.
		for (int i = 0; i < SLOT_COUNT * 2; i++) {
			
			int slotIndex = i % SLOT_COUNT;
			
			Slot left = group.leftSlots.get(slotIndex);
			if (left.occupant == null) {
				
				leftR += spacing + member.getShip().getCollisionRadius();
				left.radius = leftR;
				left.spacing = spacing + 100f * left.index + 100f;
				left.spacing = spacing;
				
				Vector2f slotPosition = Utils.getUnitVector(left.facing);
				slotPosition.scale(left.radius);
				Vector2f.add(anchor.getLocation(), slotPosition, slotPosition);
				
				// Fighter wings skip the blocking test and take the first free slot reached.
				if (member.isFighterWing() || slotIndex >= SLOT_COUNT || !AIUtils.isPositionBlocked(member.getShip(), slotPosition)) {
					left.position = slotPosition;
					left.occupant = member;
					
					return left;
				}
				
			} else {
				leftR += spacing + left.occupant.getShip().getCollisionRadius();
				
				// the right side is only tried at indices where the left slot is taken
				Slot right = group.rightSlots.get(slotIndex);
				
				if (right.occupant == null) {
					
					rightR += spacing + member.getShip().getCollisionRadius();
					right.radius = rightR;
					right.spacing = spacing + 100f * right.index + 100f;
					right.spacing = spacing;
					
					Vector2f slotPosition = Utils.getUnitVector(right.facing);
					slotPosition.scale(right.radius);
					Vector2f.add(anchor.getLocation(), slotPosition, slotPosition);
					
					if (member.isFighterWing() || slotIndex >= SLOT_COUNT || !AIUtils.isPositionBlocked(member.getShip(), slotPosition)) {
						right.position = slotPosition;
						right.occupant = member;
						
						return right;
					}
				} else {
					rightR += spacing + right.occupant.getShip().getCollisionRadius();
				}
			}
			
			
		}
		
		// Reached when every try was blocked or every slot was taken.
		return null;
	}
	
	public SlotGroup getSlots(CombatFleetManager.FleetUnit member) {
		SlotGroup result = slotsByMember.get(member);
		if (result == null) {
			result = new SlotGroup();
			slotsByMember.put(member, result);
		}
		return result;
	}
	
	public SlotGroup getSlots(Ship ship) {
		// Returns null when the fleet manager has no deployed unit for this ship.
		CombatFleetManager.FleetUnit member = fleetManager.getDeployedFleetMember(ship);
		if (member == null) return null;
		
		return getSlots(member);
	}
}
