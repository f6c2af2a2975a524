package com.fs.starfarer.coreui.refit.auto;

import java.io.Serializable;

/**
 * The variants the player saved in the refit tab; kept in the campaign's save.
 */
public class SavedVariantData implements Serializable {
	private static final long serialVersionUID = 1L;
}
