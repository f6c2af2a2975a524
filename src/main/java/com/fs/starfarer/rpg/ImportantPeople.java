/*
 * Advances the memory of every listed person by the frame time. getMemoryWithoutUpdate creates a
 * memory for anyone who does not have one yet.
 */
package com.fs.starfarer.rpg;

import com.fs.starfarer.campaign.rules.Memory;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

/**
 * The sector's notable people, kept apart from any one market or fleet so their memory goes on
 * counting down while they are nowhere in particular.
 */
public class ImportantPeople implements DoNotObfuscate {

	private List<Person> people = new ArrayList<Person>();

	public void advance(float amount) {
		// The cast holds because Person's getMemoryWithoutUpdate always returns a Memory.
		for (Person person : people) {
			((Memory) person.getMemoryWithoutUpdate()).advance(amount);
		}
	}
}
