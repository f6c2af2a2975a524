/*
 * Keeps every listener in one list and filters it by runtime type on request, so a listener that
 * implements several interfaces is returned to each matching query.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of any kind that the sector keeps; each reporter asks for the ones of its type.
 */
public class ListenerManager implements ListenerManagerAPI, DoNotObfuscate {

	private List<Object> listeners = new ArrayList<Object>();

	public <T> List<T> getListeners(Class<T> listenerClass) {
		List<T> result = new ArrayList<T>();
		for (Object listener : listeners) {
			// Builds a new list on every call, in insertion order; it comes back empty when
			// nothing matches.
			if (listenerClass.isInstance(listener)) result.add(listenerClass.cast(listener));
		}
		return result;
	}
}
