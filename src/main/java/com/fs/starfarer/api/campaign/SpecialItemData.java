/*
 * An empty data class with no fields or methods.
 */
package com.fs.starfarer.api.campaign;

public class SpecialItemData {
}
