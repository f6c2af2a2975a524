/*
 * Holds a constellation's type, age and member systems; type and age are fixed at construction.
 */
package com.fs.starfarer.api.impl.campaign.procgen;

import com.fs.starfarer.api.campaign.StarSystemAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of neighbouring star systems that share an age and, for a nebula, one cloud.
 */
public class Constellation {

	/**
	 * NEBULA is the only type declared.
	 */
	public static enum ConstellationType {
		NEBULA,
	}

	private ConstellationType type;
	private StarAge age;
	/**
	 * Starts empty; getSystems returns this list itself, so callers fill it.
	 */
	private List<StarSystemAPI> systems = new ArrayList<StarSystemAPI>();

	public Constellation(ConstellationType type, StarAge age) {
		this.type = type;
		this.age = age;
	}

	public ConstellationType getType() {
		return type;
	}

	public StarAge getAge() {
		return age;
	}

	public List<StarSystemAPI> getSystems() {
		return systems;
	}
}
