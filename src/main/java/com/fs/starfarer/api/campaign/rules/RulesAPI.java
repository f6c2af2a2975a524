/*
 * Picks rules for a rule set and trigger, either the single best match or every match, given the
 * dialog and a memory map. It also keeps the registered token replacement generators and merges
 * their maps for text substitution.
 */
package com.fs.starfarer.api.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

import java.util.List;
import java.util.Map;

public interface RulesAPI {
	RuleAPI getBestMatching(String ruleSetId, String trigger, InteractionDialogAPI context, Map<String, MemoryAPI> memoryMap);
	void addTokenReplacementGenerator(RuleTokenReplacementGeneratorPlugin generator);
	/**
	 * The merged map from all registered generators for this rule, entity and memory.
	 */
	Map<String, String> getTokenReplacements(String ruleId, SectorEntityToken entity, Map<String, MemoryAPI> memory);
	/**
	 * The text with the generators' tokens (longest first) and then the memory's variables
	 * replaced by their values.
	 */
	String performTokenReplacement(String ruleId, String text, SectorEntityToken entity, Map<String, MemoryAPI> memory);
	List<RuleAPI> getAllMatching(String ruleSetId, String trigger, InteractionDialogAPI context, Map<String, MemoryAPI> memoryMap);
}
