/*
 * Returns a map from token to replacement text for a rule, entity and memory map; RulesAPI
 * registers such generators.
 */
package com.fs.starfarer.api.campaign.rules;

import com.fs.starfarer.api.campaign.SectorEntityToken;

import java.util.Map;

public interface RuleTokenReplacementGeneratorPlugin {
	Map<String, String> getTokenReplacements(String ruleId, SectorEntityToken entity, Map<String, MemoryAPI> memoryMap);
}
