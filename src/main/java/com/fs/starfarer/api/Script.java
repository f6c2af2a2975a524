/*
 * An empty interface; implementers supply no methods.
 */
package com.fs.starfarer.api;

public interface Script {
}
