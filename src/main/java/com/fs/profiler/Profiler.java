/*
 * Keeps two parallel stacks, section names and start times. begin pushes onto both and end pops
 * from both, so the stacks always have the same size. Sections must nest, because end always
 * closes the one opened last.
 */
package com.fs.profiler;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.Logger;

/**
 * Times nested, named sections. Each end() closes the innermost open section and logs its time
 * at debug level, indented by nesting depth.
 */
public class Profiler {

	private static final Logger log = Logger.getLogger(Profiler.class);

	private static final Deque<String> names = new ArrayDeque<String>();
	private static final Deque<Long> starts = new ArrayDeque<Long>();

	public static void begin(String section) {
		names.push(section);
		starts.push(System.nanoTime());
	}

	/**
	 * An end() with no open section does nothing.
	 */
	public static void end() {
		if (names.isEmpty()) return;
		String name = names.pop();
		long elapsed = System.nanoTime() - starts.pop();
		// Formatting is skipped when debug logging is off, but the section is still popped.
		if (log.isDebugEnabled()) {
			// The pad width is two per still-open outer section plus one, because a width of zero
			// is not allowed. Example: a section with one open parent pads three spaces.
			log.debug(String.format("%" + (names.size() * 2 + 1) + "s%s: %.3f ms", "", name, elapsed / 1e6));
		}
	}

	public static void beginSection(String section) {
		begin(section);
	}

	public static void endSection() {
		end();
	}
}
