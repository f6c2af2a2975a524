/*
 * Holds a PersonAPI given at construction and offers no setter for it.
 */
package com.fs.starfarer.api.characters;

/** A person who can govern a colony for the player. */
public class AdminData {

	private PersonAPI person;

	public AdminData(PersonAPI person) {
		this.person = person;
	}

	public PersonAPI getPerson() {
		return person;
	}
}
