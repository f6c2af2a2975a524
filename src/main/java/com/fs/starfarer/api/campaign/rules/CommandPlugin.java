/*
 * execute runs the command for a dialog with the rule's parsed parameters and the memory map and
 * returns a boolean; doesCommandAddOptions and getOptionOrder tell the caller whether it adds
 * options and where they go.
 */
package com.fs.starfarer.api.campaign.rules;

import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.util.Misc;

import java.util.List;
import java.util.Map;

/**
 * A rule command: the class that a rule's command name resolves to.
 */
public interface CommandPlugin {
	boolean execute(String ruleId, InteractionDialogAPI dialog, List<Misc.Token> params, Map<String, MemoryAPI> memoryMap);
	boolean doesCommandAddOptions();
	int getOptionOrder(List<Misc.Token> params, Map<String, MemoryAPI> memoryMap);
}
