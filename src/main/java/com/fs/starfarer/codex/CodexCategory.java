/*
 * Holds one node of the codex tree: child categories and entries, each linked back to it as
 * parent, plus filters that narrow what getFilteredEntries and getFilteredChildren return. Filters
 * are grouped. Within a group, a node passes if any enabled filter matches it, and it must pass
 * every group that has filters.
 */
package com.fs.starfarer.codex;

import java.util.ArrayList;
import java.util.List;

/**
 * A codex category. May have {@link CodexEntry}s, {@link CodexFilter}s and subcategories.
 */
public class CodexCategory implements CodexNode {
	
	private String name;
	private List<CodexEntry> entries = new ArrayList<CodexEntry>();
	private List<CodexCategory> children = new ArrayList<CodexCategory>();
	
	private List<CodexFilter> filters = new ArrayList<CodexFilter>();
	
	private CodexCategory parent;
	
	public CodexCategory(String name)
	{ this.name = name; }
	
	public CodexCategory() {}
	
	public CodexCategory getParent()
	{ return parent; }
	
	/**
	 * Sets the child's parent before adding it; adding the same child twice lists it twice.
	 */
	public void addChild(CodexCategory child)
	{
		child.setParent(this);
		children.add(child);
	}
	
	private void setParent(CodexCategory cat)
	{
		parent = cat;
	}
	
	public void addEntry(CodexEntry entry)
	{
		entry.setParent(this);
		entries.add(entry);
	}
	
	public void addFilter(CodexFilter filter)
	{
		filters.add(filter);
	}
	
	public List<CodexFilter> getFilters()
	{ return filters; }
	
	public String getName()
	{ return name; }
	public void setName(String name)
	{ this.name = name; }
	
	public List<CodexEntry> getEntries()
	{ return entries; }
	
	public List<CodexCategory> getChildren()
	{ return children; }
	
	public List<CodexEntry> getFilteredEntries()
	{
		// With no filters, the live list is returned, not a copy.
		if (this.filters.isEmpty()) return this.entries;
		
		List<CodexEntry> l = new ArrayList<CodexEntry>(this.entries);
		// Only groups 0 and 1 are checked; filters in other groups have no effect. Example: with A
		// and B in group 0 and C in group 1, an entry is kept when (A or B) and C match.
		for (int i = 0; i < 2; i++) {
			List<CodexEntry> appendBuffer = new ArrayList<CodexEntry>();

			boolean hit1 = false;

			for (CodexFilter o: this.filters)
			{
				if (o.getGroup() != i) continue;
				hit1 = true;
				if (!o.isEnabled()) continue;
				for (CodexEntry e: this.entries)
				{

					if (o.matches(e))
					{
						appendBuffer.add(e);
					}
				}
			}
			// A group whose filters are all disabled leaves appendBuffer empty, so retainAll
			// removes everything.
			if (hit1) l.retainAll(appendBuffer);
		}
		return l;
	}
	
	public List<CodexCategory> getFilteredChildren()
	{
		// Children are filtered by the same groups and filters as entries.
		if (this.filters.isEmpty()) return this.children;
		
		List<CodexCategory> l = new ArrayList<CodexCategory>(this.children);
		for (int i = 0; i < 2; i++) {
			List<CodexCategory> appendBuffer = new ArrayList<CodexCategory>();

			boolean hit2 = false;
			for (CodexFilter o: this.filters)
			{
				if (o.getGroup() != i) continue;
				hit2 = true;
				if (!o.isEnabled()) continue;
				for (CodexCategory e: this.children)
				{
					if (o.matches(e))
					{
						appendBuffer.add(e);
					}
				}
			}

			if (hit2) l.retainAll(appendBuffer);
		}
		return l;
	}
	
	public String getType()
	{ return "Category"; }
	
	public String getDescription()
	{ return this.name; }
	public String getKey()
	{ return this.name; }
}
