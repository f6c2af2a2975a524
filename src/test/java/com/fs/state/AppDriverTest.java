/*
 * Runs AppDriver with two Step states and checks the order of calls through the shared log. Every
 * state is initialised in the order it was added. States then traverse from the start state, and
 * each returned id moves the driver on until EXIT_STATE ends run().
 */
package com.fs.state;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AppDriverTest {

	private static List<String> log = new ArrayList<String>();

	/** Goes to the next state once, then ends the program. */
	private static class Step implements AppState {
		private String id, next;

		Step(String id, String next) {
			this.id = id;
			this.next = next;
		}

		public String getID() {
			return id;
		}

		public void init(Map params) {
			log.add("init " + id);
		}

		public String traverse() {
			log.add(id);
			String result = next;
			// After its first traverse a Step returns EXIT_STATE, so the second visit to combat
			// ends the run.
			next = AppDriver.EXIT_STATE;
			return result;
		}

		public void goToState(String goTo) {
			log.add(id + "->" + goTo);
		}
	}

	@Test
	public void runsFromTheStartStateThroughTheReturnedIdsUntilExit() throws Exception {
		AppDriver driver = new AppDriver();
		driver.addState(new Step("title", "combat"));
		driver.addState(new Step("combat", "title"));
		driver.setStartState("combat");
		driver.run();
		// goToState is called on the state being left, with the next id, so combat logs
		// combat->title.
		assertEquals("[init title, init combat, combat, combat->title, title, title->combat, combat]", log.toString());
	}
}
