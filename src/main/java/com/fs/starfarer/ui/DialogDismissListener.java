package com.fs.starfarer.ui;

/**
 * The campaign's name for Dialog.DismissListener.
 */
public interface DialogDismissListener extends Dialog.DismissListener {
}
