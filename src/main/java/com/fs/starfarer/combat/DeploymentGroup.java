/*
 * Builds the list of FleetMembers for one deployment group id. Members created here receive the
 * group's id. It can mark a single flagship among them and sums their deployment point costs.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.campaign.fleet.FleetMember;

import java.util.ArrayList;
import java.util.List;

public class DeploymentGroup {
	private String name = null;
	private int id;
	private List<FleetMember> members = new ArrayList<FleetMember>();
	private String label = null;
	
	
	public DeploymentGroup(int id) {
		this(id, null);
	}
	public DeploymentGroup(int id, String label) {
		this.name = label;
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Does nothing when member is not in the list. Otherwise, matching by identity, it sets
	 * flagship true on that member and false on every other.
	 */
	public void setFlagshipMember(FleetMember member) {
		if (!members.contains(member)) return;
		
		for (FleetMember other : members) {
			if (other == member) {
				other.setFlagship(true);
			} else {
				other.setFlagship(false);
			}
		}
	}
	/**
	 * Uses the FleetMember constructor without a variant id and leaves the flagship flag
	 * untouched.
	 */
	public void addMember(String name, FleetMemberType type) {
		members.add(new FleetMember(id, name, type));
	}
	public void addMember(String name, FleetMemberType type, boolean isFlagship) {
		createMember(name, null, type, isFlagship);
	}
	/**
	 * The member is appended even if an equal one is already present, so the list can hold
	 * duplicates.
	 */
	public FleetMember createMember(String name, String variantId, FleetMemberType type, boolean isFlagship) {
		FleetMember member = new FleetMember(id, name, type, variantId);
		member.setFlagship(isFlagship);
		members.add(member);
		return member;
	}
	public void addMember(FleetMember member) {
		members.add(member);
	}
	public List<FleetMember> getMembers() {
		return members;
	}
	public int getId() {
		return id;
	}
	/**
	 * Members created earlier keep the id they were built with.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	/**
	 * Sums each member's cost, so an empty group gives 0.
	 */
	public int getTotalDeploymentPoints() {
		int sum = 0;
		for (Object fm : members) {
			sum += ((FleetMember)fm).getDeploymentPointsCost();
		}
		return sum;
	}
}
