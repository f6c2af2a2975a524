/*
 * Loads each rule set once from its CSV, caches it by id, and picks the rules that fit a trigger.
 * A Rule parses its conditions into expressions, checks its trigger before testing them, and
 * scores itself as their sum. getAllMatching collects matches in file order, and getBestMatching
 * keeps the first rule with the highest score.
 */
package com.fs.starfarer.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.RuleAPI;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rule sets loaded from data/campaign/&lt;ruleSetId&gt;.csv (columns id, trigger and conditions,
 * one clause per line). A rule matches when its trigger equals the given one and every
 * condition holds; its score is the sum of theirs.
 */
public class Rules implements DoNotObfuscate {

	public static class Rule implements RuleAPI {
		private String id, trigger;
		private List<Expression> conditions = new ArrayList<Expression>();

		public Rule(JSONObject row) {
			id = row.optString("id");
			// optString gives an empty string for a missing column, so these fields are never
			// null.
			trigger = row.optString("trigger");
			for (String line : row.optString("conditions").split("\n")) {
				// Blank lines between clauses are skipped.
				if (!line.trim().isEmpty()) conditions.add(new Expression(line));
			}
		}
		public boolean matches(String trigger, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
			// The trigger is checked first, so conditions are evaluated only for rules with that
			// trigger; the first false condition ends the test.
			if (!this.trigger.equals(trigger)) return false;
			for (Expression e : conditions) {
				if (!e.isTrueFor(id, dialog, memoryMap)) return false;
			}
			return true;
		}
		public int getScore() {
			int score = 0;
			for (Expression e : conditions) score += e.getScore();
			return score;
		}
	}

	private static Map<String, List<Rule>> sets = new HashMap<String, List<Rule>>();

	/**
	 * Synchronized so that two callers do not both load and cache the same set.
	 */
	public static synchronized List<Rule> getRuleSet(String ruleSetId) {
		List<Rule> rules = sets.get(ruleSetId);
		if (rules != null) return rules;
		rules = new ArrayList<Rule>();
		try {
			JSONArray rows = LoadingUtils.loadCsv("id", "data/campaign/" + ruleSetId + ".csv");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				// Rows without an id are skipped.
				if (row.optString("id").isEmpty()) continue;
				rules.add(new Rule(row));
			}
		} catch (Exception e) {
			// Any load failure is rethrown with the set id; nothing is cached, so the next call
			// tries again.
			throw new RuntimeException("Error loading rule set [" + ruleSetId + "]", e);
		}
		sets.put(ruleSetId, rules);
		return rules;
	}

	public static List<RuleAPI> getAllMatching(String ruleSetId, String trigger, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
		List<RuleAPI> result = new ArrayList<RuleAPI>();
		for (Rule rule : getRuleSet(ruleSetId)) {
			if (rule.matches(trigger, dialog, memoryMap)) result.add(rule);
		}
		return result;
	}

	/**
	 * The matching rule with the highest score; the first listed wins a tie.
	 */
	public static RuleAPI getBestMatching(String ruleSetId, String trigger, InteractionDialogAPI dialog, Map<String, MemoryAPI> memoryMap) {
		Rule best = null;
		for (RuleAPI curr : getAllMatching(ruleSetId, trigger, dialog, memoryMap)) {
			Rule rule = (Rule) curr;
			if (best == null || rule.getScore() > best.getScore()) best = rule;
		}
		return best;
	}
}
