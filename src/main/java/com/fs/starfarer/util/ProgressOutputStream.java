/*
 * Wraps an output stream in a one-megabyte buffer, counts the bytes written through it and maps
 * that count onto a progress value between minValue and maxValue. Offset-length array writes that
 * carry the count across a megabyte boundary also pump window messages, unless the display is
 * suspended or the setting is off; single-byte and whole-array writes only count.
 */
package com.fs.starfarer.util;

import com.fs.starfarer.settings.StarfarerSettings;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.lwjgl.opengl.Display;

public class ProgressOutputStream extends OutputStream {

	private OutputStream out;
	private volatile long bytesWritten;
	
	private final float minValue;
	private final float maxValue;
	private final long expectedSize;
	
	public float getProgress() {
		// With minValue 0, maxValue 1 and expectedSize 90000 (stored as 100000), 50000 bytes give
		// 0.5; maxValue is returned once the count reaches the stored size.
		float f = (float) ((double)bytesWritten / (double)expectedSize);
		if (bytesWritten >= expectedSize) return maxValue;
		
		float value = minValue + (maxValue - minValue) * f;
		
		if (value < minValue) value = minValue;
		if (value > maxValue) value = maxValue;
		return value;
	}
	
	public void skipToEnd() {
		bytesWritten = expectedSize;
	}
	
	public long getExpectedSize() {
		return expectedSize;
	}

	public ProgressOutputStream(OutputStream out, long expectedSize, float minValue, float maxValue){
		this.out = out;
		this.out = new BufferedOutputStream(out, 1000000);
		this.minValue = minValue;
		this.maxValue = maxValue;
		// The stored size is 10000 larger than the one passed in, and both getProgress and
		// skipToEnd use the padded figure.
		this.expectedSize = expectedSize + 10000;
	}
	@Override
	public void write(int b) throws IOException {
		out.write(b);
		bytesWritten++;
	}
	@Override
	public void close() throws IOException {
		out.close();
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		long old = bytesWritten / 1000000;
		bytesWritten += len;
		long cur = bytesWritten / 1000000;
		
		// keep the window responsive once per megabyte written
		if (cur > old) {
			if(!StarfarerSettings.isDisplaySuspended()) {
				if (StarfarerSettings.getBoolean("processMessagesWhileSavingOrLoading")) {
					try {
						Display.processMessages();
					} catch (Throwable e) {
					}
				}
			}
		}
	}
	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
		bytesWritten += b.length;
	}
}
