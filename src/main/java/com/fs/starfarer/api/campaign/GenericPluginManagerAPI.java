/*
 * Each plugin rates a request with getHandlingPriority, and pickPlugin returns the top one.
 * Example: ratings of 5, 10 and -1 pick the 10, and all-negative ratings give null.
 */
package com.fs.starfarer.api.campaign;

public interface GenericPluginManagerAPI {

	public static interface GenericPlugin {
		/**
		 * How strongly this plugin wants to handle the given parameter; the highest wins, and a
		 * negative value means not at all.
		 */
		int getHandlingPriority(Object params);
	}

	/**
	 * The registered plugin of the given class with the highest priority for params, or null.
	 */
	<T> T pickPlugin(Class<T> pluginClass, Object params);
}
