package com.fs.starfarer.ui;

/**
 * A dialog that closes with the index of the option chosen.
 */
public interface Dialog {

	public static interface DismissListener {
		void dialogDismissed(Dialog dialog, int option);
	}

	void dismiss(int option);
}
