/*
 * Keeps objects of any type in a list in the order they were added, and tells an optional listener
 * of each add and each actual removal. Type lookups filter that list with Class.isInstance, so
 * asking for a supertype or an interface also returns instances of its subclasses.
 */
package com.fs.util.container.repo;

import java.util.ArrayList;
import java.util.List;

/**
 * A bag of objects of any type, looked up by class: getList(type) gives, in order of adding,
 * every object that is an instance of that type.
 */
public class ObjectRepository {

	/**
	 * Told of every object added to or removed from the repository.
	 */
	public static interface ChangeListener {
		void objectAdded(Object object);
		void objectRemoved(Object object);
	}

	private List<Object> objects = new ArrayList<Object>();

	/**
	 * Not saved; the owner sets it again after loading.
	 */
	private transient ChangeListener listener;

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	public void add(Object object) {
		objects.add(object);
		if (listener != null) listener.objectAdded(object);
	}

	/**
	 * Removes one occurrence; false if the object was not held.
	 */
	public boolean remove(Object object) {
		// List.remove matches by equals, so the first equal object goes; the listener hears only
		// when something was in fact removed.
		boolean removed = objects.remove(object);
		if (removed && listener != null) listener.objectRemoved(object);
		return removed;
	}

	public boolean contains(Object object) {
		return objects.contains(object);
	}

	public void clear() {
		// Walks a copy because remove changes the list, and goes through remove so that the
		// listener hears of every object.
		for (Object object : new ArrayList<Object>(objects)) {
			remove(object);
		}
	}

	/**
	 * A new list, so the caller may change the repository while walking it.
	 */
	public <T> List<T> getList(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object object : objects) {
			if (type.isInstance(object)) result.add(type.cast(object));
		}
		return result;
	}
}
