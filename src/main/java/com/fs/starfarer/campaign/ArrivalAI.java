/*
 * Fleet AI that keeps the behaviour of RemnantAssignmentAI and, on every advance, makes sure each
 * fleet member carries an ArrivalBuff. The buff raises hull and weapon damage and cuts damage
 * taken of all four types. Its duration is reset to 0.2 days on every advance, so it only runs out
 * once this AI stops advancing.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.BuffManagerAPI.Buff;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.impl.campaign.procgen.themes.RemnantAssignmentAI;
import com.fs.starfarer.api.util.IntervalUtil;

public class ArrivalAI extends RemnantAssignmentAI {
	
	private static final String ARRIVAL_BUFF_ID = "Knight_arrivalFBA";
	/**
	 * Advanced in days, so it fires every 0.1 to 0.15 in-game days.
	 */
	protected IntervalUtil interval = new IntervalUtil(0.1f, 0.15f);
	
	public ArrivalAI(CampaignFleetAPI fleet, StarSystemAPI system, SectorEntityToken focus) {
		super (fleet, system, focus);
		
		// Makes the first advance add the buff to every member at once, instead of after a full
		// interval.
		interval.forceIntervalElapsed();
		
	}
	
	public void advance(float amount) {
		super.advance(amount);
		
		float days = Global.getSector().getClock().convertToDays(amount);
		interval.advance(days);
		
		// On each tick a new buff is added under the same id to every member, and forceSync pushes
		// the stat changes to the fleet.
		if (interval.intervalElapsed()) {
			for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
				member.getBuffManager().addBuff(new ArrivalBuff(ARRIVAL_BUFF_ID, 0.2f));
			}
			fleet.forceSync();
		}
		
		boolean needsSync = false;
		for (FleetMemberAPI member : fleet.getFleetData().getMembersListCopy()) {
			Buff buff = member.getBuffManager().getBuff(ARRIVAL_BUFF_ID);
			if (buff instanceof ArrivalBuff) {
				// refresh
				ArrivalBuff a = (ArrivalBuff)buff;
				a.setDur(0.2f);
			} else {
				// add missing
				member.getBuffManager().addBuff(new ArrivalBuff(ARRIVAL_BUFF_ID, 0.2f));
				// A refresh only changes duration, so only an added buff needs the single sync
				// after the loop.
				needsSync = true;
			}
		}
		if (needsSync) {
			fleet.forceSync();
		}
	}

	public class ArrivalBuff implements Buff {
		private static final float DAMAGE_PERCENT = 20f;
		private static final float WEAPON_DAMAGE_PERCENT = 20f;
		private static final float DAMAGE_TAKEN_PERCENT = 20f;
		private String buffId;
		private float duration;
		
		public ArrivalBuff(String id, float duration) {
			this.buffId = id;
			this.duration = duration;
		}
		
		public void advance(float days) {
			duration -= days;
		}
		
		public void apply(FleetMemberAPI member) {
			// The hull bonus is a multiplier of DAMAGE_PERCENT * 5, which is 100. The lines below
			// apply the 20 values as percent modifiers: -20 percent damage taken and +20 percent
			// weapon damage.
			member.getStats().getHullBonus().modifyMult(getId(), DAMAGE_PERCENT * 5f);
			
			member.getStats().getEnergyDamageTakenMult().modifyPercent(getId(), -DAMAGE_TAKEN_PERCENT);
			member.getStats().getHighExplosiveDamageTakenMult().modifyPercent(getId(), -DAMAGE_TAKEN_PERCENT);
			member.getStats().getKineticDamageTakenMult().modifyPercent(getId(), -DAMAGE_TAKEN_PERCENT);
			member.getStats().getFragmentationDamageTakenMult().modifyPercent(getId(), -DAMAGE_TAKEN_PERCENT);
			
			member.getStats().getEnergyWeaponDamageMult().modifyPercent(getId(), WEAPON_DAMAGE_PERCENT);
			member.getStats().getMissileWeaponDamageMult().modifyPercent(getId(), WEAPON_DAMAGE_PERCENT);
			member.getStats().getBallisticWeaponDamageMult().modifyPercent(getId(), WEAPON_DAMAGE_PERCENT);
		}

		public String getId() {
			return buffId;
		}
		
		/**
		 * Expires once advance has subtracted enough days to bring the duration to zero or below.
		 */
		public boolean isExpired() {
			if (duration <= 0) {
				return true;
			}
			return false;
		}

		public float getDur() {
			return duration;
		}
		
		public void setDur(float f) {
			duration = f;
		}
	}
}
