/*
 * Gathers static helpers: distance and angle wrappers, fixed UI colours, rule-text parsing,
 * variable filling from memory and planet market setup. The rule helpers work together: tokenize
 * splits rule text into Tokens, a Token tells whether it is an operator, variable or literal, and
 * getVarNameAndMemory finds the memory a variable lives in. replaceTokensFromMemory uses that last
 * step for text. The shared state is a random source and a lazily made music plugin.
 */
package com.fs.starfarer.api.util;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.impl.MusicPlayerPluginImpl;
import com.fs.starfarer.api.impl.campaign.procgen.StarAge;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.MarketConditionSpec;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lwjgl.util.vector.Vector2f;

/**
 * Helpers that the campaign and the rules share.
 */
public class Misc {
	
	/**
	 * Public and not final, so a caller may replace it, and every later user then draws from the
	 * replacement.
	 */
	public static Random random = new Random();
	
	public static String genUID() {
		return UUID.randomUUID().toString();
	}
	
	public static float getDistance(Vector2f from, Vector2f to) {
		return Utils.getDistance(from, to);
	}
	
	public static float getDistance(SectorEntityToken from, SectorEntityToken to) {
		return getDistance(from.getLocation(), to.getLocation());
	}
	
	/**
	 * True when the station reaches the fleet: the gap between their edges is at most the
	 * "stationSupportRange" setting.
	 */
	public static boolean isStationInSupportRange(CampaignFleetAPI fleet, CampaignFleetAPI station) {
		// Measured edge to edge: centres 500 apart with radii 100 and 150 give a gap of 250.
		float gap = getDistance(fleet, station) - fleet.getRadius() - station.getRadius();
		return gap <= StarfarerSettings.getFloat("stationSupportRange");
	}
	
	public static float getAngleInDegrees(Vector2f from, Vector2f to) {
		return Utils.getAngle(from, to);
	}
	
	public static float getUnitsPerLightYear() {
		return StarfarerSettings.getUnitsPerLightYear();
	}
	
	/**
	 * Each call builds a new Color, so callers may keep it without sharing.
	 */
	public static Color getHighlightColor() {
		return new Color(255, 200, 0);
	}
	
	public static Color getNegativeHighlightColor() {
		return new Color(255, 80, 80);
	}
	
	public static Color getGrayColor() {
		return new Color(140, 140, 140);
	}
	
	public static String ucFirst(String str) {
		// null and "" come back unchanged; "fleet" becomes "Fleet".
		if (str == null || str.isEmpty()) return str;
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}
	
	/**
	 * A variable and the memory it lives in.
	 */
	public static class VarAndMemory {
		public String name;
		public MemoryAPI memory;
	}
	
	/**
	 * One token of a rule: an operator, a variable ($name, or $key.name for the memory under key)
	 * or a literal.
	 */
	public static class Token {
		public String string;
		private boolean operator;
		private boolean variable;
		
		public Token(String string, boolean operator, boolean quoted) {
			this.string = string;
			this.operator = operator;
			// A quoted word is never a variable, so "\"$x\"" is the literal $x.
			variable = !operator && !quoted && string.startsWith("$");
		}
		
		public boolean isOperator() {
			return operator;
		}
		
		public boolean isVariable() {
			return variable;
		}
		
		public boolean isLiteral() {
			return !operator && !variable;
		}
		
		/**
		 * "$key.name" is "$name" in the memory under key, where the map holds that key; any other
		 * variable is in the "local" memory.
		 */
		public VarAndMemory getVarNameAndMemory(Map<String, MemoryAPI> memoryMap) {
			VarAndMemory result = new VarAndMemory();
			result.name = string;
			// Falls back to the "local" memory, which is null when the map has no such key.
			result.memory = memoryMap.get("local");
			int dot = string.indexOf('.');
			// dot > 1 needs at least one character between $ and the dot. "$player.name" moves to
			// the memory under "player" as "$name" when that key exists; otherwise the whole
			// "$player.name" is looked up in local.
			if (dot > 1 && memoryMap.containsKey(string.substring(1, dot))) {
				result.memory = memoryMap.get(string.substring(1, dot));
				result.name = "$" + string.substring(dot + 1);
			}
			return result;
		}
	}
	
	private static final String OPERATORS = "=!<>";
	
	/**
	 * Returns 2 for ++, --, and any of = ! < > followed by =; 1 for a lone = ! < or >; 0
	 * otherwise. A single + or - is not an operator, so "-5" stays one word.
	 */
	private static int operatorLength(String str, int i) {
		char c = str.charAt(i);
		char next = i + 1 < str.length() ? str.charAt(i + 1) : 0;
		if ((c == '+' || c == '-') && next == c) return 2;
		if (OPERATORS.indexOf(c) < 0) return 0;
		return next == '=' ? 2 : 1;
	}
	
