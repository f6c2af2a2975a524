/*
 * Exposes a short label and a longer description, as ShipLoss provides.
 */
package com.fs.starfarer.campaign.accidents;

public interface Describable {
	String getLabel();
	String getDescription();
}
