/*
 * Collects the losses of one accident and turns them into player-facing text. Callers build it
 * with a severity, a lead phrase, a summary and advice. They then feed losses through addItem,
 * which merges matching cargo stacks and keeps at most four distinct entries. describeItems
 * completes the lead phrase into a sentence naming each distinct loss, and describeOutcome gives a
 * severity-prefixed line of the distinct loss descriptions.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.accidents.AccidentRisk.Severity;

import java.util.ArrayList;
import java.util.List;

public class AccidentOutcome {
	
	private Severity severity;
	private String lead;
	private String summary;
	private String advice;

	/**
	 * Insertion order here sets the order of names and descriptions in both describe methods.
	 */
	private List<AccidentLoss> items = new ArrayList<AccidentLoss>();	

	public AccidentOutcome(Severity severity, String lead, String summary, String advice) {
		super();
		this.severity = severity;
		this.lead = lead;
		this.summary = summary;
		this.advice = advice;
	}
	
	public String getAdvice() {
		return advice;
	}

	/**
	 * Names are deduplicated first, so two stacks sharing a name appear once. Names A, B and C
	 * give lead + " A, B, and C.", A and B give lead + " A and B.", and no items give just the
	 * lead and a period.
	 */
	public String describeItems() {
		List<String> found = new ArrayList<String>();
		for (AccidentLoss stack : items) {
			if (!found.contains(stack.getName())) {
				found.add(stack.getName());
			}
		}

		String result = lead;
		int size = found.size();
		for (int i = 0; i < size; i++) {
			String name = found.get(i);
			if (i == size - 1 && size > 1) {
				if (size == 2) {
					result += " and " + name;
				} else {
					result += ", and " + name;
				}
			} else {
				if (i == 0) {
					result += " " + name;
				} else {
					result += ", " + name;
				}
			}
		}
		result += ".";
		return result;
	}

	public String describeOutcome() {
		String result = "";
		List<String> found = new ArrayList<String>();
		for (AccidentLoss stack : items) {
			if (!found.contains(stack.getDescription())) {
				found.add(stack.getDescription());
			}
		}

		for (String desc : found) {
			result += desc + ", ";
		}
		// Only the trailing ", " is cut off, and an empty item list leaves result empty so it
		// becomes "nothing lost".
		if (result.length() > 2) {
			result = result.substring(0, result.length() - 2);
		} else {
			result = "nothing lost";
		}

		switch(severity) {
		case NONE: return "No accident (" + result + ")";
		case MINOR: return "Minor accident: " + result;
		case MAJOR: return "Major accident: " + result;
		case CRITICAL: return "Critical accident: " + result;
		}

		return result;
	}

	public void addItem(AccidentLoss toAdd) {
		// cargo stacks of the same type and data are merged into the existing entry
		if (toAdd instanceof CargoStack) {
			CargoStack stack = (CargoStack) toAdd;
			for (AccidentLoss existingItem : items) {
				if (existingItem instanceof CargoStack) {
					CargoStack existing = (CargoStack) existingItem;
					boolean sameType = stack.getItemType() == existing.getItemType();
					
					boolean nullBoth = stack.getData() == null && existing.getData() == null;
					boolean nullNone = stack.getData() != null && existing.getData() != null;
					// Data matches when both values are null or both are non-null and equal;
					// nullNone is checked first so equals is never called on null.
					boolean sameData = nullBoth || (nullNone && stack.getData().equals(existing.getData()));
					
					// A merge returns before the room check, so a full outcome can still add to a
					// stack it already holds.
					if (sameType && sameData) {
						existing.setQuantity(existing.getQuantity() + stack.getQuantity());
						return;
					}
				}
			}
		}
		
		if (hasRoom()) {
			items.add(toAdd);
		}
	}
	
	// at most four entries are kept
	boolean hasRoom() {
		if (items.size() < 4) return true;
		return false;
	}
	
	public List<AccidentLoss> getItems() {
		return items;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
}
