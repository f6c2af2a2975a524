/*
 * Common view of categories and entries, which filters match against.
 */
package com.fs.starfarer.codex;

public interface CodexNode {
	String getType();
	String getName();
	String getDescription();
	String getKey();
	CodexCategory getParent();
}
