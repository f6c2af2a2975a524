/*
 * Keeps an ordered list of comm directory entries. addPerson creates person entries and returns
 * their id, and entries can be removed by entry, by id or by person.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CommDirectoryAPI;
import com.fs.starfarer.api.campaign.CommDirectoryEntryAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.rpg.Person;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.List;

public class CommDirectory implements CommDirectoryAPI, DoNotObfuscate {

	private List<CommDirectoryEntry> entries = new ArrayList<CommDirectoryEntry>();
	
	public java.lang.String addPerson(PersonAPI person) {
		return addPerson(person, -1);
	}

	/**
	 * A person already listed, matched by reference, gets the existing id back and no second
	 * entry. A non-negative index inserts at most at size - 1, so with 3 entries and index 10 the
	 * entry lands at index 2. An empty list or a negative index appends.
	 */
	public java.lang.String addPerson(PersonAPI person, int numFromTopToInsert) {
		for (CommDirectoryEntry entry : entries) {
			if (entry.getEntryData() == person) {
				return entry.getId();
			}
		}
		
		Person p = (Person) person;
		CommDirectoryEntry entry = new CommDirectoryEntry(CommDirectoryEntryAPI.EntryType.PERSON, p);
		if (numFromTopToInsert >= 0 && !entries.isEmpty()) {
			entries.add(Math.min(numFromTopToInsert, entries.size() - 1), entry);
		} else {
			entries.add(entry);
		}
		return entry.getId();
	}
	
	public List<CommDirectoryEntry> getEntries() {
		return entries;
	}
	
	public List<CommDirectoryEntryAPI> getEntriesCopy() {
		return new ArrayList<CommDirectoryEntryAPI>(entries);
	}

	public void setEntries(List<CommDirectoryEntry> entries) {
		this.entries = entries;
	}

	public void removeEntry(CommDirectoryEntryAPI entry) {
		if (entry != null) {
			removeEntry(entry.getId());
		}
	}
	
	public void removeEntry(java.lang.String id) {
		for (CommDirectoryEntry cur : entries) {
			if (cur.getId().equals(id)) {
				// The break leaves the loop right after the removal, before the iterator could
				// throw ConcurrentModificationException, so only the first match is removed.
				entries.remove(cur);
				break;
			}
		}
	}
	
	public void removePerson(PersonAPI person) {
		// Iterates over a copy so every matching entry can be removed from the live list.
		for (CommDirectoryEntry entry : new ArrayList<CommDirectoryEntry>(entries)) {
			if (entry.getType() == CommDirectoryEntryAPI.EntryType.PERSON && entry.getEntryData() == person) {
				entries.remove(entry);
			}
		}
	}

	public void clear() {
		this.entries.clear();
	}
	
}
