/*
 * A directory entry found by getId; its EntryType enum has the single value PERSON.
 */
package com.fs.starfarer.api.campaign;

public interface CommDirectoryEntryAPI {

	public static enum EntryType {
		PERSON,
	}

	String getId();
}
