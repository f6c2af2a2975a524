/*
 * Checks that ProgressOutputStream passes every byte to the wrapped stream while its progress runs
 * from the minimum 0.2 to the maximum 1.
 */
package com.fs.starfarer.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ProgressOutputStreamTest {
	
	@Test
	public void progressRunsFromMinToMaxOverTheExpectedSize() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		ProgressOutputStream out = new ProgressOutputStream(sink, 90000, 0.2f, 1f);
		assertEquals(0.2f, out.getProgress(), 0.0001f);
		// Both write overloads count: progress is 0.6 after the first 50000 bytes and exactly 1
		// after 100000, and all 100000 bytes reach the sink.
		out.write(new byte[50000], 0, 50000);
		assertEquals(0.6f, out.getProgress(), 0.0001f);
		out.write(new byte[50000]);
		assertEquals(1f, out.getProgress(), 0f);
		out.close();
		assertEquals(100000, sink.size());
	}
}
