package com.fs.starfarer.codex;

/**
 * A codex entry.
 */
public class CodexEntry implements CodexNode {
	
	private String name;
	private String type;
	private CodexCategory parent;
	/**
	 * Value, description and key are fixed at construction; name, type and parent can change.
	 */
	private final Object value;
	private final String description;
	private final String key;
	
	public CodexEntry(String name, String type, String description, String key, Object value)
	{
		this.type = type;
		this.name = name;
		this.description = description;
		this.key = key;
		this.value = value;
	}
	
	/**
	 * Name
	 * @return The name of this entry
	 */
	public String getName()
	{ return name; }
	public void setName(String name)
	{ this.name = name; }
	
	/**
	 * Parent category
	 * @return The parent of this entry
	 */
	public CodexCategory getParent()
	{ return parent; }
	/**
	 * Set by CodexCategory.addEntry. An entry added to two categories keeps only the last one as
	 * its parent.
	 */
	public void setParent(CodexCategory parent)
	{ this.parent = parent; }
	
	/**
	 * Value
	 * @return The represented value
	 */
	public Object getValue()
	{ return value; }
	
	public String getType()
	{ return type; }
	public void setType(String to)
	{ type = to; }
	
	public String getDescription()
	{ return description; }
	
	public String getKey()
	{ return key; }
}
