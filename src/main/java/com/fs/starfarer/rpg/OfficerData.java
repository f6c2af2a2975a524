/*
 * Wraps a Person as an officer record. The person is fixed when the object is built.
 */
package com.fs.starfarer.rpg;

import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.util.DoNotObfuscate;

/**
 * A person serving as an officer in a fleet.
 */
public class OfficerData implements OfficerDataAPI, DoNotObfuscate {

	private Person person;

	public OfficerData(Person person) {
		this.person = person;
	}
}
