/*
 * Records how one fleet member was hurt in an accident, with a short label and a sentence fragment
 * describing it. The constructor picks the wording from the loss type, using "a" for fighter wings
 * and "the" for ships. setLossFraction later replaces both texts with the percentage of CR lost.
 * getName and getDescription return the same text.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

public class ShipLoss implements Describable, AccidentLoss {
	
	public static enum ShipLossType implements DoNotObfuscate {
		CR_LOST,
		DAMAGED,
		DESTROYED,
	}
	
	private String description;
	private String label;
	private FleetMember member;
	/**
	 * Stays 0 until setLossFraction is called.
	 */
	private float lossFraction = 0;
	
	private final ShipLossType type;

	/**
	 * member must not be null, since it is read before being stored.
	 */
	public ShipLoss(ShipLossType type, FleetMember member) {
		this.type = type;
		
		if (type == ShipLossType.DAMAGED) {
			if (member.isFighterWing()) {
				label = "damaged fighter wing";
				description = "damage to a " + member.getShortName();
			} else {
				label = "damaged ship";
				description = "damage to the " + member.getShortName();
			}
		} else if (type == ShipLossType.DESTROYED) {
			if (member.isFighterWing()) {
				label = "lost fighter wing";
				description = "a loss of a " + member.getShortName();
			} else {
				label = "lost ship";
				description = "a loss of the " + member.getShortName();
			}
		} else { // CR_LOST
			if (member.isFighterWing()) {
				label = "reduced CR";
				description = "reduced CR for " + member.getShortName();
			} else {
				label = "reduced CR";
				description = "reduced CR for the " + member.getShortName();
			}
		}
		this.member = member;
	}
	
	public float getLossFraction() {
		return lossFraction;
	}

	public void setLossFraction(float lossFraction) {
		this.lossFraction = lossFraction;
		// Example: 0.237 rounds to 24, giving the label "lost 24% CR".
		String lossAmtStr = Math.round(lossFraction * 100f) + "%";
		if (member.isFighterWing()) {
			label = "lost " + lossAmtStr + " CR";
			description = "a " + member.getShortName() + " losing " + lossAmtStr + " CR";
		} else {
			label = "lost " + lossAmtStr + " CR";
			description = "the " + member.getShortName() + " losing " + lossAmtStr + " CR";
		}
	}
	public ShipLossType getType() {
		return type;
	}


	public String getDescription() {
		return description;
	}


	public String getLabel() {
		return label;
	}

	/**
	 * The loss as a report sentence names it, "a loss of the X".
	 */
	public String getName() {
		return description;
	}
	
	public FleetMember getMember() {
		return member;
	}

}
