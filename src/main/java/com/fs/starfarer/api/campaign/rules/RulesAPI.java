package com.fs.starfarer.api.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;

import java.util.List;
import java.util.Map;

public interface RulesAPI {
	List<RuleAPI> getAllMatching(String ruleSetId, String trigger, InteractionDialogAPI context, Map<String, MemoryAPI> memoryMap);
}
