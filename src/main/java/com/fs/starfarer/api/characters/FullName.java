/*
 * Holds a first name, last name and gender, all set by the constructor; Gender has the single
 * value ANY.
 */
package com.fs.starfarer.api.characters;

public class FullName {

	public static enum Gender {
		ANY
	}

	private String first;
	private String last;
	private Gender gender;

	public FullName(String first, String last, Gender gender) {
		this.first = first;
		this.last = last;
		this.gender = gender;
	}
}
