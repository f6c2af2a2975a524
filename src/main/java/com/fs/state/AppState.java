/*
 * The contract each application state fulfils: an id to be found by, one init call, and a traverse
 * that names the state to go to next.
 */
package com.fs.state;

import java.io.IOException;
import java.util.Map;

/**
 * One screen of the application, run by AppDriver.
 */
public interface AppState {

	String getID();

	void init(Map params);

	/**
	 * Runs the state until it is left; returns the id of the next state, or AppDriver.EXIT_STATE.
	 */
	String traverse() throws IOException;

	/**
	 * Told when the driver leaves this state for another one.
	 */
	void goToState(String goTo);
}
