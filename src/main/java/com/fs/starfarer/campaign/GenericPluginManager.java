/*
 * Registers GenericPlugin objects in two ObjectRepository stores, a persistent one and a transient
 * one that is not serialized. readResolve recreates the transient store, because a transient field
 * comes back null after deserialization. Lookups merge both stores, persistent entries first, and
 * pickPlugin picks the plugin reporting the highest handling priority for a parameter.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.GenericPluginManagerAPI;
import com.fs.util.DoNotObfuscate;
import com.fs.util.container.repo.ObjectRepository;

import java.util.ArrayList;
import java.util.List;

public class GenericPluginManager implements DoNotObfuscate, GenericPluginManagerAPI {
	/**
	 * These are ascending priority levels; pickPlugin keeps the largest value returned by
	 * getHandlingPriority.
	 */
	public static int CORE_GENERAL = 0;
	public static int MOD_GENERAL = 100;
	public static int CORE_SUBSET = 200;
	public static int MOD_SUBSET = 300;
	public static int CORE_SPECIFIC = 400;
	public static int MOD_SPECIFIC = 500;
	public static int HIGHEST = Integer.MAX_VALUE;
	
	private ObjectRepository plugins = new ObjectRepository();
	
	transient private ObjectRepository transientPlugins = new ObjectRepository();
	
	Object readResolve() {
		if (transientPlugins == null) {
			transientPlugins = new ObjectRepository();
		}
		return this;
	}
	
	public void addPlugin(GenericPlugin plugin) {
		addPlugin(plugin, false);
	}
	public void addPlugin(GenericPlugin plugin, boolean transientPlugin) {
		if (transientPlugin) {
			transientPlugins.add(plugin);
		} else {
			plugins.add(plugin);
		}
	}
	
	public void removePlugin(GenericPlugin plugin) {
		plugins.remove(plugin);
		transientPlugins.remove(plugin);
	}
	
	/**
	 * Matches by isInstance, so subclasses of pluginClass are included, and drops anything that is
	 * not a GenericPlugin.
	 */
	public List <GenericPlugin> getPluginsOfClass(Class pluginClass) {
		List <GenericPlugin> result = new ArrayList <GenericPlugin> ();
		for (Object plugin : plugins.getList(pluginClass)) {
			if (pluginClass.isInstance(plugin)) {
				if (plugin instanceof GenericPlugin) {
					result.add((GenericPlugin) plugin);
				}
			}
		}
		for (Object plugin : transientPlugins.getList(pluginClass)) {
			if (pluginClass.isInstance(plugin)) {
				if (plugin instanceof GenericPlugin) {
					result.add((GenericPlugin) plugin);
				}
			}
		}
		return result;
	}
	/**
	 * Unlike getPluginsOfClass, this needs an exact class match, so a subclass of pluginClass does
	 * not count.
	 */
	public boolean hasPlugin(Class pluginClass) {
		for (Object p : plugins.getList(GenericPlugin.class)) {
			if (p.getClass() == pluginClass) return true;
		}
		for (Object p : transientPlugins.getList(GenericPlugin.class)) {
			if (p.getClass() == pluginClass) return true;
		}
		return false;
	}
	
	/**
	 * highest starts at -1, so a plugin returning a negative priority is never picked. On a tie
	 * the earlier plugin wins, so with priorities 0, 500 and 500 the first 500 is returned. It
	 * returns null when no plugin matches.
	 */
	@SuppressWarnings("unchecked")
	public <T> T pickPlugin(Class<T> pluginClass, Object param) {
		GenericPlugin result = null;
		int highest = -1;
		for (Object o : getPluginsOfClass(pluginClass)) {
			if (!(o instanceof GenericPlugin)) continue;
			GenericPlugin otherPlugin = (GenericPlugin) o;
			
			int pickPriority = otherPlugin.getHandlingPriority(param);
			if (pickPriority > highest) {
				result = otherPlugin;
				highest = pickPriority;
			}
		}
		if (result != null) {
			return (T) (result);
		}
		return null;
	}
}
