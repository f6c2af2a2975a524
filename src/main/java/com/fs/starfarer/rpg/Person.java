/*
 * Holds a person's id, personality, name, portrait, faction, stats and memory. Each new person
 * gets a fresh generated id, starts in the neutral faction with an empty name, and gets the steady
 * personality from the no-argument constructor.
 */
package com.fs.starfarer.rpg;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.FullName;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.CharacterStats;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.util.DoNotObfuscate;

/**
 * A person: a fleet commander, ship captain, administrator or contact. The personality
 * ("timid", "cautious", "steady", "aggressive", "reckless") steers how the ships they captain
 * fight.
 */
public class Person implements PersonAPI, DoNotObfuscate {

	private String id = Misc.genUID();
	private String personality;
	private FullName name = new FullName("", "", FullName.Gender.ANY);
	private String portraitSprite;
	private String factionId = "neutral";
	private CharacterStats stats = new CharacterStats();
	/**
	 * Stays null until first asked for, so a person who never uses memory does not carry one.
	 */
	private Memory memory;

	public Person() {
		this("steady");
	}

	public Person(String personality) {
		// The string is stored as given. Nothing here checks it against the five named
		// personalities.
		this.personality = personality;
	}

	public String getPersonality() {
		return personality;
	}

	public void setPersonality(String personality) {
		this.personality = personality;
	}

	public void setName(FullName name) {
		this.name = name;
	}

	public String getPortraitSprite() {
		return portraitSprite;
	}

	public void setPortraitSprite(String portraitSprite) {
		this.portraitSprite = portraitSprite;
	}

	public void setFaction(String factionId) {
		this.factionId = factionId;
	}

	public CharacterStats getStats() {
		return stats;
	}

	public MemoryAPI getMemoryWithoutUpdate() {
		// Created on the first call and reused after that, so every caller gets the same Memory.
		if (memory == null) memory = new Memory();
		return memory;
	}
}
