/*
 * Holds registered listeners of any type and hands them back filtered by class.
 */
package com.fs.starfarer.api.campaign.listeners;

import java.util.List;

public interface ListenerManagerAPI {
	/**
	 * The registered listeners that are instances of listenerClass, in the order they were added.
	 */
	<T> List<T> getListeners(Class<T> listenerClass);
}
