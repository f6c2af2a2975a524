/*
 * Records used names in one static set shared by every caller.
 */
package com.fs.starfarer.api.impl.campaign.procgen;

import java.util.HashSet;
import java.util.Set;

/**
 * The names already given to systems and planets, so generated ones do not repeat them.
 */
public class ProcgenUsedNames {

	private static Set<String> used = new HashSet<String>();

	public static void notifyUsed(String name) {
		// Null is ignored, and repeats are harmless in a set.
		if (name != null) used.add(name);
	}

}
