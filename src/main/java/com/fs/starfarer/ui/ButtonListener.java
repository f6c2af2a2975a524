/*
 * A single callback whose two arguments are plain Objects, so a receiver must cast them to use
 * them.
 */
package com.fs.starfarer.ui;

/**
 * Told when a button fires; source is the input event that fired it.
 */
public interface ButtonListener {
	void actionPerformed(Object source, Object button);
}
