/*
 * ComponentBase implements it with a flag that gates its processInputImpl hook.
 */
package com.fs.starfarer.ui;

/**
 * A component that can be switched off, so that it ignores input.
 */
public interface ToggleComponent {
	boolean isEnabled();
	void setEnabled(boolean enabled);
}
