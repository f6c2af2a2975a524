/*
 * Holds one directory entry: an id generated when the object is built, a type and an arbitrary
 * data object, where the type and data can be replaced through setters.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CommDirectoryEntryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.util.DoNotObfuscate;

public class CommDirectoryEntry implements CommDirectoryEntryAPI, DoNotObfuscate {

	/**
	 * The id is drawn from Misc.genUID() when the field is initialized, and no setter changes it
	 * afterwards.
	 */
	private String id = Misc.genUID();
	private EntryType type;
	private Object entryData;
	
	public CommDirectoryEntry(EntryType type, Object entryData) {
		this.type = type;
		this.entryData = entryData;
	}
	
	public String getId() {
		return id;
	}

	public EntryType getType() {
		return type;
	}

	public Object getEntryData() {
		return entryData;
	}

	/**
	 * Title, text and sprite name always return null here.
	 */
	public String getTitle() {
		return null;
	}

	public String getText() {
		return null;
	}

	public String getSpriteName() {
		return null;
	}
	
	public void setType(EntryType type) {
		this.type = type;
	}
	
	public void setEntryData(Object entryData) {
		this.entryData = entryData;
	}
}
