/*
 * Lets a view report the item it was made for; CargoStackView returns its stack.
 */
package com.fs.starfarer.campaign.util;

/**
 * A view made for one item of a collection.
 */
public interface CollectionItemView {
	Object getItem();
}
