/*
 * Keeps a live list of hints and, each frame, adds the elapsed time to every hint before the
 * panel's own advance runs. A hint's save copies its live text and elapsed time into the
 * serializable SavedHintData that it owns.
 */
package com.fs.starfarer.ui.newui;

import com.fs.starfarer.api.ui.HintPanelAPI;
import com.fs.starfarer.ui.ChildContainerPanel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The campaign screen's hints. Before a save, each hint writes its state into its saved data.
 */
public class HintPanel extends ChildContainerPanel implements HintPanelAPI {

	/**
	 * What the save keeps of a hint: its text and how long it has shown.
	 */
	public static class SavedHintData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String text;
		public float elapsed;
	}

	/**
	 * A hint shown on the panel.
	 */
	public static class Hint {
		public SavedHintData savedData = new SavedHintData();
		private String text;
		private float elapsed;

		public Hint(String text) {
			this.text = text;
		}

		public void advance(float amount) {
			elapsed += amount;
		}

		/**
		 * Writes the hint's state into its saved data.
		 */
		public void save() {
			// Until the next save, the saved data keeps the values from the last one, not the
			// hint's current time.
			savedData.text = text;
			savedData.elapsed = elapsed;
		}
	}

	/**
	 * Returned as is by getHints, so callers add and remove hints on this very list.
	 */
	private List<Hint> hints = new ArrayList<Hint>();

	public List<Hint> getHints() {
		return hints;
	}

	@Override
	protected void advanceImpl(float amount) {
		for (Hint hint : hints) {
			hint.advance(amount);
		}
		super.advanceImpl(amount);
	}
}
