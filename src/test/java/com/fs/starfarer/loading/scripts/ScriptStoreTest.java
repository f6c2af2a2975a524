/*
 * Checks that ScriptStore turns a source path into a class name and makes an instance of it, and
 * that ensureScriptLoaded throws for a script it cannot find.
 */
package com.fs.starfarer.loading.scripts;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptStoreTest {
	
	@Test
	public void sourcePathNamesAClass() {
		// java/util/ArrayList.java maps to java.util.ArrayList, so a JDK class serves as the
		// script here.
		assertTrue(ScriptStore.getScript("java/util/ArrayList.java") instanceof java.util.ArrayList);
		assertTrue(ScriptStore.createInstance("java.util.HashMap") instanceof java.util.HashMap);
	}
	
	@Test(expected = RuntimeException.class)
	public void unknownScriptThrows() {
		ScriptStore.ensureScriptLoaded("data/missions/none/MissionDefinition.java");
	}
}
