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
	public static class o {
		public SavedHintData Ó00000 = new SavedHintData();
		private String text;
		private float elapsed;

		public o(String text) {
			this.text = text;
		}

		public void advance(float amount) {
			elapsed += amount;
		}

		/**
		 * Writes the hint's state into its saved data.
		 */
		public void super__2() {
			Ó00000.text = text;
			Ó00000.elapsed = elapsed;
		}
	}

	private List<o> hints = new ArrayList<o>();

	public List<o> getHints() {
		return hints;
	}

	@Override
	protected void advanceImpl(float amount) {
		for (o hint : hints) {
			hint.advance(amount);
		}
		super.advanceImpl(amount);
	}
}
