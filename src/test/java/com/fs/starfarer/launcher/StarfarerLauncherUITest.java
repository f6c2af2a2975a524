/*
 * Checks the serial field's document, which turns input to upper case and holds at most five
 * characters.
 */
package com.fs.starfarer.launcher;

import static org.junit.Assert.assertEquals;

import javax.swing.text.BadLocationException;

import org.junit.Test;

public class StarfarerLauncherUITest {

	@Test
	public void serialFieldUppercasesAndDropsWhatWouldOverflowIt() throws BadLocationException {
		StarfarerLauncherUI.UppercaseLimitedDocument doc = new StarfarerLauncherUI.UppercaseLimitedDocument(5, null);
		doc.insertString(0, "abc", null);
		// Inserting def at length 3 would give six characters, so the whole insert is dropped
		// rather than cut short. Then de fits exactly, and f beyond five is dropped.
		doc.insertString(3, "def", null);
		assertEquals("ABC", doc.getText(0, doc.getLength()));
		doc.insertString(3, "de", null);
		doc.insertString(5, "f", null);
		assertEquals("ABCDE", doc.getText(0, doc.getLength()));
	}
}
