/*
 * Wraps a growable list: add appends, allowing duplicates, and remove drops one equal occurrence.
 */
package com.fs.starfarer.combat.collision;

import java.util.ArrayList;
import java.util.List;

public class EntityList {
	private List<Object> items = new ArrayList<Object>(20);
	
	public void add(Object entity) {
		items.add(entity);
	}
	
	public void remove(Object entity) {
		items.remove(entity);
	}
}
