/*
 * Checks Misc's rule text handling: tokenize splits at operators, marks $ words as variables and
 * keeps quoted text as one literal. A variable names a memory before its dot, and
 * replaceTokensFromMemory fills variables from those memories, leaving unknown ones as written.
 */
package com.fs.starfarer.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MiscTest {
	
	/**
	 * A memory backed by a map: get and set work, and the rest return fixed values.
	 */
	private static class TestMemory extends HashMap<String, Object> implements MemoryAPI {
		public Object get(String key) { return super.get(key); }
		public float getFloat(String key) { return 0; }
		public boolean getBoolean(String key) { return false; }
		public void set(String key, Object value) { put(key, value); }
		public void expire(String key, float days) {}
	}
	
	private static String kinds(List<Misc.Token> tokens) {
		List<String> result = new ArrayList<String>();
		for (Misc.Token t : tokens) {
			result.add((t.isOperator() ? "op:" : t.isVariable() ? "var:" : "lit:") + t.string);
		}
		return result.toString();
	}
	
	@Test
	public void tokenizeSplitsAtOperatorsAndKeepsQuotedText() {
		assertEquals("[var:$crew, op:<=, lit:310]", kinds(Misc.tokenize("$crew<=310")));
		assertEquals("[op:!, var:$seen]", kinds(Misc.tokenize("!$seen")));
		// Whitespace is dropped, so this gives three tokens.
		assertEquals("[var:$count, op:++, lit:7]", kinds(Misc.tokenize("$count++ 7")));
		// A minus after an operator stays part of the number.
		assertEquals("[var:$x, op:=, lit:-5]", kinds(Misc.tokenize("$x = -5")));
		// The quotes are removed, and the $ inside them stays literal text.
		assertEquals("[var:$name, op:==, lit:$not a var]", kinds(Misc.tokenize("$name == \"$not a var\"")));
	}
	
	@Test
	public void variableNamesTheMemoryBeforeItsDot() {
		Map<String, MemoryAPI> memory = new HashMap<String, MemoryAPI>();
		TestMemory local = new TestMemory();
		TestMemory global = new TestMemory();
		memory.put("local", local);
		memory.put("global", global);
		local.set("$name", "Orin");
		global.set("$year", 206);
		
		Misc.VarAndMemory vm = Misc.tokenize("$global.year").get(0).getVarNameAndMemory(memory);
		assertSame(global, vm.memory);
		// The memory prefix is stripped and the $ put back, so "$global.year" looks up "$year" in
		// global.
		assertEquals("$year", vm.name);
		// A prefix that names no memory falls back to local.
		assertSame(local, Misc.tokenize("$other.thing").get(0).getVarNameAndMemory(memory).memory);
		
		// "$name" is found in local and "$global.year" in global, while "$unknown" is left as
		// written, with its trailing period.
		assertEquals("Orin in 206, $unknown.", Misc.replaceTokensFromMemory("$name in $global.year, $unknown.", memory));
	}
}
