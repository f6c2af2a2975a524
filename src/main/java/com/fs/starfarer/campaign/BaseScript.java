/*
 * Gives every-frame scripts a runWhilePaused that always answers false, leaving the other
 * EveryFrameScript methods to subclasses.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.util.DoNotObfuscate;

/**
 * An engine script that runs only while the campaign is not paused.
 */
public abstract class BaseScript implements EveryFrameScript, DoNotObfuscate {

	public boolean runWhilePaused() {
		return false;
	}
}
