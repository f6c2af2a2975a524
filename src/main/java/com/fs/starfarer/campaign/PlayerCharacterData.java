/*
 * Holds the player's character state: name, portrait, Person, iron-mode flag, ability and hull mod
 * ids, a free-form custom map, administrators and a lazily created memory. Several setters mirror
 * the change into other objects: the name into the Person's FullName, the portrait into the
 * Person, abilities into the engine's player fleet and admin changes into each admin's faction.
 * readResolve replaces fields that come back null after a load.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CharacterDataAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AdminData;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.rpg.Person;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerCharacterData implements DoNotObfuscate, CharacterDataAPI {

	private java.lang.String name = "Default";
	private java.lang.String portraitName = "graphics/portraits/portrait_hegemony01.png";
	
	private Person person;
	
	private boolean isIronMode = false;
	
	private Set<java.lang.String> abilities = new HashSet<java.lang.String>();
	private Set<java.lang.String> hullMods = new HashSet<java.lang.String>();
	
	private Map<java.lang.String, java.lang.Object> custom = new HashMap<java.lang.String, java.lang.Object>(); 
	
	private List<AdminData> admins = new ArrayList<AdminData>();
	
	public PlayerCharacterData() {
		person = new Person("steady");
		person.setPortraitSprite(portraitName);
	}
	
	public List<AdminData> getAdmins() {
		return admins;
	}
	/**
	 * Removes the person first, so the list never holds the same person twice. Removal sets the
	 * faction to independent, and this then sets it back to player.
	 */
	public void addAdmin(PersonAPI person) {
		removeAdmin(person);
		
		AdminData ad = new AdminData(person);
		person.setFaction("player");
		admins.add(ad);
	}
	/**
	 * Compares by identity and removes every matching entry, iterating a copy so the list can
	 * shrink during the loop.
	 */
	public void removeAdmin(PersonAPI person) {
		for (AdminData ad : new ArrayList<AdminData>(admins)) {
			if (ad.getPerson() == person) {
				ad.getPerson().setFaction("independent");
				admins.remove(ad);
			}
		}
	}
	
	public Set<java.lang.String> getAbilities() {
		return abilities;
	}

	/**
	 * Also adds the ability to the current player fleet, so the engine must already have one.
	 * Adding the same id twice leaves the set unchanged.
	 */
	public void addAbility(java.lang.String id) {
		abilities.add(id);
		CampaignEngine.getInstance().getPlayerFleet().addAbility(id);
	}

	public void removeAbility(java.lang.String id) {
		abilities.remove(id);
		CampaignEngine.getInstance().getPlayerFleet().removeAbility(id);
	}

	/**
	 * Answers from the campaign UI and does not consult the hullMods set.
	 */
	public boolean knowsHullMod(java.lang.String id) {
		return CampaignEngine.getInstance().getCampaignUI().isHullModAvailable(id);
	}

	public Set<java.lang.String> getHullMods() {
		return hullMods;
	}

	public void addHullMod(java.lang.String id) {
		hullMods.add(id);
	}

	public void removeHullMod(java.lang.String id) {
		hullMods.remove(id);
	}

	private Memory memory;
	/**
	 * Each call creates the memory if needed and then runs every plugin's updatePlayerFacts on it,
	 * so callers always see fresh player facts. getMemoryWithoutUpdate skips that step.
	 */
	public MemoryAPI getMemory() {
		if (memory == null) {
			memory = new Memory();
		}
		
		for (CampaignPlugin plugin : CampaignEngine.getInstance().getModAndPluginData().getPlugins()) {
			plugin.updatePlayerFacts(memory);
		}
		
		
		return memory;
	}

	public MemoryAPI getMemoryWithoutUpdate() {
		if (memory == null) {
			memory = new Memory();
		}
		
		return memory;
	}

	
	/**
	 * The portrait is always set again from the stored portraitName, so after a load the Person
	 * shows the portrait last saved through setPortraitName.
	 */
	java.lang.Object readResolve() {
		if (person == null) {
			person = new Person("steady");
			person.setPortraitSprite(portraitName);
		}
		person.setPortraitSprite(portraitName);
		
		if (hullMods == null) hullMods = new HashSet<java.lang.String>();
		if (admins == null) admins = new ArrayList<AdminData>();
		
		return this;
	}
	
	
	public Person getPerson() {
		return person;
	}
	
	public java.lang.String getName() {
		return name;
	
	}
	
	public void setName(java.lang.String name) {
		setName(name, FullName.Gender.ANY);
	}
	/**
	 * Stores the trimmed full name and splits it at the first space: "A B C" gives first name "A"
	 * and last name "B C". A name without a space gets an empty last name.
	 */
	public void setName(java.lang.String name, FullName.Gender gender) {
		name = name.trim();
		this.name = name;
		
		java.lang.String firstName = name;
		java.lang.String lastName = "";
		if (name.contains(" ")) {
			java.lang.String [] split = name.split(" ");
			firstName = split[0];
			lastName = name.substring(name.indexOf(' ') + 1);
		}
		person.setName(new FullName(firstName, lastName, gender));
	}
	
	/**
	 * Reads from the Person rather than the portraitName field.
	 */
	public java.lang.String getPortraitName() {
		return person.getPortraitSprite();
	}

	public void setPortraitName(java.lang.String portraitName) {
		this.portraitName = portraitName;
		person.setPortraitSprite(portraitName);
	}
	
	
	public boolean isIronMode() {
		return isIronMode;
	}

	public void setIronMode(boolean isIronMode) {
		this.isIronMode = isIronMode;
	}
	

	public Map<java.lang.String, java.lang.Object> getCustom() {
		return custom;
	}

	/**
	 * Replaces the map reference itself, so later changes to the caller's map show through
	 * getCustom.
	 */
	public void setCustom(Map<java.lang.String, java.lang.Object> custom) {
		this.custom = custom;
	}
	
}
