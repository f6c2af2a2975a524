/*
 * Lists variant sources; HULL is the only one.
 */
package com.fs.starfarer.api.loading;

public enum VariantSource {
	HULL
}
