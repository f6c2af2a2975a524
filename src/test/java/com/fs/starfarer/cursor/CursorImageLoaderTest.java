/*
 * Loads a 32 by 32 test cursor and checks that CursorImageLoader flips it vertically into a packed
 * int buffer, clearing pixels whose alpha is too faint and making the rest fully opaque.
 */
package com.fs.starfarer.cursor;

import static org.junit.Assert.assertEquals;

import java.nio.IntBuffer;

import org.junit.Test;

public class CursorImageLoaderTest {

	@Test
	public void cursorIsFlippedAndFaintPixelsAreCleared() throws Exception {
		IntBuffer cursor = CursorImageLoader.load("graphics/cursors/test_cursor.png");
		assertEquals(32 * 32, cursor.remaining());
		// the top-left pixel lands in the last row; 0xA0 alpha (160) becomes opaque, 0x64 (100) clear
		assertEquals(0xFFFF0000, cursor.get(31 * 32));
		// The second pixel of that row keeps its colour at full alpha, and the third is faint and
		// becomes 0. Index 0 holds the source's bottom-left pixel and is expected to be 0 as well.
		assertEquals(0xFF0000FF, cursor.get(31 * 32 + 1));
		assertEquals(0, cursor.get(31 * 32 + 2));
		assertEquals(0, cursor.get(0));
	}
}
