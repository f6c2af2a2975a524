package com.fs.starfarer.codex;

/**
 * A filter that may be added to a category
 */
public abstract class CodexFilter {
	
	/**
	 * Defaults to group 0. CodexCategory evaluates only groups 0 and 1, so filters in other groups
	 * have no effect.
	 */
	private int group = 0;
	private boolean enabled = true;
	private String label;
	
	public CodexFilter(String label, boolean enabled)
	{
		this.label = label;
		this.enabled = enabled;
	}
	
	public CodexFilter(String label, boolean enabled, int group) {
		this.group = group;
		this.enabled = enabled;
		this.label = label;
	}
	
	public int getGroup() {
		return group;
	}
	
	/**
	 * Is this filter enabled?
	 * @return If the filter is enabled
	 */
	public boolean isEnabled()
	{ return enabled; }
	public void setEnabled(boolean enabled)
	{ this.enabled = enabled; }
	
	public String getLabel()
	{ return label; }
	public void setLabel(String label)
	{ this.label = label; }
	
	/**
	 * Does this value match the filter?
	 * @param value The value
	 * @return If the value should be retained
	 */
	public abstract boolean matches(CodexNode value);
}
