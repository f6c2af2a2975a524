/*
 * Holds the buffs on one fleet member and marks that member as needing a stat update whenever
 * buffs are added, removed or expire. advance ticks each buff and drops the expired ones. Lookup
 * and removal match on non-null ids.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BuffManager implements DoNotObfuscate, BuffManagerAPI {
	
	private FleetMember member;
	/**
	 * A LinkedList, so that removal through the iterator during advance and removeBuff is cheap.
	 */
	private List<Buff> buffs = new LinkedList<Buff>();

	public BuffManager(FleetMember member) {
		this.member = member;
	}
	
	
	protected java.lang.Object readResolve() {
		// converted from ArrayList to LinkedList
		if (buffs instanceof ArrayList) {
			buffs = new LinkedList(buffs);
		}
		return this;
	}

	public void addBuff(Buff buff) {
		buffs.add(buff);
		// Does not check ids, so duplicates can build up; the stats are only flagged for a later
		// update.
		member.setStatUpdateNeeded(true);
	}
	
	/**
	 * Replaces the first buff with the same id and applies the new one at once, without setting
	 * the update flag; a null id replaces nothing.
	 */
	public void addBuffOnlyUpdateStat(BuffManagerAPI.Buff buff) {
		Iterator<Buff> iter = buffs.iterator();
		while (iter.hasNext()) {
			Buff old = iter.next();
			if (old.getId() != null && old.getId().equals(buff.getId())) {
				iter.remove();
				break;
			}
		}
		buffs.add(buff);
		buff.apply(member);
	}
	
	public void applyBuffs(FleetMemberAPI member) {
		for (Buff buff : buffs) {
			buff.apply(member);
		}
	}
	
	public void removeBuff(java.lang.String buffId) {
		Iterator<Buff> iter = buffs.iterator();
		// Removes every buff with a matching id, not just the first.
		while (iter.hasNext()) {
			Buff buff = iter.next();
			if (buff.getId() != null && buff.getId().equals(buffId)) {
				member.setStatUpdateNeeded(true);
				iter.remove();
			}
		}
	}
	
	public void advance(float amount) {
		Iterator<Buff> iter = buffs.iterator();
		while (iter.hasNext()) {
			Buff buff = iter.next();
			buff.advance(amount);
			
			if (buff.isExpired()) {
				member.setStatUpdateNeeded(true);
				iter.remove();
			}
		}
	}
	
	/**
	 * Returns the live list, so callers' changes skip the update flag.
	 */
	public List<Buff> getBuffs() {
		return buffs;
	}
	
	public Buff getBuff(java.lang.String buffId) {
		Iterator<Buff> iter = buffs.iterator();
		while (iter.hasNext()) {
			Buff buff = iter.next();
			if (buff.getId() != null && buff.getId().equals(buffId)) {
				return buff;
			}
		}
		return null;
	}
	
}
