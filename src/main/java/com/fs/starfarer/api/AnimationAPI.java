/*
 * An empty interface that declares no methods for implementers.
 */
package com.fs.starfarer.api;

public interface AnimationAPI {
}
