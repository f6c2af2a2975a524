/*
 * Five placements of a label against its anchor.
 */
package com.fs.starfarer.api.ui;

/**
 * Where a label sits relative to its anchor: above, below, left, right, or centred on it.
 */
public enum Alignment {
	TMID,
	BMID,
	LMID,
	RMID,
	MID,
}
