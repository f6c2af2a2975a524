/*
 * Pairs a behaviour type with the raw JSON of its settings, which ConfigSpec keeps and the
 * behaviour's own code reads.
 */
package com.fs.starfarer.loading.specs;

import org.json.JSONObject;

/**
 * A projectile's "behaviorSpec": which special behaviour it has and that behaviour's settings.
 */
public class BehaviorSpec extends ConfigSpec {
	
	public static enum BehaviorType {
		MIRV, PROXIMITY_FUSE
	}
	
	private BehaviorType type;
	
	public BehaviorSpec(BehaviorType type, JSONObject json) {
		super(json);
		this.type = type;
	}
	
	public BehaviorType getType() {
		return type;
	}
}
