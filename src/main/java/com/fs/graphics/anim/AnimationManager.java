/*
 * Keeps a list of BaseAnimation; advanceAll advances each one once and removes it as soon as
 * isDone turns true.
 */
package com.fs.graphics.anim;

import java.util.ArrayList;
import java.util.List;

/**
 * Advances its animations each frame and drops those that are done.
 */
public class AnimationManager {

	private static AnimationManager instance = new AnimationManager();

	/**
	 * The shared manager; an engine may also keep its own.
	 */
	public static AnimationManager getInstance() {
		return instance;
	}

	private List<BaseAnimation> animations = new ArrayList<BaseAnimation>();

	public void addAnimation(BaseAnimation animation) {
		animations.add(animation);
	}

	public void advanceAll(float amount) {
		// Iterating a copy lets an animation be added during the pass; it is first advanced on the
		// next call.
		for (BaseAnimation animation : new ArrayList<BaseAnimation>(animations)) {
			animation.advance(amount);
			// List.remove(Object) matches by equals, which BaseAnimation does not override, so
			// exactly this object is removed.
			if (animation.isDone()) animations.remove(animation);
		}
	}
}
