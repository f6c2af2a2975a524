/*
 * Turns a script name or source path into a loaded class and builds instances of it by reflection.
 */
package com.fs.starfarer.loading.scripts;

/**
 * Scripts are classes of the main code, named by class name or by a source path such as
 * "data/missions/example/MissionDefinition.java". They load through the script class loader,
 * whose parent loads the main code.
 */
public class ScriptStore {
	/**
	 * The anonymous subclass adds nothing, so every lookup goes to the loader of ScriptStore
	 * itself.
	 */
	private static ClassLoader classLoader = new ClassLoader(ScriptStore.class.getClassLoader()) {};
	
	public static ClassLoader getClassLoader() {
		return classLoader;
	}
	
	/** The class that the name or source path names; throws when there is none. */
	public static Class<?> ensureScriptLoaded(String script) {
		// For example, "data/missions/example/MissionDefinition.java" loses ".java" and becomes
		// "data.missions.example.MissionDefinition"; backslashes are turned into dots too.
		String name = script.endsWith(".java") ? script.substring(0, script.length() - 5) : script;
		name = name.replace('/', '.').replace('\\', '.');
		try {
			// Passing true runs the class's static initialisers on first load.
			return Class.forName(name, true, classLoader);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Script [" + script + "] not found", e);
		}
	}
	
	/** A new instance of the script's class, made with its no-argument constructor. */
	public static Object newInstance(String script) {
		try {
			// Fails for a class without an accessible no-argument constructor; any reflective
			// error is wrapped in a RuntimeException.
			return ensureScriptLoaded(script).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Could not create an instance of [" + script + "]", e);
		}
	}
	
	public static Object createInstance(String script) {
		return newInstance(script);
	}
	
	public static Object getScript(String path) {
		return newInstance(path);
	}
}