	/**
	 * Splits a rule into tokens at white space and around the operators = == != < <= > >= ! ++ --.
	 * Text in double quotes is one literal, without the quotes.
	 */
	public static List<Token> tokenize(String str) {
		List<Token> tokens = new ArrayList<Token>();
		StringBuilder word = new StringBuilder();
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			int opLength = operatorLength(str, i);
			// Whitespace, an operator or a quote ends the word being built before that character
			// is handled.
			if (Character.isWhitespace(c) || opLength > 0 || c == '"') {
				if (word.length() > 0) tokens.add(new Token(word.toString(), false, false));
				word.setLength(0);
			}
			if (opLength > 0) {
				// Example: "$a>=5" gives the variable $a, the operator >= and the literal 5.
				tokens.add(new Token(str.substring(i, i + opLength), true, false));
				i += opLength;
			} else if (c == '"') {
				int end = str.indexOf('"', i + 1);
				// An unclosed quote takes the rest of the text; i then passes the end and the loop
				// stops.
				if (end < 0) end = str.length();
				tokens.add(new Token(str.substring(i + 1, end), false, true));
				i = end + 1;
			} else {
				if (!Character.isWhitespace(c)) word.append(c);
				i++;
			}
		}
		// Flushes a word that runs to the end of the text.
		if (word.length() > 0) tokens.add(new Token(word.toString(), false, false));
		return tokens;
	}
	
	/**
	 * Matches $ followed by word characters or colons, with at most one further dotted part.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$[\\w:]+(\\.[\\w:]+)?");
	
	/**
	 * Puts the value of each variable in the text in its place. A variable with no value stays as
	 * it is.
	 */
	public static String replaceTokensFromMemory(String text, Map<String, MemoryAPI> memoryMap) {
		Matcher m = VARIABLE.matcher(text);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			VarAndMemory vm = new Token(m.group(), false, false).getVarNameAndMemory(memoryMap);
			// A variable whose memory is missing or holds no value keeps its original text.
			Object value = vm.memory == null ? null : vm.memory.get(vm.name);
			String replacement = value == null ? m.group() : value.toString();
			// quoteReplacement stops a $ or \ in the value from being read as a group reference by
			// appendReplacement.
			m.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(result);
		return result.toString();
	}

	public static String getHullIdForVariantId(String variantId) {
		// Goes from the variant to its hull spec to the hull's id.
		return HullVariantIndex.getHullVariant(variantId).getHullSpec().getHullId();
	}
	
	/**
	 * A module counts as active when it carries weapons; bare armour modules do not.
	 */
	public static boolean isActiveModule(HullVariantSpec variant) {
		return !variant.getAllFittedSlots().isEmpty();
	}
	
	/**
	 * True when someone at the entity's market has "$missionImportant" set in their memory.
	 */
	public static boolean doesMarketHaveMissionImportantPeople(SectorEntityToken entity) {
		MarketAPI market = entity.getMarket();
		if (market == null) return false;
		for (PersonAPI person : market.getPeopleCopy()) {
			if (person.getMemoryWithoutUpdate().getBoolean("$missionImportant")) return true;
		}
		return false;
	}
	
	/**
	 * Gives an uncolonised planet a market that only holds its conditions.
	 */
	public static void initConditionMarket(PlanetAPI planet) {
		MarketAPI market = Global.getFactory().createConditionMarket(planet.getId(), planet.getName(), 0);
		// Links the market to the planet both ways: the market names the planet, and the planet
		// holds the market.
		market.setPrimaryEntity(planet);
		market.getConnectedEntities().add(planet);
		planet.setMarket(market);
	}
	
	/**
	 * Gives each planet of the system whose market has no conditions yet the condition named after
	 * its planet type, where there is such a condition.
	 */
	public static void generatePlanetConditions(StarSystemAPI system, StarAge age) {
		for (PlanetAPI planet : system.getPlanets()) {
			MarketAPI market = planet.getMarket();
			// Skips stars, planets without a market and markets that already have conditions, so
			// running it twice adds nothing.
			if (planet.isStar() || market == null || !market.getConditions().isEmpty()) continue;
			String type = planet.getTypeId();
			// A planet type with no matching condition spec gets no condition.
			if (SpecStore.hasSpec(MarketConditionSpec.class, type)) market.addCondition(type);
		}
	}

	private static MusicPlayerPluginImpl musicPlayerPlugin;
	
	/**
	 * The one music plugin the game shares.
	 */
	public static MusicPlayerPluginImpl getMusicPlayerPlugin() {
		// The first call creates the plugin; every later call returns that same one.
		if (musicPlayerPlugin == null) musicPlayerPlugin = new MusicPlayerPluginImpl();
		return musicPlayerPlugin;
	}
}
