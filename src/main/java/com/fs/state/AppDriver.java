/*
 * A single eager instance holds states by id in insertion order, and a state added with an id
 * already used replaces the earlier one. States must be added and the start state set before
 * begin, which opens the window, runs the loop and always destroys the window, even when a state
 * throws.
 */
package com.fs.state;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.PixelFormat;

/**
 * Runs the application's states: each state's traverse returns the id of the next one, until a
 * state returns EXIT_STATE.
 */
public class AppDriver {

	public static final String EXIT_STATE = "EXIT_STATE";

	private static AppDriver instance = new AppDriver();

	public static AppDriver getInstance() {
		return instance;
	}

	private Map<String, AppState> states = new LinkedHashMap<String, AppState>();
	private String startState;

	public void addState(AppState state) {
		states.put(state.getID(), state);
	}

	public void setStartState(String id) {
		startState = id;
	}

	/**
	 * Opens the window that the DisplayDriver set up, unless one is open (with alpha bits, which
	 * the fog of war's reveal cuts draw into), then inits every
	 * state and runs them from the start state. The window closes on exit.
	 */
	public void begin() throws LWJGLException, IOException {
		if (!Display.isCreated()) Display.create(new PixelFormat().withAlphaBits(8));
		try {
			run();
		} finally {
			Display.destroy();
		}
	}

	/**
	 * Inits every state and traverses them from the start state until one returns EXIT_STATE.
	 */
	void run() throws IOException {
		for (AppState state : states.values()) {
			// Each state gets its own empty parameter map.
			state.init(new HashMap());
		}
		AppState current = states.get(startState);
		while (true) {
			String next = current.traverse();
			if (EXIT_STATE.equals(next)) return;
			// A state that returns its own id is run again without a goToState call.
			if (!next.equals(current.getID())) current.goToState(next);
			current = states.get(next);
		}
	}
}
